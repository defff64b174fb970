/*
 * Declares one streaming Retrofit GET as a Kotlin suspend function, the same as
 * CacheApi.getWithHeaders: the URL comes from @Url and the map's entries become query parameters.
 */
package app.network;

import java.util.Map;

import kotlin.coroutines.Continuation;
import kotlin.jvm.JvmSuppressWildcards;

import okhttp3.ResponseBody;
import retrofit2.Response;
import retrofit2.http.GET;
import retrofit2.http.QueryMap;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

/**
 * Retrofit service interface for making GET requests with query parameters.
 */
@JvmSuppressWildcards
public interface HeaderCacheApi {

    @Streaming
    @GET
    Object getWithHeaders(
            @Url String url,
            @QueryMap Map<String, Object> headers,
            Continuation<Response<ResponseBody>> continuation
    );
}
