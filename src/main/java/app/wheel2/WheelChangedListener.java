package app.wheel2;

import com.app.hero.ui.label.wheel.widget.WheelView;

/**
 * 滚轮选择监听器
 */
public interface WheelChangedListener {

    /**
     * 选中改变的时候调用
     * @param wheel 滚轮对象
     * @param oldValue 之前选中的值
     * @param newValue 当前选中的值
     */
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
