/*
 * Lets the signed-in user pick a gift from a list and send it to another user, either as a private
 * chat message or through the gift API. onCreate reads the intent and picks a cache key and list
 * source from the chat flag. A background thread then loads the list, cached text first and the
 * remote list second, and posts result codes to uiHandler, which shows the list or an error text.
 * Tapping a gift opens a confirm dialog; confirming runs buildGiftMessage off the main thread
 * behind a cancellable loading dialog. The resulting Message goes to the same handleResultMessage,
 * which shows a toast, a shortage dialog, or a coin animation followed by a success prompt.
 */
package com.app.hero.ui.market;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.app.hero.ui.R;
import com.app.hero.ui.account.LoginShowDialogActivity;
import com.app.hero.ui.context.ActivityStackManager;
import com.app.hero.ui.context.SwipeBackActivity;
import com.app.hero.ui.service.GetGiveGiftListService;
import com.app.hero.ui.talentspace.UserSpaceInfoActivity;
import com.app.hero.ui.webview.WebViewOfBrowseActivity;

import app.ui.dialog.DialogResultListener;
import app.ui.dialog.IosAlertDialog;
import app.ui.dialog.RecordDialog;

import app.dialog3.GoldLackDialog;
import app.dialog3.PosterReloadListener;

import app.emoji.entity.MessageInfo;
import app.emoji.entity.PagingInfo;

import app.emoji.bean.RawResponse;

import api.ChatMessageSync;
import api.WelfareApi;

import app.download2.AccountDbManager;
import app.download2.LoginManager;

import app.model3.Response;
import app.model3.GiftItem;

import app.util2.AppUtils;
import app.util2.CacheKeys;
import app.util2.DataCacheUtil;
import app.util2.ToastDialogHelper;

import app.chat.ChatManager;

import app.task.WeakAsyncTask;

import app.message2.MessageManager;

import app.talent.widget.FloatingScoreView;
import app.talent.widget.OnAnimationEndListener;

import app.room.callback.TitleListener;

import app.list.GiftGridAdapter;

import app.error.DataFetchException;
import app.error.NetworkException;

import app.async.function.Consumer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * 赠送礼物页面
 */
public class GiftActivity extends SwipeBackActivity implements View.OnClickListener,
		GiftGridAdapter.OnGiftClickListener, PosterReloadListener, OnAnimationEndListener, TitleListener {

	/** 什么状态都没有 */
	private final int STATE_NONE = 0;
	/** 正在加载 */
	private final int STATE_LOADING = 1;
	/** 已经加载好,跟是否加载成功没有关系 */
	private final int STATE_LOADED = 2;

	private final int REQUEST_PAY = 1221;

	/**
	 * Codes placed in Message.what by buildGiftMessage and read by handleResultMessage; they stay
	 * clear of 0, 1 and 2, which the list loader posts to the same handler.
	 */
	private final int MSG_SERVER_TEXT = 101;
	private final int MSG_EXCHANGE_GOLD = 6;
	private final int MSG_SEND_FAIL = 7;
	private final int MSG_LACK_COUNT = 8;
	private final int MSG_LACK_GOLD = 9;
	private final int MSG_NET_ERROR = 10;
	private final int MSG_LOAD_FAIL = 11;

	private final int DEFAULT_MSG_TYPE = 1;

	/**
	 * Cleared after the first load attempt finishes, so GetGiveGiftListService is started at most
	 * once per activity instance.
	 */
	private boolean serviceStartPending = true; // 待启动礼物列表加载服务标记

	private int resultState = 1;
	private int msgType = DEFAULT_MSG_TYPE;

	/** 是否是聊天取进入 */
	private boolean isChat = false; // 是否是私信跳转过来的
	/**
	 * The loader and showGiftList deliver results only while this equals STATE_LOADING.
	 */
	private int loadState = STATE_LOADING;
	/**
	 * Guards against a second loader thread while one is running; the thread clears it in its
	 * finally block.
	 */
	private boolean loading = false;
	private String targetUserId = null;
	private String myUserId = null;
	private ArrayList<GiftItem> giftList = null;
	private GiftGridAdapter giftAdapter = null;
	private WelfareApi giftRepository = null;
	// 提示框
	private IosAlertDialog promptDialog = null;
	private GoldLackDialog insufficientDialog = null; // 金币不足
	private FloatingScoreView coinView = null;
	private ChatMessageSync payHelper = null;
	/**
	 * Cache key chosen in onCreate from the chat flag; the same key is read as text and also
	 * resolved to a path for the remote fetch.
	 */
	private String chatOrUserKey = null;
	/**
	 * 1 in chat mode, 2 otherwise; sent to getGiftList and to the list service.
	 */
	private int listSource = 2;

	private ListView giftListView = null;
	private LinearLayout myGiftButton = null;
	private FrameLayout rootLayout = null;
	private View topRightLayout = null;
	private LinearLayout progressLayout = null;
	private TextView errorInfoView = null;

	private GiftItem selectedGift = null;
	private RecordDialog confirmDialog = null;
	private String targetUserName = null;

	/**
	 * Bound to the main looper so results posted from loader and send threads touch views only on
	 * the UI thread.
	 */
	private Handler uiHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			handleResultMessage(msg);
		}
	};

	/**
	 * Runs on the worker thread started from the confirm dialog and turns one send attempt into a
	 * Message. what starts at -1000, which no case in handleResultMessage matches, so it is
	 * ignored when the login manager consumed the error, when chat sending succeeded, or when an
	 * unlisted exception was caught.
	 */
	private Message buildGiftMessage(GiftItem gift) {
		Message msg = Message.obtain();
		msg.what = -1000;
		try {
			if (isChat) {
				if (payHelper == null) {
					payHelper = new ChatMessageSync();
				}
				MessageInfo messageVo = new MessageInfo(myUserId, targetUserId, 2,
						gift.getCookie(), "", gift.getToken());
				messageVo.avatar = gift.getHost();
				// The returned PagingInfo carries the outcome: getTotal is read as the result
				// code, getUrl as server text, and getPage and getPageSize as the two counts for
				// the shortage dialog.
				PagingInfo obj = ChatManager.getInstance().sendRemoteMsg(messageVo, targetUserId);
				if (obj != null) {
					// Code 0 means sent: a new MessageInfo with a client-side timestamp, plus the
					// gift's version and retry count, is handed back to the caller through
					// setResult before finishing.
					if (obj.getTotal() == 0) {
						String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());// 发送时间由客户端生成
						messageVo = new MessageInfo(myUserId, targetUserId, 2,
								gift.getCookie(), time, gift.getToken());
						Intent intent = new Intent();
						intent.putExtra("RESULT_DATA_MSG", messageVo);
						intent.putExtra("RESULT_DATA_PAY_TYPE", gift.getVersion());
						intent.putExtra("RESULT_DATA_PRICE_NUM", gift.getRetryCount());
						setResult(RESULT_OK, intent);
						finish();
					} else {
						RawResponse reqRet = new RawResponse();
						reqRet.code = obj.getTotal();
						reqRet.message = obj.getUrl();
						// 处理令牌
						if (!LoginManager.getInstance().handleRequest(reqRet)) {
							// Reached only when LoginManager.handleRequest returned false. Code -2
							// with page above 0 gives MSG_LACK_COUNT with page and pageSize as
							// args; page 0 gives MSG_LACK_GOLD; a negative page leaves -1000. Any
							// other nonzero code shows the server text.
							if (obj.getTotal() == -2) {
								if ((obj.getPage() > 0)) {
									// 友币不足，但要返回钻石个数
									msg.what = MSG_LACK_COUNT;
									msg.arg1 = obj.getPage();
									msg.arg2 = obj.getPageSize();
								} else if (obj.getPage() == 0) {
									msg.what = MSG_LACK_GOLD;
								}
							} else {
								msg.obj = obj.getUrl();
								msg.what = MSG_SERVER_TEXT;
							}
						}
					}
				} else {
					// A null reply leaves obj null, so the handler falls back to the generic
					// failure toast.
					msg.what = MSG_SERVER_TEXT;
				}
			} else {
				// Non-chat path: status 0 means sent, and arg1 takes getErrorCode as the amount
				// shown by the coin animation while arg2 carries the gift version that picks its
				// mode.
				Response result = giftRepository.giveUserGift(myUserId, targetUserId, gift.getHost(),
						2, "1", "0", null, 0, null, null, 0, null, 0, null);
				if (result != null) {
					if (result.getStatus() == 0) {
						msg.what = MSG_EXCHANGE_GOLD;
						msg.arg1 = result.getErrorCode();
						msg.arg2 = gift.getVersion();
						MessageManager.getInstance().setFlag(myUserId, result.retries);
					} else {
						RawResponse reqRet = new RawResponse();
						reqRet.code = result.getStatus();
						reqRet.message = result.body;
						// 处理令牌
						if (!LoginManager.getInstance().handleRequest(reqRet)) {
							msg.obj = reqRet.message;
							// Status 1 shows the server text. Status 2 with version 0 opens the
							// count dialog with arg1 = start - flags, e.g. start 50 and flags 30
							// give 20. Status 2 with another version goes to MSG_LACK_GOLD; other
							// statuses keep -1000.
							if (result.getStatus() == 1) {
								// 弹出文字提示
								msg.what = MSG_SEND_FAIL;
							} else if (result.getStatus() == 2) {
								// 钻石不足
								if (gift.getVersion() == 0) {
									// 友币不足，但要返回钻石个数
									msg.what = MSG_LACK_COUNT;
									msg.arg1 = result.getStart() - result.getFlags();
									msg.arg2 = result.getTotal();
								} else {
									msg.what = MSG_LACK_GOLD;
								}
							}
						}
					}
				} else {
					// A null response has no text, so the generic failure toast is shown.
					msg.what = MSG_SEND_FAIL;
				}
			}
		} catch (NetworkException e) {
			// NetworkException opens the network-error prompt and DataFetchException the generic
			// toast; any other exception is swallowed and leaves -1000, so nothing is shown.
			msg.what = MSG_NET_ERROR;
		} catch (DataFetchException e) {
			msg.what = MSG_SEND_FAIL;
		} catch (Exception e) {
		}
		return msg;
	}

	private void hideErrorInfo() {
		if (errorInfoView != null) {
			errorInfoView.setVisibility(View.GONE);
		}
	}

	private void hideProgress() {
		if (progressLayout != null) {
			progressLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Single main-thread dispatcher for loader codes and send results. It does nothing once the
	 * destroyed flag is set or the message is null. Code 1 (equal to STATE_LOADING) means empty or
	 * failed data; code 2 (equal to STATE_LOADED) means a network failure.
	 */
	private void handleResultMessage(Message msg) {
		if (destroyed) {
			return;
		}
		if (msg == null) {
			return;
		}
		switch (msg.what) {
		case STATE_LOADING:
			showLoadFailed();
			break;
		case STATE_LOADED:
			showNetError();
			break;
		case 0:
			// The title's top-right button is shown only when the repository's hasMore flag is set
			// after a successful load.
			if (giftRepository.hasMore) {
				topRightLayout.setVisibility(View.VISIBLE);
			} else {
				topRightLayout.setVisibility(View.GONE);
			}
			showGiftList();
			break;
		case MSG_SERVER_TEXT:
			String text0 = (String) msg.obj;
			// Null or blank server text falls back to the fixed failure message.
			if (text0 != null && text0.trim().length() > 0) {
				ToastDialogHelper.showFailToast(text0);
			} else {
				ToastDialogHelper.showFailToast("很遗憾，赠送礼物失败");
			}
			break;
		case MSG_EXCHANGE_GOLD:
			showCoinView(msg.arg1, msg.arg2);
			break;
		case MSG_SEND_FAIL:
			String text = (String) msg.obj;
			if (text != null && text.trim().length() > 0) {
				ToastDialogHelper.showFailToast(text);
			} else {
				ToastDialogHelper.showFailToast("很遗憾，赠送礼物失败");
			}
			break;
		case MSG_LACK_COUNT:
			showInsufficientDialog(msg.arg1, msg.arg2);
			break;
		case MSG_LACK_GOLD:
			// Both branches show the same text; only the last argument passed to showConfirmDialog
			// differs by chat mode.
			if (isChat) {
				MessageManager.getInstance().showConfirmDialog(AppUtils.getStringRes(R.string.exch_gold_lack3), this, myUserId, 3);
			} else {
				MessageManager.getInstance().showConfirmDialog(AppUtils.getStringRes(R.string.exch_gold_lack3), this, myUserId, 4);
			}
			break;
		case MSG_NET_ERROR:
			showPromptDialog(R.string.net_error);
			break;
		}
	}

	/**
	 * In chat mode the my-gift button is hidden and gets no click listener, so onClick can only
	 * see it outside chat.
	 */
	private void initViews() {
		rootLayout = (FrameLayout) findViewById(R.id.rootLayout);
		giftListView = (ListView) findViewById(R.id.lvGift);
		myGiftButton = (LinearLayout) findViewById(R.id.llBtn);
		if (isChat) {
			myGiftButton.setVisibility(View.GONE);
		} else {
			myGiftButton.setVisibility(View.VISIBLE);
			myGiftButton.setOnClickListener(this);
		}
	}

	/**
	 * The top-right button starts hidden and is revealed by handleResultMessage after a load. Its
	 * click opens the diamond purchase only if the top activity is not already the web view, so
	 * repeated taps do not stack pages.
	 */
	private void initTitleBar() {
		topRightLayout = findViewById(R.id.topRightLayout);
		topRightLayout.setVisibility(View.GONE);
		topRightLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (ActivityStackManager.getInstance().getTopActivity().getClass() != WebViewOfBrowseActivity.class) {
					MessageManager.openDiamondPurchase(GiftActivity.this, targetUserId);
				}
			}

		});
		TextView topRightTV = (TextView) findViewById(R.id.topRightTV);
		topRightTV.setVisibility(View.VISIBLE);
		topRightTV.setText(R.string.send_ta_diamond);
		
		((TextView) findViewById(R.id.titleTV)).setText(AppUtils.getStringRes(R.string.send_gift));
		View topLeftLayout = findViewById(R.id.topLeftLayout);
		topLeftLayout.setVisibility(View.VISIBLE);
		topLeftLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Returns whatever parseGiftList makes of the cached text; a null or empty result sends the
	 * loader on to the remote fetch.
	 */
	private ArrayList<GiftItem> loadCachedGifts() {
		String content = DataCacheUtil.INSTANCE.readText(chatOrUserKey);
		return giftRepository.parseGiftList(content);
	}

	private void loadGiftsIfNeeded() {
		if (loadState != STATE_LOADING) {
			return;
		}
		loadGiftsAsync();
	}

	/**
	 * Progress is shown before the loading check, so a repeated call still shows the spinner while
	 * the running thread finishes.
	 */
	private void loadGiftsAsync() {
		showProgress();
		if (loading) {
			return;
		}
		loading = true;

		new Thread() {
			public void run() {
				try {
					ArrayList<GiftItem> result = loadCachedGifts();
					if (result == null || result.size() <= 0) {
						// Only reached when the cache gave nothing; the remote call receives the
						// resolved path for the same cache key and the list source.
						result = giftRepository.getGiftList(DataCacheUtil.INSTANCE.resolvePath(chatOrUserKey),
								listSource, null);
					}
					// Checked after the possibly slow fetch, so no code is posted once the
					// activity is gone.
					if (destroyed) {
						return;
					}
					if (STATE_LOADING == loadState) {
						if (result != null && result.size() > 0) {
							giftList = result;
							uiHandler.sendEmptyMessage(0);
						} else {
							// A null or empty list posts 1, which shows the load-failed text.
							uiHandler.sendEmptyMessage(1);
						}
					}
				} catch (DataFetchException exception) {
					exception.printStackTrace();
					if (destroyed) {
						return;
					}
					if (STATE_LOADING == loadState) {
						uiHandler.sendEmptyMessage(1);
					}
				} catch (NetworkException exception) {
					exception.printStackTrace();
					if (destroyed) {
						return;
					}
					if (STATE_LOADING == loadState) {
						// A NetworkException posts 2, which shows the network-error text.
						uiHandler.sendEmptyMessage(STATE_LOADED);
					}
				} finally {
					// Runs on every exit, including the early returns: it starts the service once
					// and clears loading so a later call can load again.
					startGiftListService();
					loading = false;
				}
			};
		}.start();
	}

	/**
	 * Hides progress on every call. The first call builds the adapter over giftList; later calls
	 * reuse it with notifyDataSetChanged, and setAdapter is applied both times.
	 */
	private void showGiftList() {
		hideProgress();
		if (STATE_LOADING != loadState) {
			return;
		}
		if (giftList == null || giftList.size() <= 0) {
			return;
		}
		// 显示礼物列表
		giftListView.setVisibility(View.VISIBLE);
		hideErrorInfo();

		if (giftAdapter == null) {
			giftAdapter = new GiftGridAdapter(this, giftList, giftListView, this);
		} else {
			giftAdapter.notifyDataSetChanged();
		}
		giftListView.setAdapter(giftAdapter);
	}

	private void showLoadFailed() {
		hideProgress();
		showErrorText(R.string.get_data_fail);
	}

	private void showNetError() {
		hideProgress();
		showErrorText(R.string.net_error);
	}

	/**
	 * Removing before adding lets the same view be reused; ViewGroup.addView throws if the view
	 * still has a parent. Version 1 selects one show mode and any other version the other;
	 * onAnimationEnd later removes the view.
	 */
	private synchronized void showCoinView(int gold, int version) {
		if (coinView == null) {
			coinView = new FloatingScoreView(this);
			coinView.setListener(this);
		}
		if (rootLayout == null) {
			rootLayout = (FrameLayout) findViewById(R.id.rootLayout);
		}
		rootLayout.removeView(coinView);
		rootLayout.addView(coinView);
		if (version == 1) {
			coinView.show(gold, 1);
		} else {
			coinView.show(gold, 3);
		}
		coinView.start();
	}

	/**
	 * Looks up the error view lazily and does nothing if the layout has none.
	 */
	private void showErrorText(int resId) {
		if (errorInfoView == null) {
			errorInfoView = (TextView) findViewById(R.id.errInfo);
		}
		if (errorInfoView != null) {
			errorInfoView.setVisibility(View.VISIBLE);
			errorInfoView.setText(AppUtils.getStringRes(resId));
		}
	}

	/**
	 * Does nothing until a gift is selected. A listener is built on each call, but the dialog
	 * keeps the one from its first call.
	 */
	private void showSendConfirmDialog() {
		if (selectedGift == null) {
			return;
		}
		RecordDialog.RecordDialogListener robListener = new RecordDialog.RecordDialogListener() {
			// Reads selectedGift when the task runs, not when the listener was built, so the
			// reused first listener still sends the latest choice.
			private Message buildMessage(final GiftActivity activity) {
				return activity.buildGiftMessage(selectedGift);
			}

			@Override
			public void onConfirm() {
				// Pre-execute shows the loading dialog on the main thread, the async step builds
				// the Message off it, and the done callback hands the result back.
				final WeakAsyncTask.AsyncBuilder<GiftActivity, Message> builder = WeakAsyncTask.factory.create(GiftActivity.this);
				// The send starts here. Back on the loading dialog runs its callback, which cancels
				// the send.
				builder.setPreExecute((Consumer<GiftActivity>) activity -> runWithLoading(builder, activity))
						.setAsyncExec(this::buildMessage)
						.setDoneCallback((activity, msg) -> handleDone(activity, msg))
						.start();

				// The confirm dialog closes right away; the send keeps running behind the loading
				// dialog.
				confirmDialog.dismiss();
			}

			private void runWithLoading(WeakAsyncTask.AsyncBuilder<GiftActivity, Message> builder, GiftActivity activity) {
				activity.showLoadingDialog(() -> executeBuilder(builder));
			}

			private void executeBuilder(WeakAsyncTask.AsyncBuilder<GiftActivity, Message> builder) {
				builder.cancel();
			}

			// Skipped when the activity is finishing or destroyed, e.g. after a chat send already
			// called finish().
			private void handleDone(final GiftActivity activity, final Message message) {
				if (!activity.isFinishing() && !activity.destroyed) {
					activity.dismissLoadingDialog();
					activity.handleResultMessage(message);
				}
			}

			@Override
			public void onCancel(boolean isAdvance) {
				confirmDialog.dismiss();
			}
		};

		// The prompt names the gift by its getToken value and adds the recipient only when a name
		// was passed in the intent.
		String text = null;
		if (targetUserName != null) {
			text = "确定将" + selectedGift.getToken() + "送给" + targetUserName + "吗？";
		} else {
			text = "确定送出礼物" + selectedGift.getToken() + "吗？";
		}

		// Only the text changes on later calls; the listener and ensure text stay from the first
		// creation.
		if (confirmDialog == null) {
			confirmDialog = new RecordDialog(this, robListener, 1);
			confirmDialog.setEnsureText("确定");
			confirmDialog.setTipText(text);
			confirmDialog.show();
		} else {
			confirmDialog.setTipText(text);
			confirmDialog.show();
		}

	}

	/**
	 * One shortage dialog is reused; both counts are set again before each show.
	 */
	private void showInsufficientDialog(int goldLack, int need) {
		if (insufficientDialog == null) {
			insufficientDialog = new GoldLackDialog(this, this);
		}
		insufficientDialog.setGoldCount(goldLack);
		insufficientDialog.setDiamondCount(need);
		insufficientDialog.show();
	}

	private void showProgress() {
		if (progressLayout == null) {
			progressLayout = (LinearLayout) findViewById(R.id.progress);
		}
		progressLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * While a prompt is visible a new one is dropped, not queued. The dialog and its listener are
	 * built once, so the listener keeps the resId from the first call. The destroyed check keeps
	 * it from showing a window for a destroyed activity.
	 */
	private void showPromptDialog(int resId) {
		if (promptDialog != null && promptDialog.isShowing()) {
			return;
		}
		if (promptDialog == null) {
			promptDialog = new IosAlertDialog(this, new DialogResultListener() {
				@Override
				public void onResult(int result) {
					if (result == 1 && resId == R.string.give_gift_succ) {
						resetResultState();
					}

				}
			});
		}
		promptDialog.setCancelable(false);
		promptDialog.setTitle(AppUtils.getStringRes(R.string.dia_prompt_str));
		promptDialog.setMessage(AppUtils.getStringRes(resId));
		promptDialog.setButtons(AppUtils.getStringRes(R.string.dia_ok_str), null);
		if (destroyed)
			return;
		promptDialog.show();
	}

	/**
	 * With no current user id, opens the login screen with this activity's class name and the
	 * target id, unless login is already on top. Otherwise it opens this page outside chat mode,
	 * unless it is already on top.
	 */
	public static void open(Activity activity, String userId, String userName) {
		String ratedUserId = AccountDbManager.getInstance().getCurrentUserId();
		if (ratedUserId == null || ratedUserId.length() <= 0) {
			if (ActivityStackManager.getInstance().getTopActivity().getClass() != LoginShowDialogActivity.class) {
				Intent intent = new Intent(activity, LoginShowDialogActivity.class);
				intent.putExtra("start_activity_state", false);
				intent.putExtra("dst_activity_name", GiftActivity.class.getName());
				intent.putExtra("INTENT_KEY_DATA", userId);
				activity.startActivity(intent);
			}
			return;
		}
		if (ActivityStackManager.getInstance().getTopActivity().getClass() != GiftActivity.class) {
			Intent intent = new Intent(activity, GiftActivity.class);
			intent.putExtra("INTENT_USER_ID", userId);
			intent.putExtra("INTENT_USER_NAME", userName);
			activity.startActivity(intent);
		}
	}

	/**
	 * @param activity: 要启动此Activity的Activity
	 * @param requestCode 请求码
	 * @param userId: 对方用户Id
	 * @param userName: 对方用户昵称
	 * @param isChat: 是否从聊天进入
	 * @param msgType: 消息类型
	 **/
	public static void openForResult(Activity activity, int requestCode, String userId, String userName,
			boolean isChat, int msgType) {
		// Performs no login check; the caller's request code receives the chat result set in
		// buildGiftMessage.
		if (ActivityStackManager.getInstance().getTopActivity().getClass() != GiftActivity.class) {
			Intent intent = new Intent(activity, GiftActivity.class);
			intent.putExtra("INTENT_USER_ID", userId);
			intent.putExtra("INTENT_USER_NAME", userName);
			intent.putExtra("INTENT_IS_CHAT", isChat);
			intent.putExtra("INTENT_MSG_TYPE", msgType);
			activity.startActivityForResult(intent, requestCode);
		}
	}

	/**
	 * Passes the list source so the service loads the same kind of list as this page.
	 */
	private void startGiftListService() {
		if (serviceStartPending) {
			Intent intent = new Intent(this, GetGiveGiftListService.class);
			intent.putExtra("INTENT_SOURCE", this.listSource);
			intent.setPackage(getPackageName());
			this.startService(intent);
			serviceStartPending = false;
		}
	}

	private void resetResultState() {
		resultState = 1;
	}

	/**
	 * Stores the tapped gift first, because the confirm text and the later send both read the
	 * field.
	 */
	@Override
	public void onGiftClick(GiftItem gift) {
		selectedGift = gift;
		showSendConfirmDialog();
	}

	/**
	 * Detaches the animation view before the success prompt so a later send can add it again.
	 */
	@Override
	public void onAnimationEnd() {
		if (rootLayout != null) {
			rootLayout.removeView(coinView);
		}
		showPromptDialog(R.string.give_gift_succ);
	}

	/**
	 * Reached through PosterReloadListener; this activity is passed to GoldLackDialog as its
	 * second argument.
	 */
	@Override
	public void reloadPosters() {
		showPromptDialog(R.string.exch_gold_succ);
	}

	@Override
	public void onTextSubmit(String text) {
		UserSpaceInfoActivity.launch(GiftActivity.this, text);
	}

	/**
	 * Only the my-gift button is registered here; it opens the target user's gifts unless that
	 * page is already on top.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.llBtn) {
			if (ActivityStackManager.getInstance().getTopActivity().getClass() != MyGiftActivity.class) {
				Intent intent = new Intent(this, MyGiftActivity.class);
				intent.putExtra("userId", targetUserId);
				startActivity(intent);
			}
		}

	}

	/**
	 * The repository and chat flag are set before initViews and loading, because both read them;
	 * the cache key and list source must exist before loadGiftsIfNeeded starts the thread.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gift_layout);
		giftRepository = new WelfareApi();
		Intent intent = getIntent();
		targetUserId = intent.getStringExtra("INTENT_USER_ID");
		this.isChat = intent.getBooleanExtra("INTENT_IS_CHAT", false);
		if (isChat) {
			this.chatOrUserKey = CacheKeys.AccountInfo.getChatGiftListKey();
			this.listSource = 1;
		} else {
			this.chatOrUserKey = CacheKeys.AccountInfo.getGiftListKey();
			this.listSource = 2;
		}
		this.msgType = intent.getIntExtra("INTENT_MSG_TYPE", DEFAULT_MSG_TYPE);
		this.targetUserName = intent.getStringExtra("INTENT_USER_NAME");
		myUserId = AccountDbManager.getInstance().getCurrentUserId();
		initViews();
		initTitleBar();
		// 根据不同情况显示礼物列表
		loadGiftsIfNeeded();
	}

	/**
	 * Releases the layout's views and drops the adapter reference after the base teardown.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppUtils.unbindLayout(findViewById(R.id.rootLayout));
		if (giftAdapter != null) {
			giftAdapter = null;
		}
	}
}
