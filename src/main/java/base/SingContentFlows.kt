package base

import com.app.hero.ui.page.live.LiveSingContent
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.filterIsInstance

/** Only the song contents of a stream of sing contents; figure shows and the empty content drop out. */
fun Flow<LiveSingContent>.filterSingContent(): Flow<LiveSingContent.SongContent> =
    filterIsInstance<LiveSingContent.SongContent>()
