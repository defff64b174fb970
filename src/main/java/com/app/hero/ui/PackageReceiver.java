/*
 * A broadcast receiver whose onReceive compares the incoming intent's action with the
 * package-added action and keeps no state.
 */
package com.app.hero.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class PackageReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED);
    }
}
