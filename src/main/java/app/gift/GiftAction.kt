/*
 * Closed set of gift-panel UI events: no action, a web command to pass on, or a reward to pay for.
 */
package app.gift

import app.flow2.UiEvent
import com.app.hero.model.Reward
import com.app.hero.ui.page.web.WebCommand

sealed interface GiftAction : UiEvent {
    object NoAction : GiftAction

    class WebAction(val webCommand: WebCommand) : GiftAction

    //支付页面
    class PayAction(val payable: Reward) : GiftAction
}
