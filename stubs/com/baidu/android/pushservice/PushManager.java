// Stand-in for the push SDK (not part of this build): the members that the app calls.
// No push connection is made; it keeps only whether work was started.
package com.baidu.android.pushservice;

import android.content.Context;

public class PushManager {
    private static boolean working = false;

    public static void setAuthorizedState(boolean state) {
    }

    public static void setPushBackStatus(Context context, boolean enabled) {
    }

    public static void enableHuaweiProxy(Context context, boolean enabled) {
    }

    public static void enableXiaomiProxy(Context context, boolean enabled, String appId, String appKey) {
    }

    public static void enableMeizuProxy(Context context, boolean enabled, String appId, String appKey) {
    }

    public static void enableOppoProxy(Context context, boolean enabled, String appKey, String appSecret) {
    }

    public static void enableVivoProxy(Context context, boolean enabled) {
    }

    public static void startWork(Context context, int loginType, String apiKey) {
        working = true;
    }

    public static void stopWork(Context context) {
        working = false;
    }
}
