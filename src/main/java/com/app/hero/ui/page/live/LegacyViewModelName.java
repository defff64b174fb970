/*
 * Returns the fully qualified LegacyViewModel class name as a fixed string.
 */
package com.app.hero.ui.page.live;

public final class LegacyViewModelName {
  public static String getName() {
    return "com.app.hero.ui.page.live.LegacyViewModel";
  }
}
