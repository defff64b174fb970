/*
 * Checks that the web command router parses a command URL into a command with decoded arguments
 * and passes it to the registered handler, and that it hands unregistered commands to the
 * fallback.
 */
package com.app.hero.ui.page.web

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CommandRouterTest {

    /**
     * JUnit builds a new test instance for each method, so each test starts with an empty router.
     */
    private val router = CommandRouter()

    @Test
    fun commandUrlReachesItsHandlerWithArgsAndExtra() {
        var got: WebCommand? = null
        router.register(Command.hall) { got = it; true }
        // Upper case, trailing slashes and the encoded form all name the same command.
        val handled = router.dispatchUrl("HTTP://GO_HALL|12|a%20b///", extra = "x") { false }
        assertTrue(handled)
        assertEquals(WebCommand(Command.hall, listOf("12", "a b"), "x"), got)
    }

    @Test
    fun unregisteredCommandFallsBackAndNullUrlIsNotHandled() {
        router.register(Command.hall) { true }
        var fallback: WebCommand? = null
        assertFalse(router.dispatchUrl("http://go_family|3") { fallback = it; false })
        assertEquals(Command.family, fallback?.command)
        // A null URL yields false even though this fallback would return true.
        assertFalse(router.dispatchUrl(null) { true })
    }
}
