/*
 * Function object that reads the nullable gift flow from a decorate view state.
 */
package app.audio.volume

import app.hero.decorate.DecorateViewState
import com.app.hero.ui.page.live.utils.LiveGift
import kotlinx.coroutines.flow.Flow

object BarrageFlowSelector: (DecorateViewState)->Flow<LiveGift>? {
    override fun invoke(it: DecorateViewState):Flow<LiveGift>? {
        return it.liveGift
    }
}
