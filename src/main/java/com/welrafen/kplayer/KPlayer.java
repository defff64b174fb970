package com.welrafen.kplayer;

import com.welrafen.kaudio.KAudio;

import java.net.HttpURLConnection;

/**
 * Thin Java handle over the native player. Every operation is native, and open results are
 * delivered through the listener rather than only through the return value.
 */
public class KPlayer {
    static {
        // The native library is loaded in the static initializer so it is present before any
        // native method of this class is first linked.
        KAudio.loadLibrary();
    }

    public KPlayer(KPlayerObs listener) {
        // The listener is registered at construction, so callbacks raised by a later open() have a
        // target.
        setListener(listener);
    }

    public native void setListener(KPlayerObs listener);

    //打开音频文件，结果通过listener回调
    public native int open(String filePath);

    //类似open(path)，from参数指定开始位置
    public native int openFrom(String filePath, long from);

    //通过已建立的http连接打开音频
    public native int open(HttpURLConnection httpUrlConnection);

    public native int openReverb(String filePath);

    public native int openReverb(String filePath, String accompanyPath, long from);

    public native int openReverbFrom(String filePath, String accompanyPath, long from, boolean channelLeft, long tailPos);

    //启动播放，启动成功后会不停回调onPlayBuffer（）
    public native void play();

    //seek到指定位置
    public native long seek(long position);

    public native void offset(long position);

    //暂停
    public native void pause();

    //释放KPlayer的所有资源
    public native void release();

    //关闭
    public native void close();

    //升(降)Key，设置为0 即原调
    public native void setKey(int key);

    //获取当前正在使用的是否是原唱
    public native boolean getUseLeadSong();

    //设置使用原唱还是伴奏
    public native void setUseLeadSong(boolean isUse);

    public native int setLeadSongPath(String acomPath, int leadSongChannel);

    //获取当前正在播放的位置
    public native long getCurPos();

    //获取文件的总长度
    public native long getDuration();

    //获取当前的Key
    public native int getKey();

    //获取音频整体音量
    public native float getVolume();

    //设置音频整体音量
    public native void setVolume(float volume);

    //获取伴奏音量
    public native float getAccompanyVolume();

    //设置伴奏音量
    public native void setAccompanyVolume(float volume);

    //获取原唱音量
    public native float getLeadSongVolume();

    //设置原唱音量
    public native void setLeadSongVolume(float volume);

    //设置混响增益
    public native void setReverbGain(float gain);

    //获取混响增益
    public native float getReverbGain();

    public native void setEQ(float eq);

    public native float getEQ();

    public native long getContentSize();

    //是否正在运行
    public native boolean getIsRunning();

    //获取开始时间
    public native long getStartTime();
}
