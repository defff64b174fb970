/*
 * Provides a new HostMusicApi on every provideStore call.
 */
package app.hero.flow;

import util.DependencyModule;

public final class ViewModelModule implements DependencyModule {

  public static HostMusicApi provideStore() {
    return new HostMusicApi();
  }
}
