package app.hero.flow;

/**
 * HiltInjectedFragment casts generatedComponent() to this interface to inject itself.
 */
public interface LiveHostMusicFragment_GeneratedInjector {
  void injectLiveHostMusicFragment(LiveHostMusicFragment liveHostMusicFragment);
}
