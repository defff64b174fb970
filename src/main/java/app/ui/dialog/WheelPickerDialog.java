/*
 * Picker dialog anchored at the bottom of the screen, showing a string array on a wheel with three
 * visible rows. The layout is built in onCreate, so the wheel exists only after the dialog is
 * first shown. show then scrolls to the initial index and stretches the window to the screen
 * width. The listener gets onChanged when scrolling stops or an item is tapped, and onConfirm when
 * the right button is pressed; the left button closes with no callback.
 */
package app.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.app.hero.ui.R;
import com.app.hero.ui.context.ScreenAdapter;
import com.app.hero.ui.label.wheel.widget.WheelView;

import app.wheel.AbstractWheelAdapter;
import app.wheel2.WheelChangedListener;
import app.wheel2.WheelItemListener;
import app.wheel2.WheelScrollListener;

public class WheelPickerDialog extends CustomDialog implements View.OnClickListener {
    private WheelPickerListener listener = null;
    private TextWheelAdapter adapter = null;
    private WheelView wheelView = null;
    private String[] items = null;
    private int initialIndex = 0;

    public WheelPickerDialog(Context context, WheelPickerListener listener, String[] items, int initialIndex) {
        super(context, R.style.wheelDialogTheme);
        Window window = this.getWindow();
        // Gravity is set in the constructor, before the window is shown, so the dialog sits at the
        // bottom.
        window.setGravity(Gravity.BOTTOM); // to the bottom of screen

        this.listener = listener;
        this.items = items;
        this.initialIndex = initialIndex;
    }

    /**
     * 获取当前选中的文本
     */
    private String getSelectedItem() {
        if (items != null) {
            // Returns items[currentItem], with the index read from the wheel, so the wheel must
            // already exist from onCreate. Returns null when items is null.
            int index = wheelView.getCurrentItem();
            return items[index]; // 得到
        }
        return null;
    }

    /**
     * 绑定
     */
    private void bindButtons() {
        TextView leftBtn = (TextView) this.findViewById(R.id.leftBtn);
        TextView rightBtn = (TextView) this.findViewById(R.id.rightBtn);
        leftBtn.setOnClickListener(this);
        rightBtn.setOnClickListener(this);
    }

    public void setupWheel() {
        this.wheelView = (WheelView) this.findViewById(R.id.wheelView);
        wheelView.setVisibleItems(3);
        adapter = new TextWheelAdapter(getContext(), items);
        wheelView.setViewAdapter(adapter);
        wheelView.addChangingListener(new WheelChangedListener() {
            @Override
            public void onChanged(WheelView wheelView, int oldValue, int newValue) {

            }
        });
        wheelView.addScrollingListener(new WheelScrollListener() {


            @Override
            public void onScrollingFinished(WheelView view) {
                if (listener != null) {
                    listener.onChanged(getSelectedItem());
                }
            }

            @Override
            public void onScrollingStarted(WheelView wheelView) {

            }
        });
        wheelView.addClickingListener(new WheelItemListener() {
            //当选择之后回调该函数
            @Override
            public void onItemSelected(WheelView wv, int oldValue) {
                // A tapped row is scrolled to the center with animation, and then the selection is
                // reported.
                wv.setCurrentItem(oldValue, true);
                if (listener != null) {
                    listener.onChanged(getSelectedItem());
                }
            }
        });
    }

    // 左右，确定取消
    @Override
    public void onClick(View view) {
        int vId = view.getId();
        if (vId == R.id.leftBtn) {
            // The left button acts as cancel: it dismisses with no listener call.
            dismiss();
        } else if (vId == R.id.rightBtn) {
            if (listener != null) {
                // onConfirm receives the current selection before the dialog closes.
                listener.onConfirm(getSelectedItem());
            }
            dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature is requested before setContentView, as Android requires for window
        // features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉title
        setContentView(R.layout.custom_wheel_dialog_layout);

        // 设置组件
        setupWheel();
        // 绑定
        bindButtons();
    }

    @Override
    public void show() {
        super.show(); // 显示对话框
        // This must follow super.show, because onCreate, which creates wheelView, runs when the
        // dialog is first shown.
        wheelView.setCurrentItem(initialIndex); // 显示初始值

        // 设置显示的宽度为全屏
        WindowManager.LayoutParams p = getWindow().getAttributes(); // 获取对话框当前的参数值
        p.width = ScreenAdapter.screenWidth; // 宽度
        // A screen width of 0 or less keeps the window's own width.
        if (p.width > 0) {
            // 宽度有效时才生效
            getWindow().setAttributes(p); // 设置生效
        }
    }

    private class TextWheelAdapter extends AbstractWheelAdapter {
        protected TextWheelAdapter(Context context, String[] pickerItems) {
            // Count and text are read from the dialog's items field rather than the pickerItems
            // argument, so the wheel always reflects the current field.
            super(context, R.layout.wheel_text_item, 0);
            setTextResourceId(R.id.textView);
        }

        @Override
        public int getItemsCount() {
            // Null items give an empty wheel.
            if (items != null) { // 全部
                return items.length;
            }
            return 0;
        }

        @Override
        protected CharSequence getItemText(int index) {
            if (items != null) {
                return items[index];
            }
            return null;
        }

        @Override
        public View getView(int index, View view, ViewGroup parent) {
            return super.getView(index, view, parent);
        }
    }

    public interface WheelPickerListener {
        /**
         * 改变
         *
         * @param selectedItem 当前选中的文本
         */
        public void onChanged(String selectedItem);

        /**
         * 确定
         *
         * @param selectedItem 当前选中的文本
         */
        public void onConfirm(String selectedItem);
    }
}
