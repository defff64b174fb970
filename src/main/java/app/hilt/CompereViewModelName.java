/*
 * Returns the fully qualified class name of the compere view model as a fixed string.
 */
package app.hilt;

public final class CompereViewModelName {
  public static String getClassName() {
    return "com.app.hero.ui.page.live.compere.CompereViewModel";
  }
}
