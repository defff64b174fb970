/*
 * Holds three icon resource ID constants, which are assigned once in the static initializer.
 */
package app.res.icons;

/**
 * 图标资源 ID 表。
 */
public final class IconIds {

    public static final int ic_wxq;
    public static final int ic_wb;
    public static final int ic_qzone;

    static {
        ic_wxq = 2131231062;
        ic_wb = 2131231063;
        ic_qzone = 2131231064;
    }
}
