package com.app.hero.ui.page.live;

import zi.a_2;

public final class LiveFactoryProvider implements a_2 {
  /**
   * Returns a new RoomMemberInfoFetcher on every call; nothing is cached here.
   */
  public static RoomMemberInfoFetcher createFactory() {
    return new RoomMemberInfoFetcher();
  }
}
