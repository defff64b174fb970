/*
 * Binds the current account to a phone number or to a QQ, WeChat or Facebook identity, then marks
 * it activated. Each third-party path ends in a UserProfile passed to startActivateTask with login
 * type "2" for QQ, "3" for Facebook or "4" for WeChat, and bindAccount sends it to activateUser in
 * the background. For WeChat, onCreate reads an app id and code from the start intent, and
 * queryAccount exchanges them for a profile before the same activation runs. Results from both
 * background tasks go through handleActivateResult, whose switch covers activation codes 0–2 and
 * the WeChat codes 1818 and 1919. Success stores the activated state and opens
 * TalentPersonalInfoEditActivity.
 */
package com.app.hero.ui.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.hero.ui.R;
import com.app.hero.ui.context.SwipeBackActivity;

import app.async.function.Consumer;
import app.callback2.AuthCallback;
import app.callback2.ThirdPartyLogin;
import app.download2.AccountDbManager;
import app.error.DataFetchException;
import app.error.NetworkException;
import app.live.model.UserProfile;
import app.share.TencentShareHelper;
import app.share.WeChatApi;
import app.task.WeakAsyncTask;
import app.ui.dialog.IosAlertDialog;
import app.util2.CacheKeys;
import app.util2.AppUtils;
import app.util2.DataCacheUtil;
import app.util2.PrefsHelper;
import app.util2.ToastDialogHelper;

import api.AccountApi;
import api.WelfareApi;

import org.json.JSONException;
import org.json.JSONObject;

import qqshare.AuthError;
import qqshare.ShareUiListener;
import app.auth.AuthResultHandler;

public class TalentAccountActivateActivity extends SwipeBackActivity
    implements View.OnClickListener, TencentShareHelper.ResultCallback
{
    private final int MODE_FIRST = 0;
    private final int MODE_SECOND = 1;
    private final int MODE_THIRD = 2;

    /**
     * Set from the QQ login response in qqCallback, and later used as the profile title sent to
     * the server.
     */
    private String openId = null;
    /**
     * Created for each QQ login attempt; onDestroy releases it if one was started.
     */
    private TencentShareHelper tencentHelper = null;
    private WelfareApi welfareApi = new WelfareApi();
    /**
     * Written by bindAccount on the background thread each time activation runs.
     */
    private String token = null;

    private String weChatAppId = null;
    private String weChatCode = null;

    /**
     * When true, onCreate treats the start intent as the WeChat return: it suppresses the opening
     * transition and starts the profile lookup if both the code and the app id are non-blank.
     */
    private boolean weChatLoginBack = false;

    /**
     * Codes used only for the WeChat lookup result. They differ from the 0, 1 and 2 activation
     * codes, which share the same switch in handleActivateResult.
     */
    private final int ACTIVATE_SUCCESS_CODE = 1818;
    private final int ACTIVATE_FAIL_CODE = 1919;

    /**
     * The pre-execute stage shows a loading dialog whose callback can cancel this builder, and the
     * background stage runs bindAccount. The done callback hands the Message to
     * handleActivateResult unless the activity is finishing or destroyed.
     */
    private void startActivateTask(String loginType, UserProfile userProfile) {
        WeakAsyncTask.AsyncBuilder<TalentAccountActivateActivity, Message> builder =
                WeakAsyncTask.factory.create(this);
        builder.setPreExecute((Consumer<TalentAccountActivateActivity>) activity ->
                        showLoadingForTask(builder, activity))
                .setAsyncExec(activity ->
                        bindAccountInBackground(loginType, userProfile, activity))
                .setDoneCallback((activity, msg) ->
                        onActivateTaskFinished(activity, msg))
                .start();
    }

    //异步获取微信用户信息
    private Message queryAccount(String appId, String code) {
        // A profile counts as loaded only when retryCount is 0; otherwise its localPath becomes
        // the error text for the 1919 case. A null profile or any exception gives 1919 with no
        // text.
        Message ret = Message.obtain();
        AccountApi accountApi = new AccountApi();

        try {
            UserProfile userInfo = accountApi.getWechatUserInfo(appId, code);
            if (userInfo != null) {//获取成功
                if (userInfo.retryCount == 0) {
                    ret.obj = userInfo;
                    ret.what = ACTIVATE_SUCCESS_CODE;
                } else {
                    ret.obj = userInfo.localPath;
                    ret.what = ACTIVATE_FAIL_CODE;
                }
            } else {
                ret.what = ACTIVATE_FAIL_CODE;
            }
        } catch (Exception e) {
            ret.what = ACTIVATE_FAIL_CODE;
        }

        return ret;
    }

    /**
     * Sends the login type and the profile's title and album to activateUser, together with a
     * freshly fetched token and the current user id; a result of exactly "0" means success.
     */
    private Message bindAccount(String loginType, UserProfile userProfile) {
        Message ret = Message.obtain();
        // Every outcome below replaces this value; handleActivateResult has no case for this
        // value.
        ret.what = -1000;

        try {
            token = welfareApi.getPaySecret();
            AccountApi accountService = new AccountApi();
            String userId = AccountDbManager.getInstance().getCurrentUserId();

            String rst =
                    accountService.activateUser(userId,
                                                "",
                                "",
                                "",
                                "",
                                loginType,
                                userProfile.getTitle(),
                                userProfile.getAlbum(),
                                token,
                                "",
                                "",
                                "");
            if ("0".equals(rst)) {
                ret.what = 0;
            } else {
                // Any other result string becomes the failure message that handleActivateResult
                // shows.
                ret.what = 1;
                ret.obj = rst;
            }
        } catch (NetworkException e) {
            e.printStackTrace();
            // Network failures get their own code so the user sees the network error text instead
            // of the activation failure.
            ret.what = 2;
        } catch (DataFetchException e) {

            e.printStackTrace();
            // A data fetch failure carries no obj, so handleActivateResult falls back to the
            // generic activation failure text.
            ret.what = 1;
        }

        return ret;
    }

    /**
     * Returns the given code with an empty Intent to the activity that started this one, then
     * closes.
     */
    private void finishWithResult(int retCode) {
        Intent data = new Intent();
        setResult(retCode, data);
        finish();
    }

    /**
     * These extras are the only input to the WeChat lookup in onCreate; if they are missing,
     * weChatLoginBack stays false and the ids stay null.
     */
    private void readIntentExtras() {
        Intent startIntent = this.getIntent();
        weChatLoginBack = startIntent.getBooleanExtra("weChatLoginBack", false);
        weChatAppId = startIntent.getStringExtra("weChatAppId");
        weChatCode = startIntent.getStringExtra("weChatCode");
    }

    private void startWeChatLoginTask(String appId, String code) {
        WeakAsyncTask.AsyncBuilder<TalentAccountActivateActivity, Message> builder =
                WeakAsyncTask.factory.create(this);
        builder.setPreExecute((Consumer<TalentAccountActivateActivity>) activity ->
                        showLoadingForWeChatTask(builder, activity))
                .setAsyncExec(activity ->
                        queryAccountInBackground(appId, code, activity))
                .setDoneCallback((activity, msg) ->
                        onWeChatTaskFinished(activity, msg))
                .start();
    }

    private WeChatApi wxApi = null;

    /**
     * Created on first use and reused, so isInstalled and sendAuthRequest in loginWithWeChat work
     * on the same instance.
     */
    private WeChatApi getWxApi() {
        if (wxApi == null) {
            wxApi = new WeChatApi(this);
        }
        return wxApi;
    }


    private void handleActivateResult(Message msg) {
        if (msg == null) {
            return;
        }

        // Both tasks share this switch. A 1818 result restarts the flow as an activation with type
        // "4", so a WeChat login passes through here twice, once for each task; codes not listed
        // do nothing.
        switch (msg.what) {
            case 0://激活成功
                navigateToPersonalInfo();
                break;
            case 1://激活失败
                String rst = (String) msg.obj;
                // Blank failure text falls back to the generic activation failure string.
                if (rst != null && rst.trim().length() > 0) {
                    showErrorDialog(rst);
                } else {
                    showErrorDialog(AppUtils.getStringRes(R.string.acc_activate_fail));
                }
                break;
            case 2://网络错误
                showErrorDialog(AppUtils.getStringRes(R.string.net_error));
                break;
            case ACTIVATE_SUCCESS_CODE://开始激活账号
                UserProfile userProfile = (UserProfile) msg.obj;
                startActivateTask("4", userProfile);
                break;

            case ACTIVATE_FAIL_CODE://获取微信用户信息失败
                String errInfo = (String) msg.obj;
                if (errInfo == null || errInfo.trim().length() == 0) {
                    errInfo = "激活信息获取失败";
                }
                ToastDialogHelper.showFailToast(errInfo);
                break;
        }
    }

    private void initBindingViews() {
        // The email row is hidden and, unlike the other four rows, gets no click listener.
        RelativeLayout emailRel = (RelativeLayout)findViewById(R.id.email_rel);
        RelativeLayout telephoneRel = (RelativeLayout)findViewById(R.id.telePhone_rel);
        RelativeLayout qqRel = (RelativeLayout)findViewById(R.id.QQ_rel);
        RelativeLayout wechatRel = (RelativeLayout)findViewById(R.id.wechat_rel);
        RelativeLayout facebookRel = (RelativeLayout)findViewById(R.id.facebook_rel);

        emailRel.setVisibility(View.GONE);

        telephoneRel.setOnClickListener(this);
        qqRel.setOnClickListener(this);
        wechatRel.setOnClickListener(this);
        facebookRel.setOnClickListener(this);
    }

    private void initTopBar() {
        ((TextView)this.findViewById(R.id.titleTV)).setText("账号绑定");
        View backBtn = findViewById(R.id.topLeftLayout);
        backBtn.setVisibility(View.VISIBLE);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    //账号激活任务完成后
    private static void onActivateTaskFinished(TalentAccountActivateActivity activity, Message msg) {
        // The task can finish after the user has left, so the dialog and the result handling are
        // skipped for a finishing or destroyed activity.
        if (activity.isFinishing() || activity.destroyed) {
            return;
        }
        activity.dismissLoadingDialog();
        activity.handleActivateResult(msg);
    }

    //异步查询微信用户信息完成后
    private static void onWeChatTaskFinished(TalentAccountActivateActivity activity, Message msg) {
        // Identical to onActivateTaskFinished; it serves as the done callback of the WeChat lookup
        // task.
        if (activity.isFinishing() || activity.destroyed) {
            return;
        }
        activity.dismissLoadingDialog();
        activity.handleActivateResult(msg);
    }

    private void navigateToPersonalInfo() {
        //保存到数据库
        AccountDbManager.getInstance().saveDefaultActivateState(AccountDbManager.getInstance().getCurrentUserId(), "1");
        // The activated flag is stored before leaving, and the next screen receives the current
        // user id under "loginUserId". This screen then finishes, so back does not return to it.
        Intent personalIntent = new Intent(this, TalentPersonalInfoEditActivity.class);

        String loginUserId = AccountDbManager.getInstance().getCurrentUserId();
        Bundle params = new Bundle();
        params.putString("loginUserId", loginUserId);
        personalIntent.putExtras(params);
        TalentAccountActivateActivity.this.startActivity(personalIntent);
        this.finish();
    }

    private ThirdPartyLogin facebookLogin = null;

    private void loginWithFacebook() {
        // Facebook binding is offered only when the stored overseas-IP flag is true; otherwise an
        // error dialog appears and no login starts.
        boolean isOverseasIP = PrefsHelper.getBooleanPref("KURO_OK_OVERSEAS_IP", false);

        if (!isOverseasIP) {
            showErrorDialog(AppUtils.getStringRes(R.string.facebook_invalide));
            return;
        }

        this.showLoadingDialog(null);

        // Held in a field while the login is pending, so onActivityResult can forward results to
        // it; both callbacks clear it afterwards.
        facebookLogin = new ThirdPartyLogin();
        facebookLogin.login(ThirdPartyLogin.LoginPlatform.FB, new AuthCallback() {
            @Override
            public void onError(String msg) {
                dismissLoadingDialog();
                if (msg != null) {
                    showErrorDialog(msg);
                } else {
                    showErrorDialog("Facebook登录失败");
                }
                facebookLogin = null;
            }

            @Override
            public void onSuccess(UserProfile userProfile) {
                dismissLoadingDialog();
                if (userProfile != null) {//fb登录成功
                    // On success the default cache file is deleted, the profile's url is set to
                    // the current user id, and activation runs with type "3". A null profile only
                    // clears the pending login.
                    DataCacheUtil.INSTANCE.deleteDefaultFile();
                    userProfile
                            .setUrl(AccountDbManager.getInstance().getCurrentUserId());

                    //激活用户
                    startActivateTask("3", userProfile);
                }
                facebookLogin = null;
            }
        });
    }

    private void loginWithQq() {
        tencentHelper = new TencentShareHelper();
        // The helper reports back to onResult through this activity, while qqCallback receives the
        // login response itself.
        tencentHelper.callback = this;
        tencentHelper.login(this, qqCallback);
    }

    private void loginWithWeChat() {
        if (getWxApi().isInstalled()) {//发送微信登录请求
            getWxApi().sendAuthRequest("#active#");
        } else {
            ToastDialogHelper.showFailToast("请安装微信客户端");
        }
    }

    //展示错误对话框
    private void showErrorDialog(String text) {
        IosAlertDialog mDialog = new IosAlertDialog(this, null);
        mDialog.setTitle(getResources().getString(R.string.dia_warm_prompt));
        mDialog.setMessage(text);
        mDialog.show();
    }

    private String accessToken = null;
    private String expiresIn = null;

    @Override
    public void onResult(String data) {
        // Second QQ step. The data is stored with the access token and expiry that qqCallback
        // saved, then shareToQq is called with qqUserInfoCallback, which builds the profile. Blank
        // data ends the flow with an auth failure dialog.
        if (data != null && data.trim().length() > 0) {
            tencentHelper.setAuthInfo(data, accessToken, expiresIn);
            tencentHelper.shareToQq(this, qqUserInfoCallback);
        } else {
            showErrorDialog(AppUtils.getStringRes(R.string.acc_auth_fail));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Facebook results are forwarded first, whatever the request code.
        if (facebookLogin != null) {
            facebookLogin.onActivityResult(requestCode, resultCode, data);
        }

        // Only OK and CANCELED results are routed below; request code 12 passes its result
        // straight back to this activity's caller and closes this screen.
        if (resultCode == Activity.RESULT_OK || resultCode == Activity.RESULT_CANCELED) {
            if (requestCode == 12) {//将结果传回调用方
                if (resultCode == Activity.RESULT_OK) {
                    finishWithResult(Activity.RESULT_OK);
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    finishWithResult(Activity.RESULT_CANCELED);
                }
            } else if (requestCode == BIND_PHONE_REQUEST_CODE) {
                //绑定手机请求回调
                if (resultCode == Activity.RESULT_OK) {
                    // A phone binding counts only when it returns OK with data. It then leads to
                    // the personal info screen, just as a third-party activation does.
                    if (data != null) {
                        navigateToPersonalInfo();
                    }
                }
            } else if (requestCode == 11101) {
                //登录qq请求回调
                try {
                    // Results under request code 11101 are handed to AuthResultHandler together
                    // with qqCallback.
                    AuthResultHandler
                            .handleResult(requestCode, resultCode, data, qqCallback);
                } catch (Exception e) {

                }
            }
        }
    }

    /**
     * Request code for the phone binding screen, matched in onActivityResult.
     */
    private final int BIND_PHONE_REQUEST_CODE = 273;

    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.email_rel) {
            Intent mIntent = new Intent(this, BindingEmailActivity.class);
            mIntent.putExtra("eMailBindingType", "ACCOUNT_BINDING");
            this.startActivity(mIntent);
        } else if (v.getId() == R.id.telePhone_rel) {
            Intent mIntent = new Intent(this, BindingTelephoneActivity.class);
            mIntent.putExtra("isShowPwd", 1);
            this.startActivityForResult(mIntent, BIND_PHONE_REQUEST_CODE);
        } else if (v.getId() == R.id.QQ_rel) {
            loginWithQq();
        } else if (v.getId() == R.id.wechat_rel) {
            loginWithWeChat();
        } else if (v.getId() == R.id.facebook_rel) {
            loginWithFacebook();
        }
    }

    ShareUiListener qqCallback = new ShareUiListener() {
        @Override
        public void onComplete(Object response) {
            JSONObject json = (JSONObject) response;
            // First QQ step. It needs a non-blank openid; the access token and expiry are then
            // saved for onResult, and loadOpenIdAsync is started with the token.
            if (json.has("openid")) {
                try {
                    openId = json.getString("openid");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (openId != null && openId.trim().length() > 0) {
                    //openId有效，鉴权成功，接着加载qq用户信息
                    accessToken = json.optString("access_token");
                    expiresIn = json.optString("expires_in");
                    tencentHelper.loadOpenIdAsync(accessToken);
                } else {
                    showErrorDialog(AppUtils.getStringRes(R.string.acc_auth_fail));
                }
            } else {
                showErrorDialog(AppUtils.getStringRes(R.string.acc_auth_fail));
            }
        }

        @Override
        public void onError(AuthError e) {
            // The error's own message is shown when present, otherwise the generic auth failure
            // text.
            if (e != null) {
                showErrorDialog(e.errorMessage);
            } else {
                showErrorDialog(AppUtils.getStringRes(R.string.acc_auth_fail));
            }
        }

        @Override
        public void onCancel() {
            showErrorDialog(AppUtils.getStringRes(R.string.acc_auth_cancel));
        }

        @Override
        public void onWarning(int p) {
        }
    };

    private ShareUiListener qqUserInfoCallback = new ShareUiListener() {
        @Override
        public void onComplete(Object response) {
            try {
                JSONObject json = (JSONObject) response;
                // A negative ret field is treated as failure, while a missing ret field is
                // accepted.
                if (json.has("ret")) {
                    int ret = 0;
                    ret = json.getInt("ret");
                    if (ret < 0) {
                        showErrorDialog(AppUtils.getStringRes(R.string.acc_auth_fail));
                        return;
                    }
                }
                UserProfile userProfile = new UserProfile();
                // Fields are mapped as title = openid, album = nickname, artist = figureurl_qq_2
                // with figureurl as fallback, and cover url = "0" when gender is "男" and "1" for
                // any other value. bindAccount sends only the title and album.
                userProfile.setTitle(openId);
                if (json.has("nickname"))
                    userProfile.setAlbum(json.getString("nickname"));
                if (json.has("figureurl")) {
                    userProfile.setArtist(json.optString("figureurl_qq_2", json.getString("figureurl")));
                }
                if (json.has("gender")) {
                    userProfile.setCoverUrl("男".equals(json.getString("gender")) ? "0" : "1");
                }

                // 清除缓存文件
                DataCacheUtil.INSTANCE
                        .deleteFile(CacheKeys.AccountInfo.getAccountInfoPath());

                // The cached account info is deleted before activation. Any exception in this
                // block, such as a JSON type mismatch, ends in the auth failure dialog.
                userProfile
                        .setUrl(AccountDbManager.getInstance().getCurrentUserId());
                //激活QQ账号
                startActivateTask("2", userProfile);
            } catch (Exception e) {
                e.printStackTrace();
                showErrorDialog(AppUtils.getStringRes(R.string.acc_auth_fail));
            }
        }

        @Override
        public void onError(AuthError e) {
            if (e != null) {
                showErrorDialog(e.errorMessage);
            } else {
                showErrorDialog(AppUtils.getStringRes(R.string.acc_auth_fail));
            }
        }

        @Override
        public void onCancel() {
            showErrorDialog(AppUtils.getStringRes(R.string.acc_auth_cancel));
        }

        @Override
        public void onWarning(int p) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.readIntentExtras();
        if (this.weChatLoginBack) {
            // With the transition suppressed, the screen appears without an opening animation when
            // it is started as the WeChat return.
            this.overridePendingTransition(0, 0);
        }

        this.setContentView(R.layout.talent_account_activate_layout);
        initBindingViews();
        initTopBar();

        if (this.weChatLoginBack) {//检查微信登录请求返回，开始查询用户信息
            if ((this.weChatCode != null && this.weChatCode.trim().length() > 0)
                    && (this.weChatAppId != null && this.weChatAppId.trim().length() > 0)) {
                this.startWeChatLoginTask(this.weChatAppId, this.weChatCode);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unbinds the views under the root layout, and releases the QQ helper only if a QQ login
        // created it.
        AppUtils.unbindLayout(findViewById(R.id.rootLayout));
        if(tencentHelper!=null){
            tencentHelper.release();
        }
    }

    /**
     * Cancels the builder's task; it is the callback handed to the activation task's loading
     * dialog.
     */
    private static void executeTask(WeakAsyncTask.AsyncBuilder builder) {
        builder.cancel();
    }

    private static void showLoadingForTask(final WeakAsyncTask.AsyncBuilder builder,
                                           TalentAccountActivateActivity activity) {
        // The dialog receives a callback that cancels this builder, so the builder must already
        // exist when the pre-execute stage runs.
        activity.showLoadingDialog(() ->
                executeTask(builder));
    }

    private static Message bindAccountInBackground(String loginType,
                                                   UserProfile userProfile,
                                                   TalentAccountActivateActivity activity) {
        return activity.bindAccount(loginType, userProfile);
    }

    /**
     * Cancels the WeChat lookup task in the same way, through its loading dialog callback.
     */
    private static void queryAccountTaskExecute(WeakAsyncTask.AsyncBuilder builder) {
        builder.cancel();
    }

    private static void showLoadingForWeChatTask(final WeakAsyncTask.AsyncBuilder builder,
                                                 TalentAccountActivateActivity activity) {
        activity.showLoadingDialog(() ->
                queryAccountTaskExecute(builder));

    }

    private static Message queryAccountInBackground(String appId,
                                                    String code,
                                                    TalentAccountActivateActivity activity) {
        // Background-stage helper that delegates to queryAccount on the activity the task passes
        // in.
        return activity.queryAccount(appId, code);
    }
}
