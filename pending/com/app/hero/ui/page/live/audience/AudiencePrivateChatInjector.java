package com.app.hero.ui.page.live.audience;

public interface AudiencePrivateChatInjector {
  /**
   * Called from AudienceActivityBase.injectActivity at most once per activity.
   */
  void injectPrivateChat(AudienceActivity arg);
}
