package com.app.hero.ui.page.live;

import com.app.hero.ui.page.live.utils.LiveRoomApi2;

import dagger.internal.Preconditions;
import util.DependencyModule;

public final class LiveWrapperProvider implements DependencyModule {
  /**
   * Same as the helper-based variant, but uses module.provideDefaultSdk and needs no helper.
   */
  public static LiveRoomApi2 provideWrapper(LiveModuleProvider module) {
    return Preconditions.checkNotNullFromProvides(module.provideDefaultSdk());
  }
}
