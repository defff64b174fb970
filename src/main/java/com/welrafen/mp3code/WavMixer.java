/*
 * Native mixer for PCM files, with every operation done natively; the mix overloads drop trailing
 * arguments from the longest form. The constructor hands the listener straight to the native
 * setObs, because this class keeps no Java field for it.
 */
package com.welrafen.mp3code;

import com.welrafen.kaudio.KAudio;

public class WavMixer {
    static {
        KAudio.loadLibrary();
    }

    public native int mix(String originPcm, String partPcm, String targetPcm, float volBase, float volPart, float outputAmplify, long partStartAssign, int alwaysNoBind);

    public native int mix(String originPcm, String partPcm, String targetPcm, float volBase, float volPart, float outputAmplify, long partStartAssign);

    public native int mix(String originPcm, String partPcm, String targetPcm, float volBase, float volPart, float outputAmplify);

    /**
     * Returns a native int code like the mix overloads.
     */
    public native int replace(String originPcm, String partPcm, String targetPcm, long partStartAssign);

    public native void stop();

    public native void release();

    public native void setObs(WavMixerObs listener);

    public WavMixer(WavMixerObs listener) {
        setObs(listener);
    }
}
