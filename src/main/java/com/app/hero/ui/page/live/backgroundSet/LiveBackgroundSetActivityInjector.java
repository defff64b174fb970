/*
 * Callback the generated component uses to inject a LiveBackgroundSetActivity.
 */
package com.app.hero.ui.page.live.backgroundSet;

public interface LiveBackgroundSetActivityInjector {
  void injectBackgroundSetActivity(LiveBackgroundSetActivity arg);
}
