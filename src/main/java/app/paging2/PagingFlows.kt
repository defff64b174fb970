/*
 * Builds PagingData flows. newPager wraps a Pager with no caching, pagingFlow adds
 * flowOn(Dispatchers.IO) and caches the result in the ViewModel's scope, and createFlow gives
 * pagingFlow a page-number source built from a fetch function.
 */
@file:OptIn(androidx.paging.ExperimentalPagingApi::class)

package app.paging2

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import androidx.paging.PagingSource
import androidx.paging.RemoteMediator
import androidx.paging.cachedIn
import com.app.hero.model.Page
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOn

/**
 * Initial load equals the page size, so the first load fetches one page of 24 items.
 */
private val defaultConfig: PagingConfig by lazy {
    PagingConfig(
        pageSize = 24,
        initialLoadSize = 24
    )
}

fun <Key : Any, Value : Any> ViewModel.pagingFlow(
    config: PagingConfig = defaultConfig,
    key: Key? = null,
    remoteMediator: RemoteMediator<Key, Value>? = null,
    pagingSourceFactory: () -> PagingSource<Key, Value>
): Flow<PagingData<Value>> {
    // cachedIn lets later collectors, such as after a configuration change, share the loaded pages
    // instead of reloading, until the ViewModel is cleared.
    return newPager(config, key, remoteMediator, pagingSourceFactory)
        .flowOn(Dispatchers.IO)
        .cachedIn(viewModelScope)
}

fun <Key : Any, Value : Any> newPager(
    config: PagingConfig = defaultConfig,
    key: Key? = null,
    remoteMediator: RemoteMediator<Key, Value>? = null,
    pagingSourceFactory: () -> PagingSource<Key, Value>
): Flow<PagingData<Value>> {
    return Pager(config, key, remoteMediator, pagingSourceFactory).flow
}

fun <Value : Any> ViewModel.createFlow(
    config: PagingConfig = defaultConfig,
    initialPage: Int = 1,
    fetch: suspend (page: Int, loadSize: Int) -> Page<out Value>
): Flow<PagingData<Value>> {
    // The factory builds a fresh source on each invalidation, because Paging never reuses one.
    return pagingFlow(config, null, pagingSourceFactory = { PageNumberPagingSource(initialPage, fetch) })
}
