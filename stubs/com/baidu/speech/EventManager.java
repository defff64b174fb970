// Stand-in for the speech recognition SDK's event manager (the SDK is not served by a registry).
package com.baidu.speech;

/** Takes commands ("asr.start", "asr.cancel") and reports events to its registered listeners. */
public interface EventManager {
    void registerListener(EventListener listener);

    void unregisterListener(EventListener listener);

    void send(String name, String params, byte[] data, int offset, int length);
}
