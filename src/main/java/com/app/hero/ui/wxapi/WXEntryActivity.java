/*
 * Receives callbacks from the WeChat open SDK: onCreate and onNewIntent pass the launching intent
 * to IWXAPI.handleIntent, which calls onResp. A successful authorization is acted on only when its
 * state matches the one saved under WEIXIN_AUTH_STATE, and a marker inside that state picks the
 * flow. Login and activation close the login screens and hand the code to LoginFlow; binding
 * reopens AccountSafeAndBindingActivity; web sharing opens WebShareActivity with share data. Every
 * response path ends by finishing the activity. Separately, onActivityResult routes results for
 * request codes 101 and 200 to finishWithResult, which either returns a result to the caller or
 * opens a target activity named in the intent.
 */
package com.app.hero.ui.wxapi;

import app.account.binding.LoginFlow;

import android.content.Intent;
import android.os.Bundle;

import com.app.hero.ui.R;
import com.app.hero.ui.account.LoginShowDialogActivity;
import com.app.hero.ui.account.RecentLoginStateActivity;
import com.app.hero.ui.account.kt.AccountSafeAndBindingActivity;
import com.app.hero.ui.context.ActivityStackManager;
import com.app.hero.ui.context.BaseFragmentActivity;
import com.app.hero.ui.market.GiftActivity;
import com.app.hero.ui.webview.WebShareActivity;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import api.AccountApi;

import app.util2.AppLog;
import app.util2.PrefsHelper;
import app.util2.ToastDialogHelper;

public class WXEntryActivity extends BaseFragmentActivity implements IWXAPIEventHandler {
    private IWXAPI wxApi = null;
    private AccountApi loginCallback = null;

    /**
     * Reads start_activity_state and dst_activity_name from the current intent. When the flag is
     * true, it sets resultCode with an empty intent and finishes; otherwise it opens the named
     * activity, if one is given, and finishes. finish is skipped when the destroyed flag is
     * already set.
     */
    public void finishWithResult(int resultCode) {
        String dstActivity = this.getIntent().getStringExtra("dst_activity_name");
        boolean needCallBack = this.getIntent().getBooleanExtra("start_activity_state", false);
        AppLog.logKlog("WXEntryActivity   did    finishLogin     需要回调    " + needCallBack + "    活动名称     " + dstActivity);
        if (needCallBack) {
            Intent intent = new Intent();
            setResult(resultCode, intent);
            if (!destroyed) {
                this.finish();
            }
        } else {
            // A name that is blank after trimming counts as absent.
            if (dstActivity != null && dstActivity.trim().length() > 0) { // 启动目标Activity
                try {
                    // GiftActivity is opened through its own open helper with the INTENT_KEY_DATA
                    // extra. Any other name must be a fully qualified class name for
                    // Class.forName; if it is not found, the trace is printed and the activity
                    // still finishes.
                    if (dstActivity.equals(GiftActivity.class.getName())) {
                        GiftActivity.open(this, this.getIntent().getStringExtra("INTENT_KEY_DATA"), null);
                    } else {
                        startActivity(new Intent(this, Class.forName(dstActivity)));
                    }
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
                if (!destroyed) {
                    this.finish();
                }
            } else {
                if (!destroyed) {
                    this.finish();
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        AppLog.logKlog("WXEntryActivity     requestCode    " + requestCode + "      resultCode     " + resultCode);
        // Result codes other than OK and CANCELED are ignored.
        if (resultCode == RESULT_OK || resultCode == RESULT_CANCELED) {
            if (requestCode == 101) {
                if (resultCode == RESULT_OK) {
                    finishWithResult(RESULT_OK);
                } else if (resultCode == RESULT_CANCELED) {
                    finishWithResult(RESULT_CANCELED);
                }
            } else if (requestCode == 111) {
                if (resultCode == 111) {
                    data.getStringExtra("countryNameAndAreaNumber");
                }
            } else if (requestCode == 200) {
                AppLog.logKlog("WXEntryActivity   resultCode    " + resultCode);
                // Passes the code through as this activity's result, then also closes
                // LoginShowDialogActivity.
                finishWithResult(resultCode);
                ActivityStackManager.getInstance().finishActivityByClass(LoginShowDialogActivity.class);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wx_login_progress_layout);
        // Zero animations make this pass-through screen open and close without a visible
        // transition.
        overridePendingTransition(0, 0);
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        wxApi.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the intent keeps getIntent, as used by finishWithResult, reading the newest
        // extras.
        setIntent(intent);
        wxApi.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
    }

    @Override
    public void onResp(BaseResp baseResp) {
        // Responses that are not authorization responses end the activity at once.
        if (baseResp instanceof SendAuth.Resp) {
            if (baseResp != null) {
                if (baseResp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
                    switch (baseResp.errCode) {
                        case BaseResp.ErrCode.ERR_AUTH_DENIED:
                        case BaseResp.ErrCode.ERR_USER_CANCEL:
                            String errStr = ((SendAuth.Resp) baseResp).errStr;
                            // A null or blank error text falls back to a fixed failure message.
                            if (errStr == null || errStr.trim().length() == 0) {
                                errStr = "授权失败";
                            }
                            ToastDialogHelper.showFailToast(errStr);
                            finish();
                            break;
                        case BaseResp.ErrCode.ERR_OK:
                            SendAuth.Resp resp = (SendAuth.Resp) baseResp;
                            String state = resp.state;
                            // The saved state defaults to an empty string, so it is never null. A
                            // missing or different returned state skips every flow and only
                            // finishes.
                            String localState = PrefsHelper.getStringPref("WEIXIN_AUTH_STATE", "");
                            if (localState.equals(state)) {
                                String code = resp.code;
                                AppLog.logKlog("WXEntryActivity    appId    YOUR_WECHAT_APP_ID     resp     " + resp);
                                Intent intent = null;
                                // Markers are tested in this order and the first one contained in
                                // the state wins; a state with none of them just finishes.
                                if (state != null && state.contains("#phonelogin#")) {
                                    // 登录
                                    ActivityStackManager.getInstance().finishActivityByClass(LoginShowDialogActivity.class);
                                    ActivityStackManager.getInstance().finishActivityByClass(RecentLoginStateActivity.class);
                                    LoginFlow.startWxLogin("YOUR_WECHAT_APP_ID", code); // 去其他页面
                                } else if (state != null && state.contains("#bind#")) { // 绑定
                                    // Any open binding screen is finished and a fresh one is
                                    // started, so it receives the code extras added below.
                                    ActivityStackManager.getInstance().finishActivityByClass(AccountSafeAndBindingActivity.class);
                                    intent = new Intent(this, AccountSafeAndBindingActivity.class);
                                } else if (state != null && state.contains("#active#")) { // 激活
                                    ActivityStackManager.getInstance().finishActivityByClass(LoginShowDialogActivity.class);
                                    ActivityStackManager.getInstance().finishActivityByClass(RecentLoginStateActivity.class);
                                    LoginFlow.startWxLogin("YOUR_WECHAT_APP_ID", code); // 去其他页面

                                } else if (state != null && state.contains("#webShare#")) {
                                    intent = new Intent(this, WebShareActivity.class);
                                    // The state is split on '|' and must give exactly three parts:
                                    // a|b|c yields shareType b and dataType c. Any other count
                                    // still opens WebShareActivity, but without these extras.
                                    String[] itemArray = state.split("\\|");
                                    if ((itemArray != null) && (itemArray.length == 3)) {
                                        String shareType = itemArray[1];
                                        String dataType = itemArray[2];
                                        String shareContent = PrefsHelper.getStringPref("web_share_content", null);
                                        // Removing the saved content right after reading it means
                                        // a later share cannot reuse it.
                                        PrefsHelper.removePref("web_share_content");
                                        intent.putExtra("shareType", shareType);
                                        intent.putExtra("dataType", dataType);
                                        intent.putExtra("content", shareContent);
                                    }
                                }

                                // Only the bind and web-share paths set an intent; the code and
                                // app id travel with it, and weChatLoginBack marks it as returning
                                // from this flow.
                                if (intent != null) {
                                    intent.putExtra("weChatLoginBack", true);
                                    intent.putExtra("weChatAppId", "YOUR_WECHAT_APP_ID");
                                    intent.putExtra("weChatCode", code);
                                    startActivity(intent);
                                }
                                finish();
                            } else {
                                finish();
                            }

                            break;
                        // Any other error code finishes without a message.
                        default:
                            finish();
                            break;
                    }
                }
            }
        } else {
            finish();
        }
    }
}
