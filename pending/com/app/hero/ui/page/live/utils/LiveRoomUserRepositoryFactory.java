package com.app.hero.ui.page.live.utils;

import zi.a_2;

public final class LiveRoomUserRepositoryFactory implements a_2 {

    /**
     * Returns a new repository on every call; no instance is shared.
     */
    public static LiveRoomUserRepository newInstance() {
        return new LiveRoomUserRepository();
    }
}
