/*
 * Tests OnlineKTVRepository.RoomFlow, which takes a flow of Retrofit responses and emits them
 * again. A successful room-list reply comes out as a body whose "dataString" holds the rewritten
 * list as text. An error response passes through as the very same object.
 */
package com.app.hero.ui.live.list

import com.google.gson.JsonParser
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import retrofit2.Response

@RunWith(RobolectricTestRunner::class)
class RoomFlowTest {

    @Test
    fun successfulListTakesTheFixedTypeAndHasMoreKeepsItsParsedPageAndFailuresPassThrough() = runBlocking {
        val list = Response.success("""{"o":0,"rooms":[{"icon":"a.png","notice":"a\nb"},{"notice":"c"}],"currentPage":3,"hasMore":true}""".toResponseBody())
        val failed = Response.error<okhttp3.ResponseBody>(500, "down".toResponseBody())
        // With these arguments, the rewritten list takes "hot" as its type and has hasMore false
        // although the reply said true, while it keeps currentPage 3 and both rooms from the
        // reply.
        val out = OnlineKTVRepository.RoomFlow(flowOf(list, failed), true, OnlineKTVRepository(), "hot", null, false).toList()

        // The emitted body wraps the list as a string, so the JSON is parsed twice: once for the
        // wrapper, once for its dataString.
        val data = JsonParser.parseString(out[0].body()!!.string()).asJsonObject["dataString"].asString
        val rewritten = JsonParser.parseString(data).asJsonObject
        assertEquals("hot", rewritten["type"].asString)
        assertEquals(3, rewritten["currentPage"].asInt)
        assertEquals(false, rewritten["hasMore"].asBoolean)
        assertEquals(2, rewritten["rooms"].asJsonArray.size())
        // assertSame proves the failed response is forwarded as is, not rebuilt.
        assertSame(failed, out[1])
    }

    @Test
    fun successfulListReachesDownstreamWithIconsClearedAndNoticeLineBreaksAsSpaces() = runBlocking {
        val list = Response.success("""{"o":0,"rooms":[{"icon":"a.png","notice":"a\nb"}]}""".toResponseBody())
        // With these other arguments, the icon key is dropped and the notice "a\nb" becomes "a b".
        val out = OnlineKTVRepository.RoomFlow(flowOf(list), false, OnlineKTVRepository(), "hot", 1, true).toList()

        val data = JsonParser.parseString(out[0].body()!!.string()).asJsonObject["dataString"].asString
        val room = JsonParser.parseString(data).asJsonObject["rooms"].asJsonArray[0].asJsonObject
        assertEquals(false, room.has("icon"))
        assertEquals("a b", room["notice"].asString)
    }
}
