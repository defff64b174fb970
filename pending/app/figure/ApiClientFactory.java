package app.figure;

import fk.a0_2;

import il.s_2;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.TimeUnit;

import jl.h_2;

import app.net.ApiEndpoint;
import app.net.NetworkClient;
import app.net.UrlConfig;

/**
 * Lazily created single instance. buildApi still builds a new client on every call, so callers
 * must keep the result to share it.
 */
public class ApiClientFactory {

    private static ApiClientFactory instance;

    public static ApiClientFactory getInstance() {
        if (instance == null) {
            instance = new ApiClientFactory();
        }
        return instance;
    }

    public s_2 buildApi() throws KeyManagementException, NoSuchAlgorithmException {
        a0_2.a_2 builder = new a0_2().y();
        // Base URL comes from the KURO_BASE_GO endpoint, resolved by UrlConfig and then
        // normalized.
        String url = NetworkClient.normalizeUrl(
            UrlConfig.resolveUrl(ApiEndpoint.KURO_BASE_GO));

        builder.N(30L, TimeUnit.SECONDS)
               .f(30L, TimeUnit.SECONDS)
               .d0(30L, TimeUnit.SECONDS)
               .a(NetworkConfig.createLoggingInterceptor())
               .a(NetworkConfig.createHeaderInterceptor())
               .O(true);

        a0_2 client = builder.c();
        return new s_2.b_2()
                .d(url)
                .b(kl.k_2.f())
                .a(h_2.d())
                .g(client)
                .e();
    }
}
