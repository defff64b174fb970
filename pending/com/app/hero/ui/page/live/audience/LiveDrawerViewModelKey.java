package com.app.hero.ui.page.live.audience;

import ei.d_2;
import zi.a_2;

public final class LiveDrawerViewModelKey implements a_2 {
  public static String getName() {
    // The name itself lives only in LiveDrawerViewModelName; this passes it through d_2.d.
    return d_2.d(LiveDrawerViewModelName.getName());
  }
}
