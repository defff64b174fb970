/*
 * Callback the generated component uses to inject a LiveActivity.
 */
package com.app.hero.ui.page.live;

public interface LiveActivityInjector {
  void injectLiveActivity(LiveActivity arg);
}
