/*
 * Checks how RoomMemberInfo derives figureShowInfo from its figure lists or its fallback fields,
 * how a FigureShow time range is tested against an hour and minute, and how Labeled.LabeledHelper
 * resolves the headdress text from decorType.
 */
package com.app.hero.ui.page.live

import com.app.hero.model.Labeled
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FigureScheduleTest {

    @Test
    fun figureInfoTakesSlotAndBackgroundInRangeElseDefaults() {
        // With one entry in each list, the image URL comes from the FigureShow, and the dynamic
        // image, its type 2 and show type 3 come from the FigureBackground.
        val info = RoomMemberInfo(
            figureShow = listOf(FigureShow("pic")),
            figureBackground = listOf(FigureBackground("dyn", 2, 3)),
        ).figureShowInfo!!
        assertEquals("pic", info.imageUrl)
        assertEquals("dyn", info.dynamicImgUrl)
        assertEquals(2, info.dynamicImgType)
        assertEquals(3, info.showType)

        // With no figureShow list, the image comes from figureImgUrl, and the non-numeric
        // _showType "x" gives show type 1.
        val fallback = RoomMemberInfo(figureImgUrl = "fig", _showType = "x").figureShowInfo!!
        assertEquals("fig", fallback.imageUrl)
        assertEquals(1, fallback.showType)

        // With neither lists nor fallback fields set, there is no figure info at all.
        assertNull(RoomMemberInfo().figureShowInfo)
    }

    @Test
    fun overnightRangeWrapsPastMidnight() {
        // Start "22:00" is later than end "08:00", so the range wraps through midnight: 07:00 and
        // 23:30 fall inside it, and 12:00 does not.
        val night = FigureShow("pic", "22:00", "08:00")
        assertTrue(night.isWithin(7, 0))
        assertTrue(night.isWithin(23, 30))
        assertFalse(night.isWithin(12, 0))
    }

    @Test
    fun headdressTextHiddenOnlyForStatusOne() {
        // decorType 1 yields null, while decorType 2 or an unset decorType returns decorData "hd"
        // as is.
        assertNull(Labeled.LabeledHelper.resolveText(RoomMemberInfo(decorType = 1, decorData = "hd")))
        assertEquals("hd", Labeled.LabeledHelper.resolveText(RoomMemberInfo(decorType = 2, decorData = "hd")))
        assertEquals("hd", Labeled.LabeledHelper.resolveText(RoomMemberInfo(decorData = "hd")))
    }
}
