package com.app.hero.ui.page.live;

import com.app.hero.ui.page.live.utils.LiveRoomApi2;
import com.app.hero.ui.page.live.utils.LiveRoomHelper;

import ei.d_2;
import zi.a_2;

public final class LiveWrapperFromUtilsProvider implements a_2 {
  /**
   * Builds the LiveRoomApi2 from the given helper through module.provideSdk.
   */
  public static LiveRoomApi2 provideWrapper(LiveModuleProvider module, LiveRoomHelper helper) {
    return d_2.d(module.provideSdk(helper));
  }
}
