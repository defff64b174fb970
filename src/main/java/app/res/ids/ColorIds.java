/*
 * Named int constants for colors, so callers use names instead of raw numbers.
 */
package app.res.ids;

/**
 * <p>文件名称: ColorIds</p>
 * <p>文件描述: 颜色资源</p>
 */
public final class ColorIds {
  public static final int colorPrimary=2131099751;
  public static final int colorAccent=2131099752;
  public static final int colorText=2131099753;
  public static final int colorBackground=2131099754;
}
