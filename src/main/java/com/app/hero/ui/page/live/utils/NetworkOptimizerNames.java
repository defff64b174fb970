/*
 * Returns the fully qualified NetworkOptimizer class name as a constant string.
 */
package com.app.hero.ui.page.live.utils;

public final class NetworkOptimizerNames {
    public static String getNetworkOptimizerClassName() {
        return "com.app.hero.ui.page.live.utils.NetworkOptimizer";
    }
}
