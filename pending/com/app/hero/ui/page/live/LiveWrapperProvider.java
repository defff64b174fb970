package com.app.hero.ui.page.live;

import com.app.hero.ui.page.live.utils.LiveRoomApi2;

import ei.d_2;
import zi.a_2;

public final class LiveWrapperProvider implements a_2 {
  /**
   * Same as the helper-based variant, but uses module.provideDefaultSdk and needs no helper.
   */
  public static LiveRoomApi2 provideWrapper(LiveModuleProvider module) {
    return d_2.d(module.provideDefaultSdk());
  }
}
