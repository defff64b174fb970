/*
 * Checks that PageFetchSource asks for the same page again after an append fails, instead of
 * moving on to the next page.
 */
@file:OptIn(androidx.paging.ExperimentalPagingApi::class)

package app.paging2

import androidx.paging.LoadType
import androidx.paging.PagingConfig
import androidx.paging.PagingState
import java.io.IOException
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PageFetchSourceTest {

    @Test
    fun anAppendRetriedAfterAFailureAsksForTheSamePage() = runBlocking {
        val asked = mutableListOf<Int>()
        // The fetch records each page it is asked for, throws on the second call and otherwise
        // returns false.
        val source = PageFetchSource<String> { _, page, _ ->
            asked += page
            if (asked.size == 2) throw IOException("offline")
            false
        }
        val state = PagingState<Int, String>(emptyList(), null, PagingConfig(20), 0)
        source.load(LoadType.REFRESH, state)
        source.load(LoadType.APPEND, state)
        source.load(LoadType.APPEND, state)
        // The refresh asks for page 1, the failed append for page 2, and the retried append for
        // page 2 again.
        assertEquals(listOf(1, 2, 2), asked)
    }
}
