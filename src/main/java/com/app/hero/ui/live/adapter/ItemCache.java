package com.app.hero.ui.live.adapter;

import android.util.SparseArray;

/**
 * Per-position cache that creates values lazily through the factory. After clear, the next get
 * creates fresh values.
 */
class ItemCache<T> {
  public interface Factory<T> {
    T get();
  }

  private SparseArray<T> items;
  private Factory<T> factory;

  public ItemCache(Factory<T> factory) {
    this.items = new SparseArray<T>();
    this.factory = factory;
  }

  // Returns the cached item for the position, creating it on first access
  public T get(int pos) {
    T value = items.get(pos);
    if (value == null) {
      value = factory.get();
      items.put(pos, value);
    }
    return value;
  }

  public void clear() {
    items.clear();
  }
}
