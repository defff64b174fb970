/*
 * Hands out a new LiveRoomRepository on each get call, with no dependencies and no caching.
 */
package com.app.hero.ui.page.live;

import javax.inject.Provider;

public final class LiveHelperProvider implements Provider<LiveRoomRepository> {
  public static LiveRoomRepository createHelper() {
    return new LiveRoomRepository();
  }

  @Override
  public LiveRoomRepository get() {
    return createHelper();
  }
}
