/*
 * Checks how Gson fills the room popup types: the burst popup maps one-letter JSON keys onto its
 * fields and gives defaults for absent ones, and the gift popup exposes its nested gift message.
 */
package com.app.hero.ui.page.live.utils

import com.app.hero.model.GSON
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RoomPopupContentTest {

    @Test
    fun burstPopupReadsItsShortJsonKeysUnderTheRoomItemNames() {
        // Key a carries the number 12 but reads back as the string key "12"; with no version key,
        // version stays 0; g of 1 gives isActive true.
        val burst = GSON.fromJson("""{"type":3,"a":12,"c":"burst.svga","d":"pic.png","g":1}""",
            RoomPopupContent.BurstPopup::class.java)

        assertEquals("burst.svga", burst.url)
        assertEquals("pic.png", burst.coverUrl)
        assertEquals("12", burst.key)
        assertEquals(0, burst.version)
        assertTrue(burst.isActive)

        val bare = GSON.fromJson("""{"g":2}""", RoomPopupContent.BurstPopup::class.java)
        assertEquals("", bare.url)
        assertNull(bare.key)
        assertFalse(bare.isActive)
    }

    @Test
    fun giftPopupHandsItsGiftMessageOnAsAStreamingService() {
        // Assigned to a GiftMsgHolder, so Gift must implement it; the nested q key becomes ids.
        val popup: GiftMsgHolder = GSON.fromJson("""{"isTryGift":1,"giftMsg":{"q":"12|34"}}""",
            RoomPopupContent.Gift::class.java)

        assertEquals("12|34", popup.giftMsg?.ids)
    }
}
