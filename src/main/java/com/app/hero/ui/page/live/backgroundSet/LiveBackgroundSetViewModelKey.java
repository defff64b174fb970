package com.app.hero.ui.page.live.backgroundSet;

import reflect.ReflectionHelper;
import util.DependencyModule;

public final class LiveBackgroundSetViewModelKey implements DependencyModule {
  /**
   * The name itself lives only in LiveBackgroundSetViewModelName; this passes it through ReflectionHelper.checkNotNull.
   */
  public static String getName() {
    return ReflectionHelper.checkNotNull(LiveBackgroundSetViewModelName.getName());
  }
}
