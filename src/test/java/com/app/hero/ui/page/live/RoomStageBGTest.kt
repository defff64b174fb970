/*
 * Checks that Gson maps the short JSON keys onto RoomStageBG's fields and flags, and that the
 * download key changes with id but not with version.
 */
package com.app.hero.ui.page.live

import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class RoomStageBGTest {

    @Test
    fun parsesTheShortKeysAndReadsFlagsOnlyWhenOne() {
        // id 7 and url "u" come from the short keys; flag values count as true only when they are
        // 1, so a 2 reads as false, and a null field gives stage type 0.
        val bg = Gson().fromJson("""{"a":7,"b":2,"c":"u","e":1,"f":2,"g":null,"h":3}""", RoomStageBG::class.java)
        assertEquals(7, bg.id)
        assertEquals("u", bg.url)
        assertTrue(bg.hasBlurEdge())
        assertFalse(bg.hasLargeSize())
        assertEquals(0, bg.getStageBgType())
        assertEquals(3, bg.getStageBgTheme())
    }

    @Test
    fun eachIdHasItsOwnDownloadKey() {
        // Adding version 5 leaves the key unchanged, while changing the id from 1 to 2 changes it.
        assertEquals(RoomStageBG(id = 1).key, RoomStageBG(id = 1, version = 5).key)
        assertNotEquals(RoomStageBG(id = 1).key, RoomStageBG(id = 2).key)
    }
}
