package bubble

import com.app.hero.ui.page.live.utils.RoomConfig
import kotlinx.coroutines.flow.Flow

/** The lucky-bubble view's state: the room's bubble configurations as they arrive. */
data class BubbleState(val bubbles: Flow<RoomConfig>)
