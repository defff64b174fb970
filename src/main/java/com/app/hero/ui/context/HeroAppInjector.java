package com.app.hero.ui.context;

/**
 * Members injector for {@link HeroApplication}.
 */
public interface HeroAppInjector {
  /**
   * AppComponentImpl implements this, and its implementation leaves the application unchanged.
   */
  void inject(HeroApplication heroApplication);
}
