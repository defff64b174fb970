// Stand-in for the ad SDK's entry point (not served by the registry): it serves no ads, so start
// always reports failure and the app keeps running without ads.
package com.qq.e.comm.managers;

import android.content.Context;

public final class GDTAdSdk {
    public interface OnStartListener {
        void onStartSuccess();

        void onStartFailed(Exception e);
    }

    private static Context appContext;
    private static String appId;

    private GDTAdSdk() {
    }

    public static void initWithoutStart(Context context, String id) {
        appContext = context != null ? context.getApplicationContext() : null;
        appId = id;
    }

    public static void start(OnStartListener listener) {
        if (listener != null) {
            listener.onStartFailed(new IllegalStateException(
                    appContext == null ? "ad SDK not initialised" : "no ad service for " + appId));
        }
    }
}
