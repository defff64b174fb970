package com.app.hero.ui.page.live.backgroundSet;

import dagger.internal.Preconditions;
import util.DependencyModule;

public final class LiveBackgroundSetViewModelKey implements DependencyModule {
  /**
   * The name itself lives only in LiveBackgroundSetViewModelName; this passes it through Preconditions.checkNotNullFromProvides.
   */
  public static String getName() {
    return Preconditions.checkNotNullFromProvides(LiveBackgroundSetViewModelName.getName());
  }
}
