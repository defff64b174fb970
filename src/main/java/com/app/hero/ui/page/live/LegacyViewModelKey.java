package com.app.hero.ui.page.live;

import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class LegacyViewModelKey implements Provider<String> {
  public static String getName() {
    // The name itself lives only in LegacyViewModelName; this passes it through Preconditions.checkNotNullFromProvides.
    return Preconditions.checkNotNullFromProvides(LegacyViewModelName.getName());
  }

  @Override
  public String get() {
    return getName();
  }
}
