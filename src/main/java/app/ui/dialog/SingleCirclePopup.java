/*
 * Shows a small text bubble under an anchor view; the bubble takes no touches and hides itself one
 * second later. setText measures the text to work out a left shift that puts the bubble roughly
 * centered on the anchor. show places the bubble and schedules the dismiss, and release drops any
 * pending timers.
 */
package app.ui.dialog;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.app.hero.ui.R;

import java.lang.ref.WeakReference;

import app.util2.AppUtils;
import app.util2.TextUtil;

public class SingleCirclePopup {
    private Context context = null;
    private PopupWindow popup = null;
    private View view = null;
    private TextView textView = null;
    private int offset = 0;

    /**
     * Any message delivered here dismisses the popup. The Handler binds to the Looper of the
     * thread that creates this object, so that thread must have one, such as the main thread.
     */
    private Handler handler = new Handler(new WeakReference<>(new Handler.Callback() {
        // 延时消息到达后消失
        @Override
        public boolean handleMessage(Message msg) {
            if (popup != null) {
                popup.dismiss();
            }
            return false;
        }
    }).get());

    public SingleCirclePopup(Context ctx) {
        context = ctx;
        initView();
    }

    private void initView() {
        view = LayoutInflater.from(context).inflate(R.layout.onlineplayer_single_circle_popupwindow_layout, null);
        textView = (TextView) view.findViewById(R.id.single_circle_tv);
        popup = new PopupWindow(view, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // 不接收触摸事件
        popup.setOutsideTouchable(false);
        popup.setTouchable(false);
    }

    public void release() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            // After release, show must not be called, because it uses handler directly.
            handler = null;
        }
    }

    // 设置文本
    public void setText(String text) {
        // 计算宽度，使得下次显示在中间
        int width = TextUtil.measureTextWidth(text, AppUtils.getDimensionPixels(R.dimen.font_size_12));
        // Example: text 80px wide and a dimens_size_3 of 6px give an offset of 34, so the bubble
        // shifts 34px to the left.
        offset = width / 2 - AppUtils.getDimensionPixels(R.dimen.dimens_size_3); // 对齐

        textView.setText(text);
    }

    /**
     * 显示
     *
     * @param anchor 锚点视图
     */
    public void show(View anchor) {
        // Showing again clears the earlier timer so it cannot close the new bubble early; each
        // show gets a full second.
        if (popup.isShowing()) { // 如果正在显示，则消失它
            popup.dismiss();
            handler.removeCallbacksAndMessages(null);
        }
        // 需要向左移动一定的距离
        popup.showAsDropDown(anchor, -offset, AppUtils.getDimensionPixels(R.dimen.dimens_size_5));
        handler.sendEmptyMessageDelayed(1, 1000); // 1秒后消失
    }
}
