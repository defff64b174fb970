package com.app.hero.ui.page.live.utils;

import javax.inject.Provider;

public final class LiveRoomUserRepositoryFactory implements Provider<LiveRoomUserRepository> {

    /**
     * Returns a new repository on every call; no instance is shared.
     */
    public static LiveRoomUserRepository create() {
        return new LiveRoomUserRepository();
    }

  @Override
  public LiveRoomUserRepository get() {
    return create();
  }
}
