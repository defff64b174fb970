/*
 * Checks three small live-chat data pieces: when a private chat message exposes its text as its
 * result, how an OkeLiveUser is built from a QueueUser, and how LiveJsonConverter turns string
 * lists and message types into stored values and back. Each test builds its own inputs, so the
 * tests share no state and need no order.
 */
package app.entity

import com.app.hero.model.MessageType
import com.welrafen.okelive.QueueUser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LiveChatEntitiesTest {

    @Test
    fun onlyTextMessagesCarryTheirContent() {
        // With the content type left at its default, the result wraps the text in Content.Text.
        // With msgContentType set to 0, the result is the shared Content.Empty object, which is
        // checked by identity.
        assertEquals(Content.Text("hi"), LivePrivateChatMsg(msgContent = "hi", timestamp = 1).result)
        assertSame(Content.Empty, LivePrivateChatMsg(msgContentType = 0, msgContent = "hi", timestamp = 1).result)
    }

    @Test
    fun queueUserTakesItsVehicleFlagFromHavingACar() {
        val user = QueueUser().apply { userId = 9; version = 2; haveCar = true }
        // haveCar true becomes a veh of 1, and false becomes 0. The userId 9 and version 2 are
        // copied across behind a leading 0.
        assertEquals(OkeLiveUser(0, 9, 2, 1), OkeLiveUser(user))
        user.haveCar = false
        assertEquals(0, OkeLiveUser(user).veh)
    }

    @Test
    fun converterRoundTripsListsAndFallsBackOnBadInput() {
        val converter = LiveJsonConverter()
        val json = converter.listToJson(listOf("a", "b"))
        assertEquals(listOf("a", "b"), converter.fromJsonSafely(json))
        assertNull(converter.fromJsonSafely("{not json"))
        assertEquals(MessageType.TEXT, converter.intToType(converter.typeToInt(MessageType.TEXT)))
        assertEquals(MessageType.UNKNOWN, converter.intToType(-1))
    }
}
