/*
 * Builds a Retrofit client for the resolved base endpoint on an OkHttp client with 30-second
 * timeouts, two interceptors and retry on connection failure. getInstance returns one lazily
 * created shared factory, but every buildApi call builds a new OkHttp client and Retrofit.
 */
package app.figure;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.TimeUnit;

import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

import app.net.ApiEndpoint;
import app.net.NetworkClient;
import app.net.UrlConfig;

public class ApiClientFactory {

    private static ApiClientFactory instance;

    /**
     * Creates the instance on first call without synchronization; later calls return that same
     * object.
     */
    public static ApiClientFactory getInstance() {
        if (instance == null) {
            instance = new ApiClientFactory();
        }
        return instance;
    }

    public Retrofit buildApi() throws KeyManagementException, NoSuchAlgorithmException {
        OkHttpClient.Builder builder = new OkHttpClient().newBuilder();
        String url = NetworkClient.normalizeUrl(
            UrlConfig.resolveUrl(ApiEndpoint.KURO_BASE_GO));

        // OkHttp runs application interceptors in the order they are added, so the logging
        // interceptor handles each request ahead of the header interceptor.
        builder.readTimeout(30L, TimeUnit.SECONDS)
               .connectTimeout(30L, TimeUnit.SECONDS)
               .writeTimeout(30L, TimeUnit.SECONDS)
               .addInterceptor(NetworkConfig.createLoggingInterceptor())
               .addInterceptor(NetworkConfig.createHeaderInterceptor())
               .retryOnConnectionFailure(true);

        OkHttpClient client = builder.build();
        // The scalars converter maps bodies to String and primitives, and the RxJava2 adapter lets
        // service methods return RxJava types.
        return new Retrofit.Builder()
                .baseUrl(url)
                .addConverterFactory(retrofit2.converter.scalars.ScalarsConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(client)
                .build();
    }
}
