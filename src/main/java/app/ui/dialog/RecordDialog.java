/*
 * Builds one of two recording confirmation dialogs, chosen by the type given at construction: type
 * 1 uses the exit-record layout, and any other value uses the cover-old-record layout. Each click
 * on a wired view reports to RecordDialogListener as onConfirm or onCancel, then dismisses the
 * dialog. The chained setters change button and tip text before show. setChecked shows or hides
 * the cancel area and decides the flag that the cover layout's cancel button passes to onCancel.
 */
package app.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.hero.ui.R;
import com.app.hero.ui.context.ScreenAdapter;

import java.lang.ref.WeakReference;

public class RecordDialog implements View.OnClickListener {
    /**
     * The context is held through a weak reference and is read only while the views are built in
     * the constructor.
     */
    private WeakReference<Context> contextRef = null;
    private TextView tipsText = null; // 提示
    private TextView backTipsText = null; // 回来提示
    private Button cancelButton = null;
    private RelativeLayout cancelArea = null; // 取消区域
    private Button ensureButton = null; // 确保
    private RecordDialogListener listener = null;
    private Dialog dialog = null; // 对话框
    private boolean checked = false; // 是否选中
    /**
     * A value of 1 selects the exit-record layout and its click handling; every other value
     * selects the cover layout.
     */
    private int type_; // 对话框类型

    public RecordDialog(Context c, RecordDialogListener l, int type) {
        type_ = type;
        contextRef = new WeakReference<Context>(c);
        listener = l;
        initView();
    }

    /**
     * 初始化视图
     */
    private void initView() {
        View parent = null;
        // In the exit layout the whole cancel area acts as the cancel control and there is no
        // separate cancel button, so cancelButton stays null for type 1.
        if (type_ == 1) {
            parent = LayoutInflater.from(contextRef.get()).inflate(R.layout.exit_record_dialog, null);
            this.tipsText = (TextView) parent.findViewById(R.id.tips_tv);
            this.backTipsText = (TextView) parent.findViewById(R.id.exit_back_tips);
            this.ensureButton = (Button) parent.findViewById(R.id.ensure_exit_record_btn);
            this.cancelArea = (RelativeLayout) parent.findViewById(R.id.exit_record_rel);
            ensureButton.setOnClickListener(this);
            this.cancelArea.setOnClickListener(this);
        } else {
            parent = LayoutInflater.from(contextRef.get()).inflate(R.layout.cover_old_recode_dialog, null);
            this.tipsText = (TextView) parent.findViewById(R.id.tips_tv);
            this.backTipsText = (TextView) parent.findViewById(R.id.cover_tips);
            this.ensureButton = (Button) parent.findViewById(R.id.ensure_cover_record_btn);
            this.cancelButton = (Button) parent.findViewById(R.id.cancle_cover_record_btn);
            ensureButton.setOnClickListener(this);
            this.cancelArea = (RelativeLayout) parent.findViewById(R.id.cancle_rel);

            // In the cover layout the cancel area starts hidden; setChecked(true) makes it
            // visible.
            this.cancelArea.setVisibility(View.GONE);
            this.cancelButton.setOnClickListener(this);
            this.cancelArea.setOnClickListener(this);
        }

        // 设置对话框的参数
        dialog = new Dialog(contextRef.get(), R.style.PlayerDialogStyle);
        // Neither the back key nor an outside touch closes it; only a click or dismiss does.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(parent);
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    // 隐藏取消区域
    public void hideCancelArea() {
        if (cancelArea != null) {
            cancelArea.setVisibility(View.GONE);
        }
    }

    public void disableEnsure() {
        // INVISIBLE keeps the button's space in the layout, and clearing the listener stops its
        // clicks from reaching onClick.
        ensureButton.setVisibility(View.INVISIBLE);
        ensureButton.setOnClickListener(null);
    }

    /**
     * 设置按钮的文本
     *
     * @param ensureText
     */
    public RecordDialog setEnsureText(String ensureText) {
        // Null or blank text such as "  " leaves the current label unchanged, and a missing button
        // is skipped.
        if (ensureText != null && ensureText.trim().length() > 0) {
            if (ensureButton != null) {
                ensureButton.setText(ensureText);
            }
        }
        return this;
    }

    /**
     * 设置按钮的文本
     *
     * @param ensureText
     */
    public RecordDialog setButtonTexts(String ensureText, String cancelText) {
        if (ensureText != null && ensureText.trim().length() > 0) {
            if (ensureButton != null) {
                ensureButton.setText(ensureText);
            }
        }
        // For type 1 cancelButton is null, so cancelText has no effect there.
        if (cancelText != null && cancelText.trim().length() > 0) {
            if (cancelButton != null) {
                cancelButton.setText(cancelText);
            }
        }
        return this;
    }

    /**
     * 设置是否选择
     *
     * @param flag 是否选择
     */
    public void setChecked(boolean flag) {
        // Besides toggling the cancel area, the flag is read when the cover layout's cancel button
        // is clicked.
        checked = flag;
        if (cancelArea != null) {
            if (checked) {
                cancelArea.setVisibility(View.VISIBLE);
            } else {
                cancelArea.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 设置提示文本
     *
     * @param tip
     */
    public RecordDialog setTipText(String tip) {
        if (tip != null && tip.trim().length() > 0) {
            if (this.backTipsText != null) {
                this.backTipsText.setText(tip);
            }
        }
        return this;
    }

    public void show() {
        dialog.show();

        WindowManager.LayoutParams p = dialog.getWindow().getAttributes(); // 获取对话框当前的参数值
        // Width is set after show, once the window exists: the screen width minus 100 scaled
        // through ScreenAdapter.
        p.width = ScreenAdapter.screenWidth - ScreenAdapter.scaleIntToPx(100); // 宽度
        dialog.getWindow().setAttributes(p); // 设置生效
    }

    @Override
    public void onClick(View v) {
        if (type_ == 1) {
            if (v.getId() == R.id.exit_record_rel) {
                if (listener != null) {
                    listener.onCancel(false);
                }
            } else if (v.getId() == R.id.ensure_exit_record_btn) {
                if (listener != null) {
                    listener.onConfirm(); // 确定
                }
            }
        } else {
            if (v.getId() == R.id.cancle_cover_record_btn) {
                if (listener != null) {
                    // This is the only path that can report true: the cover layout, its cancel
                    // button, and checked set. Example: setChecked(true) then cancel gives
                    // onCancel(true); without that call it gives onCancel(false).
                    if (checked) {
                        listener.onCancel(true);
                    } else {
                        listener.onCancel(false);
                    }
                }
            } else if (v.getId() == R.id.ensure_cover_record_btn) {
                if (listener != null) {
                    listener.onConfirm(); // 确定
                }
            } else if (v.getId() == R.id.cancle_rel) {
                if (listener != null) {

                    listener.onCancel(false);
                }
            }
        }

        // This runs after the listener for every click, including clicks on views not matched
        // above, so listeners see the dialog while it is still open.
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    public interface RecordDialogListener {
        void onCancel(boolean flag);

        void onConfirm(); // 确定
    }
}
