package app.media.model.impl;

import app.media.model.PipelineQueue;
import app.media.model.ContextHelper;

import java.util.ArrayDeque;

/**
 * A bounded queue: holds at most capacity units and refuses more.
 */
public class DefaultPipelineQueue implements PipelineQueue {
    private final int capacity;
    private final ArrayDeque<ContextHelper> items = new ArrayDeque<ContextHelper>();

    public DefaultPipelineQueue(int capacity) {
        this.capacity = capacity;
    }

    @Override
    public synchronized boolean add(ContextHelper data) {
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
