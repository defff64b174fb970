/*
 * Checks the flags that LiveInfo derives from its fields: chorus, mic, ytSing, host mic by room
 * type, manager lookup by user id, and the decorate key built from room and family.
 */
package com.app.hero.ui.page.live

import com.app.hero.model.RoomType
import com.app.hero.model.RoomTyped
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LiveInfoFlagsTest {

    @Test
    fun chorusNeedsTheRoomFlagOnTopOfTheAudioDefault() {
        // supportChorus 1 turns chorus on; with all fields left at their defaults it stays off.
        assertTrue(LiveInfo(supportChorus = 1).isChorusSupported)
        assertFalse(LiveInfo().isChorusSupported)
    }

    @Test
    fun micIsOffByDefaultAndYoutubeSingingFollowsTheRoomFlag() {
        assertFalse(LiveInfo().isMicOn)
        assertFalse(LiveInfo().isYtSingOn)
        assertTrue(LiveInfo(ytSing = 1).isYtSingOn)
    }

    @Test
    fun hostMicNeedsARoomTypeThatAllowsIt() {
        // hostMic 1 is enough in the default room type, but a Private room turns it off; a Private
        // room is also not a normal room.
        assertTrue(LiveInfo(hostMic = 1).isHostMic)
        assertFalse(LiveInfo(hostMic = 1, roomType = RoomType.Private).isHostMic)
        assertFalse(LiveInfo(roomType = RoomType.Private).isNormalRoom)
    }

    @Test
    fun managersMatchByUserIdAndTheDecorateKeyCarriesRoomAndFamily() {
        val info = LiveInfo(roomId = 5, familyId = "f1", managers = listOf(LiveUserInfo("42")))
        // Matching uses the whole user id, so "42" matches but its prefix "4" does not.
        assertTrue(info.hasManager("42"))
        assertFalse(info.hasManager("4"))
        // The key pairs roomId 5 with familyId "f1" in a RoomTyped.Room.
        assertEquals(RoomTyped.Room(5, "f1"), info.buildDecorateKey())
    }
}
