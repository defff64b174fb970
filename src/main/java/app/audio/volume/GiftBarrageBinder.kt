/*
 * Wires a live room's gift stream into the gift barrage layout: gifts with a positive count become
 * gift messages handed to a lazily built prize effect manager.
 */
package app.audio.volume

import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import app.crypto.launchRepeatOnLifecycle
import app.live.gift2.PrizeEffectManager
import com.app.hero.ui.R
import com.app.hero.ui.context.ScreenAdapter
import com.app.hero.ui.page.live.LiveActivity
import com.app.hero.ui.page.live.gift.LiveGiftViewModel
import com.app.hero.ui.page.live.utils.LiveGift
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.distinctUntilChangedBy
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.transformLatest

internal fun bindGiftBarrage(
    activity: FragmentActivity,
    owner: LifecycleOwner,
    barrageLayout: ViewGroup,
    liveGiftFlow: Flow<LiveGift>,
) {
    // Created on the first delivered message, not at binding; sing height is 45% of screen height.
    val prizeEffectManager = lazy {
        PrizeEffectManager(
            activity = activity,
            rootLayout = barrageLayout,
            singHeight = (ScreenAdapter.screenHeight * 0.45).toInt()
        )
    }

    owner.launchRepeatOnLifecycle(Lifecycle.State.RESUMED) {
        val viewStateFlow = liveGiftFlow
        // Order: count filter, message mapping, then the collector that tags and forwards each
        // message.
        MessageFlow(GiftFlowWrapper(viewStateFlow)).collect(LiveStateCollector(owner, prizeEffectManager))
    }
}

fun LiveActivity.bindLiveGifts(viewModel: LiveGiftViewModel) {
    val barrageLayout = findViewById<View>(R.id.gift_barrage) as ViewGroup
    // Switches to a new inner gift flow only when the selected flow changes; transformLatest
    // cancels collection of the previous one.
    bindGiftBarrage(this, this, barrageLayout,
        viewModel.viewStateFlow
            .distinctUntilChangedBy(GiftFlowSelector).transformLatest { emitAll(it.liveGift) }
    )
}
