/*
 * A synchronized bounded queue over an ArrayDeque: add returns false at once, without waiting,
 * when the size has reached capacity, and clear empties it.
 */
package app.media.model.impl;

import app.media.model.PipelineQueue;
import app.media.model.PipelineData;

import java.util.ArrayDeque;

/**
 * A bounded queue: holds at most capacity units and refuses more.
 */
public class DefaultPipelineQueue implements PipelineQueue {
    private final int capacity;
    private final ArrayDeque<PipelineData> items = new ArrayDeque<PipelineData>();

    public DefaultPipelineQueue(int capacity) {
        this.capacity = capacity;
    }

    @Override
    public synchronized boolean add(PipelineData data) {
        // A capacity of zero or less refuses every add.
        if (items.size() >= capacity) {
            return false;
        }
        items.add(data);
        return true;
    }

    @Override
    public synchronized void clear() {
        items.clear();
    }
}
