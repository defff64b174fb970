/*
 * Checks that StageLoadErrorHandler, called from a flow's catch, turns a failure into a final null
 * emission. A flow that emits stage 3 and then throws yields stage 3 followed by null, and toList
 * gets no exception.
 */
package app.hero.decorate

import com.app.hero.ui.page.live.RoomStageBG
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.IOException

@RunWith(RobolectricTestRunner::class)
class StageLoadErrorHandlerTest {

    @Test
    fun aFailedStageLoadEndsTheFlowWithNoStage() = runBlocking {
        val handler = StageLoadErrorHandler()
        val stages = flow<RoomStageBG?> {
            emit(RoomStageBG(id = 3))
            throw IOException("offline")
        }.catch { e -> with(handler) { invoke(e) } }.toList()

        assertEquals(listOf(RoomStageBG(id = 3), null), stages)
    }
}
