/*
 * Runs AppRemoteRepository.getData end to end with an interceptor that answers in place of the
 * network. The interceptor records the request it saw and whether the response body was closed.
 * The cases cover a GET with query parameters and a JSON body, plain JSON under the default format
 * and a raw ResponseBody handed on. They also cover the SPLIT_CODE format, which carries a code
 * and a message separated by a bar, and an HTTP error.
 */
package app.binding

import app.network.NetworkService
import app.network.buildQueryParams
import com.app.hero.model.ApiResponse
import com.app.hero.model.AppException
import com.app.hero.repository.RemoteRepository.DataFormat
import kotlinx.coroutines.flow.single
import kotlinx.coroutines.runBlocking
import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody
import okhttp3.ResponseBody.Companion.asResponseBody
import okio.Buffer
import okio.ForwardingSource
import okio.buffer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import retrofit2.HttpException

/** Requests go through the real service, client and repository; the last interceptor answers. */
@RunWith(RobolectricTestRunner::class)
class AppRemoteRepositoryTest {

    /**
     * Holds the last request the interceptor received, which the method and URL assertions read.
     */
    private var sent: Request? = null
    /**
     * Set once the body's source is closed, so each case can show that no response is left open.
     */
    private var bodyClosed = false

    private fun repository(code: Int, body: String): AppRemoteRepository {
        val answer = Interceptor { chain ->
            sent = chain.request()
            // Wrapping the buffer in a ForwardingSource is what lets the close be observed.
            val source = object : ForwardingSource(Buffer().writeUtf8(body)) {
                override fun close() { bodyClosed = true; super.close() }
            }
            // A length of -1 marks the body size as unknown.
            Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1).code(code).message("m")
                .body(source.buffer().asResponseBody("text/plain".toMediaType(), -1)).build()
        }
        val service = NetworkService.Builder(RuntimeEnvironment.getApplication(), "http://localhost/")
            .apply { addInterceptor(answer) }.build()
        // An anonymous subclass gives a fresh repository whose network manager is the stubbed
        // service.
        return object : AppRemoteRepository() {}.apply { networkManager = service }
    }

    @Test
    fun queryIsSentAndJsonBodyParsed() = runBlocking {
        val repo = repository(200, """{"o":0,"m":"","a":"s3"}""")
        val params = buildQueryParams { putParam("user_id", 7); putParam("platform", AppRemoteRepository.platform) }
        val secret = repo.getData<PaySecret>("http://localhost/pay", params, config = DataFormat.UNENCRYPTED).single()
        assertEquals("s3", secret.secret)
        assertEquals("GET", sent!!.method)
        // The platform constant goes out as 2, and the parameters keep the order they were added
        // in.
        assertEquals("/pay?user_id=7&platform=2", sent!!.url.encodedPath + "?" + sent!!.url.encodedQuery)
        assertTrue(bodyClosed)
    }

    @Test
    fun plainBodyIsReadUnderAutoAndRawBodyHandedOn() = runBlocking {
        val secret = repository(200, """{"a":"p"}""").getData<PaySecret>("http://localhost/pay").single()
        assertEquals("p", secret.secret)
        val raw = repository(200, "raw").getData<ResponseBody>("http://localhost/raw").single()
        assertEquals("raw", raw.string())
    }

    @Test
    fun splitCodeErrorIsThrownAsAppException() = runBlocking {
        try {
            // Under SPLIT_CODE a nonzero code before the bar becomes an AppException carrying the
            // text after it, while a bare 0 parses as a success with code 0.
            repository(200, "404|Not found").getData<ApiResponse>("http://localhost/x", config = DataFormat.SPLIT_CODE).single()
            fail()
        } catch (e: AppException) {
            assertEquals("Not found", e.message)
        }
        val ok = repository(200, "0").getData<ApiResponse>("http://localhost/x", config = DataFormat.SPLIT_CODE).single()
        assertEquals(0, ok.code)
    }

    @Test
    fun httpErrorThrowsAndClosesErrorBody() = runBlocking {
        try {
            repository(500, "boom").getData<ApiResponse>("http://localhost/x").single()
            fail()
        } catch (e: HttpException) {
            assertEquals(500, e.code())
        }
        assertTrue(bodyClosed)
    }
}
