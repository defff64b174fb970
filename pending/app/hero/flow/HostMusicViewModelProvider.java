package app.hero.flow;

import reflection.ReflectionHelper;

import dependency.DependencyModule;

public final class HostMusicViewModelProvider implements DependencyModule {
  /**
   * Resolves the name given by HostMusicViewModelName through reflection, so that name must exist.
   */
  public static String get() { return ReflectionHelper.forName(HostMusicViewModelName.get());
  }
}
