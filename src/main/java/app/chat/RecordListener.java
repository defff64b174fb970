/*
 * Callbacks for one voice recording: completion, failure, volume level and hitting the time limit.
 */
package app.chat;

public interface RecordListener {
    void onFinished(String path, int len);            //完成录制回调

    void onError(String reason);             //出错回调

    void onVolumeChanged(float volume);

    void onMaxDurationReached();
}
