package viewstate

import com.app.hero.ui.page.live.LiveViewModel
import com.app.hero.ui.page.live.LiveViewState
import kotlinx.coroutines.flow.MutableStateFlow

/** The live room's view state, as the collectors beside the view model update it. */
fun viewStateOf(model: LiveViewModel): MutableStateFlow<LiveViewState> = LiveViewModel.getViewState(model)
