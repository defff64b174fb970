// Stand-in for the native audio engine's player (no registry serves the engine): the same members,
// played on the platform's MediaPlayer instead of native code. open starts playback and reports
// through the listener; openReverb plays the accompaniment and, where MediaPlayer can read it, the
// voice file beside it. The lead song is taken as a channel of the accompaniment that plays (its
// channel 1 the left, any other the right): while it is used that channel plays, else the other.
// Key shift, reverb and EQ are only remembered.
package com.welrafen.kplayer;

import android.media.MediaPlayer;

import com.welrafen.kaudio.KAudio;

import java.net.HttpURLConnection;

/**
 * Thin Java handle over the player. Open results are delivered through the listener rather than
 * only through the return value.
 */
public class KPlayer {
    static {
        KAudio.loadLibrary();
    }

    private KPlayerObs listener;
    private MediaPlayer player;
    private MediaPlayer voice;
    private long startTime;
    private long voiceOffset;
    private int key;
    private boolean useLeadSong;
    private String leadSongPath;
    private int leadSongChannel;
    private float volume = 1f;
    private float accompanyVolume = 1f;
    private float leadSongVolume = 1f;
    private float reverbGain;
    private float eq;

    public KPlayer(KPlayerObs listener) {
        // The listener is registered at construction, so callbacks raised by a later open() have a
        // target.
        setListener(listener);
    }

    public void setListener(KPlayerObs listener) {
        this.listener = listener;
    }

    //打开音频文件，结果通过listener回调
    public int open(String filePath) {
        return openFrom(filePath, 0);
    }

    //类似open(path)，from参数指定开始位置
    public int openFrom(String filePath, long from) {
        return openReverbFrom(null, filePath, from, false, 0);
    }

    //通过已建立的http连接打开音频
    public int open(HttpURLConnection httpUrlConnection) {
        return open(httpUrlConnection.getURL().toString());
    }

    public int openReverb(String filePath) {
        return open(filePath);
    }

    public int openReverb(String filePath, String accompanyPath, long from) {
        return openReverbFrom(filePath, accompanyPath, from, false, 0);
    }

    /** The accompaniment sets the time line; the voice file, when readable, plays along. */
    public int openReverbFrom(String filePath, String accompanyPath, long from, boolean channelLeft, long tailPos) {
        close();
        player = prepare(accompanyPath != null ? accompanyPath : filePath, from);
        if (player == null) {
            KPlayerObs l = listener;
            if (l != null) l.onPlayError(-1);
            return -1;
        }
        if (accompanyPath != null && filePath != null) {
            voice = prepare(filePath, from);
        }
        player.setOnCompletionListener(mp -> {
            KPlayerObs l = listener;
            if (l != null) l.onPlayFinished();
        });
        player.setOnErrorListener((mp, what, extra) -> {
            KPlayerObs l = listener;
            if (l != null) l.onPlayError(what);
            return true;
        });
        startTime = from;
        applyVolumes();
        play();
        KPlayerObs l = listener;
        if (l != null) l.onOpened();
        return 0;
    }

    private static MediaPlayer prepare(String path, long from) {
        MediaPlayer mp = new MediaPlayer();
        try {
            mp.setDataSource(path);
            mp.prepare();
            if (from > 0) mp.seekTo((int) from);
            return mp;
        } catch (Exception e) {
            mp.release();
            return null;
        }
    }

    private void applyVolumes() {
        boolean left = leadSongPath == null || (leadSongChannel == 1) == useLeadSong;
        boolean right = leadSongPath == null || (leadSongChannel == 1) != useLeadSong;
        if (player != null) player.setVolume(left ? accompanyVolume : 0, right ? accompanyVolume : 0);
        if (voice != null) voice.setVolume(volume, volume);
    }

    //启动播放
    public void play() {
        if (player != null) player.start();
        if (voice != null) voice.start();
    }

    //seek到指定位置
    public long seek(long position) {
        if (player != null) player.seekTo((int) Math.max(0, position));
        if (voice != null) voice.seekTo((int) Math.max(0, position + voiceOffset));
        return position;
    }

    public void offset(long position) {
        voiceOffset += position;
        if (voice != null && player != null) voice.seekTo((int) Math.max(0, player.getCurrentPosition() + voiceOffset));
    }

    //暂停
    public void pause() {
        if (player != null && player.isPlaying()) player.pause();
        if (voice != null && voice.isPlaying()) voice.pause();
    }

    //释放KPlayer的所有资源
    public void release() {
        close();
    }

    //关闭
    public void close() {
        if (player != null) player.release();
        if (voice != null) voice.release();
        player = null;
        voice = null;
    }

    //升(降)Key，设置为0 即原调
    public void setKey(int key) {
        this.key = key;
    }

    //获取当前正在使用的是否是原唱
    public boolean getUseLeadSong() {
        return useLeadSong;
    }

    //设置使用原唱还是伴奏
    public void setUseLeadSong(boolean isUse) {
        useLeadSong = isUse;
        applyVolumes();
    }

    public int setLeadSongPath(String acomPath, int leadSongChannel) {
        leadSongPath = acomPath;
        this.leadSongChannel = leadSongChannel;
        applyVolumes();
        return 0;
    }

    //获取当前正在播放的位置
    public long getCurPos() {
        return player != null ? player.getCurrentPosition() : 0;
    }

    //获取文件的总长度
    public long getDuration() {
        return player != null ? player.getDuration() : 0;
    }

    //获取当前的Key
    public int getKey() {
        return key;
    }

    //获取音频整体音量
    public float getVolume() {
        return volume;
    }

    //设置音频整体音量
    public void setVolume(float volume) {
        this.volume = volume;
        applyVolumes();
    }

    //获取伴奏音量
    public float getAccompanyVolume() {
        return accompanyVolume;
    }

    //设置伴奏音量
    public void setAccompanyVolume(float volume) {
        accompanyVolume = volume;
        applyVolumes();
    }

    //获取原唱音量
    public float getLeadSongVolume() {
        return leadSongVolume;
    }

    //设置原唱音量
    public void setLeadSongVolume(float volume) {
        leadSongVolume = volume;
    }

    //设置混响增益
    public void setReverbGain(float gain) {
        reverbGain = gain;
    }

    //获取混响增益
    public float getReverbGain() {
        return reverbGain;
    }

    public void setEQ(float eq) {
        this.eq = eq;
    }

    public float getEQ() {
        return eq;
    }

    public long getContentSize() {
        return 0;
    }

    //是否正在运行
    public boolean getIsRunning() {
        return player != null && player.isPlaying();
    }

    //获取开始时间
    public long getStartTime() {
        return startTime;
    }
}
