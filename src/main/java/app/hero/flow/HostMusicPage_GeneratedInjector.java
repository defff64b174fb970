package app.hero.flow;

/**
 * Injection entry point that takes the host music search page (HostMusicSearchFragment) to be filled in.
 */
public interface HostMusicPage_GeneratedInjector {
  void injectHostMusicPage(HostMusicSearchFragment hostMusicPage);
}
