// Stand-in for the speech recognition SDK's event listener (the SDK is not served by a registry).
package com.baidu.speech;

/** Receives the recogniser's events: a name such as "asr.partial" or "asr.finish" and its JSON. */
public interface EventListener {
    void onEvent(String name, String params, byte[] data, int offset, int length);
}
