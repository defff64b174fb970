/*
 * Hands out a new RoomMemberInfoFetcher on each get call, with no dependencies and no caching.
 */
package com.app.hero.ui.page.live;

import javax.inject.Provider;

public final class LiveFactoryProvider implements Provider<RoomMemberInfoFetcher> {
  public static RoomMemberInfoFetcher createFactory() {
    return new RoomMemberInfoFetcher();
  }

  @Override
  public RoomMemberInfoFetcher get() {
    return createFactory();
  }
}
