package app.res.ids;

/**
 * <p>文件名称: DimenIds</p>
 * <p>文件描述: 尺寸获取</p>
 */
public final class DimenIds {
  /**
   * Standard margin dimension id, held as a compile-time constant.
   */
  public static final int marginStandard=2131165351;
}
