/*
 * Lets a host edit a live room described by a RoomDetail passed in the intent, then either save it
 * through RoomApi or switch its network line. Each edit is written straight into the shared
 * roomInfo object and sets hasChanges; edits come from TalentEditInfoActivity results, the
 * password and honour switches, or a picked head image. The top-right button, the top-left button
 * and back all consult hasChanges: with no edits the page just finishes, otherwise it saves
 * through a WeakAsyncTask builder or asks first. A successful save or line change hands roomInfo
 * back to the caller under "INTENT_RESULT_DATA" with RESULT_OK.
 */
package com.app.hero.ui.live;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.hero.ui.R;
import com.app.hero.ui.account.TalentEditInfoActivity;
import com.app.hero.ui.context.BaseActivity;
import com.app.hero.ui.page.live.backgroundSet.LiveBackgroundSetActivity;

import api.RoomApi;

import app.async.function.Consumer;

import app.download2.AccountDbManager;
import app.download2.ImagePicker;

import app.emoji.bean.ScanOptions;

import app.error.DataFetchException;
import app.error.NetworkException;

import app.gift2.RoomDetail;

import app.image.ImageLoader;

import app.task.WeakAsyncTask;

import app.ui.dialog.DialogResultListener;
import app.ui.dialog.IndexSelectListener;
import app.ui.dialog.IosAlertDialog;
import app.ui.dialog.IosListDialog;

import app.util2.AppLog;
import app.util2.AppUtils;
import app.util2.DataCacheUtil;
import app.util2.ImageUtils;
import app.util2.ToastDialogHelper;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;

/*
 * 直播间管理
 */
public class LiveRoomSetupActivity extends BaseActivity implements View.OnClickListener, IndexSelectListener {

	/**
	 * Filled from the "INTENT_DATA" extra in initData and read without null checks from initViews
	 * on, so launch must pass a RoomDetail. Every edit mutates this one object, and it is the
	 * object sent back as the result.
	 */
	private RoomDetail roomInfo = null;

	/**
	 * The three request codes are 1109, 1110 and 1111. onActivityResult routes them to the name,
	 * announcement and password fields and hands any other code to the image picker.
	 */
	private final int REQUEST_ROOM_NAME = 1109;
	private final int REQUEST_SIGN = REQUEST_ROOM_NAME + 1;
	private final int REQUEST_PWD = REQUEST_SIGN + 1;

	/**
	 * Codes placed in Message.what by buildSetServerMessage and matched in handleSetServerResult.
	 */
	private final int MSG_NET_ERROR = 1;

	private final int MSG_SET_SUCCESS = 4;
	private final int MSG_SET_FAIL = 5;

	/**
	 * Set by every edit and never cleared; it decides whether leaving the page saves or asks, or
	 * simply finishes.
	 */
	private boolean hasChanges = false;

	/**
	 * Created once and reused. Its listener reads finishOnPromptOk at click time, so the flag must
	 * be set before each show rather than captured when the listener is built.
	 */
	private IosAlertDialog promptDialog = null;
	// 提示框点击确定后是否关闭页面
	private boolean finishOnPromptOk = false;

	/**
	 * Built on first need and reused. Its first button (retId 1) saves, and any other result
	 * finishes without saving.
	 */
	private IosAlertDialog exitDialog = null;

	/**
	 * Created lazily by whichever network call runs first, then shared by the save and line-change
	 * paths.
	 */
	private RoomApi roomApi = null;

	private TextView roomNameView = null;
	private TextView signView = null;
	private TextView pwdView = null;
	private ImageView startToggle = null;
	private RelativeLayout pwdLayout;
	private ImageView headImage = null;

	/**
	 * Created on the first head tap. Until then onActivityResult has no picker to forward unknown
	 * request codes to.
	 */
	private ImagePicker imagePicker = null;
	private ExecutorService executor = null;

	private IosListDialog serverMenu = null;
	/**
	 * Ids given to the two ScanOptions entries; onIndexSelected switches on these ids, mapping 4
	 * to line type 0 and 5 to type 1.
	 */
	private final int MENU_ITEM_FIRST = 4;
	private final int MENU_ITEM_SECOND = 5;

	/**
	 * 跳转到LiveRoomSetupActivity, 结果通过 onActivityResult 回调
	 *
	 * @param activity
	 * @param rd
	 * @param requestCode
	 */
	public static void launch(Activity activity, RoomDetail rd, int requestCode) {
		// initData reads the room back with getSerializableExtra, so both sides must use the
		// "INTENT_DATA" key.
		Intent intent = new Intent(activity, LiveRoomSetupActivity.class);
		intent.putExtra("INTENT_DATA", rd);
		activity.startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.live_room_setup_layout);
		initData();

	}

	private void initData() {
		Intent intent = this.getIntent();
		roomInfo = (RoomDetail) intent.getSerializableExtra("INTENT_DATA");
		this.initTopBar();
		this.initViews();
	}

	private void initTopBar() {
		findViewById(R.id.topRightLayout).setVisibility(View.VISIBLE);
		findViewById(R.id.topRightLayout).setOnClickListener(this);
		((TextView) findViewById(R.id.topRightTV)).setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.topRightTV)).setText(R.string.complete_str);
		((TextView) findViewById(R.id.titleTV)).setText(R.string.setup_live_room);

		findViewById(R.id.topLeftLayout).setVisibility(View.VISIBLE);
		findViewById(R.id.topLeftLayout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				confirmExit();
			}
		});
	}

	private void initViews() {
		findViewById(R.id.llHead).setOnClickListener(this);
		findViewById(R.id.rlRoomName).setOnClickListener(this);
		findViewById(R.id.rlSign).setOnClickListener(this);
		pwdLayout = findViewById(R.id.rlPwd);
		pwdLayout.setOnClickListener(this);
		roomNameView = (TextView) findViewById(R.id.tvRoomName);
		signView = (TextView) findViewById(R.id.personalIntroEdit);
		pwdView = (TextView) findViewById(R.id.tvPwd);
		((TextView) findViewById(R.id.tvRoomId)).setText(roomInfo.sourceKey);
		roomNameView.setText(roomInfo.extra);
		signView.setText(roomInfo.imageUrl);
		pwdView.setText(roomInfo.category);

		loadHeadImage();

		startToggle = findViewById(R.id.startWidgetBtn);
		startToggle.setOnClickListener(this);
		// The password row is visible only while muted is true, the same rule the startWidgetBtn
		// toggle keeps in onClick.
		if (roomInfo.muted) {
			startToggle.setImageResource(R.drawable.online_player_on);
			pwdLayout.setVisibility(View.VISIBLE);
		} else {
			startToggle.setImageResource(R.drawable.online_player_off);
			pwdLayout.setVisibility(View.GONE);
		}

		this.findViewById(R.id.serverSetLayout).setOnClickListener(this);
		this.findViewById(R.id.honourSetBtn).setOnClickListener(this);

		findViewById(R.id.switch_backgrounds).setOnClickListener(this);

		// The line-selection row appears only when autoPlay is set; nothing on this page changes
		// that later.
		if (roomInfo.autoPlay) {
			findViewById(R.id.serverSetLayout).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.serverSetLayout).setVisibility(View.GONE);
		}

		refreshHonourSwitch();
		refreshServerSetText();
	}

	@Override
	public void onClick(View v) {
		int i = v.getId();

		if (i == R.id.switch_backgrounds) {
			Intent intent = new Intent(this, LiveBackgroundSetActivity.class);
			this.startActivity(intent);
		} else if (i == R.id.topRightLayout) {
			// With no edits the page closes without setResult, so the caller gets Android's
			// default cancelled result and no room data.
			if (hasChanges)
				startSaveRoom();
			else
				this.finish();
		} else if (i == R.id.startWidgetBtn) { // 是否需要密码
			// Flipping muted also shows or hides the password row; the password text in category
			// is kept either way.
			if (roomInfo.muted) {
				startToggle.setImageResource(R.drawable.online_player_off);
				pwdLayout.setVisibility(View.GONE);
				roomInfo.muted = false;
			} else {
				startToggle.setImageResource(R.drawable.online_player_on);
				pwdLayout.setVisibility(View.VISIBLE);
				roomInfo.muted = true;
			}
			hasChanges = true;
		} else {
			switch (v.getId()) {
			case R.id.serverSetLayout:
				showServerMenu();
				break;
			case R.id.llHead: // 换头像
				pickHeadImage();
				break;
			// Each editor is started with the current value and its own request code, so
			// onActivityResult can write the answer back to the matching roomInfo field.
			case R.id.rlPwd: {
				TalentEditInfoActivity.startForEdit(LiveRoomSetupActivity.this, "",
						AppUtils.getStringRes(R.string.setup_room_pwd),
						8, roomInfo.category,
						REQUEST_PWD, 0, 0);
			}
				break;
			case R.id.rlRoomName:
				TalentEditInfoActivity.startForEdit(LiveRoomSetupActivity.this, "",
						AppUtils.getStringRes(R.string.update_room_name),
						15, roomInfo.extra,
						REQUEST_ROOM_NAME, 0, 0);
				break;
			case R.id.rlSign: {
				TalentEditInfoActivity.startForEdit(LiveRoomSetupActivity.this,
						"", AppUtils.getStringRes(R.string.update_room_announcement),
						140, roomInfo.imageUrl, REQUEST_SIGN,
						1, 0);
			}
				break;

			case R.id.honourSetBtn:
				// Flips roomInfo.loading; refreshHonourSwitch then redraws the switch from that
				// field.
				if (roomInfo.loading)
					roomInfo.loading = false;
				else
					roomInfo.loading = true;
				refreshHonourSwitch();
				hasChanges = true;
				break;
			}
		}
	}

	private void refreshHonourSwitch() {
		ImageView viewById = (ImageView) findViewById(R.id.honourSetBtn);
		if (roomInfo.loading)
			viewById.setImageResource(R.drawable.online_player_on);
		else
			viewById.setImageResource(R.drawable.online_player_off);
	}

	private void loadHeadImage() {
		headImage = (ImageView) findViewById(R.id.headImg);
		String imageUrl = roomInfo.brief;
		// The loader gets both a cache path derived from brief and brief itself. A newly picked
		// image is stored in imagePath, not brief.
		String defLogo = DataCacheUtil.INSTANCE.getAppImagePath(imageUrl);
		ImageLoader.Companion.load(headImage, defLogo, imageUrl,
				R.drawable.square_default_pic);
		AppLog.logKlog("$$$ room");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results are applied only for RESULT_OK or result code 4; any other code, including a
		// cancel, is dropped before the image picker sees it. Example: the name editor returns
		// RESULT_OK with "RESULT_EDIT_INFO" set, so roomNameView and roomInfo.extra take the new
		// text and hasChanges becomes true.
		if (resultCode == RESULT_OK || resultCode == 4) {
			switch (requestCode) {
			case REQUEST_ROOM_NAME: {
				// data and its extras are dereferenced directly, so an accepted editor result must
				// carry "RESULT_EDIT_INFO".
				String result = data.getExtras().getString(
						"RESULT_EDIT_INFO");
				roomNameView.setText(result);
				roomInfo.extra = result;
				hasChanges = true;
			}
				break;
			case REQUEST_SIGN:
				String result = data.getExtras().getString(
						"RESULT_EDIT_INFO");
				signView.setText(result);
				roomInfo.imageUrl = result;
				hasChanges = true;
				break;
			case REQUEST_PWD:
				String result2 = data.getExtras().getString(
						"RESULT_EDIT_INFO");
				pwdView.setText(result2);
				roomInfo.category = result2;
				hasChanges = true;
				break;
			default:
				if (imagePicker != null)
					imagePicker.onActivityResult(requestCode, resultCode, data);
				break;
			}
		}

	}

	/**
	 * Handed to showProgressDialog, and it cancels the save task through b.cancel().
	 */
	private static void runSaveTask(WeakAsyncTask.AsyncBuilder b) {
		b.cancel();
	}

	/**
	 * Runs as the pre-execute step. It shows the progress dialog and hands it a callback that
	 * cancels this same builder b.
	 */
	private static void saveTaskCallback(WeakAsyncTask.AsyncBuilder b, LiveRoomSetupActivity act) {
		act.showProgressDialog(() -> {
			runSaveTask(b);
		});
	}

	/**
	 * Async step of the save: sends the whole roomInfo through updateRoomInfo. A NetworkException
	 * is printed and reported as false, while other exceptions are not caught here.
	 */
	private static Boolean saveRoomInfo(LiveRoomSetupActivity act) {
		Boolean result = false;
		try {
			if (act.roomApi == null)
				act.roomApi = new RoomApi();
			result = act.roomApi.updateRoomInfo(act.roomInfo);
		} catch (NetworkException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Nothing is shown once the activity is finishing or destroyed. Success prompts with
	 * finish=true, so tapping OK returns the room; failure keeps the page open for another try.
	 */
	private static void onSaveRoomFinished(LiveRoomSetupActivity act, Boolean result) {
		if (!act.isFinishing() && !act.destroyed) {
			act.dismissProgressDialog();
			if (result) {
				act.showResultDialog(AppUtils.getStringRes(R.string.live_update_succ), true);
			} else {
				act.showResultDialog(AppUtils.getStringRes(R.string.live_update_fail), false);
			}
		}
	}

	/**
	 * The pre-execute lambda captures b so the progress dialog's cancel callback reaches this
	 * task. The other steps use only the act argument the builder passes in.
	 */
	private void startSaveRoom() {
		WeakAsyncTask.AsyncBuilder<LiveRoomSetupActivity, Boolean> b = WeakAsyncTask.factory.create(this);
		b.setPreExecute((Consumer<LiveRoomSetupActivity>) (act) -> {
			saveTaskCallback(b, act);
		}).setAsyncExec(act -> saveRoomInfo(act))
				.setDoneCallback((act, obj) -> onSaveRoomFinished(act, obj)).start();
	}

	private void showResultDialog(String content, final boolean finish) {
		// While a prompt is showing, a new message and its finish flag are dropped.
		if (promptDialog != null && promptDialog.isShowing())
			return;
		finishOnPromptOk = finish;
		if (promptDialog == null) {
			promptDialog = new IosAlertDialog(LiveRoomSetupActivity.this,
					new DialogResultListener() {

						@Override
						public void onResult(int retId) {
							if (retId == 1 && finishOnPromptOk) {
								finishWithResult();
							}
						}
					});
		}
		promptDialog.setTitle(AppUtils.getStringRes(R.string.dia_prompt_str));
		promptDialog.setMessage(content);
		promptDialog.setButtons(AppUtils.getStringRes(R.string.dia_ok_str), null);
		// Checked after the dialog is configured but before show, so nothing is shown for a
		// destroyed activity.
		if (this.destroyed)
			return;
		promptDialog.show();
	}

	/**
	 * Returns the same roomInfo instance, with every local edit, as a Serializable extra.
	 */
	private void finishWithResult() {
		Intent intent = new Intent();
		intent.putExtra("INTENT_RESULT_DATA", roomInfo);
		setResult(RESULT_OK, intent);
		this.finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed here so unsaved edits go through the same confirm path as the top-left
		// button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			confirmExit();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void confirmExit() {
		if (hasChanges) {
			// A repeat press while the dialog is up does nothing.
			if (exitDialog == null || !exitDialog.isShowing()) {

				if (exitDialog == null) {
					exitDialog = new IosAlertDialog(LiveRoomSetupActivity.this,
							new DialogResultListener() {

								@Override
								public void onResult(int retId) {
									if (retId != 1) {
										LiveRoomSetupActivity.this.finish();
									} else {
										startSaveRoom();
									}
								}
							});
				}
				exitDialog.setTitle(AppUtils.getStringRes(R.string.dia_prompt_str));
				exitDialog.setMessage(AppUtils
						.getStringRes(R.string.save_live_room_info));
				exitDialog.setButtons(
						AppUtils.getStringRes(R.string.save_btn_str),
						AppUtils.getStringRes(R.string.dia_cancel_str));
				if (this.destroyed)
					return;
				exitDialog.show();
			}
		} else
			this.finish();
	}

	@Override
	protected void onDestroy() {
		// The prompt and exit dialogs are dismissed so they are not left attached to a window that is going away.
		if (promptDialog != null)
			promptDialog.dismiss();
		if (exitDialog != null)
			exitDialog.dismiss();
		super.onDestroy();
	}

	private void pickHeadImage() {

		if (imagePicker == null) {
			imagePicker = new ImagePicker(this, new ImagePicker.Callback() {

				@Override
				public void onImagePicked(String url) {
					// A file that fails to decode (null bitmap) leaves the image, imagePath and
					// hasChanges untouched.
					Bitmap bm = ImageUtils.decodeFilePath(url);
					if (bm != null) {
						headImage.setImageBitmap(bm);
						roomInfo.imagePath = url;

						hasChanges = true;
					}
				}
			});
		}
		imagePicker.show();
	}

	private static void runSetServerTask(WeakAsyncTask.AsyncBuilder b) {
		b.cancel();
	}

	/**
	 * Pre-execute step of the line change; like the save, it shows progress with a callback that
	 * cancels builder b.
	 */
	private static void setServerTaskCallback(WeakAsyncTask.AsyncBuilder b, LiveRoomSetupActivity act) {
		act.showProgressDialog(() -> {
			runSetServerTask(b);
		});
	}

	private static Message buildSetServerMessageFor(int type, LiveRoomSetupActivity act) {
		return act.buildSetServerMessage(type);
	}

	private static void onSetServerFinished(LiveRoomSetupActivity act, Message msg) {
		if (!act.isFinishing() && !act.destroyed) {
			act.dismissProgressDialog();
			act.handleSetServerResult(msg);
		}
	}

	/**
	 * type is 0 or 1, coming from onIndexSelected through confirmSetServer. The resulting Message
	 * travels through onSetServerFinished to handleSetServerResult.
	 */
	private void startSetServer(int type) {
		WeakAsyncTask.AsyncBuilder<LiveRoomSetupActivity, Message> b = WeakAsyncTask.factory.create(this);
		b.setPreExecute((Consumer<LiveRoomSetupActivity>) (act) -> {
			setServerTaskCallback(b, act);
		}).setAsyncExec(act -> buildSetServerMessageFor(type, act))
				.setDoneCallback((act, msg) -> onSetServerFinished(act, msg)).start();
	}

	/**
	 * Runs as the async step and, on success, writes retryCount and iconUrl into roomInfo
	 * directly. The URL counts only if it is non-null and not blank after trim; for type 1 and a
	 * returned " ", the message becomes MSG_SET_FAIL and retryCount keeps its old value.
	 * NetworkException maps to MSG_NET_ERROR and DataFetchException to MSG_SET_FAIL.
	 */
	private Message buildSetServerMessage(int type) {
		Message msg = Message.obtain();
		msg.what = -1000;

		try {
			// 保存 & 修改网络线路
			if (roomApi == null)
				roomApi = new RoomApi();
			String url = roomApi
					.updateLiverLink(AccountDbManager.getInstance().getCurrentUserId(),
							roomInfo.sourceKey, type);
			if (url != null && url.trim().length() > 0) {
				roomInfo.retryCount = type;
				roomInfo.iconUrl = url;
				msg.what = MSG_SET_SUCCESS;
			} else {
				msg.what = MSG_SET_FAIL;
			}

		} catch (NetworkException e) {
			msg.what = MSG_NET_ERROR;
		} catch (DataFetchException e) {
			msg.what = MSG_SET_FAIL;
		}

		return msg;
	}

	private void showServerMenu() {
		// The menu and its two items are built once and reused on later taps.
		if (this.serverMenu == null) {
			serverMenu = new IosListDialog(this, this);
			ArrayList<ScanOptions> items = buildServerMenuItems();
			serverMenu.setItems(items);
		}
		serverMenu.show();
	}

	/**
	 * Only 0 picks the first label; any other value, such as 1 or 2, picks the second. Example:
	 * retryCount 1 gives strs[1].
	 */
	private String serverMenuLabel(int id) {
		String[] strs = AppUtils.getStringArray2(R.array.family_server_set_menu);
		if (id == 0) {
			return strs[0];
		} else {
			return strs[1];
		}
	}

	private void refreshServerSetText() {
		TextView viewById = (TextView) findViewById(R.id.serverSetTextView);
		viewById.setText(serverMenuLabel(roomInfo.retryCount));
	}

	private ArrayList<ScanOptions> buildServerMenuItems() {
		ArrayList<ScanOptions> items = new ArrayList<ScanOptions>();
		String[] str = AppUtils.getStringArray2(R.array.family_server_set_menu);
		items.add(new ScanOptions(MENU_ITEM_FIRST, str[0]));
		items.add(new ScanOptions(MENU_ITEM_SECOND, str[1]));
		return items;
	}

	@Override
	public void onIndexSelected(int index) {
		switch (index) {
		case MENU_ITEM_FIRST:
			// Choosing the line already in use does nothing; otherwise the user confirms before
			// any network call.
			if (roomInfo.retryCount != 0)
				confirmSetServer(0);
			break;
		case MENU_ITEM_SECOND:
			if (roomInfo.retryCount != 1)
				confirmSetServer(1);
			break;
		}
	}

	private void confirmSetServer(final int type) {
		IosAlertDialog dlg = new IosAlertDialog(this, new DialogResultListener() {

			@Override
			public void onResult(int retId) {
				// Only the first button (retId 1) starts the change; a fresh dialog is built on
				// each call.
				if (retId == 1) {
					startSetServer(type);
				}
			}
		});
		dlg.setButtons(AppUtils.getStringRes(R.string.family_setver_set_tip2),
				AppUtils.getStringRes(R.string.dia_cancel_str));
		dlg.setTitle(AppUtils.getStringRes(R.string.dia_warm_prompt));
		dlg.setMessage(AppUtils.getStringRes(R.string.family_setver_set_tip3));
		dlg.show();
	}

	private void handleSetServerResult(Message msg) {
		if (this.destroyed)
			return;
		if (msg == null)
			return;
		switch (msg.what) {
		case MSG_NET_ERROR:
			ToastDialogHelper.showWarningToast(AppUtils
					.getStringRes(R.string.net_error));
			break;
		// Success refreshes the label and then closes the page with roomInfo as the result,
		// without the save step, so any other edits ride along in the object.
		case MSG_SET_SUCCESS:
			refreshServerSetText();
			finishWithResult();
			ToastDialogHelper.showWarningToast(AppUtils
					.getStringRes(R.string.family_setver_set_succ));
			break;
		case MSG_SET_FAIL:
			ToastDialogHelper.showWarningToast(AppUtils
					.getStringRes(R.string.family_setver_set_fail));
			break;
		}
	}
}
