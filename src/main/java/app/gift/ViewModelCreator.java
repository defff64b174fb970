/*
 * Factory whose create method returns a new GiftApi on every call.
 */
package app.gift;

import util.DependencyModule;

public final class ViewModelCreator implements DependencyModule {

    public static GiftApi create() {
        return new GiftApi();
    }
}
