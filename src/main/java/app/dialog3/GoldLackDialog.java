/*
 * Shows a dialog offering a fixed amount of gold for a diamond cost, and runs the exchange request
 * in the background through WeakAsyncTask when the exchange button is pressed. showLoading opens a
 * progress dialog whose cancel action cancels the task. runExchange calls doExchange off the UI
 * thread; onExchangeFinished then hides the progress dialog and passes the resulting Message to
 * handleResult. handleResult dismisses and reloads posters, shows a failure toast, or opens
 * diamond purchase. The setters may be called before or after onCreate, because each checks its
 * views for null and initViews copies the stored counts in.
 */
package app.dialog3;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.hero.ui.R;

import api.WelfareApi;

import app.async.function.Consumer;
import app.download2.AccountDbManager;
import app.error.NetworkException;
import app.message2.MessageManager;
import app.model3.Config;
import app.model3.UserBalance;
import app.task.WeakAsyncTask;
import app.util2.AppUtils;
import app.util2.ToastDialogHelper;

public class GoldLackDialog extends Dialog implements
		View.OnClickListener {
	private Activity activity;
	private PosterReloadListener callback = null;
	/**
	 * Gold to receive and diamonds to spend; doExchange sends both to exchangeGold and applies
	 * them to the cached balance.
	 */
	private int goldCount = 0;
	private int diamondCount = 0;
	private TextView goldNumView = null;
	private TextView diamondNumView = null;

	public GoldLackDialog(Activity act, PosterReloadListener cb) {
		super(act, R.style.myDialogTheme);
		activity = act;
		callback = cb;
	}

	private void initViews() {
		RelativeLayout closeLayout = (RelativeLayout) findViewById(R.id.close_rel);
		LinearLayout chBtn = (LinearLayout) findViewById(R.id.chBtn);
		closeLayout.setOnClickListener(this);
		chBtn.setOnClickListener(this);
		goldNumView = (TextView) findViewById(R.id.goldNumIV);
		diamondNumView = (TextView) findViewById(R.id.diamondNumIV);
		goldNumView.setText(String.valueOf(goldCount));
		diamondNumView.setText(String.valueOf(diamondCount));
	}

	private void handleResult(Message message) {
		if (message == null) {
			return;
		}
		// Only what == 1 is handled. The server code selects the branch: 0 closes and reloads, 1
		// shows a toast, 2 opens purchase. Any other code does nothing, including -1 from a null
		// config with a null obj.
		if (message.what == 1) {
			Config config = message.obj instanceof Config ? (Config) message.obj : null;
			String str = null;
			int kind = -1;
			if (config != null) {
				str = config.message;
				kind = config.code;
			} else if (message.obj instanceof String) {
				// the request failed with an exception; show its message
				str = (String) message.obj;
				// An exception message is treated as code 1, so it appears as a failure toast.
				kind = 1;
			}
			if (kind == 0) {
				dismiss();
				if (callback != null)
					callback.reloadPosters();
			} else if (kind == 1) {
				if (str != null) {
					ToastDialogHelper.showFailToast(str);
				} else {
					// Falls back to the generic text when the server gives code 1 without a
					// message.
					ToastDialogHelper.showFailToast(AppUtils.getStringRes(R.string.exch_gold_fail));
				}
			} else if (kind == 2) {
				String currentUserId = AccountDbManager.getInstance().getCurrentUserId();
				AccountDbManager.needsRefresh = true;
				MessageManager.openDiamondPurchase(activity, currentUserId);
			}
		}
	}

	private static void dismissLoading(WeakAsyncTask.AsyncBuilder<GoldLackDialog, Message> builder) {
		// Runs when the user cancels the loading dialog, stopping the pending exchange.
		builder.cancel();
	}

	private static void onExchangeFinished(
			GoldLackDialog dialog,
			Message message) {
		ToastDialogHelper.dismissProgressDialog();
		dialog.handleResult(message);
	}

	private Message doExchange() {
		Message message = Message.obtain();
		// Placeholder value; both handled paths below overwrite it with 1.
		message.what = -1000;
		WelfareApi api = new WelfareApi();
		try {
			Config config = api.exchangeGold(goldCount, diamondCount);
			// A null config maps to -1, which skips the local balance update.
			int kind = config != null ? config.code : -1;
			if (kind == 0) {
				UserBalance balance = MessageManager.getInstance()
						.getEntry(AccountDbManager.getInstance().getCurrentUserId());
				if (balance != null) {
					// Worked example: a balance of 50 diamonds and 1000 gold, exchanging 200 gold
					// for 20 diamonds, becomes 30 diamonds and 1200 gold. These new values are
					// then recorded.
					balance.setDiamond(balance.getDiamond() - diamondCount);
					balance.setGold(balance.getGold() + goldCount);
					MessageManager.getInstance().recordEvent(
							balance.getUserId(), balance.getDiamond(), balance.getGold());
				}
			}
			message.what = 1;
			message.obj = config;
		} catch (NetworkException e) {
			e.printStackTrace();
			message.what = 1;
			message.obj = e.getMessage();
		}
		return message;
	}

	private static void showLoading(WeakAsyncTask.AsyncBuilder<GoldLackDialog, Message> builder, GoldLackDialog dialog) {
		ToastDialogHelper.showLoadingDialog(dialog.activity, () -> dismissLoading(builder));
	}

	private static Message runExchange(GoldLackDialog dialog) {
		return dialog.doExchange();
	}

	public void setDiamondCount(int diamond) {
		diamondCount = diamond;
		if (diamondNumView != null)
			diamondNumView.setText(String.valueOf(diamond));
	}

	public void setGoldCount(int gold) {
		goldCount = gold;
		// Recomputes the diamond cost from the gold amount, so any earlier setDiamondCount value
		// is overwritten. Call setDiamondCount after this if the cost must differ.
		diamondCount = MessageManager.getInstance().toPageCount(gold);
		if (goldNumView != null)
			goldNumView.setText(String.valueOf(gold));
		if (diamondNumView != null)
			diamondNumView.setText(String.valueOf(diamondCount));
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.close_rel) {
			dismiss();
		} else if (view.getId() == R.id.chBtn) {
			WeakAsyncTask.AsyncBuilder<GoldLackDialog, Message> builder = WeakAsyncTask.AsyncFactory.create(this);
			// The static helpers take the dialog as a parameter instead of capturing this; only
			// the builder is captured, so that cancelling the loading dialog can reach it.
			builder.setPreExecute((Consumer<GoldLackDialog>) dialog -> showLoading(builder, dialog))
				.setAsyncExec(dialog -> runExchange(dialog))
				.setDoneCallback((dialog,message) -> onExchangeFinished(dialog, message))
				.start();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because Android rejects window feature requests after
		// the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.gold_lack_dialog);
		initViews();
	}
}
