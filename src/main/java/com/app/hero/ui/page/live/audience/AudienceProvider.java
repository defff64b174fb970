/*
 * Hands out a new UserRelationChecker on each get call, with no dependencies and no caching.
 */
package com.app.hero.ui.page.live.audience;

import javax.inject.Provider;

public final class AudienceProvider implements Provider<UserRelationChecker> {
  public static UserRelationChecker createProvider() {
    return new UserRelationChecker();
  }

  @Override
  public UserRelationChecker get() {
    return createProvider();
  }
}
