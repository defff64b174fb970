package app.live.adapter;

import com.welrafen.okelive.QueueSong;
import com.welrafen.okelive.QueueUser;

/**
 * 麦克风相关listener
 */
public interface LiveMicListener {

    // 请求上麦
    void onReqLm(QueueSong song, QueueUser me);

    // 接受上麦
    void onAcceptLm(QueueSong song, QueueUser src, QueueUser dest);

    // 退出上麦
    void onExitLm(QueueSong song, QueueUser me, QueueUser dest);

    // 切换连麦
    void onLmSwitch(QueueSong song, QueueUser me);
}
