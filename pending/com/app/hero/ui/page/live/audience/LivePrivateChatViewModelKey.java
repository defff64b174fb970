package com.app.hero.ui.page.live.audience;

import ei.d_2;
import zi.a_2;

public final class LivePrivateChatViewModelKey implements a_2 {
  /**
   * The name itself lives only in LivePrivateChatViewModelName; this passes it through d_2.d.
   */
  public static String getName() {
    return d_2.d(LivePrivateChatViewModelName.getName());
  }
}
