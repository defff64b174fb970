/*
 * Adds isRefresh, shorthand for comparing a LoadType with LoadType.REFRESH.
 */
package app.paging2

import androidx.paging.LoadType
import androidx.paging.PagingSource

private val emptyPage = PagingSource.LoadResult.Invalid<Any, Any>()

inline fun LoadType.isRefresh(): Boolean {
    return this == LoadType.REFRESH
}
