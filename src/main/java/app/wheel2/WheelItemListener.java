/*
 * Callback that reports which position was selected on a WheelView.
 */
package app.wheel2;

import com.app.hero.ui.label.wheel.widget.WheelView;

public interface WheelItemListener {

    void onItemSelected(WheelView wheel, int position);
}
