/*
 * Callback the generated component uses to inject a ContainerActivity.
 */
package com.app.hero.ui.page.live;

public interface ContainerActivityInjector {
  void injectContainerActivity(ContainerActivity arg);
}
