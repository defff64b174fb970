package com.welrafen.mp3code;

/**
 * Callback target that WavMixer hands to its native side: progress in percent, completion, or an
 * error code.
 */
public interface WavMixerObs {
    void onMixProgress(int percent);

    void onMixComplete();

    void onMixFailed(int errorCode);
}
