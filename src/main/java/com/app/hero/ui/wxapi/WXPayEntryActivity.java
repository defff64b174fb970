/*
 * Shows the outcome of a WeChat pay request in a one-button dialog layout. onCreate builds the
 * views and then lets IWXAPI.handleIntent deliver the response to onResp. onResp closes the web
 * browse screen and sets the message according to the error code; on success only, it also
 * broadcasts a refresh key through NotifyManager. The single button just finishes the activity.
 */
package com.app.hero.ui.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.hero.ui.R;
import com.app.hero.ui.context.ActivityStackManager;
import com.app.hero.ui.context.BaseFragmentActivity;
import com.app.hero.ui.context.HeroApplication;
import com.app.hero.ui.context.ScreenAdapter;
import com.app.hero.ui.webview.WebViewOfBrowseActivity;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import api.NotifyManager;

import app.util2.CacheKeys;

/**
 * 
 * @ClassName WXPayEntryActivity
 * @Description 微信支付回调界面
 * 
 */
public class WXPayEntryActivity extends BaseFragmentActivity implements IWXAPIEventHandler {
    private IWXAPI wxApi = null;
    private TextView resultText = null;

    /**
     * The background is stretched to the screen width and the message is left empty until a
     * response arrives. The negative button and its separator are hidden, so only the positive
     * button remains, and it finishes the activity.
     */
    private void setupViews() {
        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.lLayout_bg);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ScreenAdapter.screenWidth, FrameLayout.LayoutParams.WRAP_CONTENT);
        linearLayout.setLayoutParams(layoutParams);
        TextView tittleText = (TextView) findViewById(R.id.txt_title);
        tittleText.setText(R.string.dia_prompt_str);
        resultText = (TextView) findViewById(R.id.txt_msg);
        resultText.setText("");
        findViewById(R.id.img_line).setVisibility(View.GONE);
        findViewById(R.id.btn_neg).setVisibility(View.GONE);
        Button btnPos = (Button) findViewById(R.id.btn_pos);
        btnPos.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                WXPayEntryActivity.this.finish();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.alertdialog_ios_layout);
        // Views are set up before the intent is handled, because onResp writes into resultText.
        setupViews();
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        wxApi.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the intent keeps getIntent in step with the latest delivered response.
        setIntent(intent);
        wxApi.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
    }

    @Override
    public void onResp(BaseResp baseResp) {
        if (baseResp != null) {
            // Only pay responses are handled; any other type leaves the message empty.
            if (baseResp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
                // 关闭网页浏览界面
                HeroApplication.postToMainThread(() -> openBrowseActivity());
                // ERR_COMM, ERR_SENT_FAILED, ERR_AUTH_DENIED and any unlisted code all show
                // buy_fail; a user cancel shows buy_diamond_cancel and only ERR_OK shows buy_succ.
                switch (baseResp.errCode) {
                    case BaseResp.ErrCode.ERR_COMM: // 一般错误
                        resultText.setText(R.string.buy_fail);
                        break;
                    case BaseResp.ErrCode.ERR_OK: // 购买成功
                        resultText.setText(R.string.buy_succ);
                        // 通知刷新支付结果
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                // Subscribers to the reshPayResult key are told to refresh, with
                                // no data attached.
                                NotifyManager.getInstance().notifyKey("reshPayResult", null);
                            }
                        });

                        break;
                    case BaseResp.ErrCode.ERR_SENT_FAILED: // 发送失败
                        resultText.setText(R.string.buy_fail);
                        break;
                    case BaseResp.ErrCode.ERR_AUTH_DENIED: // 授权失败
                        resultText.setText(R.string.buy_fail);
                        break;
                    case BaseResp.ErrCode.ERR_USER_CANCEL: // 取消购买
                        resultText.setText(R.string.buy_diamond_cancel);
                        break;
                    default:
                        resultText.setText(R.string.buy_fail);
                        break;
                }
            }
        }
    }

    /**
     * Asks ActivityStackManager to finish WebViewOfBrowseActivity by class; it reads no state of
     * this activity.
     */
    private static void openBrowseActivity() {
        // 关闭网页浏览界面
        ActivityStackManager.getInstance().finishActivityByClass(WebViewOfBrowseActivity.class);
    }
}
