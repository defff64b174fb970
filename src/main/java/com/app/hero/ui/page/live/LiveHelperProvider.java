package com.app.hero.ui.page.live;

import util.DependencyModule;

public final class LiveHelperProvider implements DependencyModule {
  /**
   * Returns a new LiveRoomRepository on each call; no instance is shared.
   */
  public static LiveRoomRepository createHelper() {
    return new LiveRoomRepository();
  }
}
