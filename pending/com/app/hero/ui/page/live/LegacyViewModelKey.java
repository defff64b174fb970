package com.app.hero.ui.page.live;

import ei.d_2;
import zi.a_2;

public final class LegacyViewModelKey implements a_2 {
  public static String getName() {
    // The name itself lives only in LegacyViewModelName; this passes it through d_2.d.
    return d_2.d(LegacyViewModelName.getName());
  }
}
