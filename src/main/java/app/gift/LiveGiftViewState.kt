/*
 * Immutable state of the gift panel: gifts and pack gifts by id, tabs, counts offered for sending
 * and auto-gifting, and two flows for live-gift and auto-gift updates.
 */
package app.gift

import com.app.hero.model.LiveSong
import com.app.hero.ui.page.live.gift.GiftPanelState
import com.app.hero.ui.page.live.utils.LiveGift
import kotlinx.coroutines.flow.Flow

data class LiveGiftViewState(
  val giftMap: Map<Int, GiftInfo> = emptyMap(),
  val giftCategory: List<TabItem> = emptyList(),
  val giftPackMap: Map<Int, PackGift> = emptyMap(),
  val zxNewRule: Boolean = false,
  val freeGiftCount: FreeGiftCount? = null,
  val honorInfo: HonorInfo? = null,
  val liveSong: LiveSong? = null,
  val liveGift: Flow<LiveGift>,
  val giftStrategy: String? = null,
  val giftCount: Int = 1,
  val giftCounts: List<Any> = listOf(99, 66, 10, 1),
  val panelState: GiftPanelState = GiftPanelState.Closed,
  val autoGiftsCounts: List<Any> = listOf(500, 100, 50, 20),
  val autoGiftsConfirmation: Boolean = true,
  val autoGiftsState: Flow<LiveAutoGifts>,
  /** Whether the selected gift costs more than the balance; the send button then offers a recharge. */
  val needRecharge: Boolean = false,
)
