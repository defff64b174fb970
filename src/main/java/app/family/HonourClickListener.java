/*
 * Callback receiving the flat list index of a tapped honour item.
 */
package app.family;

/**
 * 功能描述：家族荣誉点击事件接口
 */
public interface HonourClickListener {
    public void onHonourClick(int position);
}
