package com.app.hero.ui.live.list

import androidx.paging.PagingData
import kotlinx.coroutines.flow.Flow

/**
 * One online-KTV tab's list: the paged rooms with any separators (clear-history or note rows)
 * already inserted.
 */
data class OnlineKtvViewState(
    val items: Flow<PagingData<OnlineKTVUiModel>>
)
