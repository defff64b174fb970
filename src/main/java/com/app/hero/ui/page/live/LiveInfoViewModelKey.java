package com.app.hero.ui.page.live;

import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class LiveInfoViewModelKey implements Provider<String> {
  /**
   * The name itself lives only in LiveInfoViewModelName; this passes it through Preconditions.checkNotNullFromProvides.
   */
  public static String getName() {
    return Preconditions.checkNotNullFromProvides(LiveInfoViewModelName.getName());
  }

  @Override
  public String get() {
    return getName();
  }
}
