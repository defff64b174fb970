/*
 * Lets the user set a head image and an area for their account after registering, then submits
 * both to the server. initViews fills the screen from the stored record of the current user.
 * Tapping the head row opens an ImagePicker, and tapping the area row opens a province selection
 * screen whose result is written into the area text. The finish button splits that text into
 * areaCode and phoneNumber, and submitAsync then runs buildSubmitMessage as the async step of a
 * WeakAsyncTask chain behind a progress dialog, with handleSubmitResult acting on the outcome. The
 * back key, the title-bar back button and a successful submit all leave through exitPage.
 */
package com.app.hero.ui.account;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.hero.ui.R;
import com.app.hero.ui.context.BaseActivity;
import com.app.hero.ui.market.GiftActivity;

import api.AccountApi;

import app.emoji.bean.AccountInfo2;

import app.download2.AccountDbManager;
import app.download2.ImagePicker;

import app.ui.dialog.IosAlertDialog;

import app.error2.ServerErrorHandler;

import app.image.ImageLoader;

import app.task.WeakAsyncTask;

import app.util2.CacheKeys;
import app.util2.AppUtils;
import app.util2.DataCacheUtil;
import app.util2.ImageUtils;
import app.util2.PrefsHelper;

public class TalentSupplyUserInfoOfRegisterActivity extends BaseActivity implements View.OnClickListener {
    private AccountApi apiClient;
    private TextView areaText;
    /**
     * Both values are filled from the area text when finish is tapped. They are passed as the
     * first two arguments of updateTalentInfoFromCache and stored locally after a successful
     * submit.
     */
    private String areaCode = null;
    private String phoneNumber = null;
    private String loginUserId = null;
    /**
     * buildSubmitMessage and handleSubmitResult use the literal values 6, 7 and 12 rather than
     * these fields.
     */
    private final int MSG_SUCCESS = 6;
    private final int MSG_FAILURE = 7;
    private final int MSG_NET_ERROR = 12;
    private ImageView headImage = null;
    /**
     * Set only when a picked file decodes to a bitmap. It is uploaded with the submit and, on
     * success, moved into the avatar cache path.
     */
    private String headPath = null;
    /**
     * onClick and onActivityResult use the literal 3025 rather than this field.
     */
    private final int REQUEST_AREA = 3025;
    private String selectedArea = null;
    private ImagePicker headPicker = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Null if the launcher did not pass the extra. It is the key for the local profile update
        // after a successful submit.
        this.loginUserId = getIntent().getStringExtra("loginUserId");
        setContentView(R.layout.talent_supply_userinfo_register_layout);
        initViews();
        initTitleBar();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unbinds the view tree under rootLayout once the activity is torn down.
        AppUtils.unbindLayout(findViewById(R.id.rootLayout));
        if (this.apiClient != null) {
            this.apiClient = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 4 is KeyEvent.KEYCODE_BACK. exitPage finishes the activity, and the event is still
        // passed on to the superclass.
        if (keyCode == 4) {
            exitPage();
        }
        return super.onKeyDown(keyCode, event);
    }

    private void initViews() {
        LinearLayout headLayout = (LinearLayout) findViewById(R.id.headLayout);
        RelativeLayout areaLayout = (RelativeLayout) findViewById(R.id.arearLayout);
        Button finishBtn = (Button) findViewById(R.id.finishBtn);
        headLayout.setOnClickListener(this);
        areaLayout.setOnClickListener(this);
        finishBtn.setOnClickListener(this);
        this.headImage = (ImageView) findViewById(R.id.headImg);
        this.areaText = (TextView) findViewById(R.id.areaTv);
        // With no stored record, the image keeps its layout default and the area text stays empty.
        AccountInfo2 account = AccountDbManager.getInstance().findUserInfo(AccountDbManager.getInstance().getCurrentUserId());
        if (account != null) {
            loadHeadImage(account.headUrl);
            if (account.province != null && account.province.trim().length() > 0) {
                // Province and city are joined with one space, which is the form the finish button
                // splits later. For example, province "Hebei" with city null gives "Hebei "
                // trimmed to "Hebei", and with city "Handan" it gives "Hebei Handan".
                String area = (account.province + " " + (account.city != null ? account.city : "")).trim();
                if (area != null) {
                    this.areaText.setText(area);
                }
            }
        }
    }

    private void initTitleBar() {
        TextView titleTv = (TextView) findViewById(R.id.titleTV);
        titleTv.setText(R.string.perfect_info);
        View topLeftBtn = findViewById(R.id.topLeftLayout);
        topLeftBtn.setVisibility(0);
        topLeftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TalentSupplyUserInfoOfRegisterActivity.this.exitPage();
            }
        });
    }

    private void loadHeadImage(String imageUrl) {
        // A null or blank URL leaves the image as it is.
        if (imageUrl != null && imageUrl.trim().length() > 0) {
            String accountPath = CacheKeys.AccountInfo.getAvatarCachePath();
            if (imageUrl.length() > 0) {
                // The placeholder icon shows until the image loads. The cache path is the same one
                // a successful submit moves the picked file into.
                ImageLoader.loadWithPlaceholder(this.headImage, imageUrl, accountPath, R.drawable.user_default_icon);
            }
        }
    }

    private void exitPage() {
        String activityName = null;
        try {
            // Reads the optional name of the activity to open after this one. With no name, the
            // page only finishes.
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                activityName = bundle.getString("dst_activity_name");
            }
            if (activityName != null && activityName.trim().length() > 0) {
                if (activityName.equals(GiftActivity.class.getName())) {
                    // This intent is built but never started.
                    Intent intent = new Intent();
                    String userId = getIntent().getStringExtra("INTENT_KEY_DATA");
                    intent.putExtra("INTENT_USER_ID", userId);
                } else if (!activityName.equals(GiftActivity.class.getName())) {
                    Intent intent2 = new Intent();
                    // Class.forName needs a fully qualified class name. If the class is missing,
                    // the ClassNotFoundException is printed and the page still finishes below.
                    intent2.setClass(this, Class.forName(activityName));
                    startActivity(intent2);
                }
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        finish();
    }

    private void showMessageDialog(String message) {
        IosAlertDialog dialog = new IosAlertDialog(this, null);
        dialog.setTitle(AppUtils.getStringRes(R.string.dia_warm_prompt));
        dialog.setMessage(message);
        dialog.show();
    }

    /**
     * Runs as the async step of submitAsync and turns the server reply "code|message" into a
     * Message code. For example, "0" gives 6, "1|Bad area" gives 7 with obj "Bad area", and "2|x"
     * keeps -1000, which handleSubmitResult ignores. A null or empty reply gives 7.
     */
    private Message buildSubmitMessage() {
        Message message = Message.obtain();
        message.what = -1000;
        try {
            if (this.apiClient == null) {
                // Created on first submit and reused. onDestroy drops the reference.
                this.apiClient = new AccountApi();
            }
            String result = this.apiClient.updateTalentInfoFromCache(this.areaCode, this.phoneNumber, null, this.headPath, null, null);
            if (result != null && result.length() > 0) {
                // split takes a regular expression, so the pipe must be escaped.
                String[] params = result.split("\\|");
                if (params == null || params.length <= 0 || params[0] == null || params[0].length() <= 0) {
                    message.what = 7;
                } else {
                    // A non-numeric first field throws NumberFormatException, which the catch
                    // below passes to ServerErrorHandler.
                    int param1 = Integer.parseInt(params[0]);
                    switch (param1) {
                        case 0:
                            message.what = 6;
                            break;
                        case 1:
                            message.what = 7;
                            message.obj = params.length > 1 ? params[1] : null;
                            break;
                    }
                }
            } else {
                message.what = 7;
            }
        } catch (Exception e) {
            String errorMessage = e.getMessage();
            // If the handler returns true, the result becomes the network-error code 12. Otherwise
            // the Message is null and handleSubmitResult shows nothing.
            boolean flag = ServerErrorHandler.getInstance().handleErrorMessage(errorMessage, false);
            if (flag) {
                message.what = 12;
            } else {
                message = null;
            }
        }
        return message;
    }

    private void handleSubmitResult(Message message) {
        // Results that arrive after the activity is destroyed are dropped.
        if (this.destroyed) {
            return;
        }
        if (message == null) {
            return;
        }
        switch (message.what) {
            case 6:
                // The order of steps is: save the area values locally for loginUserId, move the
                // picked image into the avatar cache, clear the preference keyed by
                // SP_KEY_STATUS_BANG, then leave.
                AccountDbManager.getInstance().updateProfileFields(this.loginUserId, this.areaCode, this.phoneNumber, null, null, null);
                String str = this.headPath;
                if (str != null) {
                    String newAccountPath = CacheKeys.AccountInfo.getAvatarCachePath();
                    DataCacheUtil.INSTANCE.moveFile(str, newAccountPath);
                }
                PrefsHelper.removePref(AppUtils.getStringRes(R.string.SP_KEY_STATUS_BANG));
                exitPage();
                return;
            case 7:
                String warnMsg = (String) message.obj;
                // A null or blank server message falls back to the generic failure string.
                if (warnMsg == null || warnMsg.trim().length() <= 0) {
                    showMessageDialog(AppUtils.getStringRes(R.string.profect_info_fail));
                    return;
                } else {
                    showMessageDialog(warnMsg);
                    return;
                }
            case 12:
                showMessageDialog(AppUtils.getStringRes(R.string.net_error));
                return;
            default:
                return;
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.headLayout) {
            pickHeadImage();
        } else if (view.getId() == R.id.arearLayout) {
            Intent intent = new Intent(this, TalentSelectAreaProvinceActivity.class);
            // 3025 matches REQUEST_AREA. The chosen area comes back in onActivityResult.
            startActivityForResult(intent, 3025);
        } else if (view.getId() == R.id.finishBtn) {
            if (this.areaText != null) {
                // The first word goes into areaCode and the second into phoneNumber, and further
                // words are ignored. For example, "Hebei Handan" gives "Hebei" and "Handan". A
                // single word sets only areaCode, so phoneNumber keeps its earlier value. Empty
                // text sets both to "".
                this.selectedArea = this.areaText.getText().toString();
                if (this.selectedArea != null && this.selectedArea.length() > 0) {
                    String[] results = this.selectedArea.split(" ");
                    if (results != null && results.length >= 2) {
                        this.areaCode = new String(results[0].trim());
                        this.phoneNumber = new String(results[1].trim());
                    } else if (results != null && results.length == 1) {
                        this.areaCode = new String(results[0].trim());
                    }
                } else {
                    this.areaCode = "";
                    this.phoneNumber = "";
                }
            }
            // The submit runs whether or not an area was chosen.
            submitAsync();
        }
    }

    private void pickHeadImage() {
        // Created once and reused. onActivityResult forwards non-area results to it only after it
        // exists.
        if (this.headPicker == null) {
            this.headPicker = new ImagePicker(this, new ImagePicker.Callback() {
                @Override
                public void onImagePicked(String path) {
                    Bitmap bitmap = ImageUtils.decodeFilePath(path);
                    // A file that does not decode leaves headPath and the shown image unchanged.
                    if (bitmap != null) {
                        TalentSupplyUserInfoOfRegisterActivity.this.headPath = path;
                        TalentSupplyUserInfoOfRegisterActivity.this.headImage.setImageBitmap(bitmap);
                    }
                }
            });
        }
        this.headPicker.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // -1 is Activity.RESULT_OK. Results with any code other than -1 or 4 are dropped.
        if (resultCode != -1 && resultCode != 4) {
            return;
        }
        switch (requestCode) {
            case 3025:
                this.selectedArea = data.getStringExtra("areaName");
                this.areaText.setText(this.selectedArea);
                return;
            default:
                // Any request code other than 3025 goes to the picker, if one has been created.
                if (this.headPicker != null) {
                    this.headPicker.onActivityResult(requestCode, resultCode, data);
                    return;
                }
                return;
        }
    }

    private void submitAsync() {
        // The builder is kept in a final local so that the pre-execute step can hand it to the
        // progress dialog's cancel callback.
        final WeakAsyncTask.AsyncBuilder<TalentSupplyUserInfoOfRegisterActivity, Message> task = WeakAsyncTask.TaskChain.create(this);
        task.setPreExecute(screen -> TalentSupplyUserInfoOfRegisterActivity.cancelTaskWith(task, screen))
                .setAsyncExec(screen -> TalentSupplyUserInfoOfRegisterActivity.runSubmit(screen))
                .setDoneCallback((screen, msg) -> TalentSupplyUserInfoOfRegisterActivity.deliverSubmitResult(screen, msg))
                .start();
    }

    /**
     * Runs as the pre-execute step. It shows the progress dialog before the submit starts.
     */
    private static void cancelTaskWith(WeakAsyncTask.AsyncBuilder<TalentSupplyUserInfoOfRegisterActivity, Message> asyncBuilder, TalentSupplyUserInfoOfRegisterActivity screen) {
        // The loading dialog's callback cancels this same builder.
        screen.showProgressDialog(() -> cancelTask(asyncBuilder));
    }

    private static void cancelTask(WeakAsyncTask.AsyncBuilder<TalentSupplyUserInfoOfRegisterActivity, Message> asyncBuilder) {
        asyncBuilder.cancel();
    }

    private static Message runSubmit(TalentSupplyUserInfoOfRegisterActivity screen) {
        return screen.buildSubmitMessage();
    }

    /**
     * Skips both dismissing and handling if the activity is finishing or destroyed. Otherwise the
     * dialog closes first, so any result dialog is not hidden behind it.
     */
    private static void deliverSubmitResult(TalentSupplyUserInfoOfRegisterActivity screen, Message msg) {
        if (!screen.isFinishing() && !screen.destroyed) {
            screen.dismissProgressDialog();
            screen.handleSubmitResult(msg);
        }
    }
}
