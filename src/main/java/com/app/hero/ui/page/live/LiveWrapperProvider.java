package com.app.hero.ui.page.live;

import com.app.hero.ui.page.live.utils.LiveRoomApi2;

import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class LiveWrapperProvider implements Provider<LiveRoomApi2> {
  private final LiveModuleProvider module;

  public LiveWrapperProvider(LiveModuleProvider module) {
    this.module = module;
  }

  /**
   * Same as the helper-based variant, but uses module.provideDefaultSdk and needs no helper.
   */
  public static LiveRoomApi2 provideWrapper(LiveModuleProvider module) {
    return Preconditions.checkNotNullFromProvides(module.provideDefaultSdk());
  }

  @Override
  public LiveRoomApi2 get() {
    return provideWrapper(module);
  }
}
