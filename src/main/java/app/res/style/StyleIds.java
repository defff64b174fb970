/*
 * Holds a single named int constant for a theme.
 */
package app.res.style;

public final class StyleIds {
  public static final int themeRes=2131888073;
}
