@file:OptIn(androidx.paging.ExperimentalPagingApi::class)

package app.paging2

import androidx.paging.LoadType
import androidx.paging.PagingState
import androidx.paging.RemoteMediator
import app.crypto.logDebugThrowable
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import logging.AppLogger

class PageFetchSource<Value : Any>(
    private val fetch: suspend (LoadType, Int, Int) -> Boolean
) : RemoteMediator<Int, Value>() {

    private var pageIndex: Int? = null

    override suspend fun load(
        loadType: LoadType,
        state: PagingState<Int, Value>
    ): MediatorResult {
        // PREPEND always ends pagination, and APPEND before any successful REFRESH ends it too,
        // since pageIndex is still null.
        val newPageDistance = when (loadType) {
            LoadType.REFRESH -> 1
            LoadType.PREPEND -> return MediatorResult.Success(true)
            // After a refresh at page 1, appends request 2, 3 and so on.
            LoadType.APPEND -> pageIndex?.inc() ?: return MediatorResult.Success(true)
        }
        val size = if (loadType == LoadType.REFRESH) {
            state.config.initialLoadSize
        } else {
            state.config.pageSize
        }
        return try {
            // fetch returns true when no pages remain; that becomes endOfPaginationReached.
            val complete = withContext(Dispatchers.IO) {
                fetch(loadType, newPageDistance, size)
            }
            // Advanced only once the page has loaded, so a retried append asks for it again.
            pageIndex = newPageDistance
            MediatorResult.Success(complete)
        } catch (throwable: Throwable) {
            AppLogger.logDebugThrowable(throwable) { "load" }
            MediatorResult.Error(throwable)
        }
    }
}
