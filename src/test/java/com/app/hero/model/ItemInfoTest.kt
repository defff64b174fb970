/*
 * Checks how ItemInfo.toPayInfo maps an item. name2 becomes imageUrl, description and count become
 * the dynamic image URL and type, and flagged true gives showType 2.
 */
package com.app.hero.model

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ItemInfoTest {

    /**
     * A minimal ItemInfo built from constructor values, so each test sets the four inputs
     * directly.
     */
    private class Song(
        override val name2: String?,
        override val description: String?,
        override val count: Int?,
        override val flagged: Boolean?,
    ) : ItemInfo

    @Test
    fun figureShowTakesImageBackgroundAndCoverFlag() {
        val cover = Song("a.png", "bg.webp", 3, true).toPayInfo()!!
        assertEquals("a.png", cover.imageUrl)
        assertEquals("bg.webp", cover.dynamicImgUrl)
        assertEquals(3, cover.dynamicImgType)
        assertEquals(2, cover.showType)
        // No background and no cover flag: an empty background of type 0, shown as kind 1.
        val plain = Song("a.png", null, null, null).toPayInfo()!!
        assertEquals("", plain.dynamicImgUrl)
        assertEquals(0, plain.dynamicImgType)
        assertEquals(1, plain.showType)
    }

    @Test
    fun songWithoutImageHasNoFigureShow() {
        // A null or empty name2 gives null, whatever the other fields hold.
        assertNull(Song(null, "bg.webp", 3, true).toPayInfo())
        assertNull(Song("", "bg.webp", 3, true).toPayInfo())
    }
}
