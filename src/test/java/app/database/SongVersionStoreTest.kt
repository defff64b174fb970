/*
 * Tests SongVersionStore round trips. A version is kept per song id and song type, and an unsaved
 * pair reads as "0". A save overwrites the previous value, and saving an empty version reads back
 * as "0".
 */
package app.database

import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SongVersionStoreTest {
    /**
     * JUnit builds a new test instance per method, so each test gets its own store object.
     */
    private val store = SongVersionStore(RuntimeEnvironment.getApplication())

    @Test
    fun savedVersionIsReadBackAndOverwritten() {
        assertEquals("0", store.querySongVersion("s1", 0))
        assertTrue(store.saveSongVersion("s1", 0, "3"))
        assertTrue(store.saveSongVersion("s1", 0, "4"))
        assertEquals("4", store.querySongVersion("s1", 0))
        // Another song type is a different row.
        assertEquals("0", store.querySongVersion("s1", 1))
    }

    @Test
    fun emptyVersionIsStoredAsZero() {
        assertTrue(store.saveSongVersion("s2", 0, "7"))
        assertTrue(store.saveSongVersion("s2", 0, ""))
        assertEquals("0", store.querySongVersion("s2", 0))
    }
}
