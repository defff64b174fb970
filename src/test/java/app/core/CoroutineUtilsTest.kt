/*
 * Checks awaitOrNull on a Deferred. It returns the completed value, and on failure it returns null
 * after calling the onError lambda, which may be null, to get a message.
 */
package app.core

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CoroutineUtilsTest {
    @Test
    fun awaitOrNullGivesTheValue() = runBlocking {
        assertEquals("done", CompletableDeferred("done").awaitOrNull(null))
    }

    @Test
    fun failureGivesNullAndAsksOnErrorForTheMessage() = runBlocking {
        val failed = CompletableDeferred<String>()
        failed.completeExceptionally(IllegalStateException("boom"))
        var asked = false
        // The lambda is only called on failure; asked proves it ran.
        assertNull(failed.awaitOrNull { asked = true; "id 7" })
        assertTrue(asked)
    }
}
