package app.hero.flow;

/**
 * Injection entry point that takes the HostMusicPage to be filled in.
 */
public interface HostMusicPage_GeneratedInjector {
  void injectHostMusicPage(HostMusicPage hostMusicPage);
}
