/*
 * Commands for the sing countdown: set high definition on or off, start, or dismiss.
 */
package com.app.hero.ui.page.live.utils

sealed interface SingAction {
    public class HighDefinition(val hd: Boolean) : SingAction
    public object Start : SingAction
    public object Dismiss : SingAction
}
