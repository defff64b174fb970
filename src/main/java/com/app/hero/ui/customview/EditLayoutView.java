/*
 * A bottom input panel for writing a comment or a repost of at most 140 characters.
 * showCommentInput or showRepostInput stores the target and mode, shows the panel and opens the
 * keyboard after a short delay. The send button checks the trimmed text, then sends a repost in
 * mode 3 and a comment otherwise, on a WeakAsyncTask with a cancelable loading dialog. The
 * background call returns an Android Message whose what code handleMessage turns into an alert,
 * and closing that alert calls the DismissListener except for failure and validation messages.
 */
package com.app.hero.ui.customview;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.hero.ui.R;
import com.app.hero.ui.chat.view.EmojiEditText;
import com.app.hero.ui.context.HeroApplication;

import app.ui.dialog.DialogResultListener;
import app.ui.dialog.IosAlertDialog;

import app.util2.AppUtils;
import app.util2.ToastDialogHelper;

import app.task.WeakAsyncTask;

import app.download2.AccountDbManager;
import app.http.CommentPublisher;
import app.http.RepostPublisher;
import app.error2.ServerErrorHandler;

public class EditLayoutView extends LinearLayout implements View.OnClickListener {

	/**
	 * onDismiss runs when the result alert closes, except for failure or validation messages.
	 */
	public interface DismissListener {
		public void onDismiss();

		/** The send's result code and message; listeners that only close on dismiss ignore it. */
		public default void onEditResult(int code, String msg) {
		}

		/** The input's text after a change; ignored unless a listener follows the typing. */
		public default void onEditTextChanged(String text) {
		}
	}

	/**
	 * The constructor casts its Context, so the view must be inflated with an Activity.
	 */
	private Activity activity;
	/**
	 * Modes 1 and 2 publish through CommentPublisher, mode 3 through RepostPublisher.
	 */
	private int inputMode = 0;
	private String targetId = "";
	private String commentId = "";
	private String userId = "";

	private String replyName = null;
	private String replyText = null;
	private EmojiEditText inputView = null;
	private DismissListener callback;

	private View panelView;
	private LinearLayout wordsLimitLayout = null;
	private TextView wordsLimitView = null;
	private CheckBox commentCheckBox = null;
	private CommentPublisher commentApi = null;
	private InputMethodManager inputMethodManager = null;
	private RepostPublisher repostApi;

	private boolean quoteOriginal;

	public EditLayoutView(Context context, AttributeSet attrs) {
		super(context, attrs);
		activity = (Activity) context;
		initViews();
	}

	/**
	 * The field is focused first, because the soft keyboard is shown for a focused view.
	 */
	private void showKeyboard() {
		if (inputMethodManager == null) {
			inputMethodManager = (InputMethodManager) activity
					.getSystemService(Context.INPUT_METHOD_SERVICE);
		}
		inputView.requestFocus();
		inputMethodManager.showSoftInput(inputView, 0);
	}

	/**
	 * Code 0 shows the comment response, 1 the repost response, -1 a network error string; null or
	 * the starting -1000 shows nothing.
	 */
	private void handleMessage(Message msgObj) {

		if (msgObj == null)
			return;

		switch (msgObj.what) {
		case 0:
			String str = (String) msgObj.obj;
			showErrorDialog(str);
			break;
		case 1:
			String msg = (String) msgObj.obj;
			showPromptDialog(msg);
			break;
		case -1:
			String errorMeg = HeroApplication.getInstance().getResources().getString(R.string.net_error);
			showErrorDialog(errorMeg);
			break;
		}
	}

	private void showErrorDialog(final String ecxStr) {

		// Null or blank text shows no dialog.
		if (ecxStr != null && ecxStr.trim().length() > 0) {
			IosAlertDialog dialog = new IosAlertDialog(activity,
					new DialogResultListener() {
						@Override
						public void onResult(int status) {
							// Closing the alert tells the callback to dismiss only when the text
							// is neither a failure message nor an empty or too-long content
							// message.
							if (!ecxStr.contains(AppUtils
									.getStringRes(R.string.fail_info))
									&& !ecxStr
											.equals(AppUtils
													.getStringRes(R.string.content_no_null))
									&& !ecxStr
											.equals(AppUtils
													.getStringRes(R.string.content_execcd))) {
								if (callback != null) {
									callback.onDismiss();
								}
							}
						}
					});
			dialog.setTitle(AppUtils.getStringRes(R.string.dia_prompt_str));
			dialog.setMessage(ecxStr);
			dialog.show();
		}

	}

	/**
	 * Like showErrorDialog but with no blank check, and the repost-method message also skips the
	 * dismiss callback.
	 */
	private void showPromptDialog(final String msg) {
		IosAlertDialog dialog = new IosAlertDialog(activity,
				new DialogResultListener() {
					@Override
					public void onResult(int status) {
						if (!msg.contains(AppUtils
								.getStringRes(R.string.fail_info))
								&& !msg.equals(AppUtils
										.getStringRes(R.string.please_choose_repost_method))
								&& !msg.equals(AppUtils
										.getStringRes(R.string.content_no_null))
								&& !msg.equals(AppUtils
										.getStringRes(R.string.content_execcd))) {
							if (callback != null) {
								callback.onDismiss();
							}
						}
					}
				});
		dialog.setTitle(AppUtils.getStringRes(R.string.dia_prompt_str));
		dialog.setMessage(msg);

		dialog.show();

	}

	private void sendComment(final String context, final boolean doubleSend) {
		WeakAsyncTask.AsyncBuilder<EditLayoutView, Message> asyncTaskBuilder = WeakAsyncTask.AsyncFactory
				.create(this);
		asyncTaskBuilder
				.setPreExecute((target) -> {
					// Back on the loading dialog cancels the send.
					ToastDialogHelper.showLoadingDialog(target.activity, () -> {
						asyncTaskBuilder.cancel();
					});
				})
				.setAsyncExec((target) -> {
					return target.buildCommentMessage(context, doubleSend);
				})
				.setDoneCallback((target, result) -> {
					ToastDialogHelper.dismissProgressDialog();
					target.handleMessage(result);
				}).start();
		// Runs right after start, not after the result, so the panel closes while the request
		// runs; the text was already captured in context.
		resetInput();
	}

	/**
	 * Same flow as sendComment, but through buildRepostMessage.
	 */
	private void sendRepost(final String context, final boolean doubleSend) {
		WeakAsyncTask.AsyncBuilder<EditLayoutView, Message> asyncTaskBuilder = WeakAsyncTask.AsyncFactory
				.create(this);
		asyncTaskBuilder
				.setPreExecute((target) -> {
					ToastDialogHelper.showLoadingDialog(target.activity, () -> {
						asyncTaskBuilder.cancel();
					});
				})
				.setAsyncExec((target) -> {
					return target.buildRepostMessage(context, doubleSend);
				})
				.setDoneCallback((target, result) -> {
					ToastDialogHelper.dismissProgressDialog();
					target.handleMessage(result);
				}).start();
		resetInput();
	}

	private Message buildRepostMessage(String context, boolean doubleSend) {
		Message result = Message.obtain();
		// -1000 is a starting code that handleMessage ignores.
		result.what = -1000;

		String res = null;
		if (repostApi == null) {
			repostApi = new RepostPublisher();
		}
		try {
			res = repostApi.publishRepost(userId, targetId, context, replyName,
					replyText, doubleSend, true, false);
			// A non-null response that ServerErrorHandler accepts becomes code 1 carrying the
			// text; otherwise null is returned and nothing is shown.
			if (res != null
					&& ServerErrorHandler.getInstance()
							.handleErrorMessage(res, false)) {
				result.obj = res;
				result.what = 1;
			} else {
				result = null;
			}
		} catch (Exception e) {
			// An exception whose message the handler accepts becomes -1, the network error alert;
			// any other exception shows nothing.
			if (ServerErrorHandler.getInstance().handleErrorMessage(
					e.getMessage(), false)) {
				result.what = -1;
			} else {
				result = null;
			}
		}
		return result;
	}

	/**
	 * Returns the panel to idle: keyboard hidden, text empty, counter 140, check box text and
	 * state reset, panel gone.
	 */
	private void resetInput() {
		if (inputMethodManager == null) {
			inputMethodManager = (InputMethodManager) activity
					.getSystemService(Context.INPUT_METHOD_SERVICE);
		}
		inputMethodManager.hideSoftInputFromWindow(
				inputView.getWindowToken(), 0);
		inputView.setText("");
		wordsLimitView.setText(Integer.toString(140));
		commentCheckBox
				.setText(AppUtils
						.getStringRes(R.string.current_time_repost_to_my_space));
		commentCheckBox.setChecked(false);
		panelView.setVisibility(View.GONE);
	}

	private void initViews() {
		View parentView = View.inflate(activity, R.layout.edit_view_layout,
				this);

		inputView = (EmojiEditText) parentView.findViewById(R.id.etInput);
		panelView = parentView.findViewById(R.id.editRootLayout);
		commentCheckBox = (CheckBox) parentView
				.findViewById(R.id.comment_check_box);
		wordsLimitView = (TextView) parentView
				.findViewById(R.id.words_limit_tv);
		wordsLimitLayout = (LinearLayout) parentView
				.findViewById(R.id.words_limit_Layout);

		// Taps on the backdrop clear and hide the panel, taps on the counter clear the text, and
		// the send button sends.
		View sendButton = findViewById(R.id.send_msg_btn);
		sendButton.setOnClickListener(this);
		panelView.setOnClickListener(this);
		wordsLimitLayout.setOnClickListener(this);
		panelView.setVisibility(View.GONE);

		// The counter shows characters left out of 140 on the untrimmed text, so 150 characters
		// show -10.
		inputView.addTextChangedListener(new TextWatcher() {

			private CharSequence temp;

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				temp = s;
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// temp was set by onTextChanged, which runs before afterTextChanged for the same
				// edit.
				wordsLimitView.setText(Integer.toString(140 - temp.length()));
			}
		});

		inputView.setText("");
		this.wordsLimitView.setText(Integer.toString(140));
		commentCheckBox
				.setText(AppUtils
						.getStringRes(R.string.current_time_repost_to_my_space));
		commentCheckBox.setChecked(false);

		// The user id is read once, when the view is built.
		userId = AccountDbManager.getInstance().getCurrentUserId();
	}

	/**
	 * Drops the cached comment publisher and input manager; each is created again on its next use.
	 */
	public void release() {
		if (this.commentApi != null) {
			this.commentApi = null;
		}

		if (inputMethodManager != null) {
			inputMethodManager = null;
		}
	}

	public void showRepostInput(final String targetId, int repostMode,
			final String replyName, final String replyText,
			boolean quoteOrigal, DismissListener callback) {

		this.targetId = targetId;
		this.inputMode = repostMode;
		this.replyName = replyName;
		this.replyText = replyText;
		this.callback = callback;
		this.panelView.setVisibility(View.VISIBLE);
		this.inputView.setText("");
		this.quoteOriginal = quoteOrigal;

		// In mode 3, a non-blank replyName relabels the check box, and quoting with non-null
		// replyText prefills a "//@name:text" quote with the cursor at its start.
		if (inputMode == 3) {
			if (replyName != null && replyName.trim().length() > 0) {
				commentCheckBox.setText(AppUtils
						.getStringRes(R.string.curent_comment_to) + replyName);
			}
			if (replyText != null && quoteOrigal) {
				String comment = "//@" + replyName + ":" + replyText;
				this.inputView.setText(comment);
				this.inputView.setSelection(0);
			}
		}
		showKeyboardDelayed();
	}

	public void showCommentInput(final String targetId, final int commentMode,
			final String commentId, final String replyName,
			final String replyText, DismissListener callback) {

		this.targetId = targetId;
		this.inputMode = commentMode;
		this.commentId = commentId;
		this.replyName = replyName;
		this.replyText = replyText;
		this.callback = callback;
		this.panelView.setVisibility(View.VISIBLE);
		this.inputView.setText("");
		// Mode 1 builds the hint from a non-blank replyName and mode 2 uses the generic hint;
		// other modes keep the previous hint.
		if (inputMode == 1) {
			if (replyName != null && replyName.trim().length() > 0) {
				inputView.setHint("回复" + replyName);
			}
		} else if (inputMode == 2) {
			inputView
					.setHint(AppUtils.getStringRes(R.string.msg_hint_input));
		}
		showKeyboardDelayed();
	}

	protected Message buildCommentMessage(String content, boolean doubleSend) {
		Message msgObj = Message.obtain();
		msgObj.what = -1000;

		try {
			String res = "";
			if (commentApi == null) {
				commentApi = new CommentPublisher();
			}
			// Any mode other than 1 or 2 leaves res empty, which showErrorDialog does not display.
			if (inputMode == 1) {
				res = commentApi.publish(inputMode, userId, targetId,
						commentId, content, doubleSend, replyName, replyText);
			} else if (inputMode == 2) {
				res = commentApi.publish(inputMode, userId, targetId,
						commentId, content, doubleSend, replyName, replyText);
			}
			// Unlike a repost, the response becomes code 0 without a ServerErrorHandler check.
			msgObj.obj = res;
			msgObj.what = 0;
		} catch (Exception e) {
			if (ServerErrorHandler.getInstance().handleErrorMessage(
					e.getMessage(), false)) {
				msgObj.what = -1;
			} else {
				msgObj = null;
			}
		}
		return msgObj;
	}

	@Override
	public void onClick(View view) {

		switch (view.getId()) {
		case R.id.editRootLayout:
			resetInput();
			break;
		case R.id.send_msg_btn:
			// Length is checked after trimming, against the same 140 used by the counter. Text that
			// is too long stays in the open panel, so it can be shortened.
			String context = inputView.getText().toString().trim();
			// Empty text shows the empty-content message and also closes the panel.
			if (context == null || context.length() == 0) {
				showErrorDialog(AppUtils.getStringRes(R.string.content_no_null));
				resetInput();
				return;
			} else if (context.length() > 140) {
				showErrorDialog(AppUtils.getStringRes(R.string.content_execcd));
				return;
			} else {
				// The check box state is passed as doubleSend for both kinds of send.
				if (inputMode == 3) {
					sendRepost(context, commentCheckBox.isChecked());
				} else {
					sendComment(context, commentCheckBox.isChecked());
				}
			}
			break;
		case R.id.words_limit_Layout:
			this.inputView.setText("");
			wordsLimitView.setText(Integer.toString(140));
			break;
		default:
			break;
		}
	}

	/**
	 * Closes the panel only if shown, returning whether anything was closed.
	 */
	public boolean dismissIfVisible() {
		if (this.panelView != null
				&& this.panelView.getVisibility() == View.VISIBLE) {
			resetInput();

			return true;
		}
		return false;
	}

	/**
	 * Runs showKeyboard 100 ms later on the main looper, after the panel just made visible has had
	 * time to lay out.
	 */
	private void showKeyboardDelayed() {
		android.os.Handler handler = new android.os.Handler(
				Looper.getMainLooper());
		handler.postDelayed(() -> {
			showKeyboard();
		}, 100);
	}
}
