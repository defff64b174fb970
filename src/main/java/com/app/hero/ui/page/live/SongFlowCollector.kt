/*
 * Casts the view model to LiveViewState and forwards every list from its userPreview flow into the
 * collector.
 */
package com.app.hero.ui.page.live

import com.app.hero.model.ExtendedSong
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll

class SongFlowCollector {
    suspend operator fun invoke(collector: FlowCollector<List<ExtendedSong>>, viewModel: Any) {
        val lvs = viewModel as LiveViewState
        collector.emitAll(lvs.userPreview)
    }
}
