/*
 * Builds a share dialog that shows only the share targets named in a "$"-separated list and sends
 * the content to WeChat or, for QQ, to a share activity. The four-argument constructor builds the
 * view, while the three-argument one only stores fields and leaves dialog null. Back presses and
 * outside touches are disabled, and sharing does not close the dialog, so the cancel icon is the
 * only control that dismisses it.
 */
package app.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import app.share.WeChatApi;
import app.util2.PrefsHelper;
import app.util2.ToastDialogHelper;

import com.app.hero.ui.R;
import com.app.hero.ui.context.ScreenAdapter;
import com.app.hero.ui.webview.WebShareActivity;

public class WebShareDialog implements View.OnClickListener {
    private String content;
    private Dialog dialog = null;
    private WeChatApi wechatApi = null;
    private String dataType;
    private Activity activity;

    /**
     * Stores fields only; no view or dialog is built.
     */
    public WebShareDialog(Activity context, String type, String content) {
        this.activity = context;
        this.dataType = type;
        this.content = content;
    }

    public WebShareDialog(Activity context, String type, String typesItem, String content) {
        // Delegates with a null content and then stores the real one, so content ends up as the
        // argument.
        this(context, type, null);
        this.content = content;
        initView(typesItem);
    }


    private void initView(String typesItem) {

        View view = LayoutInflater.from(activity).inflate(R.layout.web_share_dialog_layout, null);
        LinearLayout wechatFriend = (LinearLayout) view.findViewById(R.id.web_share_wechat_friend_layout);
        LinearLayout wechatFriendCircle = (LinearLayout) view.findViewById(R.id.web_share_wechat_friend_circle_layout);
        LinearLayout qq = (LinearLayout) view.findViewById(R.id.web_share_qq_layout);
        LinearLayout sina = (LinearLayout) view.findViewById(R.id.web_share_sina_layout);
        wechatFriend.setVisibility(View.GONE);
        wechatFriendCircle.setVisibility(View.GONE);
        qq.setVisibility(View.GONE);
        sina.setVisibility(View.GONE);

        // typesItem is a "$"-separated list of share targets to show
        if (typesItem != null) {
            // Tokens "0" to "3" each reveal one target and others are ignored; for example "0$2"
            // shows the WeChat friend and QQ rows, and a null list leaves all four hidden.
            String[] types = typesItem.split("\\$");
            if (types != null && types.length > 0) {
                for (int i = 0; i < types.length; i++) {
                    if ("0".equals(types[i])) {
                        wechatFriend.setVisibility(View.VISIBLE);
                    } else if ("1".equals(types[i])) {
                        wechatFriendCircle.setVisibility(View.VISIBLE);
                    } else if ("2".equals(types[i])) {
                        qq.setVisibility(View.VISIBLE);
                    } else if ("3".equals(types[i])) {
                        sina.setVisibility(View.VISIBLE);
                    }
                }
            }
        }

        view.findViewById(R.id.web_share_cancle_iv).setOnClickListener(this);
        wechatFriend.setOnClickListener(this);
        wechatFriendCircle.setOnClickListener(this);
        qq.setOnClickListener(this);
        sina.setOnClickListener(this);

        dialog = new Dialog(activity, R.style.WebShareDialogStyle);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(view);
    }

    /**
     * Created on first use and reused for both the install check and the send.
     */
    private WeChatApi getWechatApi() {
        if (wechatApi == null) {
            wechatApi = new WeChatApi(activity);
        }
        return wechatApi;
    }

    public void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }

    }

    public void shareToQq() {
        Intent intent = new Intent(activity, WebShareActivity.class);
        intent.putExtra("shareType", "3");
        intent.putExtra("dataType", dataType);
        intent.putExtra("content", content);
        // The result returns to the activity's onActivityResult with request code 1818; shareType
        // is always "3" here.
        activity.startActivityForResult(intent, 1818);
    }

    public void shareToWechat(String type) {
        if (!getWechatApi().isInstalled()) {
            ToastDialogHelper.showFailToast("请安装微信客户端");
            return;
        }
        // With type "1" and dataType "news" the parameter is "#webShare#|1|news"; the content
        // itself goes to preferences under "web_share_content" rather than into the parameter.
        String sharParam = "#webShare#|" + type + "|" + dataType;
        PrefsHelper.putStringPref("web_share_content",content);
        getWechatApi().sendWebShare(sharParam);
    }

    public void show() {
        dialog.show();
        // The width is set after show, to the screen width less 100 scaled pixels.
        android.view.WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = ScreenAdapter.screenWidth - ScreenAdapter.scaleIntToPx(100);
        dialog.getWindow().setAttributes(lp);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.web_share_cancle_iv:
                dismissDialog();
                break;
            case R.id.web_share_wechat_friend_layout:
                // The friend and friend-circle rows pass "1" and "2" respectively as the WeChat
                // share type.
                shareToWechat("1");
                break;
            case R.id.web_share_wechat_friend_circle_layout:
                shareToWechat("2");
                break;
            case R.id.web_share_qq_layout:
                shareToQq();
                break;
            case R.id.web_share_sina_layout:
                ToastDialogHelper.showFailToast("暂不支持新浪分享");
                break;
        }
    }
}
