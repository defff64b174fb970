package com.app.hero.ui.page.live.audience;

import ei.d_2;
import zi.a_2;

public final class AudienceViewModelKey implements a_2 {
  /**
   * The name itself lives only in AudienceViewModelName; this passes it through d_2.d.
   */
  public static String getName() {
    return d_2.d(AudienceViewModelName.getName());
  }
}
