package app.overlay;

/**
 * 播放器浮窗回调文件
 */
public interface PlayerCallback {
    /**
     * Floating control events: a shake skips to the next song, a tap opens the player again and a
     * long press closes it.
     */
    void onNextSong();
    void onRefresh();
    void onStop();
}
