/*
 * State for a priority list: a count flow and a paged song flow, both empty until supplied.
 */
package com.app.hero.ui.page.live.priority

import com.app.hero.model.ExtendedSong
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emptyFlow
import androidx.paging.PagingData

data class PriorityViewState(
    val priorityCount: Flow<Int> = emptyFlow(),
    val priorityList: Flow<PagingData<ExtendedSong>> = emptyFlow(),
)
