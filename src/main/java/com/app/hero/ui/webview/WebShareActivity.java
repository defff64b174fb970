/*
 * Builds a share image from intent data, hands it to a ShareController dialog and reports the
 * outcome before finishing. onCreate hex-decodes the content extra, fills the card views and
 * branches on shareType: types 1 and 2 fetch WeChat user info or download a picture, and type 3
 * logs in to QQ or downloads a picture, with dataType choosing the branch. The user-info path sets
 * the nickname, downloads the image at the profile's artist URL and snapshots the card layout into
 * shareBitmap; the picture path decodes the download into shareBitmap. generateShareImage saves
 * shareBitmap as a PNG in the background and opens the dialog. Its onImageShared callback, or
 * finishWithError on any failure, reports the result.
 */
package com.app.hero.ui.webview;

import app.listener.ImageShareListener;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.hero.ui.R;
import com.app.hero.ui.context.BaseFragmentActivity;
import com.app.hero.ui.context.HeroApplication;

import kotlin.UInt;

import org.json.JSONException;
import org.json.JSONObject;

import app.download2.ShareController;

import app.task.WeakAsyncTask;

import app.util2.ToastDialogHelper;
import app.util2.PrefsHelper;
import app.util2.CacheKeys;
import app.util2.ImageUtils;
import app.util2.ByteUtils;
import app.util2.AppUtils;
import app.util2.DataCacheUtil;

import app.qrcode.QrCodeUtils;
import app.share.TencentShareHelper;
import app.live.model.UserProfile;
import api.AccountApi;

public class WebShareActivity extends BaseFragmentActivity implements ImageShareListener {
    /**
     * Message.what values passed from fetchShareInfo to handleShareInfo.
     */
    private final int successCode = 1;
    private final int failureCode = 2;
    private String shareType = null;
    private String dataType = null;
    private String content = null;
    private String weChatAppId = null;
    private String weChatCode = null;
    private RelativeLayout imageLayout = null;
    private LinearLayout songNumLayout = null;
    private TextView songNumView = null;
    private ImageView userIconView = null;
    private TextView nicknameView = null;
    private ImageView qrcodeView = null;
    private ImageView picView = null;
    private Bitmap shareBitmap = null;
    private ShareController shareDialog = null;
    private TencentShareHelper qqAuthHelper = null;
    /**
     * Set by loginListener and copied into the profile title by userInfoListener, so the login
     * step must complete first.
     */
    private String openId = null;

    /**
     * 登录用户信息接口回调
     */
    private com.tencent.tauth.IUiListener userInfoListener = new com.tencent.tauth.IUiListener() {

        @Override
        public void b(Object response) {
            // Treats the response as a JSONObject. A missing ret, or one at zero or above, builds
            // the profile; for example ret -1 ends with acc_auth_fail, while a body without ret
            // succeeds. Any exception, including a failed cast, also ends with acc_auth_fail.
            try {
                JSONObject json = (JSONObject) response;
                if (!json.has("ret") || json.getInt("ret") >= 0) {
                    // UserProfile fields are reused: title takes openId, album the nickname,
                    // artist the picture URL and coverUrl a gender flag.
                    UserProfile info = new UserProfile();
                    info.setTitle(openId);
                    if (json.has("nickname")) {
                        info.setAlbum(json.getString("nickname"));
                    }
                    if (json.has("figureurl")) {
                        // "figureurl_qq_2" is preferred, with "figureurl" used when it is absent.
                        info.setArtist(json.optString("figureurl_qq_2", json.getString("figureurl")));
                    }
                    if (json.has("gender")) {
                        // Gender 男 maps to 0; any other value maps to 1.
                        info.setCoverUrl("男".equals(json.getString("gender")) ? "0" : "1");
                    }
                    showUserInfo(info);
                } else {
                    finishWithError(AppUtils.getStringRes(R.string.acc_auth_fail));
                }
            } catch (Exception e) {
                finishWithError(AppUtils.getStringRes(R.string.acc_auth_fail));
            }
        }

        @Override
        public void c(com.tencent.tauth.UiError error) {
            if (error != null) {
                finishWithError(error.b);
            } else {
                finishWithError(AppUtils.getStringRes(R.string.acc_auth_fail));
            }
        }

        @Override
        public void onCancel() {
            finishWithError(AppUtils.getStringRes(R.string.acc_auth_cancel));
        }

        @Override
        public void a(int code) {

        }
    };

    /**
     * Passed to the QQ login in qqLogin and to Tencent.onActivityResultData; a non-blank openid
     * stores the auth data and chains to shareToQq with userInfoListener.
     */
    com.tencent.tauth.IUiListener loginListener = new com.tencent.tauth.IUiListener() {

        @Override
        public void b(Object response) {
            JSONObject json = (JSONObject) response;
            if (json.has("openid")) {
                try {
                    openId = json.getString("openid");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (openId != null && openId.trim().length() > 0) {
                    // Needs qqAuthHelper from qqLogin. optString returns an empty string for an
                    // absent access_token or expires_in, so setAuthInfo gets no null for those
                    // two.
                    qqAuthHelper.setAuthInfo(openId, json.optString("access_token"), json.optString("expires_in"));
                    qqAuthHelper.shareToQq(WebShareActivity.this, userInfoListener);
                } else {
                    finishWithError(AppUtils.getStringRes(R.string.acc_auth_fail));
                }
            } else {
                finishWithError(AppUtils.getStringRes(R.string.acc_auth_fail));
            }
        }

        @Override
        public void c(com.tencent.tauth.UiError error) {
            if (error != null) {
                finishWithError(error.b);
            } else {
                finishWithError(AppUtils.getStringRes(R.string.acc_auth_fail));
            }
        }

        @Override
        public void onCancel() {
            finishWithError(AppUtils.getStringRes(R.string.acc_auth_cancel));
        }

        @Override
        public void a(int code) {

        }
    };


    @Override
    public Resources getResources() {
        // Resources and the base context in attachBaseContext both go through HeroApplication's
        // unscaled variants.
        return HeroApplication.getUnscaledResources(this, super.getResources());
    }

    /**
     * @描述：界面初始化
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Zero animation ids suppress the enter transition.
        overridePendingTransition(0, 0);
        setContentView(R.layout.web_share_activity_layout);
        Intent intent = getIntent();
        shareType = intent.getStringExtra("shareType");
        dataType = intent.getStringExtra("dataType");
        content = intent.getStringExtra("content");
        if (content != null) {
            // content arrives hex-encoded and is decoded before initViews parses it.
            content = ByteUtils.hexToString(content);
        }
        initViews();
        // Runs after initViews, since every branch ends up writing into the views looked up there.
        dispatchByShareType();
    }

    //--------------------------------

    private Message fetchShareInfo(final String appId, final String code) {
        // Runs on the WeakAsyncTask worker thread and touches no views. A profile with retryCount
        // 0 is success; a non-zero retryCount gives failureCode with localPath as obj; a null
        // profile or any exception gives failureCode with no obj.
        Message message = Message.obtain();
        AccountApi api = new AccountApi();
        try {
            UserProfile info = api.getWechatUserInfo(appId, code);
            if (info != null) {
                if (info.retryCount == 0) {
                    message.obj = info;
                    message.what = successCode;
                } else {
                    message.obj = info.localPath;
                    message.what = failureCode;
                }
            } else {
                message.what = failureCode;
            }
        } catch (Exception e) {
            message.what = failureCode;
        }
        return message;
    }

    private void requestShareInfoAsync(String appId, String code) {
        // The done callback goes through deliverMessage, which drops the message once the activity
        // is finishing or destroyed.
        WeakAsyncTask.factory.<WebShareActivity, Message>create(this)
                .setAsyncExec(activity -> fetchShareInfoStatic(appId, code, activity))
                .setDoneCallback((activity, message) -> deliverMessage(activity, message))
                .start();
    }

    private void handleShareInfo(Message message) {
        // Codes other than successCode and failureCode are ignored, leaving the activity open.
        if (message == null) {
            return;
        }
        int what = message.what;
        if (what == successCode) {
            showUserInfo((UserProfile) message.obj);
        } else if (what == failureCode) {
            finishWithError("用户信息获取失败！");
        }

    }

    private void dispatchByShareType() {
        // Types 1 and 2 read the WeChat app id and code extras first, because loginOrShare passes
        // them to the user-info request.
        if ("1".equals(shareType) || "2".equals(shareType)) {
            weChatAppId = getIntent().getStringExtra("weChatAppId");
            weChatCode = getIntent().getStringExtra("weChatCode");
            loginOrShare();
        } else if ("3".equals(shareType)) {
            performShare();
        } else if ("4".equals(shareType)) {
            // no action for share type 4
        } else {
            finishWithError("分享失败");
        }
    }
    private void showUserInfo(UserProfile info) {
        // Only the nickname and artist URL feed the card; the snapshot happens later, after the
        // download, in onBigImageReady.
        nicknameView.setText(info.getAlbum());
        loadQrcode(info.getArtist());
    }

    private void initViews() {
        imageLayout = (RelativeLayout) findViewById(R.id.share_img_layout);
        picView = (ImageView) findViewById(R.id.web_share_pic_iv);
        songNumLayout = (LinearLayout) findViewById(R.id.web_share_song_num_layout);
        songNumView = (TextView) findViewById(R.id.web_share_song_num_tv);
        userIconView = (ImageView) findViewById(R.id.web_share_user_icon_iv);
        nicknameView = (TextView) findViewById(R.id.web_share_user_nickname_tv);
        qrcodeView = (ImageView) findViewById(R.id.web_share_qrcode_iv);
        // For dataType 0 the decoded content must split on | into exactly five fields. For
        // example, 1|12|x|y|code shows the song-count background with 12 and a QR code of code,
        // while a first field of 0 hides the count.
        if ("0".equals(dataType)) {
            if (content != null) {
                String[] infos = content.split("\\|");
                if (infos != null && infos.length == 5) {
                    if ("0".equals(infos[0])) {
                        picView.setImageResource(R.drawable.web_img_share_icon_bg1);
                        songNumLayout.setVisibility(View.GONE);
                    } else {
                        picView.setImageResource(R.drawable.web_img_share_icon_bg);
                        songNumLayout.setVisibility(View.VISIBLE);
                        if (infos[1] != null) {
                            songNumView.setText(infos[1]);
                        }
                    }
                    if (infos[4] != null) {
                        String qrcodeUrl = infos[4];
                        Bitmap codeBitmap = null;
                        try {
                            // A failed QR encode is swallowed and leaves qrcodeView empty.
                            codeBitmap = QrCodeUtils.encodeQrCode(qrcodeUrl, AppUtils.getDimensionPixels(R.dimen.web_share_qrcode_size));
                            qrcodeView.setImageBitmap(codeBitmap);
                        } catch (Exception e) {
                        }
                    }
                }
            }
        }
    }

    private static void deliverMessage(WebShareActivity activity, Message message) {
        // Drops the result once the activity is finishing or destroyed, so no views are touched
        // after teardown.
        if (activity.isFinishing() || activity.destroyed) {
            return;
        }
        activity.handleShareInfo(message);
    }

    private UInt onSmallImageReady(String url, String filePath, Boolean success) {
        // Decodes the downloaded file into shareBitmap and moves on to saving; a failed download
        // ends with finishWithError.
        if (success) {
            shareBitmap = BitmapFactory.decodeFile(filePath);
            generateShareImage();
        } else {
            finishWithError("分享失败");
        }
        return null;
    }

    private UInt onBigImageReady(String url, String filePath, Boolean success) {
        if (success) {
            Bitmap bitmap = BitmapFactory.decodeFile(filePath);
            // The icon is set before the snapshot so the captured card includes it.
            userIconView.setImageBitmap(bitmap);
            imageLayout.buildDrawingCache();
            // createBitmap copies the drawing cache before destroyDrawingCache releases it, so
            // shareBitmap stays valid afterwards.
            shareBitmap = Bitmap.createBitmap(imageLayout.getDrawingCache());
            imageLayout.destroyDrawingCache();
            generateShareImage();
        } else {
            finishWithError("分享失败");
        }
        return null;
    }

    /**
     * Runs on the worker thread: removes any earlier image at the share path, then writes
     * shareBitmap there as PNG before showShareDialog runs.
     */
    private Void saveShareImage(WebShareActivity activity) {
        DataCacheUtil dataCache = DataCacheUtil.INSTANCE;
        if (dataCache.fileExistsAtPath(CacheKeys.AccountInfo.getWebShareImagePath())) {
            dataCache.deleteCacheFile(CacheKeys.AccountInfo.getWebShareImagePath());
        }
        ImageUtils.savePng(dataCache.resolvePath(CacheKeys.AccountInfo.getWebShareImagePath()), shareBitmap);
        return null;
    }

    /**
     * The dialog is created once, with this activity as its callback (onImageShared). Each
     * shareType maps to a fixed argument pair, and the branches must stay in step with
     * dispatchByShareType.
     */
    private void showShareDialog(WebShareActivity activity, Void ignored) {
        if (activity.isFinishing() || activity.destroyed) {
            return;
        }
        if (activity.shareDialog == null) {
            activity.shareDialog = new ShareController(this);
            activity.shareDialog.setShareSwitch(this);
        }
        if ("1".equals(shareType)) {
            activity.shareDialog.startShareWithType(4, 7);
        } else if ("2".equals(shareType)) {
            activity.shareDialog.startShareWithType(5, 8);
        } else if ("3".equals(shareType)) {
            activity.shareDialog.startShareWithType(2, 6);
        } else if ("4".equals(shareType)) {
            activity.shareDialog.startShareWithType(0, 2);
        } else {
            activity.finishWithError("分享失败");
        }
    }

    private void loadPicture(String content) {
        DataCacheUtil dataCache = DataCacheUtil.INSTANCE;
        // The save path comes from the URL through getDataDirPath, and the download result goes to
        // onSmallImageReady.
        String saveFilePath = dataCache.getDataDirPath(content);
        dataCache.downloadAsync(content, saveFilePath, (url, filePath, success) -> onSmallImageReady(url, filePath, success));
    }

    private void loadQrcode(String url) {
        DataCacheUtil dataCache = DataCacheUtil.INSTANCE;
        String saveFilePath = dataCache.getDataDirPath(url);
        dataCache.downloadAsync(url, saveFilePath, (url1, filePath, success) -> onBigImageReady(url1, filePath, success));
    }

    private void qqLogin() {
        // qqAuthHelper is created here, before loginListener needs it for setAuthInfo.
        qqAuthHelper = new TencentShareHelper();
        qqAuthHelper.login(this, loginListener);
    }

    private void performShare() {
        // Type 3 only: dataType 0 starts the QQ login, dataType 1 downloads the picture named by
        // content, and anything else fails.
        if ("0".equals(dataType)) {
            qqLogin();
        } else if ("1".equals(dataType)) {
            if (content != null) {
                loadPicture(content);
            } else {
                finishWithError("分享失败");
            }
        } else {
            finishWithError("分享失败");
        }
    }

    private void generateShareImage() {
        // The done callback fires only after saveShareImage returns, so the dialog always sees the
        // saved file.
        WeakAsyncTask.factory.<WebShareActivity, Void>create(this)
                .setAsyncExec(activity -> saveShareImage(activity))
                .setDoneCallback((activity, result) -> showShareDialog(activity, result))
                .start();
    }

    private void finishWithError(String msg) {
        // Returns early once finishing or destroyed, so a second failure shows no toast and writes
        // no result.
        if (destroyed || isFinishing()) return;
        ToastDialogHelper.showFailToast(msg);
        // Failure is reported as 0|0 in the web_share_result preference for types 1 and 2, as a
        // RESULT_OK intent with state 0 for type 3, and only by the toast for other types.
        if ("1".equals(shareType) || "2".equals(shareType)) {
            PrefsHelper.putStringPref("web_share_result", "0|0");
        } else if ("3".equals(shareType)) {
            Intent resultIntent = new Intent();
            resultIntent.putExtra("state", "0");
            resultIntent.putExtra("shareType", "1");
            setResult(RESULT_OK, resultIntent);
        }
        finish();
    }

    private void loginOrShare() {
        // Types 1 and 2 only: dataType 0 requests WeChat user info with the stored app id and
        // code, dataType 1 downloads the content picture, and anything else fails.
        if ("0".equals(dataType)) {
            requestShareInfoAsync(weChatAppId, weChatCode);
        } else if ("1".equals(dataType)) {
            if (content != null) {
                loadPicture(content);
            } else {
                finishWithError("分享失败");
            }
        } else {
            finishWithError("分享失败");
        }
    }

    @Override
    public void onImageShared(boolean enabled) {
        // Mirrors finishWithError with success values, 1|0 in preferences or state 1 in the result
        // intent; a false flag goes to finishWithError.
        if (enabled) {
            if ("1".equals(shareType) || "2".equals(shareType)) {
                PrefsHelper.putStringPref("web_share_result", "1|0");
            } else if ("3".equals(shareType)) {
                Intent resultIntent = new Intent();
                resultIntent.putExtra("state", "1");
                resultIntent.putExtra("shareType", "1");
                setResult(RESULT_OK, resultIntent);
            }
            finish();
        } else {
            finishWithError("分享失败");
        }
    }

    //---------------------------------------------
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results with request code 11101 are passed to the Tencent SDK together with
        // loginListener; any exception from it is swallowed.
        if (requestCode == 11101) {
            try {
                com.tencent.tauth.Tencent.onActivityResultData(requestCode, resultCode, data, loginListener);
            } catch (Exception e) {

            }

        }
    }

    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(HeroApplication.getUnscaledContext(newBase));
    }

    /**
     * Static bridge so the task lambda calls fetchShareInfo on the activity it is given.
     */
    private static Message fetchShareInfoStatic(String appId, String code, WebShareActivity activity) {
        return activity.fetchShareInfo(appId, code);
    }
}
