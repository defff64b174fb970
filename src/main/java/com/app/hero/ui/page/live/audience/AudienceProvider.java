package com.app.hero.ui.page.live.audience;

import util.DependencyModule;

public final class AudienceProvider implements DependencyModule {
  /**
   * Returns a new UserRelationChecker on every call; nothing is cached.
   */
  public static UserRelationChecker createProvider() {
    return new UserRelationChecker();
  }
}
