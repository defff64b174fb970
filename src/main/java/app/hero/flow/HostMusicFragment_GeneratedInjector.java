/*
 * Declares the call that HiltBaseFragment makes to inject a HostMusicFragment.
 */
package app.hero.flow;

public interface HostMusicFragment_GeneratedInjector {
  void injectHostMusicFragment(HostMusicFragment hostMusicFragment);
}
