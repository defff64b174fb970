/*
 * Checks that LiveUserSong takes the avatar and name from its ExtendedSong but falls back to the
 * LiveSong's values when those are blank, and how LiveUserSongDiffCallback matches rows. Both
 * inputs are interface proxies built by fake, which answers only the getters it is given.
 */
package com.app.hero.ui.page.live.audience

import com.app.hero.model.ExtendedSong
import com.app.hero.model.LiveSong
import java.lang.reflect.Proxy
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LiveUserSongTest {

    /** An instance of [type] answering each getter from [values]; equal only to itself. */
    private inline fun <reified T> fake(vararg values: Pair<String, Any>): T {
        val map = values.toMap()
        // Calls are dispatched by method name. A getter missing from the map makes getValue throw
        // NoSuchElementException, so the test fails if the code reads a field it was not given.
        return Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { proxy, method, args ->
            when (method.name) {
                "equals" -> proxy === args!![0]
                "hashCode" -> System.identityHashCode(proxy)
                "toString" -> "fake"
                else -> map.getValue(method.name)
            }
        } as T
    }

    private val song = fake<LiveSong>(
        "getUserAvatar" to "song.png", "getUserName" to "singer", "getUserId" to "42", "getTimestamp" to 9L,
    )

    @Test
    fun userFieldsPreferTheUserButFallBackToTheSongWhenBlank() {
        val named = LiveUserSong(song, fake<ExtendedSong>("getUserAvatar" to "user.png", "getUserName" to "me"), false, 0, 0)
        // " " and "" both count as blank, so avatar and name fall back to the song's "song.png"
        // and "singer".
        val blank = LiveUserSong(song, fake<ExtendedSong>("getUserAvatar" to " ", "getUserName" to ""), false, 0, 0)

        assertEquals("user.png", named.userAvatar)
        assertEquals("me", named.userName)
        assertEquals("song.png", blank.userAvatar)
        assertEquals("singer", blank.userName)
        // Neither fake ExtendedSong answers getUserId, so "42" can only come from the song.
        assertEquals("42", blank.userId)
    }

    @Test
    fun rowsMatchByRequestButAMovedRowIsRebound() {
        // An empty fake: any getter read on it throws, so the comparisons below pass only if they
        // never read the user's fields.
        val user = fake<ExtendedSong>()
        val first = LiveUserSong(song, user, false, 1, 0)
        // first and moved differ only in the last argument, 0 against 1.
        val moved = LiveUserSong(song, user, false, 1, 1)

        assertTrue(LiveUserSongDiffCallback.areItemsTheSame(first, moved))
        assertFalse(LiveUserSongDiffCallback.areContentsTheSame(first, moved))
        // The same song, the same user proxy and the same numbers give equal contents, even though
        // the LiveUserSong instances differ.
        assertTrue(LiveUserSongDiffCallback.areContentsTheSame(first, LiveUserSong(song, user, false, 1, 0)))
    }
}
