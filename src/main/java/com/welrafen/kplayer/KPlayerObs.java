/*
 * Listener interface through which audio playback reports opening, PCM buffers, errors and the end
 * of playback.
 */
package com.welrafen.kplayer;

public interface KPlayerObs {
    //音频打开后回调
    void onOpened();

    //返回一段PCM音频数据
    void onPlayBuffer(short[] pcm, int assign);

    //播放发生错误
    void onPlayError(int errorCode);

    //播放结束后回调
    void onPlayFinished();
}
