package promo

import androidx.activity.ComponentActivity
import androidx.activity.viewModels
import androidx.lifecycle.Lifecycle
import app.crypto.launchRepeatOnLifecycle
import com.app.hero.ui.page.live.LiveEvent
import com.app.hero.ui.page.live.LiveViewModel

/**
 * The room's promotions (its ad points) are fetched afresh each time the page comes to the front;
 * the room view model loads them on LiveEvent.Refresh.
 */
fun setupPromotions(activity: ComponentActivity) {
    val liveViewModel by activity.viewModels<LiveViewModel>()
    activity.launchRepeatOnLifecycle(Lifecycle.State.STARTED) {
        liveViewModel.handleIntent(LiveEvent.Refresh)
    }
}
