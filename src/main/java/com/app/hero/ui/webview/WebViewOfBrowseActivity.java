/*
 * Shows a web page in a WebView whose title bar, layout and top-right button change with a UI type
 * number passed in the launching intent. UI type 4 can also show a user agreement bar with agree
 * and disagree buttons. onCreate reads the intent extras, picks a layout and wires the bars, and
 * onStart creates the WebViewController; for type 4 the agreement text is read on a worker thread
 * first. Pause, resume, activity results and destroy are passed on to the controller. The
 * controller reports back through onWebError, which posts to messageHandler to reshape the
 * top-right button, swap in a car search title or toggle swipe. When the sign-tip button is
 * active, a popup lets the user pick reminder times, and finish uploads the picks and registers
 * one daily alarm per picked time.
 */
package com.app.hero.ui.webview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.hero.ui.PurchaseRecordActivity;
import com.app.hero.ui.R;
import com.app.hero.ui.account.LoginShowDialogActivity;
import com.app.hero.ui.context.ActivityStackManager;
import com.app.hero.ui.context.HeroApplication;
import com.app.hero.ui.context.ScreenAdapter;
import com.app.hero.ui.customview.MyGridView;
import com.app.hero.ui.live.CarMarketActivity;
import com.app.hero.ui.live.SearchCarActivity;
import com.app.hero.ui.service.SignReminderService;
import com.welrafen.kcrypt.KCryptor;

import app.account.binding.LoginLauncher;
import api.NotifyManager;
import api.PlayerApi;
import api.ProtocolApi;
import app.async.function.Consumer;
import app.download.SongExporter;
import app.download2.AccountDbManager;
import app.emoji.bean.AlbumInfo;
import app.emoji.bean.NamedItem;
import app.error.NetworkException;
import app.export.dialog.ExportResultDialog;
import app.net.ApiEndpoint;
import app.net.UrlConfig;
import app.pay.PayOrderManager;
import app.task.WeakAsyncTask;
import android.widget.PopupWindow;
import app.ui.dialog.DialogResultListener;
import app.ui.dialog.IosAlertDialog;
import app.util2.AppLog;
import app.util2.AppUtils;
import app.util2.CacheKeys;
import app.util2.DataCacheUtil;
import app.util2.DeviceInfo;
import app.util2.PrefsHelper;
import app.util2.SongFileUtils;
import app.util2.ToastDialogHelper;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * 加载网页
 */
public class WebViewOfBrowseActivity extends HiltActivityBase implements WebLoadListener, View.OnClickListener,
        WebViewController.ActionListener, SignTipAdapter.SignChangeListener {
    // 页面UI类型，不同页面类型对应的UI显示做个样的调整
    private int uiType = 0;
    /**
     * Agreement mode, read from the "USERAGREEMENT_TYPE" extra with 3 as the default. With uiType
     * 4, mode 3 hides the back button, blocks swipe and makes disagree or back ask whether to
     * close every activity. Mode 1 reports the choice through NotifyManager and then finishes.
     * Mode 2 uses the plain layout, so no agreement bar is shown.
     */
    private int agreementType = 3;
    /**
     * Last choice made on the agreement bar. It is sent as the "refreshAgreement" value when the
     * agreement mode is 1.
     */
    private boolean agreed = false;


    /**
     * Page address from the "key_url" extra. For uiType 4, startController overwrites it with the
     * agreement text before handing it to the controller.
     */
    private String url = null;
    private LinearLayout loadingLayout = null;
    private WebView webView = null;
    private LinearLayout newsLoadLayout = null;
    /**
     * Assigned only in onStart or startController, so it stays null until the page starts loading.
     * Every lifecycle call that is passed on to it checks for null first.
     */
    private WebViewController webController = null;

    /**
     * Set once the top-right button turns into the sign-tip icon (type 8). finish reads it to
     * decide whether to upload the picks and reschedule alarms.
     */
    private boolean signTipShown = false;

    private PlayerApi playerApi;

    private LinearLayout topLayout = null;
    private View topRightLayout = null;
    /**
     * Last code received in messageHandler's default branch; onClick branches on it. -1 matches no
     * branch, so a top-right click does nothing until a code arrives.
     */
    private int topRightAction = -1;
    private View topLeftLayout = null;
    /**
     * True while the sign popup is closed. The type 8 click flips it, and updateTopRight shows the
     * icon when it is true and the "完成" text when it is false.
     */
    private boolean popupToggle = true;
    /**
     * Codes that background builders put in Message.what. handleResultMessage acts on the two list
     * codes; the share codes match none of its cases, so they change nothing on screen.
     */
    private final int listOkCode = 1010;
    private final int listFailCode = 1111;
    private final int shareOkCode = 1212;
    private final int shareFailCode = 1314;
    /**
     * Latest protocol version, read from preferences in onAgree and sent with the privacy check.
     */
    private int protocolVersion = 0;
    /**
     * Id of the current user, captured once in onCreate and used by the agreement check.
     */
    private String userId;

    private LinearLayout signListContainer = null;
    private RelativeLayout userAgreementLayout = null;
    private CheckBox selectAllCheckBox = null;
    private PopupWindow popupWindow = null;
    private View signTipPopupView = null;
    private int signCount = 0;

    private MyGridView signGridView = null;
    private SignTipAdapter signTipAdapter = null;
    /**
     * Reminder text template taken from the sign list response; rescheduleSignReminders replaces
     * "$time$" in it with each picked time.
     */
    private String signReminderText = null;
    /**
     * Value put into every reminder intent as "jumpUrl". It is filled from the sign list response.
     */
    private String jumpUrl = null;
    /**
     * Filled from the response's trackCount and passed unchanged to every scheduleSignReminder
     * call.
     */
    private int reminderLeadMinutes = 0;
    /**
     * Reminder slots. An item's weight is 1 when picked and 0 when not, its url holds an "HH:mm"
     * time, and its name goes into the upload string.
     */
    private ArrayList<NamedItem> signItems = null;
    /**
     * Overlay shown while the car animation runs and hidden again in onCancel.
     */
    private View shadowView = null;

    // 3: 显示车辆标题栏, 7: 切换手势开关, 其余: 设置右上角按钮类型
    private Handler messageHandler = new Handler(new WeakReference<Handler.Callback>(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg == null) {
                return false;
            }

            // Messages come from onWebError, which puts its method argument in what and its
            // message in obj. For code 3, obj is a car name; for code 7, it is a number held as a
            // string.
            switch (msg.what) {
                case 3:
                    WebViewOfBrowseActivity.this.showCarTitle((String) msg.obj);
                    break;
                case 7:
                    if (msg.obj != null) {
                        // "1" turns swipe on and "2" turns it off; any other number leaves swipe
                        // as it is. A string that is not a number makes parseInt throw here.
                        int type = Integer.parseInt((String) msg.obj);
                        if (type == 1) {
                            WebViewOfBrowseActivity.this.setSwipeEnabled(true);
                        } else if (type == 2) {
                            WebViewOfBrowseActivity.this.setSwipeEnabled(false);
                        }
                    } else {
                        WebViewOfBrowseActivity.this.setSwipeEnabled(false);
                    }
                    break;
                default:
                    // Any other code, for example 8, is stored for onClick and reshapes the
                    // top-right button.
                    WebViewOfBrowseActivity.this.topRightAction = msg.what;
                    WebViewOfBrowseActivity.this.updateTopRightForType(msg.what);
            }

            // Returning false lets Handler also call its own handleMessage, which does nothing for
            // a plain Handler.
            return false;
        }
    }).get());

    @SuppressLint({"NewApi", "JavascriptInterface"})
    private void initViews(String url) {
        // Binds the views and the JavaScript bridge. For uiType 4, outside agreement mode 2, it
        // also shows the agreement bar and wires its two buttons.
        loadingLayout = (LinearLayout) findViewById(R.id.lottery_progress);
        webView = (WebView) findViewById(R.id.webView);
        newsLoadLayout = (LinearLayout) findViewById(R.id.load_web_news);
        shadowView = findViewById(R.id.shadowView);
        // Setting even a null click listener marks the view clickable. While the overlay is
        // visible it therefore absorbs taps meant for the page beneath.
        shadowView.setOnClickListener(null);
        // "HTMLOUT" 这个是调用的时候的一个代表，可以理解为java对象的一个别名
        this.webView.addJavascriptInterface(this, "HTMLOUT");
        if (uiType == 4) {
            if (agreementType != 2) {
                if (agreementType == 3) {
                    // In mode 3 the user cannot swipe the screen away and has to answer the
                    // agreement.
                    setSwipeEnabled(false);
                }
                userAgreementLayout = (RelativeLayout) findViewById(R.id.userAgreement);
                userAgreementLayout.setVisibility(View.VISIBLE);
                findViewById(R.id.disAgreeTv).setOnClickListener(view -> this.onDisagree(view));
                findViewById(R.id.agreeTv).setOnClickListener(view -> this.onAgree(view));
            }
        }

        if (DeviceInfo.getSdkVersion() >= 9) {
            // 关闭越界滚动效果
            this.webView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        }
    }

    /**
     * Counts the items whose weight is 1 and returns true only when every item is picked. For
     * weights 1, 1, 0 the count is 2 of 3, so the result is false; a null or empty list also gives
     * false.
     */
    private boolean allSignItemsSelected() {
        boolean allSelected = false;
        if (signItems != null && signItems.size() > 0) {
            int selectedCount = 0;
            for (int i = 0; i < signItems.size(); i++) {
                if (signItems.get(i).weight == 1) {
                    selectedCount = selectedCount + 1;
                }
            }
            if (selectedCount == signItems.size()) {
                allSelected = true;
            } else {
                allSelected = false;
            }
        }
        return allSelected;
    }

    /**
     * Runs on the worker thread started by exportRecordAsync. It asks PlayerApi for a download URL
     * for the record and the current user; any exception becomes null, which onExportResult
     * reports as a failure.
     */
    private String exportRecord(String recordId, @SuppressWarnings("unused") WebViewOfBrowseActivity activity) {
        try {
            String userId = AccountDbManager.getInstance().getCurrentUserId();
            String url = getPlayerApi().exportRecord(recordId, userId);
            return url;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Done callback of the export task. It does nothing once the activity is finishing or
     * destroyed. A null URL shows the failure dialog; otherwise the URL starts the file download.
     */
    private static void onExportResult(final String recordId, WebViewOfBrowseActivity self, String result) {
        if (!self.isFinishing() && !self.destroyed) {
            self.dismissLoadingDialog();
            if (result == null) {
                self.showExportDialog("导出失败");
                return;
            }
            self.startSongExport(result, recordId);
        }
    }

    /**
     * Done callback of the upload started in finish. Because finish has already been called, this
     * check normally drops the message.
     */
    private static void deliverFinishMessage(WebViewOfBrowseActivity activity, Message message) {
        if (!activity.isFinishing() && !activity.destroyed) {
            activity.handleResultMessage(message);
        }
    }

    /**
     * In mode 3 this clears the remote flag and asks for confirmation. Result 1 closes every
     * activity; anything else leaves the screen open. In mode 1 it reports false and finishes.
     * Other modes do nothing.
     */
    private void onDisagree(View view) {
        if (agreementType == 3) {
            PrefsHelper.applyRemoteFlag(false);
            IosAlertDialog alertDialog = new IosAlertDialog(this, new DialogResultListener() {
                @Override
                public void onResult(int res) {
                    if (res == 1) {
                        ActivityStackManager.getInstance().finishAll();
                    }
                }
            });
            alertDialog.setCancelable(false);
            alertDialog.setMessage(AppUtils.getStringRes(R.string.user_agreement_tipcontent));
            alertDialog.setButtons("确定", "取消");
            alertDialog.show();
        } else if (agreementType == 1) {
            agreed = false;
            if (uiType == 4 && agreementType == 1) {
                NotifyManager.getInstance().notifyKey("refreshAgreement", agreed);
            }
            finish();
        }
    }

    /**
     * In mode 1 this reports true and finishes. In mode 3 it compares the protocol version stored
     * for this user with the latest one in preferences, then sets the remote flag and finishes.
     */
    private void onAgree(View view) {
        agreed = true;
        if (uiType == 4 && agreementType == 1) {
            NotifyManager.getInstance().notifyKey("refreshAgreement", agreed);
            finish();
        } else if (uiType == 4 && agreementType == 3) {
            int localVersion = AccountDbManager.getInstance().getProtocolVersion(userId, 0);
            protocolVersion = PrefsHelper.getIntPref("KURO_OK_LATEST_USER_PROTOCOL_VERSIOINF", 0);
            // The server check runs only for a non-blank user id whose stored version is older.
            // Example: stored 2 and latest 3 sends the check; stored 3 and latest 3 skips it. The
            // activity then finishes without waiting for the reply.
            if (userId != null && userId.trim().length() > 0 && localVersion < protocolVersion) {
                checkProtocol();
            }
            PrefsHelper.applyRemoteFlag(true);
            finish();

        }
    }

    /**
     * Done callback of the protocol check. It passes the message to handleResultMessage only while
     * the activity is still live.
     */
    private static void deliverLoadMessage(WebViewOfBrowseActivity activity, Message message) {
        if (!activity.isFinishing() && !activity.destroyed) {
            activity.handleResultMessage(message);
        }
    }

    /**
     * Done callback of the sign list fetch. On success handleResultMessage opens the popup; on
     * failure it shows a toast.
     */
    private static void deliverOpenMessage(WebViewOfBrowseActivity activity, Message message) {
        if (!activity.isFinishing() && !activity.destroyed) {
            activity.handleResultMessage(message);
        }
    }

    /**
     * Called on the main thread once the agreement text is ready. Blank text leaves webController
     * null, so the next onStart tries the whole load again.
     */
    private void startController(String content, TextView errorText, TextView titleText) {
        if (content != null && content.trim().length() > 0) {
            this.url = content;
            // The text is stored in url and given to the controller in its address slot. Loading
            // then uses reloadWithData instead of reloadPage.
            webController = new WebViewController(WebViewOfBrowseActivity.this, this.webView, this.url, this.loadingLayout,
                    errorText, titleText, this.newsLoadLayout, (FrameLayout) findViewById(R.id.rootLayout), false);
            webController.setState(uiType);
            webController.setOverlay(WebViewOfBrowseActivity.this);
            webController.setListener(this);
            if (webController != null) {
                loadingLayout.setVisibility(View.VISIBLE);
                webController.reloadWithData();
            }
        }
    }

    // 加载用户协议
    private void loadUserAgreement(TextView errorText, TextView titleText) {
        // Runs on the worker thread started by onStart, so the file and asset reads stay off the
        // main thread.
        String jsonString = null;
        byte buf[] = null;
        try {
            String pos = CacheKeys.AccountInfo.getUserAgreementPath();
            DataCacheUtil cacheUtil = DataCacheUtil.INSTANCE;
            // The cached agreement file wins over the bundled asset; a missing or blank cache
            // falls through to the asset.
            if (cacheUtil.fileExists(pos)) {
                jsonString = cacheUtil.readUtf8String(pos);
            }
            // 读取加密文件useragreement
            if (jsonString == null || jsonString.trim().length() <= 0) {
                // The asset bytes are read in full, the stream is closed, and the bytes are
                // decrypted before being turned into a String with the default charset.
                InputStream inputStream = getAssets().open("useragreement");
                if (inputStream != null) {
                    byte[] bs = SongFileUtils.readStreamBytes(inputStream);
                    inputStream.close();
                    buf = KCryptor.decrypt(bs);
                    jsonString = new String(buf);
                }
            }
            // The lambda needs an effectively final copy, because jsonString is reassigned above.
            String finalJsonString = jsonString;
            // Creating the controller touches views, so the work is posted back to the main
            // thread. Any exception before this point is swallowed, and the controller stays
            // unset.
            HeroApplication.postToMainThread(() -> WebViewOfBrowseActivity.this.startController(finalJsonString, errorText, titleText));

        } catch (Exception e) {
        }
    }

    /**
     * Sends the privacy check on a weak background task. The 0 or 1 code it yields matches no case
     * in handleResultMessage, so the server request is the only effect.
     */
    private void checkProtocol() {
        WeakAsyncTask.factory.<WebViewOfBrowseActivity, Message>create(this)
                .setAsyncExec(activity -> protocolCheckMessage(activity))
                .setDoneCallback((activity, message) -> deliverLoadMessage(activity, message))
                .start();
    }

    /**
     * Hides the normal title and shows a search bar that opens SearchCarActivity. A blank or null
     * name falls back to the string resource.
     */
    private void showCarTitle(String carName) {
        View titleLayout = findViewById(R.id.titleLayout);
        titleLayout.setVisibility(View.GONE);
        View titleSearchLayout = findViewById(R.id.titleSearchLayout);
        titleSearchLayout.setVisibility(View.VISIBLE);
        titleSearchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(WebViewOfBrowseActivity.this, SearchCarActivity.class);
                startActivity(intent);
            }
        });
        TextView titleText = (TextView) findViewById(R.id.carTitleTV);
        if (carName != null && carName.trim().length() > 0) {
            titleText.setText(carName);
        } else {
            titleText.setText(R.string.live_room_vip_car);
        }
    }


    /**
     * One reminder per slot. The id is both the PendingIntent request code and an extra, and
     * FLAG_UPDATE_CURRENT replaces the extras of an existing pending intent with the same id.
     */
    private void scheduleSignReminder(int hour, int minute, int leadMinutes, String content, int id) {
        Intent intent = new Intent(this, SignReminderService.class);
        intent.setAction("com.app.hero.ui.service.SignReminderService");
        intent.putExtra("title", "K歌达人");
        intent.putExtra("content", content);
        intent.putExtra("jumpUrl", jumpUrl);
        intent.putExtra("id", id);
        PendingIntent pi = PendingIntent.getService(this, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        AlarmManager alarm = (AlarmManager) this.getSystemService(Context.ALARM_SERVICE);
        long curMillis = System.currentTimeMillis();
        // The calendar is set to today at hour:minute:00.000 in the default time zone.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(curMillis);
        calendar.setTimeZone(TimeZone.getDefault());
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        long baseTime = calendar.getTimeInMillis();
        // Integer division: a lead of 600 moves the trigger 10 minutes earlier, and a lead under
        // 60 moves it not at all.
        calendar.add(Calendar.MINUTE, -(leadMinutes / 60));

        // The unshifted time decides the day. Example: at 21:00, a slot of 20:30 has passed, so
        // the first alarm moves to tomorrow.
        if (curMillis > baseTime) {
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }

        // Repeats every day, and RTC_WAKEUP wakes the device for it.
        alarm.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pi);
    }

    /**
     * Sets the title text for the listed UI types. Any other type keeps the text from the layout
     * or the one the controller writes.
     */
    private void updateTitle() {
        TextView titleText = (TextView) findViewById(R.id.titleTV);
        if (titleText != null) {
            switch (uiType) {
                case 1:
                    titleText.setText(AppUtils.getStringRes(R.string.lucky_lottery));
                    break;
                case 15:
                    titleText.setText("活动奖章");
                    break;
                case 6:
                    titleText.setText(AppUtils.getStringRes(R.string.help_title));
                    break;
                case 7:
                    titleText.setText(AppUtils.getStringRes(R.string.live_rank));
                    break;
                case 10:
                    titleText.setText(AppUtils.getStringRes(R.string.app_name));
                    break;
                case 3:
                    titleText.setText(AppUtils.getStringRes(R.string.ksong_verify));
                    break;
                case 4:
                    titleText.setText(AppUtils.getStringRes(R.string.user_protocol));
                    break;
                case 16:
                    titleText.setText("导出歌曲");
                    break;
            }

        }

    }

    private void showExportDialog(String exception) {
        ExportResultDialog exportResultDialog = new ExportResultDialog(this, exception);
        exportResultDialog.show();

    }

    /**
     * A null or empty list shows a failure toast and stops. Otherwise the popup views are built
     * once and reused, while the adapter is rebuilt over the current list on every call.
     */
    private void showSignPopup() {
        if (signItems == null || signItems.size() == 0) {
            ToastDialogHelper.showFailToast("列表获取失败");
            return;
        } else {
            if (popupWindow == null) {
                popupWindow = new PopupWindow();
                LayoutInflater inflater = LayoutInflater.from(this);
                // 引入窗口配置文件
                signTipPopupView = inflater.inflate(R.layout.sign_tip_popouwindow_layout, null);
                signGridView = (MyGridView) signTipPopupView.findViewById(R.id.sign_list_gridview);
                signGridView.setOnItemClickListener(itemClickListener);

                signListContainer = (LinearLayout) signTipPopupView.findViewById(R.id.select_all_cb_layout);
                signListContainer.setOnClickListener(this);
                selectAllCheckBox = (CheckBox) signTipPopupView.findViewById(R.id.select_all_cb);
                selectAllCheckBox.setOnClickListener(this);

            }

            // Padding is reset so the delayed step below measures from zero.
            signListContainer.setPadding(0, 0, 0, 0);
            // This only checks the box. A box left checked earlier stays checked even when not
            // every item is picked.
            if (allSignItemsSelected()) {
                selectAllCheckBox.setChecked(true);
            }

            signTipAdapter = new SignTipAdapter(this, signItems, this);
            signGridView.setAdapter(signTipAdapter);

            popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            popupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);

            // Translucent black fills the screen behind the list.
            ColorDrawable cd = new ColorDrawable(0x77000000);
            popupWindow.setBackgroundDrawable(cd);
            popupWindow.setContentView(signTipPopupView);
            // While the popup is open, the back button and swipe are disabled; hideSignPopup
            // restores both.
            topLeftLayout.setOnClickListener(null);
            setSwipeEnabled(false);
            popupWindow.setAnimationStyle(R.style.popupwindow_style);
            // 设置popupWindow的弹出位置
            popupWindow.showAsDropDown(topLayout);
            Handler handler = new Handler(Looper.getMainLooper());
            // After 50 ms, once the popup is laid out, the select-all row is centred within one
            // third of the screen. Example: screen 1080 gives 360; row 200 and offset 9 give (360
            // − 200) / 2 − 9 = 71 left padding.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (signListContainer != null) {
                        int width = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                        int height = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                        signListContainer.measure(width, height);
                        int xOffset = ScreenAdapter.scaleIntToPx(3);
                        int listWidth = signListContainer.getWidth();
                        int containerWidth = ScreenAdapter.screenWidth / 3;
                        int padding = (containerWidth - listWidth) / 2 - xOffset;
                        int yOffset = ScreenAdapter.scaleIntToPx(15);
                        signListContainer.setPadding(padding, yOffset, 0, yOffset);
                    }
                }
            }, 50);

        }
    }

    /**
     * Toggles the tapped slot: weight 0 becomes 1, and any other value becomes 0. It then redraws
     * the grid and brings the select-all box in line with the list.
     */
    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (signItems != null) {
                if (signItems.get(position).weight == 0) {
                    signItems.get(position).weight = 1;
                } else {
                    signItems.get(position).weight = 0;
                }
                if (signTipAdapter != null) {
                    signTipAdapter.notifyDataSetChanged();
                }

                if (allSignItemsSelected()) {
                    selectAllCheckBox.setChecked(true);
                } else {
                    selectAllCheckBox.setChecked(false);
                }
            }
        }
    };

    /**
     * Starts this activity with the url and UI type as extras; the agreement mode takes its
     * default of 3.
     */
    public static void openWebView(Activity context, String url, int uiType) {
        Intent intent = new Intent(context, WebViewOfBrowseActivity.class);
        intent.putExtra("key_url", url);
        intent.putExtra("key_ui_type", uiType);
        context.startActivity(intent);
    }

    /**
     * Uses the top activity as context. When the current user needs activation, it opens the url
     * with UI type 0. Otherwise it starts the login flow, unless the login dialog activity is
     * already on top. It does nothing when there is no top activity or the url is null.
     */
    public static void openWebViewOrLogin(String url) {
        Activity activity = ActivityStackManager.getInstance().getTopActivity();
        if (activity != null && url != null) {
            String userId = AccountDbManager.getInstance().getCurrentUserId();
            if (AccountDbManager.getInstance().needsActivation(userId)) {
                Intent intent = new Intent(activity, WebViewOfBrowseActivity.class);
                intent.putExtra("key_url", url);
                intent.putExtra("key_ui_type", 0);
                activity.startActivity(intent);
            } else if (ActivityStackManager.getInstance().getTopActivity().getClass() != LoginShowDialogActivity.class) {
                LoginLauncher loginLauncher = new LoginLauncher(activity);
                loginLauncher.start(false);
            }
        }
    }

    /**
     * Clears the old alarms, then registers one per picked slot with its index in the picked list
     * as the id. Example: picks "08:30" and "20:00" get ids 0 and 1, and a text of "$time$ 签到"
     * becomes "08:30 签到".
     */
    private void rescheduleSignReminders() {
        cancelSignReminder();
        ArrayList<String> urls = this.collectSelectedUrls();
        try {
            if (urls != null && urls.size() > 0) {
                for (int i = 0; i < urls.size(); ++i) {
                    try {
                        String time = urls.get(i);
                        String content = this.signReminderText;
                        if (content != null && content.contains("$time$")) {
                            content = content.replace("$time$", time);
                        }
                        String[] dateArray = time.split(":");
                        // Only a two-part "HH:mm" string is scheduled. A parse error skips that
                        // slot alone and keeps the loop going.
                        if (dateArray != null && dateArray.length == 2) {
                            scheduleSignReminder(Integer.parseInt(dateArray[0]), Integer.parseInt(dateArray[1]),
                                    reminderLeadMinutes, content, i);
                        }
                    } catch (Exception err) {
                        err.printStackTrace();
                    }
                }
            } else {
                this.cancelSignReminder();
            }
        } catch (Exception err) {
        }
    }

    /**
     * Cancels the request codes from 0 up to the list size, or just 0 when the list is empty. It
     * matches alarms through the same component and action, because the extras play no part in
     * that match.
     */
    private void cancelSignReminder() {
        Intent intent = new Intent(this, SignReminderService.class);
        intent.setAction("com.app.hero.ui.service.SignReminderService");
        AlarmManager alram = (AlarmManager) this.getSystemService(Context.ALARM_SERVICE);
        int count = signItems != null && signItems.size() > 0 ? signItems.size() : 1;
        for (int i = 0; i < count; i++) {
            PendingIntent pi = PendingIntent.getService(this, i, intent, 0);
            alram.cancel(pi);
        }
    }

    /**
     * Sets every weight to 1 or 0 from the checkbox state and redraws the grid. A null or empty
     * list is left alone.
     */
    private void setAllSelected(boolean isSelect) {
        if (signItems != null && signItems.size() > 0) {
            for (int i = 0; i < signItems.size(); i++) {
                if (isSelect) {
                    signItems.get(i).weight = 1;
                } else {
                    signItems.get(i).weight = 0;
                }
            }
            if (signTipAdapter != null) {
                signTipAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Shows the icon while the popup is closed and the "完成" text while it is open, following
     * popupToggle.
     */
    private void updateTopRight() {
        ImageView topRightImage = (ImageView) findViewById(R.id.topRightIView);
        TextView topRightText = (TextView) findViewById(R.id.topRightTV);
        if (popupToggle) {
            topRightText.setVisibility(View.GONE);
            topRightImage.setVisibility(View.VISIBLE);
        } else {
            topRightImage.setVisibility(View.GONE);
            topRightText.setText("完成");
            topRightText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Undoes what showSignPopup changed: the back button listener and swipe come back, then the
     * popup closes and the top-right button is reset.
     */
    private void hideSignPopup() {
        topLeftLayout.setOnClickListener(this);
        setSwipeEnabled(true);
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
        updateTopRight();
    }

    /**
     * Runs on a worker thread. A reply of "0" gives 0 (agreed); any other reply, or a
     * NetworkException, gives 1. Other exceptions are not caught here.
     */
    private Message buildProtocolMessage() {
        Message msg = Message.obtain();
        msg.what = -1000;

        try {
            ProtocolApi protocolApi = new ProtocolApi();
            String agreeStr = protocolApi.getPrivacyProtocol(userId, protocolVersion);
            if ("0".equals(agreeStr)) {
                msg.what = 0; //同意
            } else {
                msg.what = 1; //没有授权
            }
        } catch (NetworkException e) {
            e.printStackTrace();
            msg.what = 1; //没有授权
        }


        return msg;
    }

    /**
     * Runs on a worker thread. When the response id is 0, it stores the reminder text, jump value,
     * lead and slot list in the fields before the message reaches the UI. Otherwise the response
     * name becomes the failure text.
     */
    private Message buildSignListMessage() {
        Message msg = Message.obtain();
        String userId = AccountDbManager.getInstance().getCurrentUserId();

        try {
            AlbumInfo albumInfo = new ProtocolApi().fetchSignList(userId);
            if (albumInfo != null) {
                if (albumInfo.id == 0) {
                    signReminderText = albumInfo.cover;
                    jumpUrl = albumInfo.publishTime;
                    reminderLeadMinutes = albumInfo.trackCount;
                    signItems = albumInfo.artists;
                    msg.what = listOkCode;
                } else {
                    msg.obj = albumInfo.name;
                    msg.what = listFailCode;
                }
            } else {
                msg.what = listFailCode;
            }
        } catch (NetworkException e) {
            msg.what = listFailCode;
        }
        return msg;
    }

    /**
     * Export callbacks may arrive off the main thread, so each UI change goes through
     * runOnUiThread. The download runs on a new thread, and an exception there shows its message
     * in the result dialog.
     */
    private void startSongExport(String url, String recordId) {
        showLoadingDialogWithMessage(null, "开始下载...");
        exporter = new SongExporter(new SongExporter.ExportListener() {
            @Override
            public void onProgress(int progress) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateLoadingMessage("下载中..." + progress + "%");
                    }
                });
            }

            @Override
            public void onComplete(String filePath) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissLoadingDialog();
                        showExportDialog(null);
                        // The finished file is registered with MediaStore as audio/mpeg, with
                        // DATE_ADDED in seconds. The returned uri is then broadcast for a media
                        // scan.
                        ContentValues values = new ContentValues();
                        values.put(MediaStore.Audio.Media.TITLE, AppUtils.getStringRes(R.string.app_name));
                        values.put(MediaStore.Audio.Media.MIME_TYPE, "audio/mpeg");
                        values.put(MediaStore.Audio.Media.DATA, filePath);
                        values.put(MediaStore.Audio.Media.DATE_ADDED, System.currentTimeMillis() / 1000);

                        Uri uri = getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
                        //通知图库更新
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
                    }
                });
            }
        });

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    exporter.exportSong(url, recordId);
                } catch (Exception e) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismissLoadingDialog();
                            showExportDialog(e.getMessage());
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Set by startSongExport; onDestroy calls cleanup on it when it is not null.
     */
    private SongExporter exporter = null;

    /**
     * Created lazily on first use and then kept.
     */
    private PlayerApi getPlayerApi() {
        if (this.playerApi == null) {
            this.playerApi = new PlayerApi();
        }
        return this.playerApi;
    }

    /**
     * Joins every non-null slot as "name-weight", separated by "|", with the trailing bar removed.
     * Example: A picked and B not give "A-1|B-0". An empty list, or a list of only nulls, gives
     * null.
     */
    private String buildSelectionString() {
        StringBuffer selectionBuf = new StringBuffer();
        if (signItems != null && signItems.size() > 0) {
            for (int i = 0; i < signItems.size(); i++) {
                NamedItem selectedItem = signItems.get(i);
                if (selectedItem != null) {
                    selectionBuf.append(selectedItem.name + "-" + selectedItem.weight + "|");
                }
            }
            if (selectionBuf.toString() == null || selectionBuf.toString().trim().equals("")) {
                return null;
            }
            return selectionBuf.toString().substring(0, selectionBuf.toString().length() - 1);
        }
        return null;
    }

    /**
     * Collects the url of every slot with weight 1, in list order. It returns an empty list rather
     * than null.
     */
    private ArrayList<String> collectSelectedUrls() {
        ArrayList<String> urls = new ArrayList<String>();
        if (signItems != null && signItems.size() > 0) {
            for (int i = 0; i < signItems.size(); i++) {
                if (signItems.get(i).weight == 1) {
                    urls.add(signItems.get(i).url);
                }
            }
        }
        return urls;
    }

    /**
     * Called by the adapter when a slot changes, so the select-all box follows the grid.
     */
    @Override
    public void onSignChanged() {
        if (allSignItemsSelected()) {
            selectAllCheckBox.setChecked(true);
        } else {
            selectAllCheckBox.setChecked(false);
        }
    }

    /**
     * Only the list codes have branches. On failure it toasts the server text, or a default
     * message when that text is blank.
     */
    private void handleResultMessage(Message message) {
        if (message == null) {
            return;
        }

        switch (message.what) {
            case listOkCode:
                showSignPopup();
                break;
            case listFailCode:
                String tip = (String) message.obj;
                if (tip == null || tip.trim().length() == 0) {
                    tip = "列表获取失败";
                }
                ToastDialogHelper.showFailToast(tip);
                break;
        }
    }

    /**
     * Type 5 shows the edit icon. Type 8 shows the sign icon and marks signTipShown. Any other
     * type, or a missing image view, shows the text view, labelled for 1, 2, 4 and 9 and left with
     * its current text otherwise.
     */
    private void updateTopRightForType(int type) {
        if (topRightLayout == null) {
            topRightLayout = findViewById(R.id.topRightLayout);
        }
        topRightLayout.setOnClickListener(this);
        ImageView topRightImage = (ImageView) findViewById(R.id.topRightIView);
        if (type == 5 && topRightImage != null) {
            topRightImage.setVisibility(View.VISIBLE);
            topRightImage.setImageResource(R.drawable.app_edit_new_wh);
        } else if (type == 8 && topRightImage != null) {
            signTipShown = true;
            topRightImage.setVisibility(View.VISIBLE);
            topRightImage.setImageResource(R.drawable.sign_tip);
        } else {
            TextView topRightText = (TextView) findViewById(R.id.topRightTV);
            if (topRightText != null) {
                topRightText.setVisibility(View.VISIBLE);
                if (type == 1) {
                    topRightText.setText(R.string.buy_record);
                } else if (type == 2) {
                    topRightText.setText(R.string.live_room_vip_car_market2);
                } else if (type == 4) {
                    topRightText.setText(R.string.live_room_car_info);
                } else if (type == 9) {
                    topRightText.setText("规则");
                }
            }
        }

    }

    /**
     * The back button is hidden in agreement mode 3 so the user must answer, and wired to onClick
     * in every other case.
     */
    private void initTopBar() {
        topLayout = (LinearLayout) findViewById(R.id.top);
        updateTitle();
        topLeftLayout = findViewById(R.id.topLeftLayout);
        if (uiType == 4 && agreementType == 3) {
            topLeftLayout.setVisibility(View.GONE);
        } else {
            topLeftLayout.setVisibility(View.VISIBLE);
            topLeftLayout.setOnClickListener(this);

        }
        topRightLayout = findViewById(R.id.topRightLayout);
    }

    /**
     * Posts to messageHandler, so the UI changes run on the looper of the thread that created the
     * activity.
     */
    @Override
    public void onWebError(int method, String message) {
        Message msg = Message.obtain();
        msg.what = method;
        msg.obj = message;
        messageHandler.sendMessage(msg);
    }

    /**
     * Ends the car animation state that onCarAnimationStart began: the overlay is hidden and swipe
     * comes back.
     */
    @Override
    public void onCancel() {
        shadowView.setVisibility(View.GONE);
        setSwipeEnabled(true);
    }

    @Override
    public void onPageStarted(String url) {

    }

    /**
     * Reloads the current page through the controller when it exists.
     */
    public void refreshWebView() {
        AppLog.logKlog("webview refreshWebView 1");
        if (webController != null) {
            AppLog.logKlog("webview refreshWebView 2");
            webController.reload();
        }
        AppLog.logKlog("webview refreshWebView 3");
    }

    @Override
    public void onCarAnimationStart() {
        shadowView.setVisibility(View.VISIBLE);
        setSwipeEnabled(false);
    }

    @Override
    public void onLoadStateChanged(boolean finish) {

    }

    /**
     * When the sign tip was active, finish starts the upload of the picks and reschedules the
     * local alarms straight away. The alarms do not wait for the upload result.
     */
    @Override
    public void finish() {
        AppLog.logKlog("webView finish 1");
        super.finish();
        AppLog.logKlog("webView finish 2");
        if (this.signTipShown) {
            AppLog.logKlog("webView finish 3");
            WeakAsyncTask.factory.<WebViewOfBrowseActivity, Message>create(this)
                    .setAsyncExec(activity -> saveSignListMessage(activity))
                    .setDoneCallback((activity, message) -> deliverFinishMessage(activity, message))
                    .start();
            AppLog.logKlog("webView finish 4");
            this.rescheduleSignReminders();
        }
        AppLog.logKlog("webView finish 5");
    }

    /**
     * Returns resources without app-level scaling, to match the context given in
     * attachBaseContext.
     */
    @Override
    public Resources getResources() {
        return HeroApplication.getUnscaledResources(this, super.getResources());
    }

    /**
     * Passed on so the controller can finish work it started through an activity result.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        AppLog.getInstance().logDebug("webview-->>> WebViewOfBrowseActivity onActivityResult");

        if (this.webController != null) {
            this.webController.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        AppLog.getInstance().logDebug("webview-->>> WebViewOfBrowseActivity onBackPressed");

        // When the controller has a custom view shown, back only hides that view.
        if (this.webController != null && this.webController.hideCustomView()) {
            AppLog.getInstance().logDebug("webview-->>> WebViewOfBrowseActivity onBackPressed none");
        } else {
            AppLog.getInstance().logDebug("webview-->>> WebViewOfBrowseActivity onBackPressed back");
            super.onBackPressed();
        }
    }


    /**
     * Left button: ignored while a payment is pending; otherwise the controller may use it to go
     * back, and if it does not, the activity finishes. Right button: branches on topRightAction.
     */
    @Override
    public void onClick(View v) {
        boolean consumed = false;
        if (v.getId() == R.id.topLeftLayout) {
            if (PayOrderManager.getInstance().isPayPending()) {
                return;
            }

            if (webController != null) {
                consumed = webController.handleBack();
            }
            if (!consumed) {
                AppLog.getInstance().logDebug("webview-->>> WebViewOfBrowseActivity 栈顶 onBackPressed back");
                finish();
            }

        } else if (v.getId() == R.id.topRightLayout) {
            if (topRightAction == 1) {
                startActivity(new Intent(WebViewOfBrowseActivity.this, PurchaseRecordActivity.class));
            } else if (topRightAction == 2) {
                String userId1 = AccountDbManager.getInstance().getCurrentUserId();
                CarMarketActivity.openCarMarketPage(WebViewOfBrowseActivity.this, userId1);
            } else if (topRightAction == 4) {
                WebViewOfBrowseActivity.openWebView(WebViewOfBrowseActivity.this,
                        UrlConfig.resolveApiUrl(ApiEndpoint.CAR_INFO), 0);
            } else if (topRightAction == 5) {
                if (webController != null) {
                    webController.callJsNoArgs("touchHelpBtn");
                }
            } else if (topRightAction == 8) {
                // The first click opens the popup, using the cached list or fetching it in the
                // background. updateTopRight switches to "完成" right away, even before the list
                // arrives; the second click closes the popup.
                if (popupToggle) {
                    popupToggle = !popupToggle;
                    if (signItems != null && signItems.size() > 0) {
                        showSignPopup();
                    } else {
                        WeakAsyncTask.factory.<WebViewOfBrowseActivity, Message>create(this)
                                .setAsyncExec(activity -> buildSignListMessageFor(activity))
                                .setDoneCallback((activity, message) -> deliverOpenMessage(activity, message))
                                .start();
                    }
                    updateTopRight();
                } else {
                    popupToggle = !popupToggle;
                    hideSignPopup();
                }

            } else if (topRightAction == 9) {
                if (webController != null) {
                    webController.callJsNoArgs("touchHelpBtn");
                }
            }

        } else if (v.getId() == R.id.select_all_cb) {
            // Applies the box's new checked state to every slot.
            setAllSelected(selectAllCheckBox.isChecked());

        }
    }

    /**
     * Wraps the base context so the activity uses unscaled configuration.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(HeroApplication.getUnscaledContext(newBase));
    }

    /**
     * The extras are read before setContentView, because the layout, full screen and top bar all
     * depend on the UI type and the agreement mode.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = this.getIntent();
        AppLog.getInstance().logDebug("WebViewOfBrowseActivity intent.toURI = " + intent.toURI());
        this.userId = AccountDbManager.getInstance().getCurrentUserId();
        this.url = intent.getStringExtra("key_url");
        this.uiType = intent.getIntExtra("key_ui_type", 0);
        this.agreementType = intent.getIntExtra("USERAGREEMENT_TYPE", 3);

        if (uiType == 14) {
            enableFullScreen();
        }

        if (uiType == 4 && this.agreementType != 2) {
            this.setContentView(R.layout.webview_browse_user_agreement_layout);
        } else {
            this.setContentView(R.layout.webview_browse_layout);
        }

        if (uiType == 14) {
            View top = findViewById(R.id.top);
            top.setVisibility(View.GONE);
        } else {
            View top = findViewById(R.id.top);
            top.setVisibility(View.VISIBLE);
        }

        this.initTopBar();
        this.initViews(this.url);

        // The controller is assigned only in onStart or startController, so on a new instance this
        // branch does not run and loading starts in onStart.
        if (this.webController != null) {
            this.loadingLayout.setVisibility(View.VISIBLE);
            this.webController.reloadPage();
        }
        // A true boolean extra shows the binding warning dialog over the page.
        boolean canShow = intent.getBooleanExtra("ixreriaWJMM", false);
        if (canShow) {
            ToastDialogHelper.showWarningDialog(this,
                    "手机号未绑定或验证失败，请联系客服");
        }
    }

    /**
     * Stops any export, releases the loading view, destroys the WebView through the controller and
     * unbinds the root layout.
     */
    @Override
    protected void onDestroy() {
        AppLog.logKlog("webview onDeestroy 1");
        super.onDestroy();
        AppLog.logKlog("webview onDeestroy 2");
        if (this.exporter != null) {
            this.exporter.cleanup();
        }
        AppLog.logKlog("webview onDeestroy 3");
        this.loadingLayout.destroyDrawingCache();
        this.loadingLayout = null;
        AppLog.logKlog("webview onDeestroy 4");
        if (this.webController != null) {
            this.webController.destroyWebView();
        }
        AppLog.logKlog("webview onDeestroy 5");
        AppUtils.unbindLayout(this.findViewById(R.id.rootLayout));
        AppLog.logKlog("webview onDeestroy 6");
    }

    /**
     * Back is handled in order: close an open popup; in agreement mode 3 ask to close every
     * activity; finish when goBackInHistory returns true; let the controller's handleBack take it;
     * otherwise use the default.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (popupWindow != null && popupWindow.isShowing()) {
                // Resetting popupToggle keeps the top-right button and the next click in line with
                // the closed popup.
                popupToggle = true;
                hideSignPopup();
                return false;
            }

            if (uiType == 4 && agreementType == 3) {
                IosAlertDialog alertDialog = new IosAlertDialog(this, new DialogResultListener() {
                    @Override
                    public void onResult(int res) {
                        if (res == 1) {
                            ActivityStackManager.getInstance().finishAll();
                        }
                    }
                });
                alertDialog.setCancelable(false);
                alertDialog.setMessage(AppUtils.getStringRes(R.string.user_agreement_tipcontent));
                alertDialog.setButtons("确定", "取消");
                alertDialog.show();
                return true;
            }
            if (this.webController != null) {
                if (this.webController.goBackInHistory()) {
                    this.finish();
                    return true;
                }
                if (this.webController.handleBack()) {
                    return true;
                }
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppLog.logKlog("webView onPause 1");
        if (this.webController != null) {
            this.webController.onPauseWebView();
        }
        AppLog.logKlog("webView onPause 2");
    }

    /**
     * On resume, a pending share result stored as "callback|json" is handed to the page's
     * "notice_share_result". It goes with a "|"-joined id made of the user, channel, platform, app
     * version, SDK level, a fixed number and the json.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (this.webController != null) {
            this.webController.onResumeWebView();
            String result = PrefsHelper.getStringPref("web_share_result", null);
            if (result != null) {
                String[] resultArray = result.split("\\|");
                // Only a two-part value is delivered. A json that contains "|" splits into more
                // parts and is skipped.
                if (resultArray != null && resultArray.length == 2) {
                    final String callback = resultArray[0];
                    final String jsonStr = resultArray[1];
                    String id = AccountDbManager.getInstance().getCurrentUserId() +
                            "|" + DeviceInfo.getChannelId() + "|" + DeviceInfo.getPlatformType() + "|" +
                            DeviceInfo.getAppVersionName() + "|" + Build.VERSION.SDK_INT + "|" + 1818 + "|" +
                            jsonStr;
                    webController.callJs("notice_share_result", callback, id);
                }
                // The preference is removed whether or not it was delivered, so each stored result
                // is handled at most once.
                PrefsHelper.removePref("web_share_result");
            }


        }
    }

    /**
     * Builds the controller once. For uiType 4, the agreement text is read on a new thread and the
     * controller is created later on the main thread; for every other type, the controller is
     * created and the url loaded right here.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (this.webController == null) {
            TextView titleText = (TextView) findViewById(R.id.titleTV);
            TextView errorText = (TextView) findViewById(R.id.errorMsgView);
            if (uiType == 4) {


                new Thread(() -> {
                    this.loadUserAgreement(errorText, titleText);

                }).start();

            } else {
                this.webController = new WebViewController(this, this.webView, this.url, this.loadingLayout,
                        errorText, titleText, this.newsLoadLayout, (FrameLayout) findViewById(R.id.rootLayout), false);
                this.webController.setState(uiType);
                this.webController.setOverlay(this);
                this.webController.setListener(this);

                if (this.webController != null) {
                    this.loadingLayout.setVisibility(View.VISIBLE);
                    this.webController.reloadPage();
                }
            }
        }

    }

    /**
     * Runs on a worker thread during finish and uploads the string from buildSelectionString. A
     * response id of 0 gives the ok code; anything else, a null response or a NetworkException
     * gives the fail code.
     */
    protected Message buildSaveSignListMessage() {
        Message msg = Message.obtain();
        String userId = AccountDbManager.getInstance().getCurrentUserId();
        try {
            AlbumInfo albumInfo = new ProtocolApi().saveSignList(userId, this.buildSelectionString());
            if (albumInfo != null) {
                if (albumInfo.id == 0) {
                    msg.what = shareOkCode;
                } else {
                    msg.obj = albumInfo.name;
                    msg.what = shareFailCode;
                }
            } else {
                msg.what = shareFailCode;
            }
        } catch (NetworkException e) {
            msg.what = shareFailCode;
        }

        return msg;
    }

    /**
     * Before the task runs, a loading dialog is shown whose cancel action cancels this builder.
     * The task then fetches the URL with exportRecord, and onExportResult takes the result.
     */
    public void exportRecordAsync(final String recordId) {
        WeakAsyncTask.AsyncBuilder<WebViewOfBrowseActivity, String> builder = WeakAsyncTask.factory.create(this);
        builder.setPreExecute((Consumer<WebViewOfBrowseActivity>) activity -> showLoadingForTask(builder, activity))
                .setAsyncExec(activity -> this.exportRecord(recordId, activity))
                .setDoneCallback((activity, result) -> onExportResult(recordId, activity, result))
                .start();
    }

    /**
     * Cancel action for the export loading dialog.
     */
    private static void cancelTask(WeakAsyncTask.AsyncBuilder<WebViewOfBrowseActivity, String> builder) {
        builder.cancel();
    }

    /**
     * Pre-execute step of the export task. It shows a loading dialog that cancels the builder when
     * dismissed.
     */
    private static void showLoadingForTask(WeakAsyncTask.AsyncBuilder<WebViewOfBrowseActivity, String> builder,
                                           WebViewOfBrowseActivity activity) {
        activity.showLoadingDialog(() -> cancelTask(builder));
    }

    /**
     * Static bridge so the task calls the builder on the activity it hands in.
     */
    private static Message saveSignListMessage(WebViewOfBrowseActivity activity) {
        return activity.buildSaveSignListMessage();
    }

    /**
     * Static bridge to buildProtocolMessage for the task started in checkProtocol.
     */
    private static Message protocolCheckMessage(WebViewOfBrowseActivity activity) {
        return activity.buildProtocolMessage();
    }

    /**
     * Static bridge to buildSignListMessage for the fetch started by the type 8 click.
     */
    private static Message buildSignListMessageFor(WebViewOfBrowseActivity activity) {
        return activity.buildSignListMessage();
    }

    /**
     * Called from onCreate for uiType 14, which also hides the top bar.
     */
    private void enableFullScreen() {
        Window window = getWindow();
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

}
