/*
 * Checks that TransformingFlow turns a RemoteLevelCfg list into a config whose cfg map is keyed by
 * level, and that getLevelInfo reads from that map.
 */
package com.app.hero.ui.page.live

import com.app.hero.ui.page.live.LiveRoomRepository.RemoteLevelCfg
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LiveFlowsTest {

    @Test
    fun levelTableIsKeyedByLevelAndTheLaterEntryWins() = runBlocking {
        // Level 2 appears twice, first with title "a" and then "b"; after mapping only "b"
        // remains, so the keys are {2, 5}.
        val remote = RemoteLevelCfg(listOf(LevelInfo(level = 2, title = "a"), LevelInfo(level = 5), LevelInfo(level = 2, title = "b")))

        // first() collects the one value emitted from the single-item flow.
        val config = TransformingFlow(flowOf(remote)).first()

        assertEquals(setOf(2, 5), config.cfg.keys)
        assertEquals("b", config.getLevelInfo(2)?.title)
    }
}
