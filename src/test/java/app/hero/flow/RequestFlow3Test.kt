/*
 * Runs the request stages over a real NetworkService whose last interceptor records the outgoing
 * request and answers 200 with a chosen body, so no call leaves the process. RequestFlow3 issues a
 * GET for the URL with the query params. ModelFlowCollector turns the bodies into ApiResponse
 * models in the unencrypted format, and RemoteMappingFlow checks each one. An o of 0 passes, while
 * an o of 3 throws an AppException carrying the m text. The second test sends the params through
 * BodyCollector and checks that they go out as a POST form body.
 */
package app.hero.flow

import app.binding.AppRemoteRepository
import app.hero.decorate.ModelFlowCollector
import app.hero.decorate.RemoteMappingFlow
import app.network.NetworkService
import app.network.buildQueryParams
import com.app.hero.model.ApiResponse
import com.app.hero.model.AppException
import com.app.hero.repository.RemoteRepository.DataFormat
import com.app.hero.ui.live.list.BodyCollector
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.single
import kotlinx.coroutines.runBlocking
import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody
import okhttp3.ResponseBody.Companion.toResponseBody
import okio.Buffer
import org.junit.Assert.assertEquals
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The flow stages run over the real service, client and repository; the last interceptor answers. */
@RunWith(RobolectricTestRunner::class)
class RequestFlow3Test {

    /**
     * The answering interceptor stores each request it sees here, so the tests can read the
     * method, query and body after the call.
     */
    private var sent: Request? = null

    private fun repository(body: String): AppRemoteRepository {
        // The interceptor never calls proceed, so it answers every request itself with the given
        // body.
        val answer = Interceptor { chain ->
            sent = chain.request()
            Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1).code(200).message("m")
                .body(body.toResponseBody("text/plain".toMediaType())).build()
        }
        val service = NetworkService.Builder(RuntimeEnvironment.getApplication(), "http://localhost/")
            .apply { addInterceptor(answer) }.build()
        return object : AppRemoteRepository() {}.apply { networkManager = service }
    }

    private suspend fun request(repo: AppRemoteRepository, retryCount: Int?): ApiResponse {
        val params = buildQueryParams { putParam("user_id", 7) }
        val bodies = RequestFlow3(flowOf("http://localhost/a"), params, retryCount, repo, null)
        val models = flow<ApiResponse> { bodies.collect(ModelFlowCollector(this, repo, DataFormat.UNENCRYPTED)) }
        // single() demands exactly one model, so the test also fails if the stages emit none or
        // several.
        return RemoteMappingFlow(models, repo).single()
    }

    @Test
    fun queryIsSentParsedAndChecked() = runBlocking {
        assertEquals(0, request(repository("""{"o":0,"m":""}"""), null).code)
        assertEquals("GET", sent!!.method)
        assertEquals("user_id=7", sent!!.url.encodedQuery)
        try {
            // With o set to 3 the mapping stage throws even when retryCount is 2, and the last
            // request sent still carries the same query.
            request(repository("""{"o":3,"m":"bad"}"""), 2)
            fail()
        } catch (e: AppException) {
            assertEquals("bad", e.message)
        }
        assertEquals("user_id=7", sent!!.url.encodedQuery)
    }

    @Test
    fun queryBodyIsPostedAsForm() = runBlocking {
        val repo = repository("ok")
        val params = buildQueryParams { putParam("user_id", 7) }
        val body = flow<ResponseBody> {
            // With these arguments, BodyCollector posts the params as the request body and emits
            // the raw response body.
            BodyCollector(this, false, repo, "http://localhost/b", null, null).emit(params)
        }.single()
        assertEquals("ok", body.string())
        assertEquals("POST", sent!!.method)
        // The request body is written into an okio Buffer to read back the form text.
        assertEquals("user_id=7", Buffer().also { sent!!.body!!.writeTo(it) }.readUtf8())
    }
}
