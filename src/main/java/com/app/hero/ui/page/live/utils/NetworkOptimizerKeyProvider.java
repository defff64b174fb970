/*
 * Supplies the NetworkOptimizer class name as a key. checkNotNullFromProvides throws
 * NullPointerException if the name is null.
 */
package com.app.hero.ui.page.live.utils;

import dagger.internal.Preconditions;

import util.DependencyModule;

public final class NetworkOptimizerKeyProvider implements DependencyModule {

    public static String getNetworkOptimizerKey() {
        return Preconditions.checkNotNullFromProvides(NetworkOptimizerNames.getNetworkOptimizerClassName());
    }
}
