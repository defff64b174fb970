// Stand-in for the push service's manager (no registry serves the push SDK): only the members the
// app calls, written from its callers. No push service runs on this machine: starting work binds
// nothing, so no bind callback comes, and the switches are only remembered.
package com.baidu.android.pushservice;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class PushManager {

    private static boolean authorized;
    private static boolean pushBack;
    private static boolean started;
    private static final List<String> tags = new ArrayList<>();

    private PushManager() {
    }

    public static void startWork(Context context, int loginType, String apiKey) {
        started = true;
    }

    public static void stopWork(Context context) {
        started = false;
    }

    public static void setTags(Context context, List<String> newTags) {
        if (newTags != null) {
            for (String tag : newTags) {
                if (!tags.contains(tag)) {
                    tags.add(tag);
                }
            }
        }
    }

    public static void setAuthorizedState(boolean state) {
        authorized = state;
    }

    public static void setPushBackStatus(Context context, boolean status) {
        pushBack = status;
    }

    public static void enableHuaweiProxy(Context context, boolean enable) {
    }

    public static void enableXiaomiProxy(Context context, boolean enable, String appId, String appKey) {
    }

    public static void enableMeizuProxy(Context context, boolean enable, String appId, String appKey) {
    }

    public static void enableOppoProxy(Context context, boolean enable, String appKey, String appSecret) {
    }

    public static void enableVivoProxy(Context context, boolean enable) {
    }
}
