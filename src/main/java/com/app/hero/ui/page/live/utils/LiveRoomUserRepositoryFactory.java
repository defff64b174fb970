/*
 * Creates a new LiveRoomUserRepository on every call; nothing is cached or shared between callers.
 */
package com.app.hero.ui.page.live.utils;

import util.DependencyModule;

public final class LiveRoomUserRepositoryFactory implements DependencyModule {

    public static LiveRoomUserRepository newInstance() {
        return new LiveRoomUserRepository();
    }
}
