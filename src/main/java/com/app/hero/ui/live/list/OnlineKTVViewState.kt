/*
 * Holds the paged room list flow, which defaults to an empty flow until one is supplied.
 */
package com.app.hero.ui.live.list

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emptyFlow
import androidx.paging.PagingData

data class OnlineKTVViewState(
    val items: Flow<PagingData<OnlineKTVUiModel>> = emptyFlow(),
)
