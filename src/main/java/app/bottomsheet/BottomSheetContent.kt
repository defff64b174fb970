/*
 * Sealed set of payloads for what a live-room bottom sheet shows. LiveBottomSheetDialog matches on
 * the variant to pick the child fragment for its body. The variants that carry data hand it on: a
 * tuning list, a room member with a blacklist flag, or a room name with menu rows and an
 * observable expiry.
 */
package app.bottomsheet

import app.audio.volume.AudioSetting
import com.app.hero.ui.page.live.RoomMenuItem
import com.app.hero.ui.page.live.RoomMemberInfo
import kotlinx.coroutines.flow.StateFlow

sealed interface BottomSheetContent {
    object ChatContent : BottomSheetContent
    object GiftContent : BottomSheetContent
    object RankContent : BottomSheetContent

    /**
     * The dialog has no branch for this variant, so it falls to its else case and the sheet
     * dismisses itself.
     */
    object EmptyContent : BottomSheetContent
    class TuningList(val tunings: List<AudioSetting<*>>) : BottomSheetContent

    object ProfileContent : BottomSheetContent
    data class LiveUserInfo(
        val userInfo: RoomMemberInfo,
        val inBlackList: Boolean,
    ) : BottomSheetContent

    /**
     * The menu is a list of lists of items, and the expiry is a StateFlow so the sheet can read
     * the current value and watch for changes.
     */
    class RoomInfo(
        val roomName: String,
        val menuList: List<List<RoomMenuItem>>,
        val expiredTime: StateFlow<RoomAdExpiredTime>,
    ) : BottomSheetContent

    object ShareContent : BottomSheetContent
}
