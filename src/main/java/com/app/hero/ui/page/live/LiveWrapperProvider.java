/*
 * Supplies a LiveRoomSdk that needs nothing but the module. get calls provideWrapper, which takes
 * module.provideDefaultSdk and throws if it returns null.
 */
package com.app.hero.ui.page.live;

import com.app.hero.ui.page.live.utils.LiveRoomSdk;

import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class LiveWrapperProvider implements Provider<LiveRoomSdk> {
  private final LiveModuleProvider module;

  public LiveWrapperProvider(LiveModuleProvider module) {
    this.module = module;
  }

  public static LiveRoomSdk provideWrapper(LiveModuleProvider module) {
    return Preconditions.checkNotNullFromProvides(module.provideDefaultSdk());
  }

  @Override
  public LiveRoomSdk get() {
    return provideWrapper(module);
  }
}
