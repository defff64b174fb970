/*
 * Callback the generated component uses to inject a BaseChatActivity.
 */
package com.app.hero.ui.page.live.audience;

import com.app.hero.ui.live.BaseChatActivity;

public interface AudiencePrivateChatInjector {
  void injectPrivateChat(BaseChatActivity arg);
}
