/*
 * Checks how GiftFlowCollector forwards LiveAutoGifts and nulls to a downstream FlowCollector that
 * records every value it is passed.
 */
package com.app.hero.ui.page.live.gift

import app.gift.GiftInfo
import app.gift.LiveAutoGifts
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class GiftFlowCollectorTest {

    @Test
    fun nullReplaysTheLastGiftOnceAsEndedThenClears() = runBlocking {
        val seen = mutableListOf<LiveAutoGifts?>()
        // The collector gets a fresh, empty ObjectRef, and its downstream appends to seen.
        val collector = GiftFlowCollector(Ref.ObjectRef(), FlowCollector { seen.add(it) })
        val gifts = LiveAutoGifts(GiftInfo(id = 7), times = 3)

        collector.emit(gifts)
        collector.emit(null)
        collector.emit(null)

        // Three emits give four values: the gift itself, then for the first null a copy with
        // remind = -1 followed by null, then a single null for the second.
        assertEquals(4, seen.size)
        assertSame(gifts, seen[0])
        assertEquals(gifts.copy(remind = -1), seen[1])
        assertNull(seen[2])
        // The second null in a row has nothing left to replay.
        assertNull(seen[3])
    }
}
