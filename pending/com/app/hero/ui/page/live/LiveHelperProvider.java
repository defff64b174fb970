package com.app.hero.ui.page.live;

import zi.a_2;

public final class LiveHelperProvider implements a_2 {
  /**
   * Returns a new LiveRoomRepository on each call; no instance is shared.
   */
  public static LiveRoomRepository createHelper() {
    return new LiveRoomRepository();
  }
}
