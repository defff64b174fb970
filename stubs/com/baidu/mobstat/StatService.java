// Stand-in for the usage statistics SDK (not part of this build): the members that the app calls.
// Nothing is recorded or sent; it keeps only the authorised flag and the channel it was given.
package com.baidu.mobstat;

import android.content.Context;

public class StatService {
    private static boolean authorized = false;
    private static String channel = null;

    public static void setAuthorizedState(Context context, boolean state) {
        authorized = state;
    }

    public static void start(Context context) {
    }

    public static void onPageStart(Context context, String pageName) {
    }

    public static void onPageEnd(Context context, String pageName) {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void setAppChannel(Context context, String appChannel, boolean saveChannel) {
        channel = appChannel;
    }
}
