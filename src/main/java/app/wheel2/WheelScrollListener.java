package app.wheel2;

import com.app.hero.ui.label.wheel.widget.WheelView;

/**
 * 滚轮滚动监听器
 */
public interface WheelScrollListener {

    /**
     * 开始滚动时调用
     * @param wheel 滚轮对象
     */
    void onScrollingStarted(WheelView wheel);

    /**
     * 滚动结束时调用
     * @param wheel 滚轮对象
     */
    void onScrollingFinished(WheelView wheel);
}
