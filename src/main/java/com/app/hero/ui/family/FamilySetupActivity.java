/*
 * Shows and edits one family's settings from the ChatInfo passed in the launching intent, filling
 * each row from that object and writing edits back into it. Name, post and password edits go to
 * TalentEditInfoActivity and come back through onActivityResult. Icon, password-off and auth-mode
 * changes go to the server through runUpdateTask, which shows a loading dialog, calls
 * buildUpdateMessage off the main thread and passes its Message to handleResultMessage.
 * pendingAction (3 icon, 1 notice, 2 auth mode) must be set before each task starts, because both
 * the request and the success handling branch on it. finish returns the edited ChatInfo only when
 * familyChanged is set.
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
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.hero.ui.R;
import com.app.hero.ui.account.TalentEditInfoActivity;
import com.app.hero.ui.context.ScreenAdapter;
import com.app.hero.ui.context.SwipeBackActivity;
import com.app.hero.ui.talentspace.UserSpaceInfoActivity;

import api.FamilyApi;
import app.emoji.bean.ScanOptions;
import app.ui.dialog.IndexSelectListener;
import app.ui.dialog.IosListDialog;
import app.error.NetworkException;
import app.image.ImageLoader;
import app.data.model.Attachment;
import app.data.model.ChatInfo;
import app.data.model.ListQuery;
import app.download2.ImagePicker;
import app.error2.ServerErrorHandler;
import app.task.WeakAsyncTask;
import app.util2.AppUtils;
import app.util2.DataCacheUtil;
import app.util2.ImageUtils;
import app.util2.PrefsHelper;
import app.util2.SongFileUtils;
import app.util2.TextUtil;
import app.util2.ToastDialogHelper;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;

public class FamilySetupActivity extends SwipeBackActivity implements View.OnClickListener, IndexSelectListener {

	/**
	 * Static flag set on a name edit and on any result forwarded to the image picker; unlike
	 * familyChanged it outlives this activity.
	 */
	public static boolean familyUpdated;

	/**
	 * The three edit request codes must differ from the picker's own request codes, because any
	 * other code falls through to imagePicker in onActivityResult.
	 */
	private final int REQ_EDIT_NAME = 1000 + 109;
	private final int REQ_EDIT_POST = 1000 + 110;
	private final int REQ_EDIT_PASSWORD = 1000 + 111;
	
	/**
	 * Auth option ids; getAuthLabel and buildAuthMenuItems both map 1, 2 and 3 to entries 0, 1 and
	 * 2 of the same string array.
	 */
	private final int AUTH_OPT_1 = 1;
	private final int AUTH_OPT_2 = 2;
	private final int AUTH_OPT_3 = 3;

	/**
	 * Values of familyInfo.getSort() that unlock the editable rows and the auth section in
	 * initViews.
	 */
	private final int AUTH_MODE_1 = 1;
	private final int AUTH_MODE_2 = 2;
	private final int AUTH_MODE_3 = 3;
	
	/**
	 * Selects the request in buildUpdateMessage and the success branch in onUpdateSuccess; 0
	 * matches no branch, so a task started with it ends as a failure.
	 */
	private int pendingAction = 0;
	/**
	 * Auth option sent with the pending request; written into familyInfo only after the server
	 * reports success.
	 */
	private int pendingAuth = 0;
	/**
	 * Set after any confirmed or locally applied edit; finish reads it to decide whether to return
	 * a result.
	 */
	private boolean familyChanged = false;

	private ChatInfo familyInfo = null;
	private Bitmap iconBitmap = null;
	private ImagePicker imagePicker = null;
	private FamilyApi familyApi = null;
	private ExecutorService executor = null;
 
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			handleResultMessage(msg);
		}
	};
	
	/**
	 * Created lazily on first use, which happens on the background thread inside
	 * buildUpdateMessage.
	 */
	private FamilyApi familyApi() {
		if (familyApi == null) {
			familyApi = new FamilyApi();
		}
		return familyApi;
	}
	
	// Runs in the background; what: 1 network error, 2 success, 3 failure
	private Message buildUpdateMessage(Object value) {
		// -1000 is only a starting value; every branch below that returns a Message replaces it.
		Message msg = Message.obtain();
		msg.what = -1000;
		try {
			ListQuery bean = null;
			// For action 1 reached from the password switch, onClick has already turned isEnabled
			// off, so the clear call is the one taken.
			if (pendingAction == 3) {
				bean = familyApi().updateFamilyImage(familyInfo.getName(), value);
			} else if (pendingAction == 1) {
				if (familyInfo.isEnabled()) {
					bean = familyApi().updateFamilyNotice(familyInfo.getName(), familyInfo.getNote());
				} else {
					bean = familyApi().clearFamilyNotice(familyInfo.getName());
				}
			} else if (pendingAction == 2) {
				// For action 2, value is the chosen auth option as a string, e.g. "2" for
				// AUTH_OPT_2.
				bean = familyApi().updateFamilyCover(familyInfo.getName(), value);
			}
			if (bean != null) {
				// A sort type of 0 means success; in both cases the keyword travels as the
				// payload, which is the new image URL on success and the error text on failure.
				if (bean.getSortType() == 0) {
					msg.what = 2;
					msg.obj = bean.getKeyword();
				} else {
					msg.what = 3;
					msg.obj = bean.getKeyword();
				}
			} else {
				msg.what = 3;
			}
		} catch (NetworkException e) {
			msg.what = 1;
		} catch (Exception e) {
			// Returning null when the error handler does not take the message makes
			// handleResultMessage drop the result with no toast.
			if (ServerErrorHandler.getInstance().handleErrorMessage(e.getMessage(), false)) {
				msg.what = 3;
			} else {
				return null;
			}
		}
		return msg;
	}

	private void handleResultMessage(Message msg) {
		// destroyed is checked first so a result arriving after teardown touches no views.
		if (destroyed) {
			return;
		}
		if (msg == null) {
			return;
		}
		switch (msg.what) {
		case 2:
			String str = (String)msg.obj;
			onUpdateSuccess(str);
			break;
		case 1:
			ToastDialogHelper.showWarningToast(AppUtils.getStringRes(R.string.net_error));
			break;
		case 3:
			showUpdateError((String)msg.obj);
			break;
		}
	}
	
	private void initTitleBar() {
		TextView titleTV = (TextView)this.findViewById(R.id.titleTV);
		titleTV.setText(AppUtils.getStringRes(R.string.family_info_tip));
		View topLeftLayout = this.findViewById(R.id.topLeftLayout);
		topLeftLayout.setVisibility(View.VISIBLE);
		topLeftLayout.setOnClickListener((v) -> this.onBackClick(v));
	}

	private void initViews() {
		View headLayout = this.findViewById(R.id.headLayout);
		View nameLayout = this.findViewById(R.id.nameLayout);
		View memberLayout = this.findViewById(R.id.memberLayout);
		View postLayout = this.findViewById(R.id.postLayout);
		View authLayout = this.findViewById(R.id.authLayout);
		View honourLayout = this.findViewById(R.id.honourLayout);
		View createLayout = this.findViewById(R.id.familyCreaterLayout);
		View passwordLayout = this.findViewById(R.id.passwordLayout);
		// Only sort values 1 and 2 make the head, name, post, auth and password rows clickable;
		// members, honours and creator stay clickable for every sort.
		if (familyInfo.getSort() == AUTH_MODE_1 || familyInfo.getSort() == AUTH_MODE_2) {
			headLayout.setOnClickListener(this);
			nameLayout.setOnClickListener(this);
			postLayout.setOnClickListener(this);
			authLayout.setOnClickListener(this);
			passwordLayout.setOnClickListener(this);
		}
		memberLayout.setOnClickListener(this);
		honourLayout.setOnClickListener(this);
		createLayout.setOnClickListener(this);
		refreshIcon();
		refreshName();
		refreshCreatorName();
		refreshMembers();
		refreshPost();
		LinearLayout allAuthLayout = (LinearLayout)findViewById(R.id.allAuthLayout);
		// The auth section and password row are filled only when visible, so their views are left
		// unset for other sorts.
		if (familyInfo.getSort() == AUTH_MODE_1 || familyInfo.getSort() == AUTH_MODE_2) {
			allAuthLayout.setVisibility(View.VISIBLE);
			refreshPassword();
			refreshAuthText();
		} else {
			allAuthLayout.setVisibility(View.GONE);
		}
		refreshHonours();
	}
	
	private void showIcon(String path) {
		// The server's URL becomes the new cover, but the view shows the locally decoded
		// iconBitmap, so no download is needed.
		familyInfo.setCover(path);
		ImageView imageView = (ImageView)this.findViewById(R.id.iconImageView);
		imageView.setImageBitmap(iconBitmap);
	}
	
	private void showUpdateError(String error) {
		// A blank server message falls back to the generic failure text.
		if (error != null && error.trim().length() > 0) {
			ToastDialogHelper.showWarningToast(error);
		} else {
			ToastDialogHelper.showWarningToast(AppUtils.getStringRes(R.string.family_update_fail));
		}
	}
    
    private void runUpdateTask(Object value) {
    	// The callbacks are static helpers that reach the activity only through the parameter the
    	// builder passes in. Order: preExecute shows a cancellable loading dialog, asyncExec
    	// builds the Message, the done callback dismisses the dialog and handles it.
    	WeakAsyncTask.AsyncBuilder<FamilySetupActivity, Message> builder = WeakAsyncTask.AsyncFactory.create(this);
		builder.setPreExecute((activity) -> bindCancel(builder, activity))
				.setAsyncExec((activity) -> buildMessage(value, activity))
				.setDoneCallback((activity, msg) -> dispatchResult(activity, msg))
				.start();
    }

	private void onUpdateSuccess(String url) {
		familyChanged = true;
		// Runs only after the server confirms, so local state changes only once the update is
		// accepted.
		if (pendingAction == 3) {
			showIcon(url);
		} else if (pendingAction == 1) {
			// Action 1 only follows switching the password off, so this refresh hides the password
			// row.
			refreshPassword();
		} else if (pendingAction == 2) {
			TextView authTextView = (TextView)this.findViewById(R.id.authTextView);
			authTextView.setText(this.getAuthLabel(pendingAuth));
			// The mode is stored after the label is set from pendingAuth, so a later
			// refreshAuthText shows the same text.
			familyInfo.setMode(pendingAuth);
		}
	}
	
	private void refreshAuthText() {
		TextView authTextView = (TextView)this.findViewById(R.id.authTextView);
		authTextView.setText(this.getAuthLabel(familyInfo.getMode()));
	}
	
	private void refreshCreatorName() {
		TextView authorTV = (TextView)this.findViewById(R.id.familyCreaterView);
		authorTV.setText(familyInfo.getSubtitle());
	}
	
	private void refreshIcon() {
		ImageView iconImageView = (ImageView)findViewById(R.id.iconImageView);
		String imgUrl = familyInfo.getCover();
		// The cache path is derived from the URL, so the same URL maps to the same cached image.
		String cacheName = DataCacheUtil.INSTANCE.getAppImagePath(imgUrl);
		ImageLoader.loadWithPlaceholder(iconImageView, imgUrl, cacheName, R.drawable.user_default_icon);
	}

	private void refreshMembers() {
		TextView memberTextView = (TextView)this.findViewById(R.id.memberView);
		// Shows the page value over the level value, e.g. "12/50人".
		memberTextView.setText(familyInfo.getPage() + "/" + familyInfo.getLevel() + "人");
		LinearLayout imageLayout = (LinearLayout)findViewById(R.id.memberImageLayout);
		ArrayList<Attachment> members = familyInfo.getItems();
		if (members != null && members.size() > 0) {
			// Slots are the screen width minus 15dp each side, divided by 55dp per member. At
			// 1080px wide and 3px per dp: 1080 - 90 = 990, 990 / 165 = 6 slots, so 4 members show
			// 4 views and 10 members show 6.
			int maxWidth = ScreenAdapter.screenWidth - 2 * AppUtils.dpToPxWithContext(this, 15);
			int count = maxWidth / AppUtils.dpToPxWithContext(this, 55);
			if (members.size() < count) {
				count = members.size();
			}
			for (int i = 0; i < count; i++) {
				// Views are appended without clearing the layout; initViews is the only caller,
				// once per onCreate.
				View memberView = LayoutInflater.from(this).inflate(R.layout.family_member_item, null);
				ImageView iconImageView = (ImageView)memberView.findViewById(R.id.imageView);
				TextView nameTextView = (TextView)memberView.findViewById(R.id.nameView);
				String imgUrl =  members.get(i).getUrl();
				String cacheName = DataCacheUtil.INSTANCE.getAppImagePath(imgUrl);
				ImageLoader.loadWithPlaceholder(iconImageView, imgUrl, cacheName, R.drawable.user_default_icon);
				nameTextView.setText(members.get(i).getPath());
				imageLayout.addView(memberView);
			}
		}
	}
	
	private void refreshName() {
		TextView nameTV = (TextView)findViewById(R.id.nameView);
		nameTV.setText(familyInfo.getUrl());
	}
	
	private void refreshHonours() {
		LinearLayout imageLayout = (LinearLayout)findViewById(R.id.honourImageLayout);
		ArrayList<String> ulrs = familyInfo.getTags();
		if (ulrs != null && ulrs.size() > 0) {
			// Same width as members but 40dp per honour: at 1080px and 3px per dp, 990 / 120 = 8,
			// which the next step lowers to 7.
			int maxWidth = ScreenAdapter.screenWidth - 2 * AppUtils.dpToPxWithContext(this, 15);
			int count = maxWidth / AppUtils.dpToPxWithContext(this, 40);
			// one slot fewer than would fit
			count -= 1;
			if (ulrs.size() < count) {
				count = ulrs.size();
			}
			for (int i = 0; i < count; i++) {
				View memberView = LayoutInflater.from(this).inflate(R.layout.family_honour_item, null);
				ImageView iconImageView = (ImageView)memberView.findViewById(R.id.imageView);
				String imgUrl =  ulrs.get(i);
				String cacheName = DataCacheUtil.INSTANCE.getHonorPath(imgUrl);
				ImageLoader.loadWithPlaceholder(iconImageView, imgUrl, cacheName, -1);
				imageLayout.addView(memberView);
			}
		}
	}
	
	private void refreshPassword() {
		View passwordLayout = this.findViewById(R.id.passwordLayout);
		ImageView setBtn = (ImageView)this.findViewById(R.id.passwordSetBtn);
		// The switch's click listener is bound here rather than in initViews, so it exists only
		// after a refresh has run.
		setBtn.setOnClickListener(this);
		// Enabled shows the row with the current note and the on icon; disabled hides the whole
		// row and shows the off icon.
		if (familyInfo.isEnabled()) {
			passwordLayout.setVisibility(View.VISIBLE);
			TextView pwTextView = (TextView)this.findViewById(R.id.passwordView);
			pwTextView.setText(familyInfo.getNote());
			setBtn.setImageResource(R.drawable.online_player_on);
			pwTextView.setText(familyInfo.getNote());
		} else {
			passwordLayout.setVisibility(View.GONE);
			setBtn.setImageResource(R.drawable.online_player_off);
		}
	}
	
	private void refreshPost() {
		TextView postTV = (TextView)findViewById(R.id.postView);
		postTV.setText(familyInfo.getSource());;
	}
	
	private void initUi() {
		this.initTitleBar();
		this.initViews();
	}
	
	private String getAuthLabel(int auth) {
		// The array needs at least three entries; any auth value other than 2 or 3, including 0,
		// gets the first label.
		String[] array = AppUtils.getStringArray2(R.array.family_add_song_auth_menu);
		if (auth == AUTH_OPT_2) {
			return array[1];
		} else if (auth == AUTH_OPT_3) {
			return array[2];
		}
		return array[0];
	}
	
	private ArrayList<ScanOptions> buildAuthMenuItems() {
		ArrayList<ScanOptions> menuItems = new ArrayList<>();
		String[] array = AppUtils.getStringArray2(R.array.family_add_song_auth_menu);
		menuItems.add(new ScanOptions(AUTH_OPT_1, array[0]));
		menuItems.add(new ScanOptions(AUTH_OPT_2, array[1]));
		menuItems.add(new ScanOptions(AUTH_OPT_3, array[2]));
		return menuItems;
	}
	
	private IosListDialog authMenu = null;

	private final int MENU_ITEM_1 = 1;
	private final int MENU_ITEM_2 = 2;
	private final int MENU_ITEM_3 = 3;
	
	private void showAuthMenu() {
		// The dialog is created once and reused, but its items are rebuilt on every show.
		if (authMenu == null) {
			authMenu = new IosListDialog(this, this);
		}
		authMenu.setItems(buildAuthMenuItems());
		authMenu.show();
	}
	
	private void pickIcon() {
		// The picker and its callback are created once and kept for later picks and for
		// onActivityResult forwarding.
		if (imagePicker == null) {
			imagePicker = new ImagePicker(this, new ImagePicker.Callback() {
				@Override
				public void onImagePicked(String path) {
					if (path != null) {
						// The size limit comes from preferences, defaulting to 3145728 bytes (3 ×
						// 1024 × 1024); a file at or over it is rejected before decoding.
						long maxSize = PrefsHelper.getLongPref(AppUtils.getStringRes(R.string.SP_KEY_FAMILYHEAD_SIZE), 3145728L);
						if (SongFileUtils.isFileAtLeast(maxSize, path)) {
							ToastDialogHelper.showFailToast("图片太大，请重新选择！");
							return;
						}
					}
					Bitmap bitmap = ImageUtils.decodeFilePath(path);
					// If decoding fails nothing is sent and no message is shown.
					if (bitmap != null) {
						// pendingAction and iconBitmap are set before the task starts, because the
						// success path reads both.
						pendingAction = 3;
						iconBitmap = bitmap;
						FamilySetupActivity.this.runUpdateTask(bitmap);
					}
				}
			});
		}
		imagePicker.show();
	}
 
    public static void familyWithinfo(Activity activity, ChatInfo info, int titleId) {
    	Intent intent = new Intent(activity, FamilySetupActivity.class);
    	intent.putExtra("INTENT_DATA", info);
    	// titleId becomes the request code the caller receives its result under.
    	activity.startActivityForResult(intent, titleId);
    }
    
	@Override
	public void onIndexSelected(int index) {
		// pendingAction is set before the index check, so an index outside 1 to 3 changes it but
		// starts no request.
		pendingAction = 2;
		if (index == MENU_ITEM_1) {
			pendingAuth = AUTH_OPT_1;
			FamilySetupActivity.this.runUpdateTask(pendingAuth + "");
		} else if (index == MENU_ITEM_2) {
			pendingAuth = AUTH_OPT_2;
			FamilySetupActivity.this.runUpdateTask(pendingAuth + "");
		} else if (index == MENU_ITEM_3) {
			pendingAuth = AUTH_OPT_3;
			FamilySetupActivity.this.runUpdateTask(pendingAuth + "");
		}
	}
	
	@Override
	public void finish() {
		// Without a change no result is set, so the caller gets the default result and no data.
		if (familyChanged) {
			Intent intent = new Intent();
			intent.putExtra("INTENT_RESULT_DATA", familyInfo);
			setResult(RESULT_OK, intent);
		}
		super.finish();
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled edits are ignored; for the three edit codes data and its extras must be
        // non-null when the result is OK.
        if (resultCode != RESULT_OK) {
        	return;
        }
        switch (requestCode) {
        case REQ_EDIT_NAME:
        	String name = data.getExtras().getString("RESULT_EDIT_INFO");
        	// Name edits also set the static familyUpdated flag, which post and password edits
        	// leave unchanged.
        	familyInfo.setUrl(name);
        	refreshName();
        	familyChanged = true;
        	familyUpdated = true;
	        break;
        case REQ_EDIT_POST:
        	name = data.getExtras().getString("RESULT_EDIT_INFO");
        	familyInfo.setSource(name);
        	refreshPost();
        	familyChanged = true;
	        break;
        case REQ_EDIT_PASSWORD:
        	name = data.getExtras().getString("RESULT_EDIT_INFO");
        	// The new password is stored only in familyInfo here; no server request is made by
        	// this activity.
        	familyInfo.setNote(name);
        	refreshPassword();
        	familyChanged = true;
	        break;
        default:
        	if (imagePicker != null) {
        		// Any other request code is treated as the picker's, and familyUpdated is set as
        		// soon as it is forwarded, before any upload finishes.
        		imagePicker.onActivityResult(requestCode, resultCode, data);
        		familyUpdated = true;
        	}
	        break;
        }
          
    }
    
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.authLayout:
			this.showAuthMenu();
			break; 
		case R.id.passwordLayout:
			TalentEditInfoActivity.startForRemark(this, "", 
					AppUtils.getStringRes(R.string.family_upate_pwd_tip), 8, familyInfo.getNote(), REQ_EDIT_PASSWORD, 0, AUTH_OPT_3, familyInfo.getName());
			break; 
		case R.id.headLayout:
			this.pickIcon();
			break;
		case R.id.memberLayout:
			FamilyMemberActivity.start(this, familyInfo.getName(), null);
			break;
		case R.id.honourLayout:
			FamilyHonourActivity.familyWithinfo(this, familyInfo.getName());
			break;
		case R.id.nameLayout:
			TalentEditInfoActivity.startForRemark(this, "", 
					AppUtils.getStringRes(R.string.family_upate_name_tip), 15, familyInfo.getUrl(), REQ_EDIT_NAME, 0, AUTH_OPT_1, familyInfo.getName());
			break;
		case R.id.postLayout:
			TalentEditInfoActivity.startForRemark(this, "", 
					AppUtils.getStringRes(R.string.family_upate_post_tip), 140, familyInfo.getSource(), REQ_EDIT_POST, 1, AUTH_OPT_2, familyInfo.getName());
			break;
		case R.id.familyCreaterLayout:
			UserSpaceInfoActivity.familyHandler(this, familyInfo.getLabel());
			break;
		case R.id.passwordSetBtn:
			// Switching off clears the note locally first; the server is called only when a
			// non-blank note existed, otherwise the row just hides.
			if (familyInfo.isEnabled()) {
				familyInfo.setEnabled(false);
				String note = familyInfo.getNote();
				familyInfo.setNote(null);
				if (TextUtil.isNotBlank(note)) {
					pendingAction = 1;
					this.runUpdateTask(null);
				} else {
					refreshPassword();
				}
			} else {
				// Switching on clears the note and shows an empty password row without any server
				// call.
				familyInfo.setEnabled(true);
				familyInfo.setNote(null);
				refreshPassword();
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// familyInfo must be loaded before initUi, because every refresh method reads it.
		familyInfo = (ChatInfo)this.getIntent().getSerializableExtra("INTENT_DATA");

		setContentView(R.layout.family_setup_layout);
		this.initUi();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is routed through exitPage so finish can attach the result.
		if ( keyCode == KeyEvent.KEYCODE_BACK ) {
			this.exitPage();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	private void onBackClick(View v) {
		this.exitPage();
	}
	
	private static void cancelProgress(WeakAsyncTask.AsyncBuilder builder) {
		// Run when the user cancels the loading dialog, stopping the pending task.
		builder.cancel();
	}
	
	private static void bindCancel(WeakAsyncTask.AsyncBuilder builder, FamilySetupActivity activity) {
		activity.showLoadingDialog(() -> cancelProgress(builder));
	}
	
	private static Message buildMessage(Object value, FamilySetupActivity activity) {
		return activity.buildUpdateMessage(value);
	}
	
	private static void dispatchResult(FamilySetupActivity activity, Message msg) {
		// When the activity is finishing or destroyed the result is dropped and the loading dialog
		// is not dismissed here.
		if (activity.isFinishing() || activity.destroyed) {
			return;
		}
		// The dialog is dismissed before the result is shown, so toasts and view updates appear
		// after it closes.
		activity.dismissLoadingDialog();
		activity.handleResultMessage(msg);
	}
	
	private void exitPage() {
		// Both back paths end here, so finish and its result logic always run on exit.
		this.finish();
	}
}
