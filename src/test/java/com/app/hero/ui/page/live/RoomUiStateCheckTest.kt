/*
 * Checks that a RoomUiStateCheck called as a function returns true for Playing and Paused, and
 * false for Connecting, Loading and an Error carrying any exception.
 */
package com.app.hero.ui.page.live

import com.app.hero.ui.page.live.utils.PlayStatus
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class RoomUiStateCheckTest {

    @Test
    fun onlyASettledStreamIsReady() = runBlocking {
        val check = RoomUiStateCheck()
        assertTrue(check(PlayStatus.Playing))
        assertTrue(check(PlayStatus.Paused))
        assertFalse(check(PlayStatus.Connecting))
        assertFalse(check(PlayStatus.Loading))
        assertFalse(check(PlayStatus.Error(RuntimeException())))
    }
}
