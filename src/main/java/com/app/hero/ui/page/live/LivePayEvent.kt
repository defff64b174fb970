/*
 * Sealed UiEvent for live-room payments; Payment carries the Reward to pay.
 */
package com.app.hero.ui.page.live

import com.app.hero.model.Reward
import app.flow2.UiEvent

sealed interface LivePayEvent : UiEvent {
    data class Payment(val payable: Reward) : LivePayEvent
}
