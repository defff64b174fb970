/*
 * Loads pages keyed by page number through fetch, starting at initialPage when Paging supplies no
 * key.
 */
package app.paging2

import androidx.paging.PagingSource
import androidx.paging.PagingState
import com.app.hero.model.Page
import logging.AppLogger

class PageNumberPagingSource<Value : Any>(
    private val initialPage: Int,
    private val fetch: suspend (page: Int, pageSize: Int) -> Page<out Value>
) : PagingSource<Int, Value>() {

    override suspend fun load(params: PagingSource.LoadParams<Int>): PagingSource.LoadResult<Int, Value> {
        return try {
            val page = params.key ?: initialPage
            val pageSize = params.loadSize
            val paging = fetch(page, pageSize)
            // More pages follow only if hasNextPage is true and the page came back full: with
            // loadSize 24, a page of 20 items ends paging.
            val hasMore = paging.hasNextPage() && pageSize <= paging.getItems().size
            return PagingSource.LoadResult.Page(
                paging.getItems(),
                prevKey = if (initialPage == page) null else (page - 1),
                nextKey = if (hasMore) (page + 1) else null
            )
        } catch (e: Exception) {
            AppLogger.d(e, "PagingSourceByPage load")
            PagingSource.LoadResult.Error(e)
        }
    }

    override fun getRefreshKey(state: PagingState<Int, Value>): Int? {
        // Null makes each refresh start again from initialPage.
        return null
    }

}
