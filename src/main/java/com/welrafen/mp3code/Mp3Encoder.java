/*
 * Wraps a native encoder from a PCM file to an MP3 file with title and artist, forwarding
 * whole-percent progress, failure and completion to an Mp3EncoderObs; the private callbacks have
 * no Java callers here.
 */
package com.welrafen.mp3code;

import com.welrafen.kaudio.KAudio;

public class Mp3Encoder {
    static {
        KAudio.loadLibrary();
    }

    public Mp3Encoder(Mp3EncoderObs listener) {
        obs = listener;
    }

    public native int encode(String pcmFilePath, String mp3FilePath, String title, String artist);

    public native void stop();

    private int curProgress = 0;

    private Mp3EncoderObs obs;

    public void setObs(Mp3EncoderObs listener) {
        obs = listener;
    }

    @SuppressWarnings("unused")
    private void onProgress(int now, int max) {
        // Plain int arithmetic: now above 21,474,836 overflows now*100, and max of 0 throws
        // ArithmeticException, unlike the decoder's double-based version.
        int progress = now * 100 / max;
        if (progress != curProgress) {
            curProgress = progress;
            if (obs != null) {
                obs.onEncodeProgress(progress);
            }
        }
    }

    @SuppressWarnings("unused")
    private void onFailed(int error) {
        if (obs != null) {
            obs.onEncodeFailed(error);
        }
    }

    @SuppressWarnings("unused")
    private void onComplete() {
        if (obs != null) {
            obs.onEncodeComplete();
        }
    }
}
