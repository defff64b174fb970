/*
 * Shows a reward result popup on the live screen whenever the view model publishes a non-null room
 * reward. The popup is inflated from a ViewStub and wrapped in a RewardPopupPresenter only on
 * first use. The reward flow is collected through launchRepeatOnLifecycle with RESUMED. When the
 * presenter's callback runs, a Pause event goes back to the view model.
 */
package app.audio.volume

import android.annotation.SuppressLint
import android.view.View
import android.view.ViewStub
import android.view.WindowManager
import androidx.lifecycle.Lifecycle
import app.crypto.launchRepeatOnLifecycle
import app.reward.RewardPopupPresenter
import com.app.hero.ui.R
import com.app.hero.ui.page.live.LiveActivity
import com.app.hero.ui.page.live.LiveEvent
import com.app.hero.ui.page.live.LiveViewModel
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChangedBy
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.flatMapLatest

@SuppressLint("ClickableViewAccessibility")
fun LiveActivity.bindLiveViews(
    viewModel: LiveViewModel,
) {
    val plugin by lazy {
        // The stub is inflated only once. The listener returns true, so every touch on the popup
        // is consumed instead of reaching the views beneath it.
        findViewById<ViewStub>(R.id.reward_result_info).inflate().apply {
            setOnTouchListener { _, _ ->
                true
            }
        }.let {
            RewardPopupPresenter(this, object: RewardPopupPresenter.Host {
                override fun isAttached(): Boolean {
                    // Reports false once the activity is finishing or destroyed.
                    return !isFinishing && !destroyed
                }

                override fun setBusy(isExecute: Boolean) {}

                override fun addView(view: View, params: WindowManager.LayoutParams) {}

                override fun setNewTagVisible(visible: Boolean) {}
            })
        }
    }
    launchRepeatOnLifecycle(Lifecycle.State.RESUMED) {
        // Re-subscribes only when the roomReward flow itself changes, and flatMapLatest drops the
        // previous flow. Null rewards are filtered out before showResult.
        viewModel.viewStateFlow.distinctUntilChangedBy {
            it.roomReward
        }.flatMapLatest {
            it.roomReward
        }.filterNotNull().collectLatest {
            plugin.showResult(it.rewardId) {
                viewModel.handleIntent(LiveEvent.Pause)
            }
        }
    }
}
