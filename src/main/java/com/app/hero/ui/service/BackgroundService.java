/*
 * Runs a fixed sequence of maintenance and sync tasks on a new thread each time the service is
 * started, unless the activity stack's exit flag is set. In that case the flag is cleared and
 * nothing runs. Several tasks are one-time cleanups, each gated by its own boolean preference that
 * is written only after the task returns. The worker reports back with one message: arg1 carries
 * the account validity result and arg2 the VIP status code. The handler callback acts on these on
 * the thread that created the service, then stops the service. No field guards against overlapping
 * starts, so each start spawns its own worker.
 */
package com.app.hero.ui.service;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.app.hero.ui.context.ActivityStackManager;

import api.AccountApi;
import api.ChatMessageSync;
import app.emoji.entity.LayoutParams;
import api.SongRepository;
import app.chat.ChatManager;
import app.config.LoginStatusChecker;
import app.config.ServerConfigLoader;
import app.download2.AccountDbManager;
import app.download2.SongDownloadManager;
import app.download2.RecordStore;
import app.download2.UpdateManager;
import app.emoji.bean.CacheRecInfo;
import app.message2.MessageManager;
import app.net.ApiEndpoint;
import app.net.NetworkClient;
import app.net.UrlConfig;
import app.ui.dialog.RecordDialog;
import app.util2.AppLog;
import app.util2.AppUtils;
import app.util2.CacheKeys;
import app.util2.DeviceInfo;
import app.util2.PrefsHelper;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class BackgroundService extends Service {
    /**
     * Created in the constructor and therefore bound to the main thread's Looper, which is
     * required because the callback may show a dialog.
     */
    Handler handler;
    /**
     * Preference value meaning no pending logout cleanup.
     */
    private final String defaultTag = "0";
    /**
     * Message `what` code that tags the worker's result message.
     */
    private final int flag = 1;
    /**
     * Kept in a field so the listener callbacks can dismiss the dialog they belong to.
     */
    private RecordDialog vipDialog = null;

    public BackgroundService() {
        handler = new Handler(new WeakReference<>(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if (msg.what == flag) {
                    // A validity result of 2 logs the current device out before anything else is
                    // done.
                    if (msg.arg1 == 2) {
                        LoginStatusChecker.getInstance().logoutCurrentDevice();
                    }
                    int code = msg.arg2;
                    boolean isShowVipRenewal = PrefsHelper.getBooleanPref("isShowVipRenewal", true);
                    // The dialog appears only for VIP code 2001 while `isShowVipRenewal` is still
                    // true. `onConfirm` sets it to false, so after that the dialog never comes
                    // back. If `getVipStatus` failed, arg2 is 0 and no dialog is shown.
                    if (code == 2001 && isShowVipRenewal) {
                        showVipRenewalDialog();
                    }
                    UpdateManager.getInstance().checkInBackground();
                    stopSelf();
                }
                return false;
            }
        }).get());
    }

    /**
     * Runs `fillMissingInfoChecks` once per install. The flag is written only after the call
     * returns, so a run that throws is repeated on a later start.
     */
    private void checkOldRecordInfo() {
        if (!PrefsHelper.getBooleanPref("KURO_OK_CHECK_OLD_RECORD_INFO", false)) {
            System.currentTimeMillis();
            RecordStore.getInstance().fillMissingInfoChecks();
            PrefsHelper.putBooleanPref("KURO_OK_CHECK_OLD_RECORD_INFO", true);
        }
    }

    /**
     * Once per install, deletes every file in the base record directory and the error directory
     * whose name contains none of the stored records' file keys. For example, with one record
     * keyed "abc", "abc.mp3" is kept and "def.mp3" is deleted. With no stored records,
     * `isFileInList` is always false and every file in both directories is deleted.
     */
    private void deleteErrorFiles() {
        if (!PrefsHelper.getBooleanPref("KURO_OK_DEL_RECORD_ERROR_FILE", false)) {
            ArrayList<CacheRecInfo> arrayList = RecordStore.getInstance().loadRecords();
            File file = new File(CacheKeys.FileStorage.pathResolver.resolveBasePath(null));
            if (file.exists()) {
                File[] files = file.listFiles();
                // `listFiles` returns null when the path is not a directory or cannot be read, so
                // that directory is skipped.
                if (files != null) {
                    for (File f : files) {
                        String name = f.getName();
                        if (!isFileInList(arrayList, name)) {
                            f.delete();
                        }
                    }
                }
            }

            file = new File(CacheKeys.FileStorage.pathResolver.resolveErrorDir(null));
            if (file.exists()) {
                File[] files = file.listFiles();
                if (files != null) {
                    for (File f : files) {
                        String name = f.getName();
                        if (!isFileInList(arrayList, name)) {
                            f.delete();
                        }
                    }
                }
            }
            PrefsHelper.putBooleanPref("KURO_OK_DEL_RECORD_ERROR_FILE", true);
        }
    }

    /**
     * Once per install, deletes the files in the cache directory that `AppUtils.isPngFile`
     * accepts. Subdirectories are not searched.
     */
    private void deleteSongDirPng() {
        if (!PrefsHelper.getBooleanPref("KURO_OK_DEL_SONG_FILRDIR_PNG", false)) {
            File file = new File(CacheKeys.FileStorage.pathResolver.resolveCachePath(null));
            if (file.exists()) {
                File[] files = file.listFiles();
                if (files != null) {
                    for (File f : files) {
                        if (AppUtils.isPngFile(f)) {
                            f.delete();
                        }
                    }
                }
            }
            PrefsHelper.putBooleanPref("KURO_OK_DEL_SONG_FILRDIR_PNG", true);
        }
    }

    /**
     * Saves the current user's push settings. Any exception is swallowed so the rest of the
     * worker's steps still run.
     */
    private void uploadDeviceInfo() {
        try {
            String currentUserId = AccountDbManager.getInstance().getCurrentUserId();
            LayoutParams info = new ChatMessageSync().getUserPushSetting(currentUserId);

            AppUtils.saveNotificationSettings(info);
        } catch (Exception ex) {}
    }

    /**
     * Matching is by substring, not equality: a file name counts as listed when it contains any
     * record's file key. A blank name, or a null or empty list, gives false.
     */
    private boolean isFileInList(ArrayList<CacheRecInfo> list, String fileName) {
        if (fileName == null || fileName.trim().length() <= 0) {
            return false;
        }

        if (list == null || list.size() <= 0) {
            return false;
        }

        for (int i = 0; i < list.size(); i++) {
            CacheRecInfo cacheRecInfo = list.get(i);
            if (fileName.contains(cacheRecInfo.getFileKey())) {
                return true;
            }
        }

        return false;
    }

    /**
     * The preference holds a user id. If it is set, is not the "0" tag, and differs from the
     * current user id, that user is logged out and their state is cleared. For example, stored
     * "123" with current user "456" triggers cleanup, and stored "456" does nothing. The
     * preference itself is not changed here.
     */
    private void handleLogoutCleanup() {
        String predigest = PrefsHelper.getStringPref("KURO_OK_LOGOUT_IS_SUCC", null);

        if (predigest != null && !defaultTag.equals(predigest)) {
            if (!predigest.equals(AccountDbManager.getInstance().getCurrentUserId())) {
                AppUtils.logoutAndClearState(predigest, false);
            }
        }
    }


    /**
     * Calls `AppUtils.emptyInit` once per install and then records that it ran.
     */
    private void clearBigBitmapCache() {
        if (!PrefsHelper.getBooleanPref("KURO_OK_CLEAR_CATCH_BIG_BITMAP", false)) {
            AppUtils.emptyInit();
            PrefsHelper.putBooleanPref("KURO_OK_CLEAR_CATCH_BIG_BITMAP", true);
        }
    }

    /**
     * Clears the temp directory once per install and then records that it ran.
     */
    private void clearLocalPicCache() {
        if (!PrefsHelper.getBooleanPref("KURO_OK_CLEAR_CATCH_LOCAL_PIC", false)) {
            AppUtils.clearTempDir();
            PrefsHelper.putBooleanPref("KURO_OK_CLEAR_CATCH_LOCAL_PIC", true);
        }
    }

    /**
     * Called from the handler callback, so it runs on the main thread. It needs a top activity to
     * host the dialog; without one nothing is shown, and the preference stays true, so a later run
     * can show it.
     */
    private void showVipRenewalDialog() {
        RecordDialog.RecordDialogListener listener = new RecordDialog.RecordDialogListener() {
            @Override
            public void onConfirm() {
                if (vipDialog != null) {
                    vipDialog.dismiss();
                    PrefsHelper.putBooleanPref("isShowVipRenewal", false);
                }
            }

            @Override
            public void onCancel(boolean isShowTip) {
                if (vipDialog != null) {
                    vipDialog.dismiss();
                }
            }
        };
        Activity activity = ActivityStackManager.getInstance().getTopActivity();
        if (activity != null) {
            vipDialog = new RecordDialog(activity, listener, 0);
            vipDialog.setButtonTexts("不再提示", "确定");
            vipDialog.setTipText("您购买的VIP服务已经到期。如果您想继续享有VIP服务，您可以在我-加入VIP中进行续费！");
            vipDialog.show();
        }
    }

    /**
     * Fetches the ad-removal state with a GET request carrying the app version name and channel
     * id. Without a network, or when the response is null, the flags and preferences are left as
     * they were. A response of "0" sets all four `AppUtils` flags to true; any other response,
     * such as "1" or "", sets all four to false. Exceptions are caught and printed.
     */
    private void updateRemoveAdState() {
        try {
            String res = "";

            {
                NetworkClient utils = new NetworkClient();
                if (!NetworkClient.isNetworkAvailable()) return;
                String url = UrlConfig.resolveUrl(ApiEndpoint.UPDATE_REMOVE_AD_SERVER) + "?version="
                        + DeviceInfo.getAppVersionName() + "&channel_id="
                        + DeviceInfo.getChannelId();
                res = utils.sendGet2(url);
                AppLog.getInstance().logDebug("——————————————————UpdateRemoveAdStateService res:" + res);
            }
            if (res == null)
                return;

            if ("0".equals(res)) {
                AppUtils.showAdButton = true;
                AppUtils.removeRecommend = true;
                AppUtils.hideFeeSong = true;
                AppUtils.hideRemoveAdFreeSong = true;
            } else {
                AppUtils.showAdButton = false;
                AppUtils.removeRecommend = false;
                AppUtils.hideFeeSong = false;
                AppUtils.hideRemoveAdFreeSong = false;
            }
            // The flags are persisted so later launches can read them from preferences without
            // this request.
            PrefsHelper.putBooleanPref("kurook_is_show_ad_btn_id", AppUtils.showAdButton);
            PrefsHelper.putBooleanPref("KURO_OK_IS_REMOVE_RECOMMEND", AppUtils.removeRecommend);
            PrefsHelper.putBooleanPref("KURO_OK_IS_HIDE_FEE_SONG", AppUtils.hideFeeSong);
            PrefsHelper.putBooleanPref("KURO_OK_IS_HIDE_REMOVE_AD_FREE_SONG", AppUtils.hideRemoveAdFreeSong);
        } catch (Exception exec) {
            exec.printStackTrace();
        }
    }


    /**
     * Uploads push info when the device info upload has not yet succeeded, or when the stored
     * version differs from the current version code, or when the push id upload has not succeeded
     * and a non-blank push user id exists. Because `&&` binds tighter than `||`, the third case
     * needs both of its parts. Example: both uploads marked successful and the same version means
     * no upload. None of these preferences is written here.
     */
    private void uploadClientInfoIfNeeded() {
        boolean isAddDevInfoSucc = PrefsHelper.getBooleanPref("KURO_OK_ADD_DEV_INFO_IS_SUCC", false);
        boolean isPushidUploadSucc = PrefsHelper.getBooleanPref("KURO_OK_PUSHID_UPLOAD_IS_SUCC", false);
        int currVersion = PrefsHelper.getIntPref("KURO_OK_THE_VERSION_OF_UPLOAD_CLIENTINFO", 0);
        String pushuserid = PrefsHelper.getStringPref("KURO_OK_PUSH_USERID", null);
        if (!isAddDevInfoSucc || currVersion != DeviceInfo.getAppVersionCode()
                || !isPushidUploadSucc && (pushuserid != null && pushuserid.trim().length() > 0)) {
            AppUtils.uploadPushInfo(AccountDbManager.getInstance().getCurrentUserId());
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        System.out.println("BackgroundService    create**********************");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        System.out.println("BackgroundService start**********************:");
        if (ActivityStackManager.getInstance().getExitFlag()) { // 从相册返回时跳过
            ActivityStackManager.getInstance().setExitFlag(false);
            System.out.println("BackgroundService isBackFromAlbum**********************:");
            return super.onStartCommand(intent, flags, startId);
        }

        // The steps run strictly in sequence on this thread. An uncaught exception in any
        // unguarded step skips the rest, so no message is posted and the handler never stops the
        // service.
        new Thread() {
            @Override
            public void run() {
                ChatManager.getInstance().initChats(
                        AccountDbManager.getInstance().getCurrentUserId());

                // 清空大图片缓存
                clearBigBitmapCache();
                // 清空本地图片缓存
                clearLocalPicCache();
                // 删除png格式的临时文件
                deleteSongDirPng();
                // 初始化粘贴板监听
                AppUtils.registerClipboardListener();
                // 获取未读消息数量
                MessageManager.getInstance().fetchNewMsgCount();

                SongDownloadManager.getInstance().refreshTaskList();
                //线程任务 - 删除录歌文件目录中的错误的文件
                deleteErrorFiles();
                // 老数据上传
                checkOldRecordInfo();
                // 上传设备信息
                uploadDeviceInfo();
                // 上传客户端信息
                uploadClientInfoIfNeeded();
                // 登出清理
                handleLogoutCleanup();
                // 联网拉取服务器端默认配置
                ServerConfigLoader.getInstance().fetchConfig();
                AppLog.getInstance().logDebug("进入后台服务了。。。。");
                // 不要广告功能
                updateRemoveAdState();

                new AccountApi().reset();

                LoginStatusChecker loginChecker = LoginStatusChecker.getInstance();
                // The validity check runs without a prior login check. Its result goes into arg1
                // for the logout decision.
                int result = loginChecker.checkAccountValidity();
                loginChecker.checkUserAgreement();

                SongRepository songRepository = new SongRepository();
                songRepository.refreshKsongInfo();

                // Stays 0 if the VIP call throws, which keeps the renewal dialog from showing.
                int code = 0;
                try {
                    code = new AccountApi().getVipStatus();
                } catch (Exception e) {
                }

                Message msg = Message.obtain();
                msg.what = flag;
                msg.arg1 = result;
                msg.arg2 = code;
                handler.sendMessage(msg);
            }
        }.start();
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
