/*
 * Closed set of gift-panel events that carry counts, panel state, auto-gift settings, web-page
 * requests or a gift to send. Because it is sealed, a when over it can cover every case without an
 * else branch.
 */
package app.gift

import com.app.hero.model.UserInfo
import com.app.hero.ui.page.live.gift.GiftCustomCount
import com.app.hero.ui.page.live.gift.GiftPanelState
import com.app.hero.ui.page.web.WebCommand

sealed interface GiftEvent {
    object Refresh : GiftEvent

    object Back : GiftEvent

    class AutoGiftsChanged(val autoGifts: LiveAutoGifts) : GiftEvent

    class CountSelected(val count: Int) : GiftEvent

    class StateChanged(val state: GiftPanelState) : GiftEvent

    class CustomCount(val count: GiftCustomCount) : GiftEvent

    /**
     * webPage starts null, and only code inside this class can assign it.
     */
    class WebPageShown : GiftEvent {
        var webPage: WebCommand? = null
            private set
    }

    class OpenWebPage(val url: String?, val version: Int?) : GiftEvent

    class SendGift(
        val giftInfo: GiftInfo,
        val giftCount: Int,
        val targetUser: UserInfo?,
    ) : GiftEvent

    object Dismiss : GiftEvent
}
