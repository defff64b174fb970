/*
 * Binds the room's ad point overlay to view model state, building it from a view stub on first use
 * and sending a retry event when the overlay asks.
 */
package app.audio.volume

import android.view.ViewStub
import app.crypto.launchInLifecycleScope
import app.hero.util.OverlayController
import com.app.hero.ui.R
import com.app.hero.ui.page.live.LiveActivity
import com.app.hero.ui.page.live.LiveEvent
import com.app.hero.ui.page.live.LiveViewModel
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChangedBy
import kotlinx.coroutines.flow.map

fun LiveActivity.setupAdPoint(viewModel: LiveViewModel) {
    val adPoint = lazy {
        val stub = findViewById<ViewStub>(R.id.ktv_room_ad_point_layout)
        OverlayController(this, stub) { viewModel.handleIntent(LiveEvent.Retry) }
    }
    launchInLifecycleScope {
        // 接口取值变化的时候才修改
        viewModel.stateFlow
            .distinctUntilChangedBy { it.roomADPointInfo }
            .map { it.roomADPointInfo }
            .collectLatest { adPoint.value.updateOverlay(it) }
    }
}
