package com.app.hero.ui.page.live.audience;

import zi.a_2;

public final class AudienceProvider implements a_2 {
  /**
   * Returns a new UserRelationChecker on every call; nothing is cached.
   */
  public static UserRelationChecker createProvider() {
    return new UserRelationChecker();
  }
}
