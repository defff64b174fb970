package com.welrafen.mp3code;

/**
 * Callback target of Mp3Encoder: progress in whole percent, an error code, or completion.
 */
public interface Mp3EncoderObs {
    void onEncodeProgress(int percent);

    void onEncodeFailed(int errorCode);

    void onEncodeComplete();
}
