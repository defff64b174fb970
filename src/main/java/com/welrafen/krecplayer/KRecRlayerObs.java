package com.welrafen.krecplayer;

/**
 * Callback target set with KRecPlayer.setListener: failure code, end of playback, pitch buffers and
 * status changes (KRecPlayer.STATUS_*).
 */
public interface KRecRlayerObs {
    void onKRecPlayerFailed(int errorCode);

    void onKRecPlayerFinished();

    void onKRecPlayerPitchBufOut(short[] pitchBuf);

    void onKRecPlayerStatusChanged(int status);
}
