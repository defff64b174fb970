package com.app.hero.ui.page.live.audience;

import dagger.internal.Preconditions;
import util.DependencyModule;

public final class LiveDrawerViewModelKey implements DependencyModule {
  public static String getName() {
    // The name itself lives only in LiveDrawerViewModelName; this passes it through Preconditions.checkNotNullFromProvides.
    return Preconditions.checkNotNullFromProvides(LiveDrawerViewModelName.getName());
  }
}
