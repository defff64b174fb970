/*
 * Carries out gift actions on the live activity.
 */
package com.app.hero.ui.page.live

import app.gift.GiftAction
import app.hero.util.AvatarLoader
import kotlinx.coroutines.flow.FlowCollector

class StateHandler(private val activity: LiveActivity) : FlowCollector<GiftAction> {
  suspend fun handleState(state: GiftAction) {
    val s = state
    // NoAction does nothing, web actions open their command, and pay actions update the gift
    // price. Any other subtype is ignored.
    if (s == GiftAction.NoAction) {
      // nothing to do
    } else if (s is GiftAction.WebAction) {
      AvatarLoader.openWebCommand(activity, s.webCommand)
    } else if (s is GiftAction.PayAction) {
      activity.updateGiftPrice(s.payable)
    }
  }

  override suspend fun emit(value: GiftAction) = handleState(value)
}
