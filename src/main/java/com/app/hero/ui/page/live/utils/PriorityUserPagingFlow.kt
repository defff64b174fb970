package com.app.hero.ui.page.live.utils

import androidx.paging.PagingData
import androidx.paging.flatMap
import app.entity.OkeLivePriorityWithData
import com.app.hero.model.ExtendedSong
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.map

/**
 * The users who gave a queued song priority, paged from the room's priority table: each entry
 * shows as the user the live SDK knows under that id (cached, or built from the entry's data).
 */
class PriorityUserPagingFlow(
    private val pages: Flow<PagingData<OkeLivePriorityWithData>>,
    private val sdk: LiveSdk,
) : Flow<PagingData<ExtendedSong>> {

    override suspend fun collect(collector: FlowCollector<PagingData<ExtendedSong>>) {
        pages.map { page ->
            page.flatMap { entry ->
                val id = entry.priority.id
                // Without cached data the user is looked up by id alone.
                listOfNotNull(entry.data?.let { sdk.updateSong(id, it) } ?: sdk.getSongDetail(id))
            }
        }.collect(collector)
    }
}
