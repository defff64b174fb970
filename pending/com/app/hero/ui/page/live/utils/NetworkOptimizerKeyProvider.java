package com.app.hero.ui.page.live.utils;

import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class NetworkOptimizerKeyProvider implements Provider {

    /**
     * The key is derived from the class name string, so changing that name changes the key.
     */
    public static String getNetworkOptimizerKey() {
        return Preconditions.checkNotNullFromProvides(NetworkOptimizerNames.getNetworkOptimizerClassName());
    }
}
