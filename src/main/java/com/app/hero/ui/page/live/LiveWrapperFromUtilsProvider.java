/*
 * Builds a LiveRoomSdk from a LiveRoomHelper. get takes a helper from the injected provider and
 * passes it with the module to provideWrapper, which throws if module.provideSdk returns null.
 */
package com.app.hero.ui.page.live;

import com.app.hero.ui.page.live.utils.LiveRoomSdk;
import com.app.hero.ui.page.live.utils.LiveRoomHelper;

import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class LiveWrapperFromUtilsProvider implements Provider<LiveRoomSdk> {
  private final LiveModuleProvider module;
  private final Provider<LiveRoomHelper> helper;

  public LiveWrapperFromUtilsProvider(LiveModuleProvider module, Provider<LiveRoomHelper> helper) {
    this.module = module;
    this.helper = helper;
  }

  /**
   * Builds the LiveRoomSdk from the given helper through module.provideSdk.
   */
  public static LiveRoomSdk provideWrapper(LiveModuleProvider module, LiveRoomHelper helper) {
    return Preconditions.checkNotNullFromProvides(module.provideSdk(helper));
  }

  @Override
  public LiveRoomSdk get() {
    // The helper provider is consulted again on every call.
    return provideWrapper(module, helper.get());
  }
}
