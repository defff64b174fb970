package com.app.hero.ui.page.live.backgroundSet;

import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class LiveBackgroundSetViewModelKey implements Provider {
  /**
   * The name itself lives only in LiveBackgroundSetViewModelName; this passes it through Preconditions.d.
   */
  public static String getName() {
    return Preconditions.checkNotNullFromProvides(LiveBackgroundSetViewModelName.getName());
  }
}
