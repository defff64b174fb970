/*
 * Last stage of the gift pipeline: when the owner is a live activity, each message is flagged from
 * the room stage background, then passed to the prize effect manager.
 */
package app.audio.volume

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModelLazy
import app.gift2.GiftMessage
import app.live.gift2.PrizeEffectManager
import com.app.hero.ui.page.live.LiveActivity
import com.app.hero.ui.page.live.LiveViewModel
import kotlinx.coroutines.flow.FlowCollector

class LiveStateCollector constructor(private val owner: LifecycleOwner, private val prize: Lazy<PrizeEffectManager>): FlowCollector<GiftMessage> {

    override suspend fun emit(value: GiftMessage){
        val activity = (owner as? LiveActivity)
        if(activity != null) {
            // Looked up through the activity's own store and default factory, so an existing
            // instance is reused.
            val viewModel = ViewModelLazy(
                LiveViewModel::class,
                ViewModelStoreGetter(activity),
                ProviderFactoryGetter(activity),
                CreationExtrasGetter(null, activity)
            ).value
            val st = viewModel.viewStateFlow
            // Marks the message when the room stage background is of type 1 with theme 2
            val isFir = st.value.roomStageBG?.getStageBgType() == 1 && st.value.roomStageBG?.getStageBgTheme() == 2
            // An absent background gives false, which overwrites any flag the message carried.
            value.pending = isFir
        }
        prize.value.onMessage(value)
    }
}
