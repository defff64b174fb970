/*
 * Lets the signed-in user choose a chat background from a preset picker, the camera or the photo
 * album, and stores it for one chat (a user or a family) or for all chats. onCreate reads the chat
 * ids, background type and caller code from the Intent. onClick checks login and then opens the
 * picker, camera or album, or runs the apply-to-all step. onActivityResult compresses a returned
 * photo into the app's chat folder and saves it through ChatBackgroundStore. The caller code
 * decides whether a finished pick closes this screen or shows a toast.
 */
package com.app.hero.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.app.hero.ui.account.LoginShowDialogActivity;
import com.app.hero.ui.context.ActivityStackManager;
import com.app.hero.ui.context.SwipeBackActivity;
import com.app.hero.ui.live.ChooseBackgroundImageActivity;

import app.album.ContentPathResolver;
import app.chat.ChatBackgroundStore;
import app.download2.AccountDbManager;
import app.download2.ImagePicker;
import app.account.binding.LoginLauncher;
import app.pay.PayOrderManager;
import app.util2.AppUtils;
import app.util2.CacheKeys;
import app.util2.DataCacheUtil;
import app.util2.ImageUtils;
import app.util2.ToastDialogHelper;

/**
 * 设置聊天背景
 */
public class SetupChatBackgroundActivity extends SwipeBackActivity implements OnClickListener {
	/**
	 * The three type values are also sent as the "backgroundType" extra to the picker screen, so
	 * they must match what that screen reads; 3 is only ever sent, never compared against
	 * backgroundType here.
	 */
	private final int TYPE_GLOBAL = 1;  // 全局
	private final int TYPE_USER = 2;    // 用户
	private final int TYPE_FAMILY = 3;  // 公会
	
	private String selfUserId = null; // 自己用户ID
	private String chatUserId = null; // 聊天对方用户ID
	private String chatFamilyId = null; // 聊天对方公会ID
	/**
	 * Read from the "background_type" extra, defaulting to -1. initViews and the picker launch
	 * treat every value other than TYPE_USER like the global case, but saving a camera or album
	 * photo needs exactly TYPE_USER or TYPE_GLOBAL.
	 */
	private int backgroundType = -1; // 设置全部聊天背景（ TYPE_GLOBAL 是， TYPE_USER 否）
	/**
	 * Caller code from "request_activity": 1 makes a finished pick close the chat background
	 * screens and return RESULT_OK, 2 shows a success or failure toast, and any other value does
	 * neither.
	 */
	private int requestActivity = -1; // 请求来自何处
	
	@Override
	public void finish() {
		super.finish();
	}
	
	/**
	 * 初始化
	 */
	private void initViews() {
		findViewById(R.id.select_chat_background_layout).setOnClickListener(this);
		findViewById(R.id.phone_album_layout).setOnClickListener(this);
		findViewById(R.id.camera_layout).setOnClickListener(this);
		
		TextView allChatBackgroundTv = (TextView) findViewById(R.id.all_chat_background_tv);
		View setToAllChatLayout = findViewById(R.id.setup_to_all_chat_layout);
		setToAllChatLayout.setOnClickListener(this);
		
		// A per-chat background hides the "all chats" label and shows the apply-to-all row; every
		// other type hides that row, so applyBackgroundToAll can only be reached in the per-chat
		// case.
		if (backgroundType == TYPE_USER) {
			allChatBackgroundTv.setVisibility(View.GONE);
		} else {
			setToAllChatLayout.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 初始化标题栏
	 */
	private void initTitleBar() {
		TextView titleTV = (TextView) findViewById(R.id.titleTV);
		titleTV.setText("聊天背景");
		
		View actionLayout = findViewById(R.id.topLeftLayout);
		actionLayout.setVisibility(View.VISIBLE);
		actionLayout.setOnClickListener(arg0 -> onBackClicked(arg0));
	}
	
	/**
	 * 把该聊天背景设置为所有聊天背景
	 */
	private void applyBackgroundToAll() {
	    String path = null;
	    int setSuccessFlag = 0; // 设置结果（0表示失败，1表示成功）
	    
	    // Copies the current chat's background to the global slot. The one-to-one background is
	    // looked up first, the family one only when there is no chat user id, and the user's own
	    // global background is the fallback; with none stored, the failure toast shows.
	    if (selfUserId != null && backgroundType == TYPE_USER) {
	        // 如果是用户聊天背景，则设置为该用户其他聊天背景相同
	        if (chatUserId != null) { // 自己跟用户聊天
	            path = ChatBackgroundStore.getUserBackgroundIn(selfUserId, chatUserId);
	        } else if (chatFamilyId != null) { // 群聊
	            path = ChatBackgroundStore.getGroupBackground(selfUserId, chatFamilyId);
	        }
	        // 没有找到个人聊天和群聊的聊天背景
	        if (path == null) {
	            // 获取自己背景
	            path = ChatBackgroundStore.getUserBackground(selfUserId);
	        }

	        // 是否找到个人聊天背景或群聊背景
	        if (path != null) {
	            // true：保存聊天背景到手机中，并且更新聊天背景列表
	            ChatBackgroundStore.setUserBackground(selfUserId, path);
	            setSuccessFlag = 1;
	        }
	    }
	    
	    // 显示设置结果
	    if (setSuccessFlag == 1) {
	        // 背景设置成功
	        ToastDialogHelper.showSuccessToast(AppUtils.getStringRes(R.string.set_chat_background_to_all_succ));
	    } else {
	        // 背景设置失败
	        ToastDialogHelper.showFailToast(AppUtils.getStringRes(R.string.set_chat_background_to_all_fail));
	    }
	}
	
	/**
	 * 打开摄像头
	 */
	private void openCamera() {
		// 拍照图片路径
		DataCacheUtil.INSTANCE.createFileDir(CacheKeys.getDefaultFilePath());
		
		// Request code 2 is matched in onActivityResult, which reads the photo back from the same
		// default path, so the path passed here and the one read there must stay equal.
		ImagePicker.pickFromCamera(this, CacheKeys.getDefaultFilePath(), 2);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled or failed return skips every branch, with no toast and no change to any
		// state.
		if (resultCode == RESULT_OK) {
			// 通过相机拍照选择聊天背景
			if (requestCode == 2) { // 通过摄像头（相机）
				// 文件路径
				final String tempFileURL = CacheKeys.getDefaultFilePath();
				// The millisecond suffix gives each camera shot its own target file under /chat/.
				String fileName = "chatBackgroundTemp" + System.currentTimeMillis();
				
				// 压缩、裁剪图片
				final String fileDir = DataCacheUtil.INSTANCE.resolvePath("/chat/");
				String currFileName = fileDir + fileName;
				DataCacheUtil.INSTANCE.createFileDir(currFileName);
				
				// 设置聊天背景图像 -1表示失败，1表示成功
				int setBackgroundFlag = -1;
				// Success is judged only by whether currFileName exists after compression, so a
				// compression that writes no file leaves setBackgroundFlag at -1.
				ImageUtils.compressImageFile(currFileName, tempFileURL);
				if (currFileName != null && DataCacheUtil.INSTANCE.fileExists(currFileName)) {
					// 保存聊天背景到手机中，并且更新聊天背景列表
					if (backgroundType == TYPE_USER) {
						if (chatUserId != null) {
							ChatBackgroundStore.saveUserBackground(selfUserId, chatUserId, currFileName);
							setBackgroundFlag = 1;
						} else if (chatFamilyId != null) {
							ChatBackgroundStore.saveGroupBackground(selfUserId, chatFamilyId, currFileName);
							setBackgroundFlag = 1;
						}
					} else if (backgroundType == TYPE_GLOBAL) {
						ChatBackgroundStore.setUserBackground(selfUserId, currFileName);
						setBackgroundFlag = 1;
					}
				}

				// Caller 1 closes the chat background screens even when saving failed; only caller
				// 2 reports the outcome.
				if (requestActivity == 1) {
					ActivityStackManager.getInstance().finishChatBackgroundActivities();
					setResult(RESULT_OK);
					finish(); // 关闭自己
				} else if (requestActivity == 2) { // 聊天背景设置
					// 显示设置结果
					if (setBackgroundFlag == 1) { // 背景设置成功
						ToastDialogHelper.showSuccessToast(AppUtils.getStringRes(R.string.set_chat_background_succ));
					} else { // 背景设置失败
						ToastDialogHelper.showFailToast(AppUtils.getStringRes(R.string.set_chat_background_fail));
					}
				}
			} else if (requestCode == 3) { // 本地相册
				// 从相册返回的数据
				String newUriStr = ContentPathResolver.getInstance().getPath(data.getData());
				// The album file's name without its extension becomes the target name under
				// /chat/, so picking the same image again writes to the same file.
				String fileName = DataCacheUtil.INSTANCE.getFileNameNoExt(newUriStr);
				
				// 压缩、裁剪图片
				final String fileDir = DataCacheUtil.INSTANCE.resolvePath("/chat/");
				String currFileName = fileDir + fileName;
				DataCacheUtil.INSTANCE.createFileDir(currFileName);
				
				// 设置聊天背景图像
				int setBackgroundFlag = -1;
				// Same compress, save and report steps as the camera branch, with the album path
				// as the source.
				ImageUtils.compressImageFile(currFileName, newUriStr);
				if (currFileName != null && DataCacheUtil.INSTANCE.fileExists(currFileName)) {
					// 保存聊天背景到手机中，并且更新聊天背景列表
					if (backgroundType == TYPE_USER) {
						if (chatUserId != null) {
							ChatBackgroundStore.saveUserBackground(selfUserId, chatUserId, currFileName);
							setBackgroundFlag = 1;
						} else if (chatFamilyId != null) {
							ChatBackgroundStore.saveGroupBackground(selfUserId, chatFamilyId, currFileName);
							setBackgroundFlag = 1;
						}
					} else if (backgroundType == TYPE_GLOBAL) {
						ChatBackgroundStore.setUserBackground(selfUserId, currFileName);
						setBackgroundFlag = 1;
					}
				}

				if (requestActivity == 1) {
					ActivityStackManager.getInstance().finishChatBackgroundActivities();
					setResult(RESULT_OK);
					finish(); // 关闭自己
				} else if (requestActivity == 2) { // 聊天背景设置
					// 显示设置结果
					if (setBackgroundFlag == 1) { // 背景设置成功
						ToastDialogHelper.showSuccessToast(AppUtils.getStringRes(R.string.set_chat_background_succ));
					} else { // 背景设置失败
						ToastDialogHelper.showFailToast(AppUtils.getStringRes(R.string.set_chat_background_fail));
					}
				}
			} else if (requestCode == 1) { // 如选择聊天背景完成
				if (requestActivity == 1) {
					ActivityStackManager.getInstance().finishChatBackgroundActivities();
					setResult(RESULT_OK);
					finish(); // 关闭自己
				} else if (requestActivity == 2) { // 聊天背景设置
					// The picker screen reports its own save outcome in the boolean "result"
					// extra; without that extra, no toast is shown.
					if (data != null && data.hasExtra("result")) {
						boolean result = data.getBooleanExtra("result", false);
						if (result) { // 背景设置成功
							ToastDialogHelper.showSuccessToast(AppUtils.getStringRes(R.string.set_chat_background_succ));
						} else { // 背景设置失败
							ToastDialogHelper.showFailToast(AppUtils.getStringRes(R.string.set_chat_background_fail));
						}
					}
				}
			}
		}
	}

	@Override
	public void onClick(View view) {
		// 判断用户是否登录
		if (selfUserId == null || selfUserId.trim().length() <= 0) {
			// A blank or missing user id opens login instead of handling the click, unless the
			// login dialog is already on top, so repeated taps do not stack login screens.
			if (ActivityStackManager.getInstance().getTopActivity().getClass() != LoginShowDialogActivity.class) {
				new LoginLauncher(this).start(false);
			}
			return;
		}
		
		switch (view.getId()) {
			case R.id.select_chat_background_layout:
				// 从本地选择聊天背景
				if (ActivityStackManager.getInstance().getTopActivity().getClass() != ChooseBackgroundImageActivity.class) {
					Intent intent = new Intent(SetupChatBackgroundActivity.this, ChooseBackgroundImageActivity.class);
					// 设置是否聊天背景
					if (backgroundType == TYPE_USER) {
						if (chatUserId != null) {
							intent.putExtra("backgroundType", TYPE_USER);
							intent.putExtra("chatUserId", chatUserId);
						} else if (chatFamilyId != null) {
							intent.putExtra("backgroundType", TYPE_FAMILY);
							intent.putExtra("chatFamilyId", chatFamilyId);
						}
					} else {
						intent.putExtra("backgroundType", TYPE_GLOBAL);
					}
					
					// The caller code is forwarded to the picker, and the picker's result comes
					// back under request code 1.
					intent.putExtra("request_activity", requestActivity);
					startActivityForResult(intent, 1);
				}
				break;
			case R.id.camera_layout: // 通过摄像头（相机）
				openCamera();
				break;
			case R.id.phone_album_layout: // 本地相册
				openPhoneAlbum();
				break;
			case R.id.setup_to_all_chat_layout: // 把该聊天背景设置为所有聊天背景
				applyBackgroundToAll();
				break;
			default:
				break;
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// 设置页面布局
		setContentView(R.layout.setup_chat_background_layout);
		
		// 设置聊天背景
		selfUserId = AccountDbManager.getInstance().getCurrentUserId();
		// These extras must be read before initViews, which picks the visible rows from
		// backgroundType. selfUserId is read again in onResume, so a login made later is seen
		// by this instance.
		Intent intent = getIntent();
		// 获取当前与自己聊天用户ID
		chatUserId = intent.getStringExtra("userId");
		// 获取当前与自己聊天的公会ID
		chatFamilyId = intent.getStringExtra("familyId");
		// 设置是否聊天背景
		backgroundType = intent.getIntExtra("background_type", -1);
		// 获取请求该activity的activity id
		requestActivity = intent.getIntExtra("request_activity", -1);
		
		// 初始化标题栏
		initTitleBar();
		// 初始化
		initViews();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 释放
		AppUtils.unbindLayout(findViewById(R.id.rootLayout));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While a payment is pending, the back key is consumed and the screen stays open.
		if (keyCode == KeyEvent.KEYCODE_BACK && PayOrderManager.getInstance().isPayPending()) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 处理返回键
	 * @param arg0
	 */
	private void onBackClicked(View arg0) {
		finish();
	}

	/**
	 * 本地相册选择聊天背景图片
	 */
	private void openPhoneAlbum() {
		ImagePicker.pickFromAlbum(this, 3);
	}

	@Override
	protected void onResume() {
		super.onResume();
		selfUserId = AccountDbManager.getInstance().getCurrentUserId();
	}
}
