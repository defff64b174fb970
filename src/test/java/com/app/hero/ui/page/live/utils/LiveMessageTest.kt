package com.app.hero.ui.page.live.utils

import com.app.hero.model.GSON
import com.app.hero.model.LuckyType
import com.app.hero.model.MessageType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LiveMessageTest {

    private fun msg(json: String) = GSON.fromJson(json, LiveMessage::class.java)

    @Test
    fun giftMessageIsShownOnlyToTheUsersItNames() {
        val gift = msg("""{"type":"2","otherMsgContent":{"giftMsg":{"q":"12|34"}}}""")
        assertEquals(MessageType.GIFT, gift.type)
        assertTrue(gift.isVisibleTo("34"))
        assertFalse(gift.isVisibleTo("3"))
        assertFalse(msg("""{"type":"2","otherMsgContent":{"giftMsg":{"q":"0"}}}""").isVisibleTo("0"))
        // no id list: everyone sees it
        assertTrue(msg("""{"type":"2"}""").isVisibleTo("5"))
    }

    @Test
    fun messageTypeAndServerTypeDecideWhoSeesItAndHowItsPayloadReads() {
        assertTrue(msg("""{"type":"1","msgContent":"hi"}""").isVisibleTo("5"))
        assertFalse(msg("""{"type":"10"}""").isVisibleTo("5"))
        // a private chat of two other users is not shown
        assertFalse(msg("""{"type":"4","sendUserId":"7","userId":"8"}""").isVisibleTo("5"))
        // a burst is shown whatever its type, and its payload reads as a burst
        val burst = msg("""{"type":"10","serverMsgType":3,"otherMsgContent":{"a":12,"c":"b.svga"}}""")
        assertEquals(LuckyType.Burst, burst.serverMsgType)
        assertTrue(burst.isVisibleTo("5"))
        assertEquals("b.svga", (burst.popupContent as RoomPopupContent.BurstPopup).url)
        val bg = msg("""{"type":"17","otherMsgContent":{"bgId":4,"url":"u"}}""")
        assertEquals(4, (bg.popupContent as RoomPopupContent.RoomDecorateBg).bgId)
        // an unknown type code is read as UNKNOWN and has no payload
        val other = msg("""{"type":"999","otherMsgContent":{"bgId":4}}""")
        assertEquals(MessageType.UNKNOWN, other.type)
        assertNull(other.popupContent)
    }
}
