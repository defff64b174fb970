package com.welrafen.mp3code;

/**
 * Callback target of Mp3Decoder: progress in whole percent, an error code, or completion.
 */
public interface Mp3DecoderObs {
    void onDecodeProgress(int percent);

    void onDecodeFailed(int errorCode);

    void onDecodeComplete();
}
