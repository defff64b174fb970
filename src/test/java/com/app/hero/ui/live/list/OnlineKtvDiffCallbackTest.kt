/*
 * Checks OnlineKtvDiffCallback on OnlineKTVUiModel rows, using room rows that wrap a local Item
 * data class implementing RoomItem. One test shows that rooms match by id alone while other kinds
 * of row match by their kind. The other shows that getChangePayload returns the changed parts
 * combined with a bitwise OR, and null when none of the parts it tracks changed.
 */
package com.app.hero.ui.live.list

import com.app.hero.model.CurrencyType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class OnlineKtvDiffCallbackTest {

    /**
     * Every field but id has a default, so each case spells out only the fields it varies.
     */
    private data class Item(
        override val id: Int,
        override val onlineCount: Int = 0,
        override val singName: String? = null,
        override val name: String = "",
        override val icon: String? = null,
        override val lock: Int? = null,
        override val pay: Int? = null,
        override val promoting: Int? = null,
        override val notice: String = "",
        override val userList: List<OnlineKTVRoomUser>? = null,
        override val payType: CurrencyType = CurrencyType.values()[0],
        override val payPrice: Long = 0,
    ) : RoomItem

    private fun room(item: Item) = OnlineKTVUiModel.Room(item, 0)

    @Test
    fun roomsMatchByIdAndOtherRowsByKind() {
        val cb = OnlineKtvDiffCallback
        // The same id with a different onlineCount is still the same item.
        assertTrue(cb.areItemsTheSame(room(Item(1)), room(Item(1, onlineCount = 9))))
        assertFalse(cb.areItemsTheSame(room(Item(1)), room(Item(2))))
        assertTrue(cb.areItemsTheSame(OnlineKTVUiModel.SmartItems(emptyList()), OnlineKTVUiModel.SmartItems(emptyList())))
        assertFalse(cb.areItemsTheSame(OnlineKTVUiModel.Empty, room(Item(1))))
    }

    @Test
    fun payloadOrsTheChangedPartsAndIsNullWhenNoneChanged() {
        val old = room(Item(1, onlineCount = 3, singName = "a"))
        // onlineCount and singName both change, and their two parts combine to 5.
        assertEquals(5, OnlineKtvDiffCallback.getChangePayload(old, room(Item(1, onlineCount = 4, singName = "b"))))
        // Changing only name gives null, so name is not one of the parts the payload tracks.
        assertNull(OnlineKtvDiffCallback.getChangePayload(old, room(Item(1, onlineCount = 3, singName = "a", name = "x"))))
        // Non-room rows give no payload.
        assertNull(OnlineKtvDiffCallback.getChangePayload(OnlineKTVUiModel.Empty, OnlineKTVUiModel.Empty))
    }
}
