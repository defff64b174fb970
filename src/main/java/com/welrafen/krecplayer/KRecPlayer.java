/*
 * Declares a Java handle whose operations are all native: opening accompaniment, lead and recorded
 * PCM files together, pausing, playing and seeking, and reading or setting key, volumes, reverb
 * and EQ. The static initializer calls KAudio.loadLibrary during class initialization, which
 * always precedes any call to the native methods below.
 */
package com.welrafen.krecplayer;

import com.welrafen.kaudio.KAudio;

public class KRecPlayer {

    /**
     * Status codes 0 to 3; no method in this class takes or returns them directly, so callers
     * compare them against values obtained elsewhere.
     */
    static public final int STATUS_CLOSED = 0;
    static public final int STATUS_OPENED = 1;
    static public final int STATUS_PLAYING = 2;
    static public final int STATUS_SEEKING = 3;

    static {
        KAudio.loadLibrary();
    }

    /**
     * Both open overloads return an int result from native code; the shorter one passes no
     * recGain.
     */
    public native int open(String accompPcmFile, String leadPcmFile, String recPcmFile, float recGain);
    public native int open(String accompPcmFile, String leadPcmFile, String recPcmFile);
    public native void close();

    public native void pause();
    public native void play();
    public native long seek(long msAssign);

    public native int getKey();
    public native void setKey(int key);

    public native boolean getOnErBack();
    public native void setOnErBack(boolean open);

    public native boolean getUseLeadSong();
    public native void setUseLeadSong(boolean use);
    public native int setLeadSongPath(String path, int sampleRate);

    public native float getDuration();

    public native float getAccompVolume();
    public native void setAccompVolume(float volume);
    public native float getLeadSongVolume();
    public native void setLeadSongVolume(float volume);

    public native float getRecordVolume();
    public native void setRecordVolume(float volume);

    public native float getPostion();

    public native void setReverbGain(float gain);
    public native float getReverbGain();

    public native void setEQ(float eq);
    public native float getEQ();

    public native void release();
    public native void setListener(KRecRlayerObs obs);
    public native float getRealStartTime();

    //系统播放层音量的软件调节
    public native void setSysVolume(float volume);
}
