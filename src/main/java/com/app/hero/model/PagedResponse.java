/*
 * Adds paging to an API reply: Gson fills nextPage from key "np", and hasNextPage is true only
 * when it equals 1.
 */
package com.app.hero.model;

public abstract class PagedResponse<Value> extends ApiResponse implements Page<Value> {
    @com.google.gson.annotations.SerializedName("np")
    private int nextPage;

    @Override
    public boolean hasNextPage() {
        return 1 == getNextPage();
    }

    public int getNextPage() {
        return nextPage;
    }
}
