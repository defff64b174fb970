/*
 * Asks for a password and compares the typed text with the expected one given to the constructor.
 * A match calls onConfirm and closes; a mismatch shows a warning toast and empties the field. The
 * dialog cannot be cancelled with back, so the listener learns the outcome only through the two
 * buttons.
 */
package app.dialog2;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.app.hero.ui.R;

import app.ui.dialog.CustomDialog;
import app.util2.AppUtils;
import app.util2.ToastDialogHelper;

/**
 * 密码框
 * @ClassName: PasswordDialog
 */
public class PasswordDialog extends CustomDialog {
	private PasswordListener listener = null;
	private String password = null;
	private EditText passwordInput = null; //密码控件


	public PasswordDialog(Context context, String password,
	                      PasswordListener listener) {
		super(context, R.style.myDialogTheme);
		this.listener = listener;
		this.password = password;
	}

	/**
	 * 设置焦点
	 */
	public void focusInput() {
		passwordInput.setFocusable(true);
		passwordInput.setFocusableInTouchMode(true);
		passwordInput.requestFocus();
		InputMethodManager inputManager =
				(InputMethodManager) passwordInput.getContext().
						getSystemService(Context.INPUT_METHOD_SERVICE);
		inputManager.showSoftInput(passwordInput, 0);
	}

	/**
	 * 初始化界面组件
	 */
	private void initViews() {
		setCancelable(false);
		passwordInput = findViewById(R.id.etPwd);
		Button buttonYes = (Button) findViewById(R.id.button_yes);
		buttonYes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A null expected password never matches, so every attempt then fails.
				if (password != null
						&& password.equals(passwordInput.getText().toString())) {
					// Without a listener the dialog stays open even on a match.
					if (listener != null) {
						// 确定
						listener.onConfirm();
						dismiss();
					}
				} else {
					// 提示
					ToastDialogHelper.showWarningToast(AppUtils.getStringRes(R.string.pwd_err));
					// 清空
					passwordInput.setText("");
				}
			}
		});

		Button buttonNo = (Button) findViewById(R.id.button_no);
		buttonNo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Likewise, with no listener the cancel button does nothing.
				if (listener != null) {
					listener.onCancel();
					dismiss();
				}
			}
		});
	}

	@Override
	protected void onCreate(Bundle shelves) {
		super.onCreate(shelves);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.live_pwd_dialog);
		initViews();
	}

	public interface PasswordListener {
		/**
		 * 密码正确，点击确定
		 */
		void onConfirm();

		/**
		 * 取消
		 */
		void onCancel();
	}
}
