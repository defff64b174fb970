/*
 * Declares the event that carries the drawer's new PageTransition state.
 */
package com.app.hero.ui.page.live.audience

import app.hero.util.PageTransition

interface LiveDrawerEvent {
    class StateChanged(val state: PageTransition) : LiveDrawerEvent
}
