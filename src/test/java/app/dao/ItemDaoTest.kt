/*
 * Checks ItemDao on an in-memory Room database. Inserting a DownloadEntry with an existing key
 * replaces the stored entry, and replaceAll writes every entry in its list.
 */
package app.dao

import androidx.room.Room
import org.robolectric.RuntimeEnvironment
import app.entity.DownloadEntry
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ItemDaoTest {
    private val db = Room.inMemoryDatabaseBuilder(RuntimeEnvironment.getApplication(), TestDb::class.java)
        .allowMainThreadQueries().build()
    private val dao = ItemDao(db)

    @After
    fun close() = db.close()

    @Test
    fun insertReplacesTheEntryWithTheSameKey() = runBlocking {
        dao.insert(DownloadEntry("song-1", 10, 100, "/a.mp3", 1, 2))
        // The same key song-1 with 60 instead of 10 must leave one row holding the newer values;
        // an unknown key gives null.
        dao.insert(DownloadEntry("song-1", 60, 100, "/a.mp3", 1, 2))
        assertEquals(DownloadEntry("song-1", 60, 100, "/a.mp3", 1, 2), dao.getByKey("song-1"))
        assertNull(dao.getByKey("song-2"))
    }

    @Test
    fun replaceAllWritesEveryEntry() = runBlocking {
        dao.replaceAll(listOf(DownloadEntry("a", 1, 2, "/a", 0, 1), DownloadEntry("b", 3, 4, "/b", 0, 1)))
        assertEquals("/b", dao.getByKey("b")!!.file)
        // The second constructor argument is read back as downloadedSize, 1 for entry a.
        assertEquals(1L, dao.getByKey("a")!!.downloadedSize)
    }
}
