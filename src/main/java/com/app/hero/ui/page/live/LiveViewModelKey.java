package com.app.hero.ui.page.live;

import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class LiveViewModelKey implements Provider<String> {
  /**
   * The name itself lives only in LiveViewModelName; this passes it through Preconditions.checkNotNullFromProvides.
   */
  public static String getName() {
    return Preconditions.checkNotNullFromProvides(LiveViewModelName.getName());
  }

  @Override
  public String get() {
    return getName();
  }
}
