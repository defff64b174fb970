package app.karaoke.playlist;

import app.model5.SongRequest;

/**
 * 播放控制接口
 */
public interface PlaybackController
{
    /**
     * 播放当前选择
     */
    void play();

    /**
     * 停止播放
     */
    void stop();

    /**
     * 切换到下一首选择并播放
     */
    void next();

    /**
     * 播放指定的歌曲项
     * @param itemAction 要播放的歌曲项
     */
    void playItem(SongRequest itemAction);

    /**
     * 重新开始当前播放
     */
    void restart();

    /**
     * 静音或取消静音
     * @param mute true为静音，false为取消静音
     */
    void setMuted(boolean mute);

    /**
     * 设置音量
     * @param volume 音量大小
     */
    void setVolume(int volume);

    /**
     * 暂停当前播放
     */
    void pause();

    /**
     * Seeks playback. The argument declares no unit here, so callers must match the
     * implementation's meaning of it.
     */
    void seekTo(int id);
}
