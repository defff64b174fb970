/*
 * Runs CategoryDaoImpl on an in-memory Room database whose query and transaction executors run
 * inline, so writes and paging loads finish before each assert. Paging is keyed by row offset: a
 * load returns rows of one login and category in index order, with previous and next offsets.
 */
package app.dao

import androidx.paging.PagingSource
import androidx.room.Room
import org.robolectric.RuntimeEnvironment
import app.entity.RoomEntry
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CategoryDaoImplTest {
    private val db = Room.inMemoryDatabaseBuilder(RuntimeEnvironment.getApplication(), TestDb::class.java)
        .allowMainThreadQueries().setQueryExecutor { it.run() }.setTransactionExecutor { it.run() }.build()
    private val dao = CategoryDaoImpl(db)

    @After
    fun close() = db.close()

    /**
     * Casts each load to a Page, so an error result fails the test with a cast error.
     */
    private fun page(source: PagingSource<Int, RoomEntry>, params: PagingSource.LoadParams<Int>) =
        runBlocking { source.load(params) as PagingSource.LoadResult.Page<Int, RoomEntry> }

    @Test
    fun pagingCategoryPagesOneLoginAndCategoryInIndexOrder() = runBlocking {
        // Inserts indexes 5 down to 1 so the sorted result proves ordering by index, not by
        // insertion. The rows of the other category and the other login must be filtered out.
        dao.replaceAll((5 downTo 1).map { RoomEntry(category = 2, loginId = "u1", index = it, roomId = 100 + it) })
        dao.insert(RoomEntry(category = 3, loginId = "u1", index = 0, roomId = 1))
        dao.insert(RoomEntry(category = 2, loginId = "u2", index = 0, roomId = 1))

        val source = dao.pagingCategory("u1", 2)
        // A refresh with load size 2 and a null key gives offsets 0 and 1, next key 2, and three
        // rows after, out of five.
        val first = page(source, PagingSource.LoadParams.Refresh(null, 2, false))
        assertEquals(listOf(101, 102), first.data.map { it.roomId })
        assertNull(first.prevKey)
        assertEquals(2, first.nextKey)
        assertEquals(3, first.itemsAfter)

        // Appending from key 4 gets only the fifth row and no next key. Prepending from 2 with
        // size 2 goes back to offsets 0 and 1.
        val last = page(source, PagingSource.LoadParams.Append(4, 2, false))
        assertEquals(listOf(105), last.data.map { it.roomId })
        assertNull(last.nextKey)

        val before = page(source, PagingSource.LoadParams.Prepend(2, 2, false))
        assertEquals(listOf(101, 102), before.data.map { it.roomId })
    }

    @Test
    fun aWriteToTheTableInvalidatesTheSource() = runBlocking {
        val source = dao.pagingCategory("u1", 2)
        page(source, PagingSource.LoadParams.Refresh(null, 2, false))
        dao.insert(RoomEntry(category = 2, loginId = "u1", index = 1, roomId = 1))
        // Any insert into the table marks an already loaded source invalid.
        assertTrue(source.invalid)
    }

    @Test
    fun clearCategoryLeavesOtherCategories() = runBlocking {
        dao.replaceAll(listOf(RoomEntry(category = 2, loginId = "u1", roomId = 1), RoomEntry(category = 3, loginId = "u1", roomId = 1)))
        dao.clearCategory("u1", 2)
        assertTrue(page(dao.pagingCategory("u1", 2), PagingSource.LoadParams.Refresh(null, 10, false)).data.isEmpty())
        assertEquals(1, page(dao.pagingCategory("u1", 3), PagingSource.LoadParams.Refresh(null, 10, false)).data.size)
    }
}
