/*
 * Callbacks from KuroMsgCommandLive: errors, join success, data the app must send over its
 * websocket, and synchronized update and message data, each tagged with a flag.
 */
package com.welrafen.okelive;

public interface KuroMsgCommandLiveListener {
    /**返回*/
    void kuroMsgCommandLiveError(int code, String reason); //异常;
    void kuroMsgCommandLiveJoinSuccess();

    /**需要通过websocket发送的数据*/
    void KuroMsgCommandLiveSendData(byte[] data, int flag);
    boolean KuroMsgCommandLiveIsCanSend();//是否可以发送

    void KuroMsgCommandLiveUpdateData(byte[] data, int flag); //user,song的数据同步。

    void KuroMsgCommandLiveConnection(String reason); //连接关闭;

    /**message上的数据*/
    void KuroMsgCommandLiveMsgData(byte[] data, int flag); //消息数据。

}
