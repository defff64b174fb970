package com.app.hero.ui.page.live;

import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class LiveViewModelKey implements Provider {
  /**
   * The name itself lives only in LiveViewModelName; this passes it through Preconditions.d.
   */
  public static String getName() {
    return Preconditions.checkNotNullFromProvides(LiveViewModelName.getName());
  }
}
