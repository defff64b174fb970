/*
 * Returns the host music view model name after Dagger's non-null check, which throws on null.
 */
package app.hero.flow;

import dagger.internal.Preconditions;

import util.DependencyModule;

public final class HostMusicViewModelProvider implements DependencyModule {
  public static String get() { return Preconditions.checkNotNullFromProvides(HostMusicViewModelName.get());
  }
}
