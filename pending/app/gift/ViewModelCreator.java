package app.gift;

import zi.a_2;

public final class ViewModelCreator implements a_2 {

    /**
     * Returns a new GiftApi on every call, and nothing is cached.
     */
    public static GiftApi create() {
        return new GiftApi();
    }
}
