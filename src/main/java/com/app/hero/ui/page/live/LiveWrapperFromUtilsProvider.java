package com.app.hero.ui.page.live;

import com.app.hero.ui.page.live.utils.LiveRoomApi2;
import com.app.hero.ui.page.live.utils.LiveRoomHelper;

import dagger.internal.Preconditions;
import util.DependencyModule;

public final class LiveWrapperFromUtilsProvider implements DependencyModule {
  /**
   * Builds the LiveRoomApi2 from the given helper through module.provideSdk.
   */
  public static LiveRoomApi2 provideWrapper(LiveModuleProvider module, LiveRoomHelper helper) {
    return Preconditions.checkNotNullFromProvides(module.provideSdk(helper));
  }
}
