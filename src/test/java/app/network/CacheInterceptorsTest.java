/*
 * Runs CacheOfflineInterceptor and CacheOnlineInterceptor in a real OkHttp chain, ahead of a final
 * interceptor that records the request and returns a fixed response. The tests read both the
 * request that reached the end of the chain and the response that came back. They check how the
 * m-max-age and m-max-stale headers become cache directives and how a cacheable POST is rewritten.
 * They also check what the query-data and query-params builders write.
 */
package app.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.concurrent.atomic.AtomicReference;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CacheInterceptorsTest {

    /**
     * Holds the request that reached the last interceptor, replaced on each call, so tests can see
     * what the two cache interceptors sent onward.
     */
    private final AtomicReference<Request> sent = new AtomicReference<>();

    /** Offline and online interceptors in a real chain; the last interceptor answers in place of a server. */
    private Response call(Request request, boolean connected, int code) throws Exception {
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(new CacheOfflineInterceptor(60, () -> connected))
                .addInterceptor(new CacheOnlineInterceptor(0))
                .addInterceptor(chain -> {
                    sent.set(chain.request());
                    return new Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1)
                            .code(code).message("m").header("Pragma", "no-cache")
                            .body(ResponseBody.create("{}", MediaType.get("application/json"))).build();
                })
                .build();
        return client.newCall(request).execute();
    }

    @Test
    public void cacheablePostIsSentAsPostAndStoredAsGetWithMaxAge() throws Exception {
        Request post = new Request.Builder().url("http://localhost/api").header("m-max-age", "600")
                .post(RequestBody.create("a=1", MediaType.get("text/plain"))).build();
        Response response = call(post, true, 200);
        // The request still goes out as a POST, marked with M-Cache-Post 1, while the response's
        // request is turned into a GET, the method OkHttp's cache stores.
        assertEquals("POST", sent.get().method());
        assertEquals("1", sent.get().header("M-Cache-Post"));
        assertEquals("GET", response.request().method());
        assertEquals("public, max-age=600", response.header("Cache-Control"));
        assertEquals("public, max-age=600", response.header("M-Cache-Control"));
        assertNull(response.header("Pragma"));
    }

    @Test
    public void failedOrUnmarkedResponsesPassThrough() throws Exception {
        Request get = new Request.Builder().url("http://localhost/api").header("m-max-age", "600").build();
        assertNull(call(get, true, 500).header("M-Cache-Control"));
        Request noAge = new Request.Builder().url("http://localhost/api").build();
        Response response = call(noAge, true, 200);
        assertNull(response.header("M-Cache-Control"));
        assertEquals("no-cache", response.header("Pragma"));
    }

    @Test
    public void offlineRequestUsesOnlyTheCacheWithHeaderOrDefaultStale() throws Exception {
        // Offline, the request is forced to only-if-cached with a max stale of 60 seconds, the
        // value given to CacheOfflineInterceptor.
        call(new Request.Builder().url("http://localhost/api").build(), false, 200);
        assertEquals(true, sent.get().cacheControl().onlyIfCached());
        assertEquals(60, sent.get().cacheControl().maxStaleSeconds());
        call(new Request.Builder().url("http://localhost/api").header("m-max-stale", "600").build(), false, 200);
        assertEquals(600, sent.get().cacheControl().maxStaleSeconds());
        // Even while connected, an m-max-stale of -1 makes the request cache-only.
        call(new Request.Builder().url("http://localhost/api").header("m-max-stale", "-1").build(), true, 200);
        assertEquals(true, sent.get().cacheControl().onlyIfCached());
    }

    @Test
    public void queryDataWritesLengthPrefixedStringsAndQueryParamsJoinInOrder() {
        // A byte is written as is, and a string as a four-byte big-endian length followed by its
        // bytes. Here that gives 7, then 0, 0, 0, 2 for length 2, then 97 and 98 for "ab".
        ByteSink sink = QueryDataKtKt.buildQueryData(s -> { s.writeByte((byte) 7); s.writeString("ab"); return kotlin.Unit.INSTANCE; });
        assertEquals("[7, 0, 0, 0, 2, 97, 98]", java.util.Arrays.toString(sink.toBytes()));
        QueryParams params = QueryParamsKtKt.buildQueryParams(q -> { q.putParam("b", 2); q.putParam("a", "x"); return kotlin.Unit.INSTANCE; });
        // Params are joined as name=value with "&" in insertion order, not sorted.
        assertEquals("b=2&a=x", new String(params.toBytes()));
    }
}
