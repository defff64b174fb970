/*
 * Declares Retrofit endpoints as Kotlin suspend functions: the trailing Continuation parameter and
 * the Object return let Kotlin callers await a Response<ResponseBody>. Each method takes its full
 * target through @Url, so no fixed path is bound here. Cache limits travel as the integer request
 * headers m-max-age and m-max-stale.
 */
package app.network;

import java.util.Map;

import kotlin.coroutines.Continuation;
import kotlin.jvm.JvmSuppressWildcards;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

/**
 * Retrofit service interface for GET/POST requests with configurable cache control.
 */
@JvmSuppressWildcards
public interface CacheApi {

    @Streaming
    @GET
    Object get(
            @Url String url,
            Continuation<Response<ResponseBody>> continuation
    );

    @Streaming
    @GET
    Object getWithMaxAge(
            @Url String url,
            @Header("m-max-age") int maxAge,
            @Header("m-max-stale") int maxStale,
            Continuation<Response<ResponseBody>> continuation
    );

    @Streaming
    @GET
    Object getWithCacheControl(
            @Url String url,
            @QueryMap Map<String, Object> headers,
            @Header("m-max-age") int maxAge,
            @Header("m-max-stale") int maxStale,
            Continuation<Response<ResponseBody>> continuation
    );

    @Streaming
    @POST
    Object postWithCacheControl(
            @Url String url,
            @Body RequestBody body,
            @Header("m-max-age") int maxAge,
            @Header("m-max-stale") int maxStale,
            Continuation<Response<ResponseBody>> continuation
    );

    @Streaming
    @POST
    Object postWithBody(
            @Url String url,
            @Body RequestBody body,
            Continuation<Response<ResponseBody>> continuation
    );

    @FormUrlEncoded
    @POST
    Object postForm(
            @Url String url,
            @FieldMap Map<String, Object> formData,
            Continuation<Response<ResponseBody>> continuation
    );

    @Streaming
    @GET
    Object getWithHeaders(
            @Url String url,
            @QueryMap Map<String, Object> headers,
            Continuation<Response<ResponseBody>> continuation
    );
}
