package com.app.hero.ui.page.live.audience;

import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class LiveDrawerViewModelKey implements Provider {
  public static String getName() {
    // The name itself lives only in LiveDrawerViewModelName; this passes it through Preconditions.d.
    return Preconditions.checkNotNullFromProvides(LiveDrawerViewModelName.getName());
  }
}
