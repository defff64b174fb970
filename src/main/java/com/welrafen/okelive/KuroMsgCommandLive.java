/*
 * Native message-command client for a live connection; its listener receives errors and the data
 * to send, while onMessage and onClose are called by the app to pass incoming frames and closures
 * into native code. The static initializer runs KAudio.loadLibrary before any native call.
 */
package com.welrafen.okelive;

import com.welrafen.kaudio.KAudio;

public class KuroMsgCommandLive {

    static {
        KAudio.loadLibrary();
    }

/**异常返回*/
    public static final int HEART_TIMEOUT  = -100;  //心跳超时;
    /**
     * Error codes passed to kuroMsgCommandLiveError are negative, except DIS_CONNECTION_CODE,
     * which is 0.
     */
    public static final int ERROR_WS       = -101;  //连接错误;
    public static final int DIS_CONNECTION_CODE     = 0;    //断开连接;
    public static final int ENTER_ERROR     = -1;   //进入房间server返回错误码;
    public static final int WS_CODE_ERROR   = -2;   //websocket error code;
    public static final int COMMEND_ERROR   = -3;   //命令错误;

    public native void setListener(KuroMsgCommandLiveListener listen);

    public native void release();

    public native void joinWithUrl(String joinNoAuthRequest, long proxy);

    public native void exitJoin();

    public native void sendMessageWithData(byte[] data); //发送数据;

    public native void onMessage(byte[] data);

    public native void onClose(boolean remote, String reason);

    public native boolean isConnected();
}
