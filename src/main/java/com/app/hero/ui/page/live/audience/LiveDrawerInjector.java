/*
 * Callback the generated component uses to inject a LiveDrawerFragment.
 */
package com.app.hero.ui.page.live.audience;

public interface LiveDrawerInjector {
  void injectLiveDrawer(LiveDrawerFragment arg);
}
