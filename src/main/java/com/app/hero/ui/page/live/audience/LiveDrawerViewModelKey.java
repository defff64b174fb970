package com.app.hero.ui.page.live.audience;

import reflect.ReflectionHelper;
import util.DependencyModule;

public final class LiveDrawerViewModelKey implements DependencyModule {
  public static String getName() {
    // The name itself lives only in LiveDrawerViewModelName; this passes it through ReflectionHelper.checkNotNull.
    return ReflectionHelper.checkNotNull(LiveDrawerViewModelName.getName());
  }
}
