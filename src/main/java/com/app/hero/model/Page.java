/*
 * Describes one page of results: its items and whether another page follows.
 */
package com.app.hero.model;

import java.util.List;

public interface Page<Value> {
    List<Value> getItems();
    boolean hasNextPage();
}
