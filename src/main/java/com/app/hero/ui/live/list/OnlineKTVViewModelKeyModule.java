/*
 * Static provider for the OnlineKTVViewModel key string, which fails if the name lookup returns
 * null.
 */
package com.app.hero.ui.live.list;

import dagger.internal.Preconditions;
import util.DependencyModule;

/**
 * 提供 OnlineKTVViewModel 的键。
 */
public final class OnlineKTVViewModelKeyModule implements DependencyModule {
    public static String provideViewModelKey() {
        return Preconditions.checkNotNullFromProvides(OnlineKTVViewModelName.viewModelClassName());
    }
}
