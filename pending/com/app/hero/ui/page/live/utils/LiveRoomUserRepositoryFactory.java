package com.app.hero.ui.page.live.utils;

import javax.inject.Provider;

public final class LiveRoomUserRepositoryFactory implements Provider {

    /**
     * Returns a new repository on every call; no instance is shared.
     */
    public static LiveRoomUserRepository newInstance() {
        return new LiveRoomUserRepository();
    }
}
