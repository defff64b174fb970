/*
 * Returns the fully qualified LiveDrawerViewModel class name as a fixed string.
 */
package com.app.hero.ui.page.live.audience;

public final class LiveDrawerViewModelName {
  public static String getName() {
    return "com.app.hero.ui.page.live.audience.LiveDrawerViewModel";
  }
}
