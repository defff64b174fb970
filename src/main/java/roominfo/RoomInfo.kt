package roominfo

import androidx.activity.ComponentActivity
import androidx.activity.viewModels
import androidx.lifecycle.lifecycleScope
import app.bottomsheet.BottomSheetContent
import app.bottomsheet.RoomAdExpiredTime
import com.app.hero.ui.page.live.bottomsheet.LiveBottomSheetViewModel
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.stateIn

/**
 * Opens the room-info sheet: the room's name and its menu, one row of items, with the time left
 * on the room's extension when its family has one (loaded into the sheet's expired-time flow,
 * which the sheet follows).
 */
fun showRoomInfo(activity: ComponentActivity) {
    val sheetViewModel by activity.viewModels<LiveBottomSheetViewModel>()
    val room = sheetViewModel.roomState
    val expiredTime = sheetViewModel.roomAdExpiredTimeFlow.filterNotNull().stateIn(
        activity.lifecycleScope,
        SharingStarted.Eagerly,
        sheetViewModel.roomAdExpiredTimeFlow.value ?: RoomAdExpiredTime()
    )
    room.familyId?.let { sheetViewModel.loadRoomExpiredTime(it) }
    sheetViewModel.showContent(
        BottomSheetContent.RoomInfo(room.name.orEmpty(), listOf(room.menuItems), expiredTime)
    )
}
