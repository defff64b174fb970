/*
 * Checks that GiftFlowWrapper lets through only gifts whose popup is a gift message with a count
 * above zero, and that it passes on the same object.
 */
package app.audio.volume

import app.gift.GiftMsg
import com.app.hero.ui.page.live.utils.LiveGift
import com.app.hero.ui.page.live.utils.RoomPopupContent
import java.lang.reflect.Proxy
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test

class GiftFlowWrapperTest {

    /**
     * A proxy stands in for LiveGift: getPopupContent returns the given popup, and every other
     * method returns null.
     */
    private fun gift(popup: RoomPopupContent?): LiveGift =
        Proxy.newProxyInstance(LiveGift::class.java.classLoader, arrayOf(LiveGift::class.java)) { _, m, _ ->
            if (m.name == "getPopupContent") popup else null
        } as LiveGift

    @Test
    fun onlyGiftPopupsWithPositiveCountPass() = runBlocking {
        val lit = gift(RoomPopupContent.Gift(giftMsg = GiftMsg(count = 3)))
        // A zero count, a gift popup built without a message argument and no popup at all must
        // each be dropped.
        val passed = GiftFlowWrapper(
            flowOf(
                lit,
                gift(RoomPopupContent.Gift(giftMsg = GiftMsg(count = 0))),
                gift(RoomPopupContent.Gift()),
                gift(null),
            )
        ).toList()
        assertEquals(1, passed.size)
        assertSame(lit, passed[0])
    }
}
