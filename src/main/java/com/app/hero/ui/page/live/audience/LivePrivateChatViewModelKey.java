package com.app.hero.ui.page.live.audience;

import dagger.internal.Preconditions;
import util.DependencyModule;

public final class LivePrivateChatViewModelKey implements DependencyModule {
  /**
   * The name itself lives only in LivePrivateChatViewModelName; this passes it through Preconditions.checkNotNullFromProvides.
   */
  public static String getName() {
    return Preconditions.checkNotNullFromProvides(LivePrivateChatViewModelName.getName());
  }
}
