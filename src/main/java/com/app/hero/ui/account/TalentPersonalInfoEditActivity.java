/*
 * Shows the signed-in account's profile (avatar, nickname, sex, area, signature, numeric id, QR
 * code) and lets the user edit each field. onCreate binds the views and fills them from the local
 * account store. A worker thread then fetches the remote profile and posts codes to a main-looper
 * Handler, which routes everything through dispatchMessage. Name and signature edits come back
 * through onActivityResult and are saved locally. Sex, area and avatar changes go to the server
 * through WeakAsyncTask chains that end in dispatchMessage, where a success code triggers
 * saveProfile. The destroyed flag stops late results from touching the UI.
 */
package com.app.hero.ui.account;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.hero.ui.R;
import com.app.hero.ui.context.ActivityStackManager;
import com.app.hero.ui.context.BaseActivity;
import com.app.hero.ui.family.QRCodeActivity;

import app.account.binding.LoginLauncher;
import app.download2.AccountDbManager;
import app.download2.ImagePicker;
import app.emoji.bean.AccountInfo2;
import app.emoji.bean.RawResponse;
import app.emoji.bean.ScanOptions;
import app.image.ImageLoader;
import app.live.honor.HonorInfoStore;
import app.message2.MessageStore;
import app.task.WeakAsyncTask;
import app.ui.dialog.DialogResultListener;
import app.ui.dialog.IndexSelectListener;
import app.ui.dialog.IosAlertDialog;
import app.ui.dialog.IosListDialog;
import app.util2.AppLog;
import app.util2.AppUtils;
import app.util2.ByteUtils;
import app.util2.CacheKeys;
import app.util2.DataCacheUtil;
import app.util2.ImageUtils;
import app.util2.PrefsHelper;
import app.util2.SongFileUtils;
import app.util2.ToastDialogHelper;

import api.AccountApi;
import api.WelfareApi;

import oauth.AuthCallback;
import oauth.WeiboConfig;

import java.util.ArrayList;

import kotlin.Unit;

public class TalentPersonalInfoEditActivity extends BaseActivity implements OnClickListener, OnTouchListener, AuthCallback {

    /**
     * Request codes that onActivityResult uses to tell which sub-screen returned.
     */
    private final int requestNameEdit = 1107;
    private final int requestSignEdit = 1108;
    private final int requestIdEdit = 1109;
    private final int sexMaleValue = 0;
    private final int sexFemaleValue = 1;
    private final int maxNameLength = 15;
    private final int maxSignLength = 140;
    /**
     * Message codes handled in dispatchMessage; the build*Message helpers produce only msgSaveOk
     * and msgSaveFail.
     */
    private final int msgHeadLoadDone = 3;
    private final int msgRefreshDone = 4;
    private final int msgBindFail = 5;
    private final int msgRecordLoad = 6;
    private final int msgRecordOk = 7;
    private final int msgRecordFail = 8;
    private final int msgProfileFill = 11;
    private final int msgNetError = 12;
    private final int msgSaveOk = 13;
    private final int msgSaveFail = 14;
    private final int requestAreaSelect = 0x00000BD1;
    /**
     * Current sex selection (0 male, 1 female), sent to the server as text such as "1" and saved
     * as String.valueOf(sexValue).
     */
    private int sexValue = sexMaleValue;
    private int initialSex = sexMaleValue;
    private RelativeLayout signRow = null;
    private RelativeLayout nameRow = null;
    private RelativeLayout userIdRow = null;
    private RelativeLayout qrCodeRow = null;
    private LinearLayout headRow = null;
    private RelativeLayout sexRow = null;
    private ImageView headImg = null;
    private TextView nickNameTv = null;
    private TextView areaTv = null;
    private TextView introTv = null;
    private TextView sexTv = null;
    private TextView numIdTv;
    private RelativeLayout areaRow = null;
    private String areaName = null;
    private String provinceName = null;
    private String cityName = null;
    private String introText = null;
    private String nickName = null;
    /**
     * Passed as-is to saveAccountDetails in the two extra slots; nothing here changes them.
     */
    private String extraFieldOne = "";
    private String extraFieldTwo = "";
    private String loginUserId = null;
    private AccountInfo2 userInfo = null;
    private AccountApi userService = null;
    /**
     * Pipe-separated profile fields read by fillProfile: index 0 avatar URL, 1 area, 2 signature,
     * 4 nickname, 5 sex code.
     */
    private String[] infoParts = null;
    private IosAlertDialog promptDialog = null;
    private String songCount = null;
    private String pendingValue;
    /**
     * Set to true by saveProfile after any local save; it is static and public, so other screens
     * can read it.
     */
    public static boolean profileUpdated = false;
    /**
     * Either the stored avatar URL or the local file path of a newly picked image; saveProfile
     * moves it into the avatar cache path.
     */
    private String headImgPath = null;
    private ImageView idIcon;
    private AccountApi uploadService = null;
    private String idSetupValue;
    /**
     * 1 means the user id can still be changed (icon shown, row click opens the setup screen); set
     * to -1 after a successful bind.
     */
    private int idEditState;
    private int idModifyTimes;
    private WelfareApi tokenHelper = null;
    private AccountApi userQueryService = new AccountApi();
    private TextView qrEditTv;
    /**
     * Bound to the main looper so that worker threads can post codes safely; every message is
     * forwarded to dispatchMessage.
     */
    private Handler uiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            TalentPersonalInfoEditActivity.this.dispatchMessage(message);
        }
    };
    private ImagePicker imagePicker = null;

    /**
     * 网络错误提示
     */
    private void showNetErrorDialog() {
        IosAlertDialog dialog = new IosAlertDialog(this, null);
        dialog.setTitle(AppUtils.getStringRes(R.string.dia_warm_prompt));
        dialog.setMessage(AppUtils.getStringRes(R.string.net_error));
        dialog.show();
    }

    /**
     * Expects at least six elements, because indexes 0 to 5 are read without a length check; index
     * 3 is skipped.
     */
    private void fillProfile(String[] parts) {
        if (parts != null && parts.length > 0) {
            String path = CacheKeys.AccountInfo.getAvatarCachePath();
            //设置头像
            parts[0] = parts[0].replace("/50/", "/180/");
            ImageLoader.loadDrawable(headImg.getContext(), parts[0], path, this::onBackgroundLoaded);
            //设置所在地区
            if (areaTv != null) {
                areaTv.setText(parts[1]);
            }
            //设置签名
            if (introTv != null) {
                introTv.setText(parts[2]);
            }
            //设置昵称
            if (nickNameTv != null) {
                nickNameTv.setText(parts[4]);
            }
            //设置性别
            if (parts[5].equals("m")) {
                if (sexValue != sexMaleValue) {
                    //显示男性
                    sexValue = sexMaleValue;
                    sexTv.setText(AppUtils.getStringRes(R.string.man_str));
                }
            } else if (parts[5].equals("f")) {
                if (sexValue != sexFemaleValue) {
                    //显示女性
                    sexValue = sexFemaleValue;
                    sexTv.setText(AppUtils.getStringRes(R.string.women_str));
                }
            }
        }
    }

    /**
     * 获取我的唱唱战绩
     */
    private void fetchRecordInfo() {
        // Runs the network call on its own thread; its only link back to the UI is the messages
        // posted to uiHandler.
        new Thread() {
            public void run() {
                // Created lazily here; onDestroy sets it back to null.
                if (userService == null) userService = new AccountApi();
                //获取我的唱唱战绩
                String result = userService.importWeiboSongs(loginUserId, 1);
                // Checked after the blocking call so that nothing is posted once the activity has
                // been destroyed.
                if (destroyed) return;
                if (result != null && result.length() > 0) {
                    //返回的格式例子  0|20  成功与否|唱唱战绩歌曲数目
                    String[] parts = result.split("\\|");
                    if (parts != null && parts.length > 0) {
                        // For "0|20", parts[0] is "0" so songCount becomes "20" and msgRecordOk is
                        // posted; for "1|5" msgRecordFail is posted. An empty count leaves
                        // songCount unchanged.
                        if (parts[0] != null && parts[0].length() > 0 && parts[0].equals("0")) {
                            //成功
                            if (parts[1] != null && parts[1].length() > 0) {
                                // 歌曲数目
                                songCount = parts[1];
                            }
                            uiHandler.sendEmptyMessage(msgRecordOk);
                        } else {
                            //失败
                            uiHandler.sendEmptyMessage(msgRecordFail);
                        }
                    }
                } else {
                    //失败
                    uiHandler.sendEmptyMessage(msgRecordFail);
                }
            }
        }.start();
    }

    /**
     * 保存个人信息到数据控制层
     * 修改缓存图片名
     */
    private void saveProfile() {
        // Runs after each server success and after name or signature edits, so the central store,
        // the message record and the honor cache all stay in line with the current fields.
        profileUpdated = true;
        // 保存到个人中心
        AccountDbManager.getInstance().saveAccountDetails(nickName, String.valueOf(sexValue), provinceName, cityName, introText, extraFieldOne, extraFieldTwo, userInfo.headUrl, true, loginUserId);
        MessageStore store = new MessageStore();
        store.saveRecord(loginUserId, userInfo.headUrl, nickName, userInfo.recordKey);
        HonorInfoStore honorInfoStore = new HonorInfoStore();
        // Removes this user's cached honor entry.
        honorInfoStore.deleteUserInfo(loginUserId);

        if (headImgPath != null) {
            String path = CacheKeys.AccountInfo.getAvatarCachePath();
            DataCacheUtil.INSTANCE.moveFile(headImgPath, path);
        }
    }

    private void showAvatarPicker() {
        // Built once and reused; the same instance also gets any unmatched onActivityResult
        // callbacks.
        if (imagePicker == null) {
            imagePicker = new ImagePicker(this, path -> {
                onImagePicked(path);
            });
        }
        imagePicker.show();
    }

    private void showSexDialog() {
        IosListDialog listDialog = new IosListDialog(this, null);
        IndexSelectListener listener = new IndexSelectListener() {
            @Override
            public void onIndexSelected(int position) {
                // Position 0 is male and position 1 female, matching the order in buildSexOptions;
                // any other position keeps the current value.
                switch (position) {
                    case 0:
                        sexValue = sexMaleValue;
                        sexTv.setText(AppUtils.getStringRes(R.string.man_str));
                        break;
                    case 1:
                        sexValue = sexFemaleValue;
                        sexTv.setText(AppUtils.getStringRes(R.string.women_str));
                        break;
                    default:
                        break;
                }
                // Sends the sex as text with type 1 even if the value did not change, e.g.
                // choosing female sends "1".
                updateInfo(sexValue + "", 1);
            }
        };
        listDialog.setItems(buildSexOptions());
        listDialog.setListener(listener);
        listDialog.show();
    }

    private void openLoginPage() {
        Bundle params = new Bundle();
        // Tells the login screen it was opened from this activity.
        params.putBoolean("start_activity_state", true);
        LoginLauncher launcher = new LoginLauncher(this);
        launcher.putExtras(params);
        launcher.start(false);
    }

    /**
     * Shows a progress dialog, then builds the result Message through buildAvatarMessage, then
     * passes it to handleUploadResult.
     */
    private void uploadAvatar(final byte[] data) {
        WeakAsyncTask.factory.<TalentPersonalInfoEditActivity, Message>create(this).
                        setPreExecute(TalentPersonalInfoEditActivity::showProgress).
                        setAsyncExec(activity -> createAvatarMessage(data, activity)).
                        setDoneCallback(TalentPersonalInfoEditActivity::handleUploadResult).
                        start();
    }

    /**
     * Same chain as uploadAvatar, using buildUpdateMessage with the given type: 1 for sex and 2
     * for area, as the callers use it.
     */
    private void updateInfo(final String value, final int infoType) {
        WeakAsyncTask.factory.<TalentPersonalInfoEditActivity, Message>create(this).
                        setPreExecute(TalentPersonalInfoEditActivity::showInfoProgress).
                        setAsyncExec(activity -> createInfoMessage(value, infoType, activity)).
                        setDoneCallback(TalentPersonalInfoEditActivity::handleInfoResult).
                        start();
    }

    /**
     * Called for message 111 once loadUserData has replaced userInfo with the remote copy; it
     * reads the id fields into the state that onClick checks.
     */
    private void refreshUserIdView() {
        String numId = userInfo.kgId;
        idEditState = userInfo.modify;
        idModifyTimes = userInfo.idModifyCount;
        idSetupValue = userInfo.account;
        if (numIdTv != null && numId != null) {
            numIdTv.setText(numId);
        }
        // Only modify == 1 shows the edit icon; every other value hides it while keeping its space
        // in the layout.
        if (idEditState == 1) {
            idIcon.setVisibility(View.VISIBLE);
        } else {
            idIcon.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Starts as msgSaveFail with a null obj, so a null response or an exception both fall through
     * to the default failure toast.
     */
    private Message buildUpdateMessage(String value, int type) {
        Message message = Message.obtain();
        message.what = msgSaveFail;
        if (uploadService == null) uploadService = new AccountApi();
        if (tokenHelper == null) tokenHelper = new WelfareApi();
        try {
            String accessToken = tokenHelper.getPaySecret();
            // A zero code is the only success; otherwise the server's message goes into obj so
            // that dispatchMessage can show it.
            RawResponse response = uploadService.updateUserInfoByType(loginUserId, type, accessToken, value);
            if (response != null) {
                if (response.code == 0) {
                    message.what = msgSaveOk;
                } else {
                    message.obj = response.message;
                }
            }
        } catch (Exception e) {
            message.what = msgSaveFail;
        }
        return message;
    }

    /**
     * Uploads the bytes first, then records the returned path as profile field type 6; a null or
     * blank path skips the update and leaves msgSaveFail.
     */
    private Message buildAvatarMessage(byte[] data) {
        Message message = Message.obtain();
        message.what = msgSaveFail;
        if (uploadService == null) uploadService = new AccountApi();
        if (tokenHelper == null) tokenHelper = new WelfareApi();
        try {
            String accessToken = tokenHelper.getPaySecret();
            String uploadedPath = uploadService.uploadUserHead(data);
            RawResponse response = null;
            if (uploadedPath != null && uploadedPath.trim().length() > 0) {
                response = uploadService.updateUserInfoByType(loginUserId, 6, accessToken, uploadedPath);
            }
            if (response != null) {
                if (response.code == 0) {
                    message.what = msgSaveOk;
                    // Stores the new avatar reference so that the saveProfile run on msgSaveOk
                    // writes it to the local stores.
                    userInfo.headUrl = response.requestId;
                } else {
                    message.obj = response.message;
                }
            }
        } catch (Exception e) {
            message.what = msgSaveFail;
        }
        return message;
    }

    private ArrayList<ScanOptions> buildSexOptions() {
        ArrayList<ScanOptions> list = new ArrayList<>();
        list.add(new ScanOptions(sexMaleValue, AppUtils.getStringRes(R.string.man_str)));
        list.add(new ScanOptions(sexFemaleValue, AppUtils.getStringRes(R.string.women_str)));
        return list;
    }

    /**
     * Single entry point for handler messages and async results; it does nothing after destroy or
     * for a null message.
     */
    private void dispatchMessage(Message message) {
        if (destroyed) {
            return;
        }
        if (message == null)
            return;
        switch (message.what) {
            // Both codes redraw the view from infoParts; fillProfile itself returns early when
            // infoParts is null.
            case msgRefreshDone:
            case msgProfileFill:
                fillProfile(infoParts);
                break;
            //网络错误
            case msgNetError:
                showNetErrorDialog();
                break;
            case msgRecordLoad:
                fetchRecordInfo();
                break;
            //绑定失败
            case msgBindFail:
                showStatusDialog(msgBindFail);
                break;
            // Posted by the avatar loaders; no action is needed here.
            case msgHeadLoadDone: {
                break;
            }
            // 获取战绩时的tip提示
            case msgRecordOk: {
                showStatusDialog(msgRecordOk);
                break;
            }
            case msgRecordFail: {
                showStatusDialog(msgRecordFail);
                break;
            }
            //保存成功后，提示修改成功
            case msgSaveOk: {
                // Saves locally first, so the stores match the server before the success toast
                // appears.
                saveProfile();
                ToastDialogHelper.showSuccessToast("修改成功");
                break;
            }
            //保存失败
            case msgSaveFail: {
                // The server-supplied text is preferred; null or blank falls back to the default
                // failure text.
                String message1 = (String) message.obj;
                if (message1 == null || message1.trim().length() <= 0) {
                    //默认失败信息
                    message1 = "修改失败";
                }
                ToastDialogHelper.showFailToast(message1);
                break;
            }
            // Posted by loadUserData when the remote lookup returns null; it is only logged, so
            // the local values stay on screen.
            case 222: {
                AppLog.logKlog("获取用户信息失败");
                break;
            }
            // Posted by loadUserData after the remote profile has been stored in userInfo.
            case 111: {
                refreshUserIdView();
                break;
            }
        }
    }

    private void loadUserInfo() {
        String userId = AccountDbManager.getInstance().getCurrentUserId();
        // hideProgress is passed as the dialog's callback, and loadUserData dismisses the same
        // dialog from the UI thread when it finishes.
        showProgressDialog(this::hideProgress);
        new Thread(() -> loadUserData(userId)).start();
    }

    private void bindViews() {
        headImg = (ImageView) findViewById(R.id.headImg);
        headRow = (LinearLayout) findViewById(R.id.llHead);
        headRow.setOnClickListener(this);
        nickNameTv = (TextView) findViewById(R.id.nickNameEdit);
        nameRow = (RelativeLayout) findViewById(R.id.rlName);
        nameRow.setOnClickListener(this);

        areaRow = findViewById(R.id.rlArea);
        areaTv = findViewById(R.id.areaTv);
        // The area row may be missing from the layout, so its listener is set only when it is
        // found; the other rows are used without a check.
        if (areaRow != null)
            areaRow.setOnClickListener(this);

        introTv = (TextView) findViewById(R.id.personalIntroEdit);
        signRow = (RelativeLayout) findViewById(R.id.rlSign);
        signRow.setOnClickListener(this);
        sexTv = (TextView) findViewById(R.id.tvSex);
        sexRow = (RelativeLayout) findViewById(R.id.rlSex);
        sexRow.setOnClickListener(this);
        userIdRow = findViewById(R.id.rluserid);
        numIdTv = findViewById(R.id.numId);
        idIcon = findViewById(R.id.ivId);
        userIdRow.setOnClickListener(this);

        qrEditTv = findViewById(R.id.QREdit);
        qrCodeRow = findViewById(R.id.rlQrcode);
        qrCodeRow.setOnClickListener(this);
    }

    private void initTitleBar() {
        ((TextView) findViewById(R.id.titleTV)).setText(R.string.edit_person);
        View topLeftLayout = findViewById(R.id.topLeftLayout);
        topLeftLayout.setVisibility(View.VISIBLE);
        topLeftLayout.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                finish();
            }
        });
        View topRightLayout = findViewById(R.id.topRightLayout);
        topRightLayout.setVisibility(View.VISIBLE);
        // The "complete" button goes through onClick, which just finishes; each field has already
        // been saved when it was edited.
        topRightLayout.setOnClickListener(this);
        TextView topRightTv = (TextView) findViewById(R.id.topRightTV);
        topRightTv.setVisibility(View.VISIBLE);
        topRightTv.setText(R.string.complete_str);
    }

    /**
     * Tries the cached avatar file first and falls back to downloading userInfo.headUrl into the
     * same cache path. msgHeadLoadDone is posted on every path except the download, whose callback
     * posts it instead.
     */
    private void loadHeadImage() {
        String path = CacheKeys.AccountInfo.getAvatarCachePath();
        Drawable drawable = ImageUtils.loadDrawableFile(path);
        if (drawable != null) {
            if (headImg != null) {
                headImg.setBackground(drawable);
            }
            uiHandler.sendEmptyMessage(msgHeadLoadDone);
        } else {
            // 创建异步下载头像
            String headUrl = userInfo.headUrl;
            if (headUrl != null && headUrl.length() > 0) {
                ImageLoader.loadDrawable(headImg.getContext(), headUrl, path, this::onHeadLoaded);
            } else {
                uiHandler.sendEmptyMessage(msgHeadLoadDone);
            }
        }
    }

    /**
     * Fills the screen from the local account store; if no record exists, it returns and leaves
     * the view defaults and a null userInfo.
     */
    private void fillUserInfo() {
        String userId = AccountDbManager.getInstance().getCurrentUserId();
        userInfo = AccountDbManager.getInstance().findUserInfo(userId);
        if (userInfo == null)
            return;

        // Starts as the stored URL; a newly picked image later replaces it with a file path.
        headImgPath = userInfo.headUrl;
        loadHeadImage();

        if (nickNameTv != null) {
            nickName = userInfo.nickName;
            nickNameTv.setText(nickName);
            nickNameTv.requestFocus();
        }

        //设置性别
        String sex = userInfo.sex;
        if (sex != null && sex.length() > 0) {
            // parseInt throws on non-numeric text; any number other than 0 or 1 keeps the default
            // male value.
            int sex_value = Integer.parseInt(userInfo.sex);
            switch (sex_value) {
                case sexMaleValue:
                    sexValue = sexMaleValue;
                    initialSex = sexMaleValue;
                    sexTv.setText(AppUtils.getStringRes(R.string.man_str));
                    break;
                case sexFemaleValue:
                    sexValue = sexFemaleValue;
                    initialSex = sexFemaleValue;
                    sexTv.setText(AppUtils.getStringRes(R.string.women_str));
                    break;
            }
        }

        //设置地区
        String area;
        String province = userInfo.province;
        if (province != null && province.length() > 0) {
            provinceName = userInfo.province;
            cityName = userInfo.city;
            if (areaTv != null) {
                // Joins province and city with a space and trims, e.g. "A" and "B" give "A B", and
                // a null city gives "A".
                area = (userInfo.province + " " + (userInfo.city != null ? userInfo.city : "")).trim();
                areaTv.setText(area);
            }
        }

        //设置签名
        if (introTv != null) {
            introText = userInfo.intro;
            introTv.setText(introText);
        }

        if (numIdTv != null) {
            numIdTv.setText(userInfo.kgId);
        }
    }

    private void hideProgress() {
        dismissProgressDialog();
    }

    /**
     * Runs on a worker thread; it replaces userInfo and then signals the UI through message 111 or
     * 222.
     */
    private void loadUserData(String userId) {
        AccountInfo2 info = userQueryService.getUserInfo(userId);
        if (info == null) {
            uiHandler.sendEmptyMessage(222);
        } else {
            userInfo = info;
            uiHandler.sendEmptyMessage(111);
        }
        // The dialog is dismissed on the UI thread whether or not the lookup succeeded.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissProgressDialog();
            }
        });
    }

    /**
     * Returns null because the loader's Kotlin callback expects a Unit result; a null drawable
     * still posts the done message.
     */
    private Unit onHeadLoaded(android.graphics.drawable.Drawable drawable) {
        if (drawable != null) {
            headImg.setImageDrawable(drawable);
        }
        uiHandler.sendEmptyMessage(msgHeadLoadDone);
        return null;
    }

    /**
     * Unlike onHeadLoaded, this sets the background and then posts msgRecordLoad, so the record
     * fetch starts only after the avatar has loaded.
     */
    private Unit onBackgroundLoaded(android.graphics.drawable.Drawable drawable) {
        if (drawable != null) {
            headImg.setBackgroundDrawable(drawable);
        }
        uiHandler.sendEmptyMessage(msgRecordLoad);
        return null;
    }

    private void onImagePicked(String imagePath) {
        //判断图片是否过大
        if (imagePath != null && SongFileUtils.isFileAtLeast(PrefsHelper.getLongPref(AppUtils.getStringRes(R.string.SP_KEY_USERHAED_SIZE),
                3145728L), imagePath)) {
            ToastDialogHelper.showFailToast("图片太大，请重新选择！");
            return;
        }

        Bitmap bitmap = ImageUtils.decodeFilePath(imagePath);
        // A file that cannot be decoded is ignored silently; otherwise the preview is shown right
        // away and the PNG bytes are uploaded.
        if (bitmap != null) {
            headImgPath = imagePath;
            byte[] pngData = ByteUtils.toPngBytes(bitmap);
            headImg.setImageBitmap(bitmap);
            uploadAvatar(pngData);
        }
    }

    private static Message createAvatarMessage(byte[] data, TalentPersonalInfoEditActivity activity) {
        return activity.buildAvatarMessage(data);
    }

    /**
     * Static so that the async task holds no direct reference to the activity; the result is
     * dropped if the activity is finishing or destroyed.
     */
    private static void handleUploadResult(TalentPersonalInfoEditActivity activity, Message message) {
        if (activity.isFinishing() || activity.destroyed) return;
        activity.dismissProgressDialog();
        activity.dispatchMessage(message);
    }

    private static void showProgress(TalentPersonalInfoEditActivity activity) {
        activity.showProgressDialog(null);
    }

    private static void showInfoProgress(TalentPersonalInfoEditActivity activity) {
        activity.showProgressDialog(null);
    }

    /**
     * Static bridge that lets the async step call the instance method buildUpdateMessage on the
     * activity it is given.
     */
    private static Message createInfoMessage(String value, int infoType, TalentPersonalInfoEditActivity activity) {
        return activity.buildUpdateMessage(value, infoType);
    }

    /**
     * Same guard as handleUploadResult before the progress dialog is dismissed and the message is
     * routed.
     */
    private static void handleInfoResult(TalentPersonalInfoEditActivity activity, Message message) {
        if (activity.isFinishing() || activity.destroyed) return;
        activity.dismissProgressDialog();
        activity.dispatchMessage(message);
    }

    /**
     * 显示新浪微博绑定及战绩状态
     */
    private void showStatusDialog(final int eventType) {
        // Tapping any button only dismisses the dialog; the field is replaced on each call.
        promptDialog = new IosAlertDialog(this, new DialogResultListener() {
            @Override
            public void onResult(int result) {
                promptDialog.dismiss();
            }
        });
        promptDialog.setTitle(AppUtils.getStringRes(R.string.dia_warm_prompt));
        switch (eventType) {
            case msgBindFail:
                promptDialog.setMessage(AppUtils.getStringRes(R.string.bang_sina_fail));
                break;
            case msgRecordOk:
                // For msgRecordOk a count of "0" shows the no-songs text, a count of 20 shows the
                // success text, then 20, then the look hint; with no count the dialog shows only
                // the title.
                if (songCount != null && songCount.length() > 0) {
                    int songNum = Integer.parseInt(songCount);
                    if (songNum == 0) {
                        promptDialog.setMessage(AppUtils.getStringRes(R.string.sina_no_song));
                    } else {
                        promptDialog.setMessage(AppUtils.getStringRes(R.string.find_succ) + songNum +
                                AppUtils.getStringRes(R.string.personal_look));
                    }
                }
                break;
            case msgRecordFail:
                promptDialog.setMessage(AppUtils.getStringRes(R.string.load_record_fail));
                break;
            default:
                break;
        }
        promptDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 4 is accepted the same way as RESULT_OK; any other code is ignored.
        if (!(resultCode == RESULT_OK || resultCode == 4)) {
            return;
        }
        switch (requestCode) {
            case requestNameEdit:
                // Name and signature are saved locally only; they are not sent to the server here.
                nickName = data.getExtras().getString("RESULT_EDIT_INFO");
                nickNameTv.setText(nickName);
                saveProfile();
                break;
            case requestSignEdit:
                introText = data.getExtras().getString("RESULT_EDIT_INFO");
                introTv.setText(introText);
                saveProfile();
                break;
            case requestAreaSelect: {
                areaName = data.getStringExtra("areaName");
                areaTv.setText(areaName);
                // For "A B", spaces become "|", giving "A|B": the province is "A", the city is
                // "B", and "A|B" is sent as type 2. The name must contain a space, because
                // areas[1] is read without a check.
                String areaValue = areaName.replace(" ", "|");
                String[] areas = areaValue.split("\\|");
                provinceName = areas[0];
                cityName = areas[1];
                updateInfo(areaValue, 2);
                break;
            }
            case requestIdEdit: {
                String numId = data.getExtras().getString("id", null);
                boolean isBound = data.getExtras().getBoolean("isBound", false);
                // Only a bound, non-blank id updates the view; idEditState -1 then stops onClick
                // from opening the setup screen again.
                if (isBound && numId != null && numId.trim().length() > 0) {
                    numIdTv.setText(numId);
                    idIcon.setVisibility(View.INVISIBLE);
                    idEditState = -1;
                }
                break;
            }
            case 32973:
                // This request code is forwarded to the Weibo config handler.
                WeiboConfig.getInstance().onActivityResult(requestCode, resultCode, data);
                break;
            default:
                // Any other code is handed to the avatar picker, which started its own activities
                // for results.
                if (imagePicker != null) {
                    imagePicker.onActivityResult(requestCode, resultCode, data);
                }
                break;
        }
    }

    public void onClick(View view) {
        if (view == sexRow) {
            //显示选择性别的对话框
            showSexDialog();
        } else if (view == nameRow) {//跳转到编辑个人昵称界面，传回来的数据在onActivityResult中处理
            // Skips the launch when the editor is already on top, so a double tap does not open
            // two editors; 15 here equals maxNameLength.
            if (ActivityStackManager.getInstance().getTopActivity().getClass() != TalentEditInfoActivity.class) {
                TalentEditInfoActivity.startWithType(this, 1818,
                        5, AppUtils.getStringRes(R.string.input_name),
                        AppUtils.getStringRes(R.string.data_name), 15, nickNameTv.getText().toString(),
                        requestNameEdit);
            }
        } else if (view == headRow) {//显示修改头像弹出框，处理结果在onActivityResult中
            showAvatarPicker();
        } else if (view == signRow) {//跳转到编辑个人签名界面，传回来的数据在onActivityResult中处理
            if (ActivityStackManager.getInstance().getTopActivity().getClass() != TalentEditInfoActivity.class) {
                // The length limit 140 equals maxSignLength; the result comes back as
                // requestSignEdit.
                TalentEditInfoActivity.startWithType(this, 1818,
                        3, AppUtils.getStringRes(R.string.input_sign),
                        AppUtils.getStringRes(R.string.data_sign), 140, introTv.getText().toString(),
                        requestSignEdit);
            }
        } else if (view == areaRow) {
            if (ActivityStackManager.getInstance().getTopActivity().getClass()
                    != TalentSelectAreaProvinceActivity.class) {
                Intent intent = new Intent(this, TalentSelectAreaProvinceActivity.class);
                startActivityForResult(intent, requestAreaSelect);
            }
        } else if (view.getId() == R.id.topRightLayout) {
            finish();
        } else if (view.getId() == R.id.rlQrcode) {
            // The QR screen needs a logged-in account; otherwise the login screen opens instead.
            if (AccountDbManager.getInstance().hasLoginUser()) {
                if (ActivityStackManager.getInstance().getTopActivity().getClass() != QRCodeActivity.class) {
                    Intent intent = new Intent(this, QRCodeActivity.class);
                    intent.putExtra("type", 1);
                    intent.putExtra("isSelf", true);
                    intent.putExtra("familyId", AccountDbManager.getInstance().getCurrentUserId());
                    startActivity(intent);
                }
            } else {
                openLoginPage();
            }
        } else if (view.getId() == R.id.rluserid) {
            // Opens the id setup screen only while the id can still be changed.
            if (idEditState == 1) {
                TalentPersonIDSetUp.start(this, idSetupValue, requestIdEdit);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // loginUserId is used for all server updates and local saves on this screen.
        Bundle params = getIntent().getExtras();
        if (params != null) {
            loginUserId = params.getString("loginUserId");
        }
        setContentView(R.layout.talent_personal_info_edit_new_layout);
        // Views must be bound before fillUserInfo writes to them, and fillUserInfo runs before
        // loadUserInfo so the local data is visible while the remote fetch runs.
        bindViews();
        fillUserInfo();
        initTitleBar();

        loadUserInfo();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the view tree, drops the lazily created service and closes any open prompt
        // dialog.
        AppUtils.unbindLayout(findViewById(R.id.rootLayout));
        if (userService != null)
            this.userService = null;
        if (promptDialog != null) {
            promptDialog.dismiss();
            promptDialog = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Returns false so touches are never consumed and normal click handling still runs.
        return false;
    }


}
