// Stand-in for the native audio engine's loader (no registry serves it): only the members that the
// app calls. No native library is loaded here; headset state comes from the platform's AudioManager
// and its headset-plug broadcast, durations from MediaMetadataRetriever.
package com.welrafen.kaudio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;

import java.util.concurrent.CopyOnWriteArrayList;

public final class KAudio {

    /** Told when a headset is plugged in or taken out. */
    public interface HeadSetStateListener {
        void onHeadSetStateChanged(boolean isHeadSetOn);
    }

    private static final CopyOnWriteArrayList<HeadSetStateListener> listeners = new CopyOnWriteArrayList<>();
    private static Context appContext;

    private KAudio() {
    }

    /** The engine's native library is not present in this build: nothing to load. */
    public static void loadLibrary() {
    }

    public static synchronized void init(Context context) {
        if (appContext != null) return;
        appContext = context.getApplicationContext();
        appContext.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                boolean on = intent.getIntExtra("state", 0) == 1;
                for (HeadSetStateListener l : listeners) {
                    l.onHeadSetStateChanged(on);
                }
            }
        }, new IntentFilter(Intent.ACTION_HEADSET_PLUG));
    }

    @SuppressWarnings("deprecation")
    public static boolean isHeadSetOn() {
        if (appContext == null) return false;
        AudioManager am = (AudioManager) appContext.getSystemService(Context.AUDIO_SERVICE);
        return am != null && (am.isWiredHeadsetOn() || am.isBluetoothA2dpOn());
    }

    public static void addHeadSetStateListener(HeadSetStateListener listener) {
        listeners.addIfAbsent(listener);
    }

    public static void removeHeadSetStateListener(HeadSetStateListener listener) {
        listeners.remove(listener);
    }

    /** Duration of the audio file in milliseconds, 0 when it can't be read. */
    public static long getAudioDuration(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String d = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return d == null ? 0L : Long.parseLong(d);
        } catch (RuntimeException e) {
            return 0L;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }
}
