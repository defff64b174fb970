/*
 * Receives player events from the page's JavaScript and relays each one to a single
 * PlayerEventListener supplied at construction, logging every event except current time through
 * Android's Log. Every @JavascriptInterface method checks the listener for null first, so with no
 * listener events are only logged. YouTubePlayerView registers an instance under the name
 * YouTubePlayerBridge.
 */
package com.app.hero.ui.youtube;

import android.util.Log;
import android.webkit.JavascriptInterface;

import hideAddAccountButton.YouTubePlayerListener;

public class YouTubeBridge {

    private final static String TAG = "com.app.hero.ui.youtube.a";
    /**
     * Receives every forwarded event; when null, events are dropped after logging.
     */
    private PlayerEventListener listener;

    public YouTubeBridge(PlayerEventListener listener) {
        this.listener = listener;
    }

    /**
     * The only event forwarded without a log line.
     */
    @JavascriptInterface public void onCurrentTime(float second) {
        if (listener != null) listener.onCurrentTime(second);
    }

    @JavascriptInterface public void onDuration(float second) {
        Log.d(TAG, "onDuration: " + second);
        if (listener != null) listener.onDuration(second);
    }

    @JavascriptInterface public void onError(int data) {
        Log.e(TAG, "onError: " + data);
        if (listener != null) listener.onError(data);
    }

    @JavascriptInterface public void onMute(boolean data) {
        Log.d(TAG, "onMute: " + data);
        if (listener != null) listener.onMute(data);
    }

    @JavascriptInterface public void onPlayerReady() {
        Log.d(TAG, "onPlayerReady: ");
        // The page's readiness event reaches the listener as onReady.
        if (listener != null) listener.onReady();
    }

    @JavascriptInterface public void onStateChange(int state) {
        Log.d(TAG, "onStateChange: " + state);
        if (listener != null) listener.onStateChange(state);
    }

    @JavascriptInterface public void onVideoLoadedFraction(float fraction) {
        Log.d(TAG, "onVideoLoadedFraction: " + fraction);
        if (listener != null) listener.onVideoLoadedFraction(fraction);
    }

    @JavascriptInterface public void onVolume(int fraction) {
        Log.d(TAG, "onVolume: " + fraction);
        if (listener != null) listener.onVolume(fraction);
    }

    /**
     * Nothing is forwarded here; page messages end only in the log.
     */
    @JavascriptInterface public void onLog(String log) {
        Log.d(TAG, "onLog: " + log);
    }

    /**
     * Extra callbacks YouTubePlayerView needs beyond YouTubePlayerListener. onCurrentTime takes
     * seconds, as the page reports them.
     */
    interface PlayerEventListener extends YouTubePlayerListener {
        void onDuration(float second);

        @Override
        void onCurrentTime(float second);

        void onReady();

        void onVideoLoadedFraction(float loaded);

        void onMute(boolean mute);

        void onVolume(int volume);
    }
}
