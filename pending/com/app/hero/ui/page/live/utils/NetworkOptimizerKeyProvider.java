package com.app.hero.ui.page.live.utils;

import ei.d_2;

import zi.a_2;

public final class NetworkOptimizerKeyProvider implements a_2 {

    /**
     * The key is derived from the class name string, so changing that name changes the key.
     */
    public static String getNetworkOptimizerKey() {
        return d_2.d(NetworkOptimizerNames.getNetworkOptimizerClassName());
    }
}
