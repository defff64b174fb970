/*
 * Serves pages of a Room query by wrapping its SQL in a COUNT query and a LIMIT/OFFSET query, with
 * row offsets as page keys. Each load runs on the database's query executor. It registers a weak
 * invalidation observer on the first load only, counts the rows, picks a limit and offset from the
 * load type, and hands the page cursor to the subclass's convertRows. A write to any watched table
 * invalidates the source, so the pager builds a new one.
 */
package app.dao

import android.database.Cursor
import androidx.paging.PagingSource
import androidx.paging.PagingState
import androidx.room.InvalidationTracker
import androidx.room.RoomDatabase
import androidx.room.RoomSQLiteQuery
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.withContext

/**
 * Pages the rows of [sourceQuery] by LIMIT/OFFSET. Keys are row offsets; the source invalidates
 * itself when any of [tables] changes, so the pager reloads from a fresh source.
 */
abstract class LimitOffsetPagingSource<Value : Any>(
    private val sourceQuery: RoomSQLiteQuery,
    private val db: RoomDatabase,
    vararg tables: String,
) : PagingSource<Int, Value>() {

    /**
     * Set by the first load so that only one load adds the observer.
     */
    private val registered = AtomicBoolean(false)

    private val observer = object : InvalidationTracker.Observer(tables) {
        override fun onInvalidated(tables: MutableSet<String>) {
            invalidate()
        }
    }

    protected abstract fun convertRows(cursor: Cursor): List<Value>

    override suspend fun load(params: LoadParams<Int>): LoadResult<Int, Value> =
        withContext(db.queryExecutor.asCoroutineDispatcher()) {
            if (registered.compareAndSet(false, true)) {
                db.invalidationTracker.addWeakObserver(observer)
            }
            val count = queryCount()
            val key = params.key ?: 0
            // A prepend at key 5 with loadSize 20 reads only 5 rows, so it stops before the page
            // that begins at 5.
            val limit = if (params is LoadParams.Prepend) minOf(key, params.loadSize) else params.loadSize
            // A refresh at key 40 with 30 rows and loadSize 20 gives offset 10.
            val offset = when (params) {
                is LoadParams.Prepend -> maxOf(0, key - params.loadSize)
                is LoadParams.Append -> key
                // A refresh past the end starts at the last full page instead.
                is LoadParams.Refresh -> if (key >= count) maxOf(0, count - params.loadSize) else key
            }
            val rows = queryPage(limit, offset)
            // Must be exactly one past the last row read, because it becomes the next append key.
            val nextPos = offset + rows.size
            LoadResult.Page(
                data = rows,
                prevKey = if (offset <= 0 || rows.isEmpty()) null else offset,
                nextKey = if (rows.isEmpty() || nextPos >= count) null else nextPos,
                itemsBefore = offset,
                itemsAfter = maxOf(0, count - nextPos),
            )
        }

    override fun getRefreshKey(state: PagingState<Int, Value>): Int? {
        val anchor = state.anchorPosition ?: return null
        // Centers the reload on the anchor: with anchor 50 and initialLoadSize 60, the key is 20.
        return maxOf(0, anchor - state.config.initialLoadSize / 2)
    }

    private fun queryCount(): Int {
        val query = RoomSQLiteQuery.acquire("SELECT COUNT(*) FROM ( ${sourceQuery.sql} )", sourceQuery.argCount)
        query.copyArgumentsFrom(sourceQuery)
        try {
            return db.query(query).use { if (it.moveToFirst()) it.getInt(0) else 0 }
        } finally {
            query.release()
        }
    }

    private fun queryPage(limit: Int, offset: Int): List<Value> {
        val args = sourceQuery.argCount
        // With 2 source arguments, LIMIT binds at position 3 and OFFSET at position 4.
        val query = RoomSQLiteQuery.acquire("SELECT * FROM ( ${sourceQuery.sql} ) LIMIT ? OFFSET ?", args + 2)
        query.copyArgumentsFrom(sourceQuery)
        query.bindLong(args + 1, limit.toLong())
        query.bindLong(args + 2, offset.toLong())
        try {
            return db.query(query).use { convertRows(it) }
        } finally {
            query.release()
        }
    }
}
