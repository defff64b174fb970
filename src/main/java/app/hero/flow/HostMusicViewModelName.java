/*
 * Returns the fully qualified class name of the host music view model.
 */
package app.hero.flow;

public final class HostMusicViewModelName {
  public static String get() { return "com.app.hero.ui.page.live.compere.hostMusic.HostMusicViewModel";
  }
}
