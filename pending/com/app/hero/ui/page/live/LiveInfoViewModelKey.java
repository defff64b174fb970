package com.app.hero.ui.page.live;

import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class LiveInfoViewModelKey implements Provider {
  /**
   * The name itself lives only in LiveInfoViewModelName; this passes it through Preconditions.d.
   */
  public static String getName() {
    return Preconditions.checkNotNullFromProvides(LiveInfoViewModelName.getName());
  }
}
