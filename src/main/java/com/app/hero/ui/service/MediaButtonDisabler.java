/*
 * Registers one shared receiver for media button broadcasts at the highest priority. It aborts
 * each one it receives, so lower-priority receivers of an ordered broadcast never get it.
 */
package com.app.hero.ui.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * 以最高优先级拦截媒体按键广播
 */
public class MediaButtonDisabler extends BroadcastReceiver {
    /**
     * A single static instance lets unregister pass the same object that register used.
     */
    private static final BroadcastReceiver receiver = new MediaButtonDisabler();

    public static void register(Context context) {
        IntentFilter mediaFilter = new IntentFilter(Intent.ACTION_MEDIA_BUTTON);
        // Integer.MAX_VALUE puts this receiver ahead of other receivers in the ordered delivery.
        mediaFilter.setPriority(Integer.MAX_VALUE);
        context.registerReceiver(receiver, mediaFilter);
    }

    public static void unregister(Context context) {
        // Unregistering a receiver that is not registered throws IllegalArgumentException.
        context.unregisterReceiver(receiver);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // abortBroadcast stops delivery only for ordered broadcasts.
        abortBroadcast();
    }
}
