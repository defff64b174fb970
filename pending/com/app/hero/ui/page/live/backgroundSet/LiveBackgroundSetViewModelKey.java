package com.app.hero.ui.page.live.backgroundSet;

import ei.d_2;
import zi.a_2;

public final class LiveBackgroundSetViewModelKey implements a_2 {
  /**
   * The name itself lives only in LiveBackgroundSetViewModelName; this passes it through d_2.d.
   */
  public static String getName() {
    return d_2.d(LiveBackgroundSetViewModelName.getName());
  }
}
