/*
 * Static provider that builds a new OnlineKTVRepository on every call.
 */
package com.app.hero.ui.live.list;

import util.DependencyModule;

/**
 * 提供在线 KTV 仓库实例。
 */
public final class OnlineKTVRepositoryModule implements DependencyModule {
    public static OnlineKTVRepository provideOnlineKTVRepository() {
        return new OnlineKTVRepository();
    }
}
