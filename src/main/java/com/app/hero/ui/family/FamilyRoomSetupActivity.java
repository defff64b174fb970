/*
 * Edits a family room's settings, passed in as a RoomDetail, and sends them back to the caller.
 * onCreate reads the record, and initData records the starting auth value and enables editing
 * before the views are filled from the record. Each edit, whether from a toggle, the image picker
 * or a TalentEditInfoActivity result, changes the shared familyInfo and sets dataChanged. Saving
 * and the server mode switch each run on a WeakAsyncTask that shows a loading dialog. The
 * background work returns a Message whose what code handleResult turns into a toast or a finish
 * with RESULT_OK and the updated record.
 */
package com.app.hero.ui.family;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.hero.ui.R;
import com.app.hero.ui.account.TalentEditInfoActivity;
import com.app.hero.ui.context.SwipeBackActivity;
import com.app.hero.ui.page.live.backgroundSet.LiveBackgroundSetActivity;

import app.emoji.bean.ScanOptions;
import app.data.model.ListQuery;
import app.download2.AccountDbManager;
import app.download2.ImagePicker;
import app.error.DataFetchException;
import app.error.NetworkException;
import app.error2.ServerErrorHandler;
import app.gift2.RoomDetail;
import app.image.ImageLoader;
import app.task.WeakAsyncTask;
import app.ui.dialog.DialogResultListener;
import app.ui.dialog.IndexSelectListener;
import app.ui.dialog.IosAlertDialog;
import app.ui.dialog.IosListDialog;
import app.util2.AppUtils;
import app.util2.DataCacheUtil;
import app.util2.ImageUtils;
import app.util2.PrefsHelper;
import app.util2.SongFileUtils;
import app.util2.ToastDialogHelper;

import api.FamilyApi;
import api.RoomApi;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;

/**
 * 家族设置界面
 */

public class FamilyRoomSetupActivity extends SwipeBackActivity implements
        View.OnClickListener, IndexSelectListener {

	/**
	 * Request codes matched in onActivityResult; any other code goes to the image picker, so they
	 * must not clash with the picker's own codes.
	 */
	private final int requestEditName = 1109;
	private final int requestEditPost = 1110;
	private final int requestEditPassword = 1111;

	private final int firstMenuCode = 1;
	private final int secondMenuCode = 2;
	private final int thirdMenuCode = 3;
	private final int fourthMenuCode = 4;
	private final int fifthMenuCode = 5;

	/**
	 * Set in initData only when scrollDirection is 1 or 2; when false, initViews attaches no click
	 * listeners, so the screen is read-only.
	 */
	private boolean canEdit = false;
	/**
	 * Set by every local edit; hasChanges combines it with the auth comparison to decide whether
	 * leaving should prompt or save.
	 */
	private boolean dataChanged = false;

	/**
	 * Snapshot of familyInfo.rows taken in initData, so choosing the original auth option again
	 * counts as no change.
	 */
	private int authType = 0;
	private RoomDetail familyInfo = null;

	private IosAlertDialog exitDialog = null;

	/**
	 * Decoded picked image, sent with the update; while it stays null, applyUploadedIcon leaves
	 * the stored icon URL untouched.
	 */
	private Bitmap iconBitmap = null;
	/**
	 * Set on every pick, even when decoding fails, and checked against the size limit in
	 * submitSave.
	 */
	private String iconPath = null;
	private ImagePicker imagePicker = null;
	private FamilyApi familyApi = null;
	private RoomApi roomApi = null;

	private ExecutorService executor = null;

	/**
	 * Main-thread handler that sends any posted Message to the same handleResult used by the async
	 * tasks.
	 */
	private Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			FamilyRoomSetupActivity.this.handleResult(msg);
		}
	};

	private IosListDialog menuDialog = null;

	/**
	 * Menu item ids passed back to onIndexSelected: 1 to 3 become the auth value in rows, and 4
	 * and 5 pick server mode 0 or 1. Values 4 and 5 are also the success and failure codes
	 * returned by doSetServer, so changing them changes both uses.
	 */
	private final int firstMenuValue = 1;
	private final int secondMenuValue = 2;
	private final int thirdMenuValue = 3;
	private final int fourthMenuValue = 4;
	private final int fifthMenuValue = 5;

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void refreshPost() {
		TextView tv = (TextView)findViewById(R.id.postView);
		tv.setText(familyInfo.imageUrl);
	}

	private void refreshPublicGuideArrow() {
		ImageView v = (ImageView)findViewById(R.id.publicGuideAuthArrowView);
		// The animated flag drives the public guide switch image; it is sent as 1 or 0 in
		// buildUpdateMessage.
		if (familyInfo.animated) {
			v.setImageResource(R.drawable.online_player_on);
		} else {
			v.setImageResource(R.drawable.online_player_off);
		}
	}

	/**
	 * Switches the server mode to authType (0 or 1). The pre-execute step shows a cancellable
	 * loading dialog, doSetServer runs in the background, and the done callback dismisses the
	 * dialog and dispatches the result code.
	 */
	private void runServerSet(final int authType) {
		final WeakAsyncTask.AsyncBuilder<FamilyRoomSetupActivity, Message> task = WeakAsyncTask.Companion.begin(this);
		task.setPreExecute(me -> showServerSetLoading(task, me))
		.setAsyncExec(me -> doSetServerInBackground(authType, me))
		.setDoneCallback((me,m) -> handleServerSetResult(me, m)).start();
	}

	/**
	 * 刷新服务器设置显示
	 */
	private void refreshServerSetText() {
		TextView titleView = (TextView) findViewById(R.id.serverSetTextView);
		titleView.setText(getServerSetText(familyInfo.retryCount));
	}

	/**
	 * Reuses one list dialog for both menus and replaces its items on each call; the selection
	 * comes back through onIndexSelected, because the activity is the listener.
	 */
	private void showPopupMenu(boolean isAuthMenu) {
		if (menuDialog == null) {
			menuDialog = new IosListDialog(this, this);
		}

		if (isAuthMenu) {
			menuDialog.setItems(buildAuthMenu());
		} else {
			menuDialog.setItems(buildServerSetMenu());
		}

		menuDialog.show();
	}

	private void confirmExit() {
		// Without changes there is nothing to lose, so the screen closes at once.
		if (!hasChanges()) {
			this.finish();
			return;
		}

		// Skips a second show while the prompt is already visible, for example on a repeated back
		// press.
		if (exitDialog != null) {
			if (exitDialog.isShowing()) {
				return;
			}
		}

		if (exitDialog == null) {
			exitDialog = new IosAlertDialog(FamilyRoomSetupActivity.this,
					new DialogResultListener() {
						@Override
						public void onResult(int index) {
							// Index 1 saves through submitSave; any other index closes without
							// saving, so the edits are dropped.
							if (index != 1) {
								FamilyRoomSetupActivity.this.finish();
							} else {
								submitSave();
							}
						}
					});
		}

		exitDialog.setTitle(AppUtils.getStringRes(R.string.dia_prompt_str));
		exitDialog.setMessage(AppUtils.getStringRes(R.string.save_live_room_info));
		exitDialog.setButtons(AppUtils.getStringRes(R.string.save_btn_str),
				AppUtils.getStringRes(R.string.dia_cancel_str));

		// Stops before show when the activity is already destroyed, since showing a dialog then
		// would attach it to a dead window.
		if (destroyed) {
			return;
		}

		exitDialog.show();
	}

	private void openImagePicker() {
		if (imagePicker == null) {
			imagePicker = new ImagePicker(this, new ImagePicker.Callback() {
				@Override
				public void onImagePicked(String pickedImage) {
					iconPath = pickedImage;
					// dataChanged and the preview change only when the file decodes to a bitmap;
					// on a failed decode the old icon stays.
					Bitmap bitmap = ImageUtils.decodeFilePath(pickedImage);
					if (bitmap != null) {
						dataChanged = true;
						iconBitmap = bitmap;
						ImageView iconView = (ImageView) findViewById(R.id.iconImageView);
						iconView.setImageBitmap(iconBitmap);
					}
				}
			});
		}
		imagePicker.show();
	}

	private void showServerSetWarning(final int type) {
		IosAlertDialog dialog = new IosAlertDialog(this,
				new DialogResultListener() {
					@Override
					public void onResult(int index) {
						// Only index 1 confirms the switch; any other index leaves the mode as it
						// is.
						if (index == 1) {
							runServerSet(type);
						}
					}
				});

		dialog.setButtons(AppUtils.getStringRes(R.string.family_setver_set_tip2),
				AppUtils.getStringRes(R.string.dia_cancel_str));
		dialog.setTitle(AppUtils.getStringRes(R.string.dia_warm_prompt));
		dialog.setMessage(AppUtils.getStringRes(R.string.family_setver_set_tip3));

		dialog.show();
	}

	/**
	 * 打开家族房间设置界面
	 */
	public static void launch(Activity father, RoomDetail data, int requestCode) {
		Intent intent = new Intent(father, FamilyRoomSetupActivity.class);
		intent.putExtra("INTENT_DATA", data);
		father.startActivityForResult(intent, requestCode);
	}

	/**
	 * Runs on the background thread and sends the whole editable state in one update call. Codes:
	 * 2 means success (sortType 0) with the keyword as the new icon URL; 3 means failure with the
	 * keyword as an optional message; 1 means a network error. For other exceptions the code
	 * becomes 3 only when ServerErrorHandler reports the message as handled; otherwise it stays
	 * -1000, which handleResult ignores.
	 */
	private Message buildUpdateMessage() {
		Message msg = Message.obtain();
		msg.what = -1000;

		try {
			ListQuery query = getFamilyApi().updateFamilyInfo(
					familyInfo.key,
					iconBitmap, familyInfo.valueText,
					familyInfo.imageUrl, familyInfo.muted,
					familyInfo.category, familyInfo.rows, familyInfo.loading, familyInfo.animated ? 1 : 0);
			if (query != null) {
				if (query.getSortType() == 0) {
					msg.what = 2;
					msg.obj = query.getKeyword();
				} else {
					msg.what = 3;
					msg.obj = query.getKeyword();
				}

			} else {
				msg.what = 3;
			}
		} catch (NetworkException e) {
			msg.what = 1;
		} catch (Exception e) {
			if (ServerErrorHandler.getInstance().handleErrorMessage(
					e.getMessage(), false)) {
				msg.what = 3;
			}
		}

		return msg;
	}

	/**
	 * Returns the edited familyInfo to the caller that used launch.
	 */
	private void finishWithResult() {
		Intent intent = new Intent();
		intent.putExtra("INTENT_RESULT_DATA", familyInfo);
		setResult(RESULT_OK, intent);
		finish();
	}

	private String getAuthText(int menuType) {
		String[] menu = AppUtils.getStringArray2(R.array.family_add_song_auth_menu);

		// Maps the auth value to its label: 2 gives item 1 and 3 gives item 2, while 1 and any
		// unknown value give item 0.
		switch (menuType) {
		case 2:
			return menu[1];
		case 3:
			return menu[2];
		default:
			return menu[0];
		}
	}

	private ArrayList<ScanOptions> buildServerSetMenu() {
		ArrayList<ScanOptions> options = new ArrayList<ScanOptions>();
		String[] menu = AppUtils.getStringArray2(R.array.family_server_set_menu);
		// Item order matches getServerSetText: value 4 is mode 0 (menu[0]) and value 5 is mode 1
		// (menu[1]).
		options.add(new ScanOptions(fourthMenuValue, menu[0]));
		options.add(new ScanOptions(fifthMenuValue, menu[1]));
		return options;
	}

	private ArrayList<ScanOptions> buildAuthMenu() {
		ArrayList<ScanOptions> options = new ArrayList<ScanOptions>();
		String[] menu = AppUtils.getStringArray2(R.array.family_add_song_auth_menu);
		options.add(new ScanOptions(firstMenuValue, menu[0]));
		options.add(new ScanOptions(secondMenuValue, menu[1]));
		options.add(new ScanOptions(thirdMenuValue, menu[2]));
		return options;
	}

	/**
	 * Lazily creates the API client on first use, so repeated server switches share one instance.
	 */
	private RoomApi getRoomApi() {
		if (roomApi == null) {
			roomApi = new RoomApi();
		}
		return roomApi;
	}

	private FamilyApi getFamilyApi() {
		if (familyApi == null) {
			familyApi = new FamilyApi();
		}
		return familyApi;
	}

	private String getServerSetText(int type) {
		String[] menu = AppUtils.getStringArray2(R.array.family_server_set_menu);

		// Mode 0 shows menu[0], and every other retryCount shows menu[1].
		switch (type) {
		case 0:
			return menu[0];
		default:
			return menu[1];
		}
	}

	private void handleResult(Message msg) {
		// Results can arrive after the activity is gone, so a destroyed activity or a null message
		// is ignored.
		if (this.destroyed)
			return;
		if (msg == null)
			return;

		switch (msg.what) {
		case 2:
			applyUploadedIcon((String)msg.obj);
			break;
		case 3:
			showUpdateError((String)msg.obj);
			break;
		case 1:
			ToastDialogHelper
					.showWarningToast(AppUtils.getStringRes(R.string.net_error));
			break;
		// The server mode has already been applied to familyInfo in doSetServer, so the label is
		// refreshed before the record is returned to the caller.
		case fourthMenuValue:
			refreshServerSetText();
			finishWithResult();
			ToastDialogHelper.showWarningToast(AppUtils.getStringRes(R.string.family_setver_set_succ));
			break;
		case fifthMenuValue:
			ToastDialogHelper
					.showWarningToast(AppUtils.getStringRes(R.string.family_setver_set_fail));
			break;
		default:
			break;
		}
	}

	private void initTopBar() {
		TextView titleTV = (TextView) findViewById(R.id.titleTV);
		titleTV.setText(AppUtils.getStringRes(R.string.setup));

		View leftLayout = findViewById(R.id.topLeftLayout);
		leftLayout.setVisibility(View.VISIBLE);
		// The top-left button closes without the unsaved-changes prompt that the back key gives.
		leftLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FamilyRoomSetupActivity.this.finish();
			}
		});

		View rightLayout = findViewById(R.id.topRightLayout);
		rightLayout.setVisibility(View.VISIBLE);
		rightLayout.setOnClickListener(this);

		TextView rightTV = (TextView) findViewById(R.id.topRightTV);
		rightTV.setVisibility(View.VISIBLE);
		rightTV.setText(R.string.complete_str);
	}

	private void initViews() {
		if (canEdit) {
			findViewById(R.id.headLayout).setOnClickListener(this);
			findViewById(R.id.nameLayout).setOnClickListener(this);
			findViewById(R.id.postLayout).setOnClickListener(this);
			findViewById(R.id.authLayout).setOnClickListener(this);
			findViewById(R.id.passwordLayout).setOnClickListener(this);
			findViewById(R.id.passwordSetBtn).setOnClickListener(this);
			findViewById(R.id.serverSetLayout).setOnClickListener(this);
			findViewById(R.id.honourSetBtn).setOnClickListener(this);
			findViewById(R.id.blackListLayout).setOnClickListener(this);
			findViewById(R.id.switch_backgrounds).setOnClickListener(this);
			findViewById(R.id.publicGuideAuthArrowView).setOnClickListener(this);
		}
		// The server mode row appears only for rooms whose autoPlay flag is set; its listener is
		// attached either way when editing is allowed.
		if(familyInfo.autoPlay){
			findViewById(R.id.serverSetLayout).setVisibility(View.VISIBLE);
		}else{
			findViewById(R.id.serverSetLayout).setVisibility(View.GONE);
		}

		refreshIcon();
		refreshName();
		refreshPost();
		refreshPasswordView();
		refreshAuthText();
		refreshHonourSwitch();
		refreshServerSetText();
		refreshPublicGuideArrow();
	}

	private static void handleSaveResult(FamilyRoomSetupActivity me, Message msg) {
		// Skips the result when the activity is finishing or destroyed, because the loading dialog
		// and views may no longer be valid.
		if (me.isFinishing() || me.destroyed) {
			return;
		}

		me.dismissLoadingDialog();
		me.handleResult(msg);
	}

	private void initData() {
		// Editing is allowed only for scrollDirection values 1 and 2, and the auth snapshot must
		// be taken before the views are built.
		if(familyInfo.scrollDirection == 1 || familyInfo.scrollDirection == 2){
			canEdit = true;
		}else{
			canEdit = false;
		}
		authType = familyInfo.rows;

		initTopBar();

		initViews();
	}

	private static void handleServerSetResult(FamilyRoomSetupActivity me, Message msg) {
		if (me.isFinishing() || me.destroyed) {
			return;
		}

		me.dismissLoadingDialog();
		me.handleResult(msg);
	}

	private void showUpdateError(String msg) {
		// A null or blank server message falls back to the generic update failure text.
		if (msg == null || msg.trim().length() <= 0) {
			ToastDialogHelper
					.showWarningToast(AppUtils
							.getStringRes(R.string.family_update_fail));
		} else {
			ToastDialogHelper.showWarningToast(msg);
		}
	}

	private void submitSave() {
		// When an icon was picked, the file is rejected if it reaches the size limit from
		// preferences, which defaults to 3145728 bytes (3 MB). A 4 MB image stops here with a
		// toast and no request.
		if(iconPath != null){
			long maxSize = PrefsHelper.getLongPref(
					AppUtils.getStringRes(R.string.SP_KEY_LIVEROOM_BG_SIZE),
					3145728L);
			if(SongFileUtils.isFileAtLeast(maxSize,iconPath)){
				ToastDialogHelper.showFailToast("图片太大，请重新选择！");
				return;
			}
		}

		final WeakAsyncTask.AsyncBuilder<FamilyRoomSetupActivity, Message> task = WeakAsyncTask.Companion.begin(this);
		task.setPreExecute(me -> runSaveWithLoading(task, me))
		.setAsyncExec(me -> saveInBackground(me))
		.setDoneCallback((me,m) -> handleSaveResult(me, m)).start();
	}

	/**
	 * The returned URL is stored only when a new bitmap was sent. columns == 1 picks brief; any
	 * other value picks secondaryText, the same choice refreshIcon uses to read it.
	 */
	private void applyUploadedIcon(final String imageUrl) {
		if (iconBitmap != null) {
			if (familyInfo.columns == 1) {
				familyInfo.brief = imageUrl;
			} else {
				familyInfo.secondaryText = imageUrl;
			}
		}
		finishWithResult();
	}

	private void refreshAuthText() {
		TextView textView = (TextView) findViewById(R.id.authTextView);
		textView.setText(getAuthText(familyInfo.rows));
	}

	private void refreshIcon() {
		final ImageView iconView = (ImageView) findViewById(R.id.iconImageView);
		// Same columns rule as applyUploadedIcon, so the shown icon matches the field that is
		// saved.
		String url = (familyInfo.columns == 1 ? familyInfo.brief
				: familyInfo.secondaryText);
		ImageLoader.loadWithPlaceholder(iconView, url,
				DataCacheUtil.Companion.getAppImagePath(url),
				R.drawable.user_default_icon);
	}

	private void refreshName() {
		TextView nameView = (TextView) findViewById(R.id.nameView);
		nameView.setText(familyInfo.valueText);
	}

	private void refreshHonourSwitch() {
		ImageView imageView = (ImageView) findViewById(R.id.honourSetBtn);
		if (familyInfo.loading) {
			imageView.setImageResource(R.drawable.online_player_on);
		} else {
			imageView.setImageResource(R.drawable.online_player_off);
		}

	}

	private void refreshPasswordView() {
		ImageView imageView = (ImageView) findViewById(R.id.passwordSetBtn);
		View layout = findViewById(R.id.passwordLayout);
		// muted acts as the password switch: when it is on, the password row is shown with
		// category as its text; when it is off, the row is hidden.
		if (familyInfo.muted) {
			layout.setVisibility(View.VISIBLE);
			TextView passwordView = (TextView) findViewById(R.id.passwordView);
			passwordView.setText(familyInfo.category);
			imageView.setImageResource(R.drawable.online_player_on);
		} else {
			layout.setVisibility(View.GONE);
			imageView.setImageResource(R.drawable.online_player_off);
		}
	}

	@Override
	public void onIndexSelected(int index) {
		// Items 1 to 3 only change the local auth value, which is saved later. Items 4 and 5 act
		// on the server at once, but only after a warning, and only when the choice differs from
		// the current retryCount; choosing the current mode does nothing.
		switch (index) {
		case 1:
			familyInfo.rows = 1;
			refreshAuthText();
			break;
		case 2:
			familyInfo.rows = 2;
			refreshAuthText();
			break;
		case 3:
			familyInfo.rows = 3;
			refreshAuthText();
			break;
		case 4:
			if (familyInfo.retryCount != 0) {
				showServerSetWarning(0);
			}
			break;
		case 5:
			if (familyInfo.retryCount != 1) {
				showServerSetWarning(1);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Called from the server switch task. A non-blank result is taken as success: the new mode and
	 * the returned link are written into familyInfo, and the code is 4. A blank result or a
	 * DataFetchException gives 5, and a NetworkException gives 1.
	 */
	protected Message doSetServer(int index) {
		Message msg = Message.obtain();
		msg.what = -1000;

		try {
			final String result = getRoomApi().updateLiverLink(
					AccountDbManager.getInstance().getCurrentUserId(),
					familyInfo.sourceKey, index);

			if (result != null && result.trim().length() > 0) {
				familyInfo.retryCount = index;
				familyInfo.iconUrl = result;
				msg.what = fourthMenuValue;
			} else {
				msg.what = fifthMenuValue;
			}
		} catch (NetworkException e) {
			msg.what = 1;
		} catch (DataFetchException ex) {
			msg.what = fifthMenuValue;
		}

		return msg;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		
		// Cancelled edits are ignored. Each edit branch updates only when the returned text is
		// non-null and differs from the current value, so an unchanged return does not mark the
		// record changed.
		if (resultCode != RESULT_OK) return;
		
		String value = null;
		
		switch (requestCode) {
		case requestEditName:
			value = intent.getExtras().getString("RESULT_EDIT_INFO");
			if (value != null 
				&& (familyInfo.valueText == null
					|| !value.equals(familyInfo.valueText))) {
				familyInfo.valueText = value;
				refreshName();
				dataChanged = true;
			}
			break;
		case requestEditPost:
			value = intent.getExtras().getString("RESULT_EDIT_INFO");
			if (value != null 
				&& (familyInfo.imageUrl == null
					|| !value.equals(familyInfo.imageUrl))) {
				familyInfo.imageUrl = value;
				refreshPost();
				dataChanged = true;
			}
			break;
		case requestEditPassword:
			value = intent.getExtras().getString("RESULT_EDIT_INFO");
			if (value != null
				&& (familyInfo.category == null
					|| !value.equals(familyInfo.category))) {
				familyInfo.category = value;
				refreshPasswordView();
				dataChanged = true;
			}
			break;
		default:
			// Unmatched request codes belong to the image picker, which calls back into
			// onImagePicked.
			if (imagePicker != null) {
				imagePicker.onActivityResult(requestCode, resultCode, intent);
			}
			break;
		}
	}

	@Override
	public void onClick(View v) {
		// Opens the background setting screen without using the result; it is handled before the
		// switch, so it never marks the record changed.
		if (v.getId() == R.id.switch_backgrounds) {
			Intent intent = new Intent(this, LiveBackgroundSetActivity.class);
			startActivity(intent);
			return;
		}
		switch (v.getId()) {
		case R.id.publicGuideAuthArrowView:
			familyInfo.animated = !familyInfo.animated;
			refreshPublicGuideArrow();
			dataChanged = true;
			break;
		case R.id.serverSetLayout:
			showPopupMenu(false);
			break;
		case R.id.blackListLayout: {
			// With no usable key, the blacklist screen is started with AppUtils.cachedNullable in
			// its place.
			if (familyInfo == null || familyInfo.key == null
					|| familyInfo.key.trim().length() <= 0) {
				FamilyBackListActivity.start(this, AppUtils.cachedNullable);
			} else {
				FamilyBackListActivity.start(this, familyInfo.key);
			}
			break;
			}
		case R.id.topRightLayout:
			// Done saves only when something changed; otherwise it closes without returning a
			// result.
			if (hasChanges()) {
				submitSave();
			} else {
				finish();
			}
			break;
		case R.id.authLayout:
			showPopupMenu(true);
			break;
		case R.id.headLayout:
			openImagePicker();
			break;
		case R.id.nameLayout:
			TalentEditInfoActivity.startForEdit(this, "",
					(AppUtils.getStringRes(R.string.family_upate_name_tip)),
					15, familyInfo.valueText, requestEditName, 0, 0);
			break;
		case R.id.postLayout:
			TalentEditInfoActivity.startForEdit(this, "", (AppUtils
					.getStringRes(R.string.family_upate_post_tip)), 140,
					familyInfo.imageUrl, requestEditPost, 1, 0);
			break;
		case R.id.passwordLayout:
			TalentEditInfoActivity.startForEdit(this, "", (AppUtils
					.getStringRes(R.string.family_upate_pwd_tip)), 8,
					familyInfo.category, requestEditPassword, 0, 0);
			break;
		case R.id.passwordSetBtn:
			if (familyInfo.muted) {
				familyInfo.muted = false;
			} else {
				familyInfo.muted = true;
			}
			refreshPasswordView();
			dataChanged = true;
			break;
		case R.id.honourSetBtn:
			if (familyInfo.loading) {
				familyInfo.loading = false;
			} else {
				familyInfo.loading = true;
			}
			refreshHonourSwitch();
			dataChanged = true;
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The record must arrive under INTENT_DATA, as launch puts it; initData reads its fields
		// directly, with no null check.
		familyInfo = (RoomDetail) getIntent()
				.getSerializableExtra("INTENT_DATA");
		setContentView(R.layout.family_room_setup_layout);
		initData();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes through confirmExit so unsaved edits prompt first; the key is always consumed,
		// and confirmExit decides when to finish.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			confirmExit();
		
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	private boolean hasChanges() {
		return dataChanged || authType != familyInfo.rows;
	}

	/**
	 * 显示加载框，取消加载框时取消保存任务
	 */
	private static void runSaveWithLoading(WeakAsyncTask.AsyncBuilder<FamilyRoomSetupActivity, Message> task,
			FamilyRoomSetupActivity me) {
		// Cancelling the loading dialog cancels the save task, so its result is not delivered.
		me.showLoadingDialog(() -> task.cancel());
	}

	private static Message saveInBackground(FamilyRoomSetupActivity me) {
		return me.buildUpdateMessage();
	}

	/**
	 * 显示加载框，取消加载框时取消服务器设置任务
	 */
	private static void showServerSetLoading(WeakAsyncTask.AsyncBuilder<FamilyRoomSetupActivity, Message> task,
			FamilyRoomSetupActivity me) {
		me.showLoadingDialog(() -> task.cancel());
	}

	/**
	 * The activity arrives as the me argument supplied by the task; this helper only forwards the
	 * chosen mode to doSetServer.
	 */
	private static Message doSetServerInBackground(int index, FamilyRoomSetupActivity me) {
		return me.doSetServer(index);
	}
}
