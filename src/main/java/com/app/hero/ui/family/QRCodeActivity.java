/*
 * Shows a QR code for sharing a family, user, song, room or album, and lets the user share or save
 * it. initData reads the intent extras. If a share URL came in, refreshViews draws the screen at
 * once; otherwise a background thread fetches JSON through QrCodeFetcher, and parseQrCodeResponse
 * handles it on the UI thread. refreshViews sets the tip text and avatar for shareType, encodes
 * shareUrl into qrBitmap and wires the two buttons. Share and save check storage permission,
 * capture the window if qrBitmap is still null, then do the file work in a WeakAsyncTask and
 * report back in a done callback.
 */
package com.app.hero.ui.family;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.hero.ui.R;
import com.app.hero.ui.context.ScreenAdapter;
import com.app.hero.ui.context.SwipeBackActivity;

import org.json.JSONObject;

import api.QrCodeFetcher;
import com.google.zxing.WriterException;
import app.image.ImageLoader;
import oauth.WeiboConfig;
import app.qrcode.QrCodeUtils;
import app.download2.ShareController;
import app.task.WeakAsyncTask;
import app.util2.AppUtils;
import app.util2.CacheKeys;
import app.util2.DataCacheUtil;
import app.util2.ImageUtils;
import app.util2.GalleryUtils;
import app.util2.JsonUtil;
import app.util2.PermissionUtils;
import app.util2.PrefsHelper;
import app.util2.ToastDialogHelper;

/**
 * 功能/模块：家族二维码界面/类
 * 根据家族Id跳转到二维码生成页面即可查看二维码
 */

public class QRCodeActivity extends SwipeBackActivity implements View.OnClickListener {

	/**
	 * Overwritten in initData by the "type" extra, which defaults to 1 when absent; refreshViews
	 * handles 0, 1, 2, 3 and 5.
	 */
	private int shareType = 0;//0代表分享家族二维码，1代表关注用户二维码

	// 判断是否是分享自己的家族或二维码
	private boolean isSelf = false;

	private String familyId = null;
	/**
	 * Text encoded into the QR image. It is either passed in or taken from "qrCodeUrl" in the
	 * response; a non-empty value passed in skips the network request.
	 */
	private String shareUrl = null;

	// 存储选中家族的昵称与等级
	private String familyName = null;
	/**
	 * May gain a "Lv." prefix in refreshViews.
	 */
	private String familyLv = null;
	private String iconUrl = null;
	private String userName = null;

	private LinearLayout rootLayout = null;
	private ImageView qrImageView = null;

	private ShareController shareDialog = null;

	/**
	 * Holds either the encoded QR code or a cropped window capture. Share and save write it out,
	 * and onDestroy recycles it.
	 */
	private Bitmap qrBitmap = null;// 保存二维码Bitmap

	private void onTitleBackClick(View v) {
		finish();
	}

	private void dismissLoading() {
		dismissLoadingDialog();
	}

	// 初始化标题栏
	private void initTitleBar() {
		((TextView) findViewById(R.id.titleTV)).setText("二维码");
		View topLeftLayout = findViewById(R.id.topLeftLayout);
		topLeftLayout.setVisibility(View.VISIBLE);
		topLeftLayout.setOnClickListener(v -> onTitleBackClick(v));
	}

	/**
	 * 初始化界面数据
	 */
	private void initData() {
		initTitleBar();

		isSelf = getIntent().getBooleanExtra("isSelf", false);// 是否是分享自己
		// 分享的类型。0、家族 1、用户 2、歌曲 3、房间 5、专辑
		shareType = getIntent().getIntExtra("type", 1);

		// 传过来的家族Id
		familyId = getIntent().getStringExtra("familyId");

		// 传过来的二维码地址
		shareUrl = getIntent().getStringExtra("shareUrl");
		familyName = getIntent().getStringExtra("familyName");
		familyLv = getIntent().getStringExtra("familyLv");
		iconUrl = getIntent().getStringExtra("iconUrl");
		// An empty string counts as missing, so it also triggers the fetch.
		if (shareUrl != null && shareUrl.length() > 0) {

			// 如果二维码链接已经存在，那么直接刷新界面
			refreshViews();
		} else {
			// Dismissed again in parseQrCodeResponse once the request returns.
			showLoadingDialog(() -> dismissLoading());
			// Runs the network request off the main thread.
			new Thread(() -> requestQrCode()).start();
		}
	}

	// 请求二维码数据
	private void requestQrCode() {
		int type = shareType;
		String result = new QrCodeFetcher().fetch(type, familyId);
		// Parsing updates views, so the result is posted back to the UI thread.
		runOnUiThread(() -> parseQrCodeResponse(result));
	}

	// 解析二维码数据
	private void parseQrCodeResponse(String json) {
		// Done before parsing so the dialog closes on both success and failure.
		dismissLoadingDialog();
		try {
			JSONObject jsonObject = new JSONObject(json);
			iconUrl = JsonUtil.getJsonString(jsonObject, "iconUrl");
			userName = JsonUtil.getJsonString(jsonObject, "name");
			// Falls back to the fetched name only when sharing someone else's item and no
			// familyName extra was given.
			if (familyName == null && !isSelf) {
				familyName = userName;
			}
			shareUrl = JsonUtil.getJsonString(jsonObject, "qrCodeUrl");
			refreshViews();
		} catch (Exception e) {
			ToastDialogHelper.showFailToast("请求二维码错误");
		}
	}

	// 刷新控件
	private void refreshViews() {
		// Kept in a field because captureQrBitmap crops the window capture to this layout's
		// position.
		rootLayout = (LinearLayout) findViewById(R.id.QRCode_root_layout);
		TextView family_and_lv_tv = (TextView) findViewById(R.id.familyNameAndLv_tv);
		TextView tipsTV = (TextView) findViewById(R.id.tips_tv);
		ImageView familyHeadIV = (ImageView) findViewById(R.id.familyHead_iv);
		ImageView userHeadIV = (ImageView) findViewById(R.id.userHead_iv);
		// 分享的是家族还是用户
		switch (shareType) {
			case 0:
				userHeadIV.setVisibility(View.GONE);
				familyHeadIV.setVisibility(View.VISIBLE);
				if (isSelf) {
					tipsTV.setText("扫一扫上面的二维码，关注我的家族");
				} else {
					tipsTV.setText("扫一扫上面的二维码，关注Ta的家族");
				}
				break;
			case 1:
				familyHeadIV.setVisibility(View.GONE);
				userHeadIV.setVisibility(View.VISIBLE);
				if (isSelf) {
					tipsTV.setText("扫一扫上面的二维码，关注我的达人空间");
				} else {
					tipsTV.setText("扫一扫上面的二维码，关注Ta的达人空间");
				}
				break;
			case 2:
				familyHeadIV.setVisibility(View.GONE);
				userHeadIV.setVisibility(View.INVISIBLE);
				// INVISIBLE rather than GONE keeps the view in the layout, and its height is set
				// to 20 raw pixels so it leaves only a small gap.
				ViewGroup.LayoutParams param = userHeadIV.getLayoutParams();
				param.height = 20;
				userHeadIV.setLayoutParams(param);
				tipsTV.setText("扫一扫上面的二维码，即可收听该歌曲");
				break;
			case 3:
				familyHeadIV.setVisibility(View.GONE);
				userHeadIV.setVisibility(View.INVISIBLE);
				ViewGroup.LayoutParams param3 = userHeadIV.getLayoutParams();
				param3.height = 20;
				userHeadIV.setLayoutParams(param3);
				tipsTV.setText("扫一扫上面的二维码，即可进入该房间");
				break;
			case 5:
				familyHeadIV.setVisibility(View.GONE);
				userHeadIV.setVisibility(View.INVISIBLE);
				ViewGroup.LayoutParams param5 = userHeadIV.getLayoutParams();
				param5.height = 20;
				userHeadIV.setLayoutParams(param5);
				tipsTV.setText("扫一扫上面的二维码，即可收听该专辑");
				break;
		}
		// 二维码图片
		qrImageView = (ImageView) findViewById(R.id.QrCode_iv);
		// 等级前补上Lv.前缀
		String update_level = familyLv;
		// For example, "3" becomes "Lv.3", while "Lv.3" is left as it is.
		if (update_level != null && !update_level.contains("Lv.")) {
			familyLv = "Lv." + familyLv;
		}
		// Prefers name plus level, then the fetched user name; if both are empty, the layout's own
		// text stays.
		if (familyLv != null && familyLv.length() > 0) {
			family_and_lv_tv.setText(familyName + " " + familyLv);
		} else if (userName != null && userName.length() > 0) {
			family_and_lv_tv.setText(userName);
		}

		// 显示家族或达人头像
		if (shareType <= 1) {
			// 显示家族或达人头像
			String cache = DataCacheUtil.INSTANCE.getAppImagePath(iconUrl);
			// Type 0 loads into the family view and type 1 into the user view, with the default
			// icon as placeholder.
			ImageLoader.loadWithPlaceholder(shareType != 0 ? userHeadIV : familyHeadIV, iconUrl,
					cache, R.drawable.user_default_icon);
		} else if (shareType == 5) {
			// Albums load into the user view even though it was made INVISIBLE above.
			String cache = DataCacheUtil.INSTANCE.getAppImagePath(iconUrl);
			ImageLoader.loadWithPlaceholder(userHeadIV, iconUrl, cache,
					R.drawable.user_default_icon);
		}

		// 生成二维码的最大宽度
		int maxWidth = 190;
		// A WriterException is swallowed, leaving the image empty and qrBitmap unchanged.
		try {
			// With no URL, qrBitmap stays null, so the buttons fall back to captureQrBitmap.
			if (shareUrl != null) {
				// The 190 width is converted to pixels for the current screen by ScreenAdapter.
				maxWidth = ScreenAdapter.scaleIntToPx(maxWidth);
				Bitmap bitmap = QrCodeUtils.encodeQrCode(shareUrl, maxWidth);
				qrImageView.setImageBitmap(bitmap);
				qrBitmap = bitmap;
			}
		} catch (WriterException e) {
		}

		// Listeners are attached only here, so the buttons do nothing until refreshViews has run.
		findViewById(R.id.share_QRCode_btn).setOnClickListener(this);
		findViewById(R.id.save_QRCode_btn).setOnClickListener(this);
	}

	// 生成分享文本内容,如果是分享别人的家族或达人则把自己的名称替换掉
	private String buildShareText() {
		// Types 3 and 5 fall through the switch and return this empty string.
		String shareTxt = "";
		String nickName = PrefsHelper.getStringPref(AppUtils.nickNameKey, "");
		switch (shareType) {
			case 0:// 家族
				shareTxt = isSelf ? "#K歌达人#" + nickName + "分享了“" + familyName + "”家族空间，" + "扫一扫下面的二维码速速围观～" : "#K歌达人#我分享了“" + familyName
						+ "”家族空间，" + "扫一扫下面的二维码速速围观～";
				break;
			case 1: // 达人
				shareTxt = isSelf ? "#K歌达人#" + familyName + "带你走进Ta的达人空间，" + "扫一扫下面的二维码就能找到Ta啦～" : "我分享了" + familyName
						+ "的达人空间，扫一扫下面的二维码就能找到Ta啦～";
				break;
			case 2:// 歌曲
				shareTxt = isSelf ? "#K歌达人#" + nickName + "分享了" + familyName + "歌曲，扫一扫下面的二维码就能听啦～" : "我分享了" + familyName
						+ "的歌曲，扫一扫下面的二维码就能听啦～";
				break;
		}
		return shareTxt;
	}

	/*
	 * 分享成功消息
	 */
	private void handleShareResult(QRCodeActivity activity, Message msg) {
		// The async task can finish after the screen closes; this guard skips any work on a dead
		// activity.
		if (!activity.isFinishing() && !activity.destroyed) {
			if (msg.what == 1) {
				// Created once and reused, and onActivityResult forwards results to it.
				if (activity.shareDialog == null) {
					activity.shareDialog = new ShareController(this);
				}
				// 不显示我要发表按钮
				activity.shareDialog.setShowPublishOptions(false);
				activity.shareDialog.shareTalentLink(activity.shareUrl, buildShareText());
			}
		}
	}

	/**
	 * The static helpers act on the activity instance that WeakAsyncTask passes in, not on a
	 * captured this.
	 */
	private static Message createShareMessage(QRCodeActivity activity) {
		return activity.buildShareMessage();
	}

	private static void showSaveLoading(QRCodeActivity context) {
		context.showLoadingDialog(null);
	}

	private static Message createSaveMessage(QRCodeActivity context) {
		return context.buildSaveMessage();
	}

	/**
	 * Closes the loading dialog opened by showSaveLoading before showing the result toast.
	 */
	private static void handleSaveResult(QRCodeActivity activity, Message msg) {
		if (!activity.isFinishing() && !activity.destroyed) {
			activity.dismissLoadingDialog();
			if (msg.what == 1) {
				ToastDialogHelper.showSuccessToast("二维码保存成功");
			}
		}
	}

	/**
	 * 截取当前界面图片
	 */
	@SuppressLint("NewApi")
	private void captureQrBitmap() {
		// Takes the decor view's drawing cache and crops it to rootLayout, producing a fallback
		// bitmap when no QR code was encoded.
		View view = this.getWindow().getDecorView();

		// 设置是否可以进行绘图缓存
		view.setDrawingCacheEnabled(true);
		// 启动绘图缓存
		view.buildDrawingCache();
		// 调用getDrawingCache方法，获取当前窗体的绘图缓存
		Bitmap bitmap = view.getDrawingCache();
		// 状态栏高度
		Rect frame = new Rect();
		this.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		// The top of the visible frame is used as the status bar height.
		int statusBarHeight = frame.top;
		// 度量父容器
		int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		// Measured with UNSPECIFIED specs before the layout params are read.
		rootLayout.measure(widthSpec, heightSpec);

		LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) rootLayout.getLayoutParams();
		// Bitmap.createBitmap throws if the rectangle leaves the cache or the size is not
		// positive, as with the MATCH_PARENT or WRAP_CONTENT constants. The catch then leaves
		// qrBitmap as it was.
		int width = param.width;// 父容器宽度
		int height = param.height;// 父容器高度
		// 导航栏与绘图区域之间的空间
		int margin = rootLayout.getTop() + statusBarHeight;
		// 绘图区域与显示区域边缘之间的空间
		int paddingLeft = rootLayout.getLeft();
		// 根据目前的绘图缓存和计算，对父容器进行裁剪
		try {
			bitmap = Bitmap.createBitmap(bitmap, paddingLeft, margin, width, height);
			// 保存当前截面图
			qrBitmap = bitmap;
		} catch (Exception e) {
		}

		// 销毁视图缓存
		view.destroyDrawingCache();
	}

	/*
	 * 创建分享消息
	 */
	private Message buildShareMessage() {
		// Runs on the worker thread; Message.obtain reuses a pooled message.
		Message msg = Message.obtain();
		DataCacheUtil companion = DataCacheUtil.INSTANCE;
		// 删除旧文件
		companion.deleteCacheFile(CacheKeys.AccountInfo.getQrCodePath());
		// 保存bitmap到SD卡
		ImageUtils.savePng(companion.resolvePath(CacheKeys.AccountInfo.getQrCodePath()), qrBitmap);
		// 保存成功
		msg.what = 1;
		return msg;
	}

	/*
	 * 创建保存消息
	 */
	private Message buildSaveMessage() {
		// The done callback shows the success toast only when what is 1.
		Message msg = Message.obtain();
		// 保存bitmap图片到相册
		GalleryUtils.saveBitmap(this, qrBitmap);
		// 保存成功
		msg.what = 1;
		return msg;
	}

	/**
	 * Result intents, such as those from a share target, are passed on to the share dialog if it
	 * exists.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (shareDialog != null) {
			shareDialog.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * 功能描述：点击事件
	 */
	@Override
	public void onClick(View v) {
		// When permission is not yet granted, requestStoragePermission returns false and the click
		// ends here.
		if (v.getId() == R.id.share_QRCode_btn) {
			boolean hasPermission = PermissionUtils.requestStoragePermission(
					PermissionUtils.PermissionScene.QRCode, null);
			if (!hasPermission) {
				return;
			}
			if (qrBitmap == null) {
				captureQrBitmap();
			}
			// 分享按钮
			WeakAsyncTask.AsyncFactory.<QRCodeActivity, Message>create(this).setAsyncExec(activity -> createShareMessage(activity))
					.setDoneCallback((activity, msg) -> { handleShareResult(activity, msg); }
					).start();
		} else if (v.getId() == R.id.save_QRCode_btn) {
			// 保存按钮
			boolean hasPermission = PermissionUtils.requestStoragePermission(
					PermissionUtils.PermissionScene.QRCode_Save, null);
			if (!hasPermission) {
				return;
			}
			if (qrBitmap == null) {
				captureQrBitmap();
			}
			// setPreExecute shows the loading dialog before the background save begins.
			WeakAsyncTask.AsyncFactory.<QRCodeActivity, Message>create(this).setPreExecute(activity -> showSaveLoading(activity)).setAsyncExec(activity -> createSaveMessage(activity))
					.setDoneCallback((activity, msg) -> { handleSaveResult(activity, msg); }
					).start();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initData, because refreshViews looks up its views.
		setContentView(R.layout.family_qr_code_activity_layout);
		initData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes the temporary QR file that buildShareMessage wrote for sharing.
		DataCacheUtil.INSTANCE.deleteCacheFile(CacheKeys.AccountInfo.getQrCodePath());
		if (qrBitmap != null) {
			// 回收占用的Bitmap内存
			AppUtils.recycleBitmap(qrBitmap);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consumes the back key after closing the loading dialog and finishing.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			dismissLoadingDialog();
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onBackPressed() {
		dismissLoadingDialog();
		super.onBackPressed();
	}

	// 将新的Intent交给分享回调处理
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// New intents are handed to the Weibo handler so it can receive share responses.
		WeiboConfig.getInstance().handleResponse(intent);
	}
}
