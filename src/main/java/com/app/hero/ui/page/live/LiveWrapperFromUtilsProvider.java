package com.app.hero.ui.page.live;

import com.app.hero.ui.page.live.utils.LiveRoomApi2;
import com.app.hero.ui.page.live.utils.LiveRoomHelper;

import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class LiveWrapperFromUtilsProvider implements Provider<LiveRoomApi2> {
  private final LiveModuleProvider module;
  private final Provider<LiveRoomHelper> helper;

  public LiveWrapperFromUtilsProvider(LiveModuleProvider module, Provider<LiveRoomHelper> helper) {
    this.module = module;
    this.helper = helper;
  }

  /**
   * Builds the LiveRoomApi2 from the given helper through module.provideSdk.
   */
  public static LiveRoomApi2 provideWrapper(LiveModuleProvider module, LiveRoomHelper helper) {
    return Preconditions.checkNotNullFromProvides(module.provideSdk(helper));
  }

  @Override
  public LiveRoomApi2 get() {
    return provideWrapper(module, helper.get());
  }
}
