/*
 * Tests Gson reading of PagedResponse and LevelInfo under their short JSON keys, and
 * ExposeStrategy used as a serialization exclusion strategy.
 */
package com.app.hero.model

import com.app.hero.ui.page.live.LevelInfo
import com.google.gson.GsonBuilder
import com.google.gson.annotations.Expose
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ResponseJsonTest {

    /**
     * A concrete subclass gives Gson a type to build; its item list stays empty.
     */
    class RoomPage : PagedResponse<String>() {
        override fun getItems(): List<String> = emptyList()
    }

    private class Secret(
        @Expose(serialize = false) val token: String = "t",
        @Expose val name: String = "n",
    )

    @Test
    fun pagedResponseReadsItsShortKeys() {
        /**
         * The value under o becomes code, m becomes message and np sets the next-page flag; a code
         * of 3 counts as a failure.
         */
        val page = GsonBuilder().create().fromJson("""{"o":3,"m":"busy","np":1}""", RoomPage::class.java)
        assertEquals(3, page.code)
        assertEquals("busy", page.message)
        assertTrue(page.hasNextPage())
        assertTrue(page.isFailure)
        assertFalse(page.isSuccess)
    }

    @Test
    fun onlyNextPageOneMeansMorePagesAndMissingMessageIsEmpty() {
        val page = GsonBuilder().create().fromJson("""{"o":0,"np":2}""", RoomPage::class.java)
        // np 2 is not 1, so there is no next page; code 0 is a success, and a missing m reads as
        // "".
        assertFalse(page.hasNextPage())
        assertTrue(page.isSuccess)
        assertEquals("", page.message)
    }

    @Test
    fun levelInfoReadsShortKeysAndIsEmptyOnlyWithDefaults() {
        val info = GsonBuilder().create().fromJson("""{"a1":5,"ag":"King"}""", LevelInfo::class.java)
        assertEquals(5, info.level)
        assertEquals("King", info.title)
        assertFalse(info.isEmpty)
        assertTrue(LevelInfo().isEmpty)
    }

    @Test
    fun exposeStrategySkipsFieldsNotMeantForSerializing() {
        val json = GsonBuilder().addSerializationExclusionStrategy(ExposeStrategy(true)).create()
            .toJson(Secret())
        // token is exposed with serialize set to false, so only name is written.
        assertEquals("""{"name":"n"}""", json)
    }
}
