package app.hero.flow;

/**
 * Injection entry point that takes the host music search page (HostMusicFragment2) to be filled in.
 */
public interface HostMusicPage_GeneratedInjector {
  void injectHostMusicPage(HostMusicFragment2 hostMusicPage);
}
