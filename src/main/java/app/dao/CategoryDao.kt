/*
 * Abstract DAO over RoomEntry that pages and clears entries filtered by a nullable login id and an
 * integer category.
 */
package app.dao

import app.entity.RoomEntry
import androidx.paging.PagingSource

abstract class CategoryDao : BaseDao<RoomEntry>() {

  abstract fun pagingCategory(loginId: String?, category: Int): PagingSource<Int, RoomEntry>

  abstract suspend fun clearCategory(loginId: String?, category: Int)
}
