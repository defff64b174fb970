/*
 * Profile-completion screen shown during activation. It loads the current user's stored record
 * into the nickname, area, gender and head-image views and lets the user change each one: the name
 * through TalentEditInfoActivity, the area through TalentSelectAreaProvinceActivity, the head
 * image through ImagePicker and the gender through two image buttons. Submitting first checks the
 * agreement checkbox and the nickname on the UI thread. A WeakAsyncTask then runs
 * buildSubmitMessage, which uploads the profile with a head bitmap, and handleSubmitMessage routes
 * the resulting Message.what (1 success, 2 failure with optional server text, 3 network error) to
 * handleSubmitResult. The back key asks whether to save, and OK runs the same submission.
 */
package com.app.hero.ui.account;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.hero.ui.R;
import com.app.hero.ui.context.BaseFragmentActivity;
import com.app.hero.ui.webview.WebViewOfBrowseActivity;

import app.ui.dialog.DialogResultListener;
import app.ui.dialog.IosAlertDialog;

import app.download2.AccountDbManager;
import app.download2.ImagePicker;

import api.AccountApi;
import api.NotifyManager;

import app.emoji.bean.AccountInfo2;

import app.error2.ServerErrorHandler;

import app.net.ApiEndpoint;
import app.net.NetworkClient;
import app.net.UrlConfig;

import app.task.WeakAsyncTask;

import app.util2.AppLog;
import app.util2.AppUtils;
import app.util2.CacheKeys;
import app.util2.DataCacheUtil;
import app.util2.ImageUtils;
import app.util2.ToastDialogHelper;

import app.image.ImageLoader;

import java.util.regex.Pattern;

/**
 * Description: Lets the user complete nickname, gender, area and head image.
 */
public class TalentSupplyUserInfoOfActivateActivity extends BaseFragmentActivity implements
                                                                                      View.OnClickListener
{
    private final int REQ_NONE         = 1;

    private final int GENDER_MALE      = 2;

    private final int GENDER_FEMALE    = 3;

    /**
     * Request code for the area picker, whose result carries an areaName extra.
     */
    private final int REQ_AREA         = 3025;

    /**
     * Request code for the name editor, whose result carries a RESULT_EDIT_INFO string.
     */
    private final int REQ_NAME         = 1107;

    /**
     * Holds "0" for male; any other value is drawn as female by updateGenderButtons and is sent to
     * the server as is. Replaced by the stored sex when a user record exists.
     */
    private String    gender           = "1";

    /**
     * Written from the area picker result, but submission reads the area text view, not this
     * field.
     */
    private String    areaName         = null;

    // 账户设置客户端请求接口
    private AccountApi apiClient       = null;

    // 头像
    private String    headImagePath    = null;

    // 当前用户存储信息
    private AccountInfo2 userInfo         = null;

    // 用户头像控件
    private ImageView headImageView    = null;

    // 用户昵称显示控件
    private TextView  nickNameView     = null;

    // 用户选择地区的控件
    private TextView  areaView         = null;

    /**
     * Created on the first head tap; it also receives activity results for any request code not
     * matched above.
     */
    private ImagePicker headPicker      = null;

    //user agreement view
    private CheckBox agreementCheckBox = null;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.talent_supply_userinfo_activate_layout);
        // changeUserAgreement is the method named in this registration under the key
        // "refreshAgreement"; onDestroy removes the same key.
        NotifyManager.getInstance().addListener(
                this, "changeUserAgreement:", "refreshAgreement");
        initUserViews();
        initTitleBar();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        AppUtils.unbindLayout(findViewById(R.id.rootLayout));
        NotifyManager.getInstance().removeKey("refreshAgreement");

        if (apiClient != null)
        {
            apiClient = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back is consumed and a save prompt is shown instead; the screen closes only after a
        // successful submit or through the title-bar button.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            confirmExit();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Null or non-Boolean params are ignored; a Boolean sets the checkbox directly.
     */
    public void changeUserAgreement(Object params)
    {
        if (agreementCheckBox != null && params != null
                && params instanceof Boolean)
        {
            boolean isFinished = (Boolean)params;
            agreementCheckBox.setChecked(isFinished);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Result code 4 is accepted alongside RESULT_OK; any other code is ignored.
        if (resultCode != RESULT_OK && resultCode != 4)
        {
            return;
        }

        switch (requestCode)
        {
            case REQ_AREA:
            {
                // The picked area goes into the area text view, which is what submitUserInfo
                // reads.
                areaName = data.getStringExtra("areaName");
                TextView tvAreaName = (TextView) findViewById(R.id.areaTv);
                tvAreaName.setText(areaName);
                break;
            }

            case REQ_NAME:
            {
                Bundle bundle = data.getExtras();
                String name = bundle.getString("RESULT_EDIT_INFO");
                nickNameView.setText(name);
                break;
            }

            default:
            {
                // Every other request code is forwarded to the head picker.
                if (headPicker != null)
                {
                    headPicker.onActivityResult(requestCode, resultCode, data);
                }

                break;
            }
        }
    }

    @Override
    public void onClick(View v)
    {
        if (v.getId() == R.id.headLayout)
        {
            pickHeadImage();
        }
        else if (v.getId() == R.id.areaLayout)
        {
            Intent intent = new Intent(this,
                    TalentSelectAreaProvinceActivity.class);
            startActivityForResult(intent, REQ_AREA);
        }
        else if (v.getId() == R.id.nameLayout)
        {
            // The current nickname is passed as the editor's starting text, and the edited name
            // comes back under REQ_NAME.
            TalentEditInfoActivity.startForEdit(this, AppUtils.getStringRes(R.string.input_name)
                , AppUtils.getStringRes(R.string.data_name), 15, nickNameView.getText().toString(), REQ_NAME, 0, 0);
        }
        else if (v.getId() == R.id.maleBtn)
        {
            gender = "0";
            updateGenderButtons();
        }
        else if (v.getId() == R.id.femaleBtn)
        {
            gender = "1";
            updateGenderButtons();
        }
        else if (v.getId() == R.id.finishBtn)
        {
            submitUserInfo();
        }
        else if (v.getId() == R.id.agreeTextView)
        {
            toggleAgreement();
        }
        else if (v.getId() == R.id.agreeTextView2)
        {
            Intent intent = new Intent(this, WebViewOfBrowseActivity.class);
            String url = UrlConfig.resolveUrl(ApiEndpoint.USER_AGREEMENT);
            intent.putExtra(
                    "key_url", url);
            intent.putExtra(
                    "key_ui_type",
                    4);
            intent.putExtra("USERAGREEMENT_TYPE", 1);
            startActivity(intent);
        }
    }

    /**
     * Checks run in this order: agreement checkbox, allowed characters, then GBK byte length from
     * 4 to 30. The pattern admits CJK ideographs, ASCII letters, digits, "_" and "-", so spaces or
     * an empty name fail. In GBK each ideograph takes two bytes, so two ideographs (4 bytes) pass,
     * one (2 bytes) fails, "abc" (3 bytes) fails and fifteen ideographs (30 bytes) pass.
     */
    private boolean checkNickName(String nickName)
    {
        if (this.agreementCheckBox == null)
        {
            this.agreementCheckBox = (CheckBox) findViewById(R.id.agreementCheckBox);
        }

        this.agreementCheckBox = (CheckBox) findViewById(R.id.agreementCheckBox);

        if (!agreementCheckBox.isChecked())
        {
            ToastDialogHelper.showWarningToast(getResources().getString(R.string.read_user_argee_and_accept));
            return false;
        }

        boolean blat = java.util.regex.Pattern.matches(
            "^[\u4E00-\u9FA5A-Za-z0-9_-]+$" , nickName);

        if (blat == false)
        {
            ToastDialogHelper.showWarningToast(getResources().getString(R.string.check_nick_name));
            return false;
        }
        else
        {
            try
            {
                // A failure to encode is reported the same way as a bad length.
                if (nickName.getBytes("GBK").length < 4
                        || nickName.getBytes("GBK").length > 30)
                {
                    ToastDialogHelper.showWarningToast(AppUtils.getStringRes(R.string.nick_name_length));
                    return false;
                }
            }
            catch (Exception p)
            {
                p.printStackTrace();
                ToastDialogHelper.showWarningToast(
                    getResources().getString(R.string.nick_name_length));
                return false;
            }
        }

        return true;
    }

    /**
     * 提交用户信息
     * work in background thread.
     */
    private Message buildSubmitMessage(String nickName, String area)
    {
        // Every branch below overwrites this initial code, so handleSubmitResult only sees 1, 2 or
        // 3.
        Message msg = Message.obtain();
        msg.what = -1000;

        // 提交新的用户资料
        int rt = 1;
        Bitmap mHeadMapZig = null;
        String provinceStr = null;
        String cityStr = null;
        // The area text must be exactly two space-separated words. For example "Guangdong
        // Shenzhen" gives province "Guangdong" and city "Shenzhen"; one word or three words leave
        // both null.
        String provinceCity = area.trim();

        if (provinceCity != null && provinceCity.trim().length() > 0)
        {
            String[] temp = provinceCity.split(" ");

            if ((temp != null) && (temp.length == 2))
            {
                provinceStr = temp[0];
                cityStr = temp[1];
            }
        }

        String str = null;

        try
        {
            // The head bitmap comes from the first source available: the newly picked file, then
            // the cached avatar, then a download of the stored headUrl.
            if (DataCacheUtil.INSTANCE.fileExists(headImagePath))
            {
                mHeadMapZig = ImageUtils.decodeFilePath(headImagePath);
            }
            else
            {
                if (DataCacheUtil.INSTANCE.fileExists(CacheKeys.AccountInfo.getAvatarCachePath()))
                {
                    mHeadMapZig = ImageUtils.decodeFilePath(
                        CacheKeys.AccountInfo.getAvatarCachePath());
                }
                else
                {
                    NetworkClient net = new NetworkClient();
                    mHeadMapZig = net.downloadBitmap(userInfo.headUrl);
                }
            }

            AccountApi apiClient = new AccountApi();
            str = apiClient.updateTalentInfo(
                    nickName, gender, provinceStr, cityStr, null, mHeadMapZig, null, null);

            if (str != null && str.length() > 0)
            {
                // The server reply is read as "code|message". "0" saves the details locally and
                // yields what 1. A reply such as "5|text" yields what 2 with "text" as obj. A
                // first field that is not numeric throws NumberFormatException, which goes to the
                // catch below.
                String[] reStr = str.split("\\|");

                if (reStr != null && reStr.length > 0
                        && (reStr[0] != null && reStr[0].length() > 0))
                {
                    rt = Integer.parseInt(reStr[0]);

                    if (rt != 0)
                    {
                        msg.what = 2;
                        msg.obj = reStr.length > 1 ? reStr[1] : null;
                    }
                    else
                    {
                        // The local account record is updated only after the server reports code
                        // 0.
                        AccountDbManager.getInstance().saveAccountDetailsWithDefault(nickName, gender
                                , provinceStr, cityStr, null, null, null, false, userInfo.userId);
                        msg.what = 1;
                    }
                }
                else
                {
                    msg.what = 2;
                }
            }
            else
            {
                msg.what = 2;
            }
        }
        catch (Exception e)
        {
            // The exception message goes to ServerErrorHandler as an error code. When the handler
            // claims it, the net-error dialog is shown; otherwise the general failure warning is
            // shown.
            String errCode = e.getMessage();

            // 处理错误码
            ServerErrorHandler errHandler = ServerErrorHandler.getInstance();
    
            if (errHandler.handleErrorMessage(errCode, false))
            {
                msg.what = 3;
            }
            else
            {
                msg.what = 2;
            }
        }

        return msg;
    }

    /**
     * Receives the activity from the task; nothing is done once the activity is finishing or
     * destroyed.
     */
    private static void handleSubmitMessage(TalentSupplyUserInfoOfActivateActivity activity, Message msg)
    {
        if (!activity.isFinishing() && !activity.destroyed)
        {
            activity.dismissLoadingDialog();
            activity.handleSubmitResult(msg);
        }
    }

    private void handleSubmitResult(Message msg)
    {
        if (destroyed)
        {
            return;
        }

        if (msg == null)
        {
            return;
        }

        switch (msg.what)
        {
            case 1:
            {
                // Moving the picked file to the avatar cache path lets later submissions find it
                // there when no new image is picked.
                if (headImagePath != null)
                {
                    DataCacheUtil.INSTANCE.moveFile(headImagePath,
                            CacheKeys.AccountInfo.getAvatarCachePath());
                }

                Intent intent = new Intent();
                setResult(RESULT_OK, intent);
                finish();
                break;
            }

            case 3:
            {
                showNetErrorDialog();
                break;
            }

            case 2:
            {
                //get err info.
                String errMsg = (String) msg.obj;
                
                // Text from the server is preferred; a blank or missing text falls back to the
                // generic failure string.
                if (errMsg != null && errMsg.trim().length() > 0)
                {
                    showWarningDialog(errMsg);
                }
                else
                {
                    showWarningDialog(AppUtils.getStringRes(R.string.profect_info_fail));
                }
                
                break;
            }

            default:
            {
                break;
            }
        }
    }

    private void initUserViews()
    {
        LinearLayout headLayout = (LinearLayout) findViewById(R.id.headLayout);
        RelativeLayout nameLayout = (RelativeLayout) findViewById(R.id.nameLayout);
        RelativeLayout areaLayout = (RelativeLayout) findViewById(R.id.areaLayout);
        TextView agreementTextView = (TextView) findViewById(R.id.agreeTextView);
        TextView agreementTextView2 = (TextView) findViewById(R.id.agreeTextView2);
        Button finishBtn = (Button) findViewById(R.id.finishBtn);
        headLayout.setOnClickListener(this);
        nameLayout.setOnClickListener(this);
        areaLayout.setOnClickListener(this);
        finishBtn.setOnClickListener(this);
        agreementTextView.setOnClickListener(this);
        agreementTextView2.setOnClickListener(this);

        headImageView = (ImageView) findViewById(R.id.headImg);
        areaView = (TextView) findViewById(R.id.areaTv);
        nickNameView = (TextView) findViewById(R.id.nickNameTV);

        ImageView maleBtn = (ImageView) findViewById(R.id.maleBtn);
        maleBtn.setOnClickListener(this);
        ImageView femaleBtn = (ImageView) findViewById(R.id.femaleBtn);
        femaleBtn.setOnClickListener(this);
        this.agreementCheckBox = (CheckBox) findViewById(R.id.agreementCheckBox);
        agreementCheckBox.setChecked(false);

        // 获取用户信息
        userInfo = AccountDbManager.getInstance().findUserInfo(AccountDbManager.getInstance().getCurrentUserId());

        if (userInfo != null)
        {
            loadHeadImage();
            nickNameView.setText(userInfo.nickName);

            if (userInfo.province != null && userInfo.province.trim().length() > 0)
            {
                // A missing city leaves only the province; for example "Guangdong" plus a null
                // city gives "Guangdong " and then "Guangdong" after trim.
                String proCity = userInfo.province + " " + (userInfo.city != null ? userInfo.city : "");
                String area = proCity.trim();

                if (area != null)
                {
                    areaView.setText(area);
                }
            }

            gender = userInfo.sex;
            updateGenderButtons();
        }
    }

    private void initTitleBar()
    {
        TextView tv = (TextView) findViewById(R.id.titleTV);
        tv.setText(R.string.perfect_info);
        View topLeftLayout = findViewById(R.id.topLeftLayout);
        topLeftLayout.setVisibility(View.VISIBLE);
        topLeftLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
    }

    private void loadHeadImage()
    {
        // The avatar cache path is passed to ImageLoader together with the URL; the default icon
        // is the placeholder.
        final String cacheName = CacheKeys.AccountInfo.getAvatarCachePath();

        String fileName2 = userInfo.headUrl;
        AppLog.getInstance().logDebug("*******************headUrl:"+fileName2);

        if (fileName2 != null && fileName2.length() > 0)
        {
            ImageLoader.loadWithPlaceholder(headImageView, fileName2, cacheName,
                    R.drawable.user_default_icon);
        }
    }

    /**
     * 保存修改之后的用户资料
     * */
    private void submitUserInfo()
    {
        // The trimmed nickname is validated before any task or dialog starts.
        final String nickName = nickNameView.getText().toString().trim();

        if (!checkNickName(nickName))
        {
            return;
        }

        final String area = areaView.getText().toString();
        // The pre-execute step shows a cancellable loading dialog, the async step builds the
        // result Message, and the done callback passes it to handleSubmitMessage.
        final WeakAsyncTask.AsyncBuilder<TalentSupplyUserInfoOfActivateActivity, Message> b = WeakAsyncTask.factory.newBuilder(this);

        b.setPreExecute(s -> runTaskInBackground(b, s))
         .setAsyncExec(s -> s.buildSubmitMessage(nickName, area))
         .setDoneCallback((s, t) -> handleSubmitMessage(s, t))
         .start();
    }

    private static void cancelTask(final WeakAsyncTask.AsyncBuilder<TalentSupplyUserInfoOfActivateActivity, Message> b)
    {
        b.cancel();
    }

    private static void runTaskInBackground(final WeakAsyncTask.AsyncBuilder<TalentSupplyUserInfoOfActivateActivity, Message> b, final TalentSupplyUserInfoOfActivateActivity s)
    {
        // Cancelling the loading dialog cancels the running task.
        s.showLoadingDialog(() -> cancelTask(b));
    }

    private void showNetErrorDialog()
    {
        IosAlertDialog dialog = new IosAlertDialog(this, null);
        dialog.setTitle(AppUtils.getStringRes(R.string.dia_warm_prompt));
        dialog.setMessage(AppUtils.getStringRes(R.string.net_error));
        dialog.show();
    }

    private void toggleAgreement()
    {
        if (this.agreementCheckBox == null)
        {
            this.agreementCheckBox = (CheckBox) findViewById(R.id.agreementCheckBox);
        }

        if (agreementCheckBox.isChecked())
        {
            agreementCheckBox.setChecked(false);
        }
        else
        {
            agreementCheckBox.setChecked(true);
        }
    }

    private void pickHeadImage()
    {
        if (headPicker == null)
        {
            // The image and the path are updated only when the picked file decodes; a failed
            // decode keeps the previous head image.
            headPicker = new ImagePicker(this, new ImagePicker.Callback() {
                @Override
                public void onImagePicked(String path) {
                    Bitmap bm = ImageUtils.decodeFilePath(path);
                    if (bm != null) {
                        headImageView.setImageBitmap(bm);
                        headImagePath = path;
                    }
                }
            });
        }
        headPicker.show();
    }

    private void showWarningDialog(String meg)
    {
        IosAlertDialog dialog = new IosAlertDialog(this, null);
        dialog.setTitle(AppUtils.getStringRes(R.string.dia_warm_prompt));
        dialog.setMessage(meg);
        dialog.show();
    }

    private void confirmExit()
    {
        IosAlertDialog dialog = new IosAlertDialog(this, new DialogResultListener() {
            @Override
            public void onResult(int which)
            {
                // Choice 1 runs the submission again. Choice 2 and any other value only close the
                // prompt, leaving the user on this screen.
                switch (which)
                {
                    case 1:
                    {
                        submitUserInfo();
                        break;
                    }

                    case 2:
                    {
                        break;
                    }

                    default:
                    {
                        break;
                    }
                }
            }
        });
        dialog.setMessage(AppUtils.getStringRes(R.string.menu_msg_save_edit));
        dialog.setButtons(AppUtils.getStringRes(R.string.dia_ok_str), AppUtils.getStringRes(R.string.dia_cancel_str));
        dialog.setTitle(AppUtils.getStringRes(R.string.dia_prompt_str));
        dialog.show();
    }

    private void updateGenderButtons()
    {
        ImageView maleImageView = (ImageView) findViewById(R.id.maleBtn);
        ImageView femaleImageView = (ImageView) findViewById(R.id.femaleBtn);

        // update user gender
        if ("0".equals(gender))
        {
            maleImageView
                    .setBackgroundResource(R.drawable.acc_male_sel);
            femaleImageView
                    .setBackgroundResource(R.drawable.acc_female);
        }
        else
        {
            maleImageView.setBackgroundResource(R.drawable.acc_male);
            femaleImageView
                    .setBackgroundResource(R.drawable.acc_female_sel);
        }
    }
}
