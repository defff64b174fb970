package app.download3;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import java.util.Map;

import kotlin.coroutines.Continuation;
import kotlin.jvm.JvmSuppressWildcards;

/**
 * Keeps Kotlin from adding wildcards to the generic parameter types in the generated signatures,
 * so the Map and continuation types appear exactly as written.
 */
@JvmSuppressWildcards
public interface ApiService {
    @retrofit2.http.POST @retrofit2.http.Streaming
    public Object submit(@retrofit2.http.Url String path,@retrofit2.http.Body RequestBody body,Continuation<retrofit2.Response<ResponseBody>> cont);
    @retrofit2.http.GET @retrofit2.http.Streaming
    public Object query(@retrofit2.http.Url String path,@retrofit2.http.QueryMap Map<String,String> query,Continuation<retrofit2.Response<ResponseBody>> cont);
}
