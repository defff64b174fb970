package app.overlay;

/**
 * 播放器缓冲回调文件
 */
public interface PlayerCallback {
    /**
     * Buffering events, reported separately from the playback states in PlayerStateListener.
     */
    void onCacheStart();
    void onCacheFinish();
    void onCacheError();
}
