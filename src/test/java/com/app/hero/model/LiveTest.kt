/*
 * Tests Live.pack, which stores a room id together with live and ytSupport flags, and
 * RoomType.fromValue with each type's three flags.
 */
package com.app.hero.model

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LiveTest {

    @Test
    fun packKeepsRoomIdAndFlags() {
        val live = Live.pack(1234, live = true, ytSupport = true)
        assertEquals(1234, live.roomId)
        assertTrue(live.isLive)
        assertTrue(live.ytSupport)
    }

    @Test
    fun negativeRoomIdRoundTripsAndNoneIsNotLive() {
        // A negative id comes back unchanged, so packing keeps the sign.
        assertEquals(-7, Live.pack(-7).roomId)
        assertFalse(Live.pack(5, ytSupport = false).ytSupport)
        assertFalse(Live.getNone().isLive)
        assertEquals(Live.getNone(), Live.pack(0, live = false))
    }

    @Test
    fun roomTypeFallsBackToNormalAndPrivateHasNoFlags() {
        assertEquals(RoomType.Family, RoomType.fromValue(2))
        assertEquals(RoomType.Normal, RoomType.fromValue(99))
        // Normal answers true to all three flags and Private answers false to all three, so each
        // flag does not stand for just one type.
        assertTrue(RoomType.Normal.isNormalFlag && RoomType.Normal.isFamilyFlag && RoomType.Normal.isPrivateFlag)
        assertFalse(RoomType.Private.isNormalFlag || RoomType.Private.isFamilyFlag || RoomType.Private.isPrivateFlag)
    }
}
