/*
 * Callbacks MediaPlayerWrapper sends on start, prepare, completion and playback errors.
 */
package app.overlay;

/**
 * 播放器状态监听文件
 */
public interface PlayerStateListener {
    void onStart();
    void onError();
    void onComplete();
    void onPrepared();
}
