package app.gift;

import javax.inject.Provider;

public final class ViewModelCreator implements Provider<GiftApi> {

    /**
     * Returns a new GiftApi on every call, and nothing is cached.
     */
    public static GiftApi create() {
        return new GiftApi();
    }

    @Override
    public GiftApi get() {
        return create();
    }
}
