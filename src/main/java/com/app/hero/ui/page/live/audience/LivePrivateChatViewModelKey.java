package com.app.hero.ui.page.live.audience;

import reflect.ReflectionHelper;
import util.DependencyModule;

public final class LivePrivateChatViewModelKey implements DependencyModule {
  /**
   * The name itself lives only in LivePrivateChatViewModelName; this passes it through ReflectionHelper.checkNotNull.
   */
  public static String getName() {
    return ReflectionHelper.checkNotNull(LivePrivateChatViewModelName.getName());
  }
}
