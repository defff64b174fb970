/*
 * Native handle for a live singing room: entering and leaving, user and song queues, chorus and Lm
 * requests, host mode, and playback volumes, key and positions, with events delivered to an
 * OkeLiveListener. Instances are meant to come from createOkeLive, which installs the listener
 * only after the native verifyAuthKey check passes. All room operations are native, so the Java
 * side holds no room state. The static initializer runs KAudio.loadLibrary before any of them.
 */
package com.welrafen.okelive;

import android.content.Context;

import com.welrafen.kaudio.KAudio;

public class OkeLive extends OkeLiveSdk {

    static {
        KAudio.loadLibrary();
    }

    //权限控制字
    public static final long USER_RIGHT_ALL = 0x3FFFFFFF;
    public static final long USER_RIGHT_DEFAULT = 0x0;
    public static final long USER_RIGHT_MUTIVOD = 0x1;

    //错误返回, 0是没有错误
    public static final int ERROR_NONE = 0;
    public static final int ERROR_UNKNOW = 1;
    public static final int ERROR_WS = 2;
    public static final int ERROR_PLAY = 3;


    /*WebSocket消息命令字的区间。
    * 系统消息 ERROR_WS_SYS 到 ERROR_WS_SYS_END;
    * 自定义消息 WS_SYS_MSG 到 WS_SYS_MSG_END. */
    public static final int ERROR_WS_SYS = 1000;
    public static final int ERROR_WS_SYS_END = 10000;
    public static final int WS_SYS_MSG = 10001;
    public static final int WS_SYS_MSG_END = 20000;

    /**服务器，映射品类*/
    public enum KURO_GAME_IDS {
        /**
         * The only constant; getIid returns 1000 for it.
         */
        KURO_GAME_IDS_QA(1000);
        private int iid;
        KURO_GAME_IDS(int iid) {
            this.iid = iid;
        }

        public int getIid() {
            return this.iid;
        }
    }

    public native boolean verifyAuthKey(Context context);
    /**
     * A failed check shuts the instance down and returns null, so callers must null-check the
     * result; on success the same object is returned with the listener set.
     */
    public static OkeLive createOkeLive(OkeLiveListener listener, Context context) {
        OkeLive okeLive = new OkeLive();
        if (okeLive.verifyAuthKey(context)) {
            okeLive.setListener(listener);
        } else {
            // exit is issued before release, while the native state it acts on still exists.
            okeLive.exit();
            okeLive.release();
            okeLive = null;
        }
        return okeLive;
    }

    public native void setListener(OkeLiveListener listener);
    public native void setUrl(String url);
    public native int enter(long roomId, long userId, byte [] pUserData, long param);
    public native void exit();
    public native void resetStrmPlayer();
    public native void requestSongCount();
    /**
     * Heartbeat interval is given in seconds as a float.
     */
    public native void setHeartbeatTime(float seconds);
    public native void setKStartBufTime(float factor);
    public native void sendMsg(byte[] msg, long[] desUesrIds);
    public native void sendGameData(byte[] data);
    public native void deleteUser(long id);
    public native void exitRoom();
    public native void addUser(byte [] pUserData);
    public native void addLocUserData(long userId, int cVer, boolean bCar);
    /**
     * maxLmCount and maxChorusCount are Java bytes, so counts above 127 wrap to negative when
     * cast; addSong2 takes the same arguments plus controltype.
     */
    public native void addSong(byte [] pSongData, byte maxLmCount, byte maxChorusCount);
    public native void addSong2(byte [] pSongData, byte maxLmCount, byte maxChorusCount, byte controltype);
    public native void delSong(long songId);
    public native void nextSong();
    public native void startSing();
    public native void giveupSing();
    public native void stopSing();
    public native void hostModeAddSong(byte [] pSongData);
    public native void hostModeStartSing();
    public native void hostModeStopSing();
    public native void hostModeNextSong();
    public native void hostModeGiveupSing(int type);
    public native void reqChorus(long songId);
    public native void acceptChorus(long songId, long userId);
    public native void exitChorus(long songId, long userId, boolean isAdm);
    public native void reqLm(long songId);
    public native void acceptLm(long songId, long userId);
    public native void exitLm(long songId, long userId, boolean isAdm);
    public native void setLmSwitch(long songId, long userId, boolean isSwitchOn);
    public native void lmAllMicMute(boolean isAllMicMute, long userId);
    public native void lmAllOffline(long userId);
    public native void startHostSing();
    public native void hostSetLmStartSing(int pos);
    /**
     * dTimeS, here and in the two sync methods, is a time in seconds as a float.
     */
    public native void strmPlayerYoutubeTime(float dTimeS);
    public native void setIsMute(boolean bMute);
    public native void setIsPushVideo(boolean push);
    public native boolean getIsPushVideo();
    public native void setIsPullVideo(boolean pull);
    public native boolean getIsPullVideo();
    public native void startMainQCSing();
    public native void switchBgMusiceOn(boolean bOn);
    public native void setPhoneMonitorOn(boolean on);
    public native void setIsBanOtherVoice(boolean isBanOtherVoice);
    public native boolean getIsBanOtherVoice();

    public native void setLeadSongVolume(float volumeGain);
    public native void setAcommpanyVolume(float volumeGain);
    public native void setAmationVolume(float volumeGain);
    public native void setRecordVolume(float volumeGain);
    public native void setReverbGain(float reverbGain);
    public native void setSysVolume(float sysVolume);
    public native void setListenerVolume(float volumeGain);
    public native void playAmation(int index);
    public native void setLeadSongFilePath(String path, int channels);
    public native void updateDataNeedGiveScoreEngineState(boolean bNeed);
    public native void updateDataNeedGivePlayEngineState(boolean bNeed);

    public native float getAmationVolume();
    public native float getLeadSongVolume();
    public native float getAcommpanyVolume();
    public native float getRecordVolume();
    public native float getListenerVolume();
    /**
     * Times and positions here are returned as doubles, while the background-music getters below
     * use floats.
     */
    public native double getStartSingTime();
    public native double getPosition();
    public native double getDuration();
    public native double getHostMicSongPosition();
    public native double getHostMicSongDuration();
    public native int getKey();
    public native float getReverbGain();
    public native boolean getLeadSongPublic();

    public native float getCurrPlayBgPosition();
    public native float getCurrPlayBgDuration();
    public native void playBgMusic(String path, float fVolume); // 背景音乐路径和音量
    public native void setKey(int key);
    public native void setLeadSongPublic(boolean leadSongPublic);
    public native void setProxy(String host, int port, String uName, String pWord);
    public native void setUseLeadSong(boolean use);
    public native boolean getUseLeadSong();
    public native void moveSong(long songId, long desPos);
    public native void prioritySong(long songId, long desUserId, boolean desTop, int desCount);
    public native void syncYTPlaytimeAndStrmTime(float dTimeS);
    public native void syncYTPlaytimeAndOkPlayTime(float dTimeS);
    public native void shareLyric(byte[] lyric); //歌词下发数据

    public native boolean getPhoneMonitorOn();

    /**
     * createOkeLive has already called this on a failed check, so the returned null must not be
     * used.
     */
    public native void release();

}
