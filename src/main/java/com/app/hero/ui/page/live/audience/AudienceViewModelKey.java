package com.app.hero.ui.page.live.audience;

import dagger.internal.Preconditions;
import util.DependencyModule;

public final class AudienceViewModelKey implements DependencyModule {
  /**
   * The name itself lives only in AudienceViewModelName; this passes it through Preconditions.checkNotNullFromProvides.
   */
  public static String getName() {
    return Preconditions.checkNotNullFromProvides(AudienceViewModelName.getName());
  }
}
