/*
 * Turns connectivity broadcasts into a single connected or not-connected boolean for an optional
 * NetworkStateListener that is set with setListener. Below Lollipop it checks the legacy Wi-Fi and
 * mobile NetworkInfo entries; from Lollipop on it walks getAllNetworks and adds flags into a state
 * value, reporting connected whenever that value is non-zero. With no listener set, each broadcast
 * is evaluated and then dropped.
 */
package com.app.hero.ui.model.chat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;

public class NetWorkStateReceiver extends BroadcastReceiver {
    /**
     * Null until setListener is called; every callback is guarded by a null check.
     */
    private NetworkStateListener listener;
    @Override
    public void onReceive(Context context, Intent intent) {

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {

            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            NetworkInfo mobileInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

            // Four cases: both connected, Wi-Fi only, mobile only, and neither. In the first two,
            // if the availability checks fail, no callback fires at all. An unavailable
            // mobile-only network reports false, and the last case reports false.
            if (wifiInfo != null && wifiInfo.isConnected() && mobileInfo != null && mobileInfo.isConnected()) {

                if (wifiInfo.isAvailable() || mobileInfo.isAvailable()) {
                    if (listener != null) {
                        listener.onNetworkStateChanged(true);
                    } else {
                        if (listener != null) {
                            listener.onNetworkStateChanged(false);
                        }
                    }

                }
            } else if (wifiInfo != null && wifiInfo.isConnected() && (mobileInfo == null || !mobileInfo.isConnected())) {
                if (wifiInfo.isAvailable()) {
                    if (listener != null) {
                        listener.onNetworkStateChanged(true);
                    } else {
                        if (listener != null) {
                            listener.onNetworkStateChanged(false);
                        }
                    }

                }
            } else if ((wifiInfo == null || !wifiInfo.isConnected()) && mobileInfo != null && mobileInfo.isConnected()) {
                if (mobileInfo.isAvailable()) {
                    if (listener != null) {
                        listener.onNetworkStateChanged(true);
                    }
                } else {
                    if (listener != null) {
                        listener.onNetworkStateChanged(false);
                    }
                }
            } else {
                if (listener != null) {
                    listener.onNetworkStateChanged(false);
                }

            }
        } else {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            Network[] networks = connectivityManager.getAllNetworks();
            NetworkInfo networkInfo;
            // Adds flags across all networks: +1 for an available but disconnected mobile network,
            // +2 for a connected and available mobile network, +4 for available Wi-Fi whether or
            // not it is connected. For example, Wi-Fi plus connected mobile gives 6, and a lone
            // available but disconnected mobile network gives 1, which still reports true.
            int state = 0;
            for (int i = 0; i < networks.length; i++) {
                networkInfo = connectivityManager.getNetworkInfo(networks[i]);
                // A network whose info comes back null adds nothing to state.
                if (networkInfo != null) {

                    if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE && !networkInfo.isConnected()&& networkInfo.isAvailable()) {
                        state = state + 1;

                    }
                    if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE && networkInfo.isConnected()&& networkInfo.isAvailable()) {
                        state = state + 2;
                    }
                    if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI && networkInfo.isAvailable()) {
                        state = state + 4;
                    }
                }
            }
            // Only 0 means disconnected; an empty networks array also leaves 0 and reports false.
            if (state == 0) {
                if (listener != null) {
                    listener.onNetworkStateChanged(false);
                }
            } else {
                if (listener != null) {
                    listener.onNetworkStateChanged(true);
                }
            }
        }

    }


    /**
     * Receives true when the receiver judges a network usable and false otherwise.
     */
    public interface NetworkStateListener {

        public void onNetworkStateChanged(boolean isConnected);
    }

    public void setListener(NetworkStateListener listener) {
        this.listener = listener;
    }
}
