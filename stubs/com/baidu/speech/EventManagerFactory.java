// Stand-in for the speech recognition SDK's factory (the SDK is not served by a registry).
package com.baidu.speech;

import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Makes event managers. With no recognition engine on this machine, a manager accepts every
 * command and keeps its listeners, but recognises nothing, so it reports no events.
 */
public final class EventManagerFactory {
    private EventManagerFactory() {
    }

    public static EventManager create(Context context, String name) {
        return new EventManager() {
            private final List<EventListener> listeners = new CopyOnWriteArrayList<>();

            @Override
            public void registerListener(EventListener listener) {
                if (listener != null && !listeners.contains(listener)) listeners.add(listener);
            }

            @Override
            public void unregisterListener(EventListener listener) {
                listeners.remove(listener);
            }

            @Override
            public void send(String command, String params, byte[] data, int offset, int length) {
                // No engine: commands are accepted and nothing is recognised.
            }
        };
    }
}
