package com.app.hero.ui.page.live.audience;

import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class AudienceViewModelKey implements Provider {
  /**
   * The name itself lives only in AudienceViewModelName; this passes it through Preconditions.d.
   */
  public static String getName() {
    return Preconditions.checkNotNullFromProvides(AudienceViewModelName.getName());
  }
}
