/*
 * Checks Android runtime permissions for storage, photos, microphone and camera, and requests the
 * missing ones from whichever activity ActivityStackManager reports as top. Before each request it
 * shows an explanatory PermissionRequestDialog. The grant result then arrives through a
 * PermissionRequester subscription, which dismisses that dialog and either refreshes ApiUrlRouter
 * and invokes the caller's listener with (null, 0), or shows a scene-specific denial tip that can
 * open system settings. A true return means the feature can proceed now; false means a request, a
 * settings page or nothing is pending, and success is reported only through the listener. On API
 * 30 and above, storage access is handled through the all-files-access settings page instead of a
 * runtime prompt. Two login gates also run a Callback or launch the login screen.
 */
package app.util2;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import app.account.binding.LoginLauncher;
import app.download2.AccountDbManager;
import app.net.ApiUrlRouter;
import app.ui.dialog.PermissionRequestDialog;
import com.app.hero.ui.context.ActivityStackManager;
import com.app.hero.ui.context.HeroApplication;
import permission.PermissionRequester;

/**
 * 权限申请和管理类
 */

public class PermissionUtils {

    /**
     * Invoked by launchOrRun and runOrPrompt only when their login check passes; when the login
     * screen is launched instead, it is not called and the caller must retry after login.
     */
    public interface Callback {
        void onGranted();
    }

    /**
     * 使用权限的场景，用于提示给用户的信息和文案
     */
    public enum PermissionScene {
        /** 录制中 */
        Record,
        /** 回放录音 */
        PlayRecord,
        /** 去分享 */
        ShareRecord,
        /** 伴奏、歌词文件 */
        KLive_AddSong,
        /** 语音录制/聊天 */
        Chat,
        /** 座驾动画 */
        CarAm,
        /** K歌房礼物动画、形象秀动效、音效 */
        KLive,
        /** 形象秀相关效果 */
        Figure,
        /** 二维码缓存 */
        QRCode,
        /** 保存二维码 */
        QRCode_Save,
        /** 预览照片 */
        Camera,
        /** 手机伴奏文件 */
        PhoneAudio,
        /** 导出作品 */
        PlayerExportRecord,
    }

    /**检查是否有存储读写权限，若未授权，提示文案后启动系统设置页面内授权 */
    public static boolean requestStoragePermission(PermissionScene scene, DialogInterface.OnClickListener _dialogListener) {
        // Below API 23 permissions are granted at install, so the listener runs at once and the
        // method reports success.
        if (DeviceInfo.getSdkVersion() < 23) {
            if (_dialogListener != null)
                _dialogListener.onClick(null, 0);
            return true;
        }

        // On API 30+ this is the all-files-access check, not WRITE_EXTERNAL_STORAGE; the listener
        // is invoked synchronously before returning true, so callers see their continuation run
        // inside this call.
        if (hasStoragePermission()) {
            if (_dialogListener != null)
                _dialogListener.onClick(null, 0);
            return true;
        }

        // Default text, used for scenes with no branch below, such as Camera, or when scene is
        // null (the == comparisons tolerate null).
        String scenario = "K歌达人需要获取「存储」权限，以保证减少网络访问，数据缓存正常使用。";

        if (scene == PermissionScene.Record)
            scenario = "K歌达人需要获取「存储」权限，以保证演唱时的录音数据正常缓存到手机中。";
        else if (scene == PermissionScene.PlayRecord)
            scenario = "K歌达人需要获取「存储」权限，以保证正常读取缓存到手机中录音数据进行回放。";
        else if (scene == PermissionScene.ShareRecord)
            scenario = "K歌达人需要获取「存储」权限，以保证正常读取缓存到手机中录音数据进行使用。";
        else if (scene == PermissionScene.KLive_AddSong)
            scenario = "K歌达人需要获取「存储」权限，以保证演唱时伴奏、歌词文件能够正常在手机中使用。";
        else if (scene == PermissionScene.PhoneAudio)
            scenario = "K歌达人需要获取「存储」权限，以保证正常从手机伴奏文件夹下读取伴奏文件使用。";
        else if (scene == PermissionScene.Chat)
            scenario = "K歌达人需要获取「存储」权限，以保证聊天中的语音、图片文件正常缓存到手机使用。";
        else if (scene == PermissionScene.CarAm)
            scenario = "K歌达人需要获取「存储」权限，以保证座驾动画文件缓存到手机中，可以正常播放。";
        else if (scene == PermissionScene.KLive)
            scenario = "K歌达人需要获取「存储」权限，以保证K歌房中的礼物动画文件、形象秀动效、音效文件缓存到手机中，可以正常播放。";
        else if (scene == PermissionScene.Figure)
            scenario = "K歌达人需要获取「存储」权限，以保证形象秀相关动效缓存到手机中，可以正常播放";
        else if (scene == PermissionScene.QRCode)
            scenario = "K歌达人需要获取「存储」权限，以保证二维码临时缓存到手机中进行分享";
        else if (scene == PermissionScene.QRCode_Save)
            scenario = "K歌达人需要获取「存储」权限，以保证正常保存二维码图片到手机";
        else if (scene == PermissionScene.PlayerExportRecord)
            scenario = "K歌达人需要获取「存储」权限，以保证正常导出作品到手机中";

        // The explanation dialog is built with mode 0 and shown with no listener, matching every
        // pre-request dialog here; the denial tip uses mode 1 with a listener.
        PermissionRequestDialog progressDialog = new PermissionRequestDialog(0);
        progressDialog.setTitleAndMessage("「存储」权限申请", scenario);
        progressDialog.show(null);

        // On API 30+ the explanation is dismissed immediately and the all-files settings page
        // opens; nothing observes the outcome, so the listener never fires from this path and
        // callers must re-check later.
        if (Build.VERSION.SDK_INT >= 30) {
            progressDialog.dismiss();
            openAllFilesSettings();
            return false;
        }
        // Android 6.0-10 通过运行时权限申请存储权限
        Activity act = ActivityStackManager.getInstance().getTopActivity();
        if (act != null) {
            if (act instanceof FragmentActivity) {
                // The Boolean result is routed to onStorageResult, which dismisses the dialog
                // opened above; the request asks for WRITE_EXTERNAL_STORAGE, the same string
                // getStoragePermission returns.
                PermissionRequester rxPermissions = new PermissionRequester((FragmentActivity) act);
                rxPermissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        .subscribe(_result -> onStorageResult(progressDialog, _dialogListener, PermissionUtils.getStoragePermission(), scene, _result));
            } else {
                // Without a FragmentActivity the framework request is used with code 10000, so the
                // grant is delivered to that activity's onRequestPermissionsResult and the
                // listener here is not called.
                progressDialog.dismiss();
                ActivityCompat.requestPermissions(act, new String[]{PermissionUtils.getStoragePermission()}, 10000);
            }

        } else {
            progressDialog.dismiss();
            openAppSettings();
        }
        // False covers every pending path above; the caller learns of success only through the
        // listener.
        return false;
    }

    /**
     * 存储权限申请结果
     */
    private static void onStorageResult(PermissionRequestDialog _pDialog, DialogInterface.OnClickListener dialogListener, String _permission, PermissionScene scene, Boolean _result) throws Exception {
        // Dismissing first ensures the explanation never stays on screen, whatever the outcome.
        _pDialog.dismiss();
        if (_result) {
            AppLog.logKlog("checkPermission: 已经授权！");
            ApiUrlRouter.getInstance().refresh();
            if (dialogListener != null)
                dialogListener.onClick(null, 0);
        } else {
            // The tip text is chosen from both the storage permission name and the scene.
            showPermissionTip(_permission, scene);
        }
    }

    /**检查是否有相册权限，若未授权，提示文案后启动系统设置页面内授权 */
    public static boolean requestPhotoPermission(DialogInterface.OnClickListener _dialogListener) {
        // Unlike requestStoragePermission, the early true returns here never call the listener, so
        // the caller must act on true itself; a missing top activity also yields true.
        if (DeviceInfo.getSdkVersion() < 23) return true;
        Activity act = ActivityStackManager.getInstance().getTopActivity();
        if (act == null)
            return true;
        if (hasStoragePermission()) {
            return true;
        }
        PermissionRequestDialog progressDialog = new PermissionRequestDialog(0);
        // Photos are gated by the same storage permission check, only with different wording.
        progressDialog.setTitleAndMessage("「照片」权限申请", "K歌达人需要获取「照片」的访问权限,以保证可以正常为您预览设备上的照片。");
        progressDialog.show(null);
        if (Build.VERSION.SDK_INT >= 30) {
            progressDialog.dismiss();
            openAllFilesSettings();
            return false;
        }

        // Android 6.0-10 通过运行时权限申请存储权限
        if (act instanceof FragmentActivity) {
            PermissionRequester rxPermissions = new PermissionRequester((FragmentActivity) act);
            rxPermissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .subscribe(_result -> onPhotoResult(progressDialog, _dialogListener, PermissionUtils.getStoragePermission(), _result));
        } else {
            progressDialog.dismiss();
            ActivityCompat.requestPermissions(act,
                    new String[]{PermissionUtils.getStoragePermission()},
                    10000);
        }
        // False: either the settings page was opened or a request is in flight.
        return false;
    }

    /**相册权限申请结果 */
    private static void onPhotoResult(PermissionRequestDialog _pDialog, DialogInterface.OnClickListener dialogListener, String _permission, Boolean _result) throws Exception {
        _pDialog.dismiss();
        if (_result) {
            AppLog.logKlog("checkPermission: 已经授权！");
            ApiUrlRouter.getInstance().refresh();
            if (dialogListener != null)
                dialogListener.onClick(null, 0);
        } else {
            // Passing the Camera scene with the storage permission selects the "照片" tip in
            // showPermissionTip.
            showPermissionTip(_permission, PermissionScene.Camera);
        }
    }

    /**
     * 检查存储与录音权限,未授权则去申请
     */
    public static boolean requestAudioWithStorage(PermissionScene scene, boolean autostart, DialogInterface.OnClickListener _dialogListener) {

        // Chains two requests: storage first, then, from the storage listener, microphone. If
        // storage is already granted, requestRecordAudio runs synchronously inside
        // requestStoragePermission before this method continues.
        if (DeviceInfo.getSdkVersion() < 23)
            return true;
        boolean hasStoragePermission = requestStoragePermission(scene,
                (dialog, which) -> {
                    onStorageDialogClick(scene, autostart,
                            _dialogListener, dialog, which);
                });
        // True is returned only when storage and microphone are both granted at return time.
        // Example: both granted and autostart false gives true with no listener call; with
        // autostart true the listener fires once and true is returned.
        if (!hasStoragePermission) return false;
        return ContextCompat.checkSelfPermission(HeroApplication.getInstance(),
                Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
    }


    /**
     * 存储权限通过后去申请录音权限
     */
    private static void onStorageDialogClick(PermissionScene scene, boolean autostart,
                                             DialogInterface.OnClickListener _dialogListener, DialogInterface dialog, int which) {
        // The dialog and which arguments are ignored; any call of the storage listener triggers
        // the microphone step.
        requestRecordAudio(scene, autostart, _dialogListener);

    }

    private static boolean requestRecordAudio(PermissionScene scene, boolean autostart,
                                              DialogInterface.OnClickListener _dialogListener) {
        Activity act = ActivityStackManager.getInstance().getTopActivity();
        // With no top activity this reports true without invoking the listener.
        if (act == null)
            return true;
        int permissionStatus =
                ContextCompat.checkSelfPermission(HeroApplication.getInstance(),
                        Manifest.permission.RECORD_AUDIO);
        if (permissionStatus == PackageManager.PERMISSION_GRANTED) {
            // autostart only controls the already-granted case; after a fresh grant
            // onRecordAudioResult calls the listener unconditionally.
            if (autostart)
                if (_dialogListener != null)
                    _dialogListener.onClick(null, 0);
            return true;
        } else {
            // Same explanation, request and dismiss sequence as storage, but for RECORD_AUDIO
            // only.
            PermissionRequestDialog progressDialog = new PermissionRequestDialog(0);
            progressDialog.setTitleAndMessage("「录音」权限申请", "K歌达人需要获取「录音」权限,以保证正常使用演唱、语音录制等功能");
            progressDialog.show(null);

            if (act instanceof FragmentActivity) {
                PermissionRequester rxPermissions = new PermissionRequester((FragmentActivity) act);
                rxPermissions.request(Manifest.permission.RECORD_AUDIO)
                        .subscribe(_result -> onRecordAudioResult(progressDialog, _dialogListener, Manifest.permission.RECORD_AUDIO, scene, _result));
            } else {
                progressDialog.dismiss();
                ActivityCompat.requestPermissions(act, new String[]{Manifest.permission.RECORD_AUDIO}, 10000);
            }
        }
        // Reached only when a microphone request was issued.
        return false;
    }

    /**
     * 检查存储与录音权限,未授权则去申请
     */
    public static boolean requestScenePermission(PermissionScene scene, DialogInterface.OnClickListener _dialogListener) {
        // Uses autostart false, so when everything is already granted the caller proceeds on the
        // true result and the listener runs only after a newly granted request.
        return requestAudioWithStorage(scene, false, _dialogListener);
    }


    /**
     * 录音权限申请状态
     */
    private static void onRecordAudioResult(PermissionRequestDialog _pDialog,
                                            DialogInterface.OnClickListener dialogListener, String _permission, PermissionScene scene, Boolean _result) throws Exception {
        // Same pattern as onStorageResult, with the microphone permission passed to the denial
        // tip.
        _pDialog.dismiss();
        if (_result) {
            AppLog.logKlog("checkPermission: 已经授权！");
            ApiUrlRouter.getInstance().refresh();
            if (dialogListener != null)
                dialogListener.onClick(null, 0);
        } else {
            showPermissionTip(_permission, scene);
        }
    }


    /**
     * 摄像头权限申请状态
     */
    private static void onCameraResult(PermissionRequestDialog _pDialog,
                                       DialogInterface.OnClickListener dialogListener, PermissionScene scene, Boolean _result) throws Exception {
        // Same pattern again; the denial tip always uses CAMERA, which showPermissionTip maps to
        // text only for the QRCode and Camera scenes.
        _pDialog.dismiss();
        if (_result) {
            AppLog.logKlog("checkPermission: 已经授权！");
            ApiUrlRouter.getInstance().refresh();
            if (dialogListener != null)
                dialogListener.onClick(null, 0);
        } else {
            showPermissionTip(Manifest.permission.CAMERA, scene);
        }
    }


    public static boolean hasStoragePermission() {
        // Build.VERSION_CODES.R is API 30, the same threshold the request methods write as the
        // literal 30.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            return Environment.isExternalStorageManager();
        } else {
            String _requestPermission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
            // Checked against the application context, so no activity is needed.
            return (ContextCompat.checkSelfPermission(HeroApplication.getInstance(), _requestPermission)
                    == PackageManager.PERMISSION_GRANTED);
        }
    }

    /**
     * 没有相机权限,去申请
     */
    public static boolean requestCameraPermission(PermissionScene scene, DialogInterface.OnClickListener _dialogListener) {
        // As with photos, the early true paths do not call the listener.
        if (DeviceInfo.getSdkVersion() < 23) return true;
        Activity act = ActivityStackManager.getInstance().getTopActivity();
        if (act == null)
            return true;
        int permissionStatus =
                ContextCompat.checkSelfPermission(HeroApplication.getInstance(),
                        Manifest.permission.CAMERA);

        if (permissionStatus == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            // Explanation dialog precedes the runtime prompt and is dismissed by onCameraResult or
            // right away on the framework path.
            PermissionRequestDialog progressDialog = new PermissionRequestDialog(0);
            progressDialog.setTitleAndMessage("「摄像头」权限申请", "K歌达人需要获取「摄像头」权限，以保证可以通过摄像头拍摄照片或进行二维码扫描。");
            progressDialog.show(null);

            if (act instanceof FragmentActivity) {
                PermissionRequester rxPermissions = new PermissionRequester((FragmentActivity) act);
                rxPermissions.request(Manifest.permission.CAMERA)
                        .subscribe(_result -> onCameraResult(progressDialog, _dialogListener, scene, _result));
            } else {
                progressDialog.dismiss();
                ActivityCompat.requestPermissions(act,
                        new String[]{Manifest.permission.CAMERA},
                        10000);
            }
        }
        // False means a camera request is pending.
        return false;
    }


    /**
     * 通知权限是否打开
     */
    public static boolean areNotificationsEnabled() {
        // Stays false if NotificationManagerCompat throws, so errors read as disabled.
        boolean notificationsEnabled = false;
        try {
            NotificationManagerCompat manager = NotificationManagerCompat.from(HeroApplication.getInstance());
            notificationsEnabled = manager.areNotificationsEnabled();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return notificationsEnabled;
    }

    /**
     * 检查登录权限,未登录则进行登录
     */
    public static final void launchOrRun(Activity activity, Callback callback) {
        AccountDbManager dbm = AccountDbManager.getInstance();
        // When no user is stored the login screen starts and the callback is skipped, not
        // deferred.
        if (!dbm.hasLoginUser()) { // 登录
            LoginLauncher lL = new LoginLauncher(activity);
            lL.start(false);
        } else if (callback != null) {
            callback.onGranted();
        }
    }

    /**
     * 已登录且当前用户状态满足时执行回调，否则启动登录页并等待结果
     */
    public static final void runOrPrompt(Activity activity, Callback callback) {
        AccountDbManager dbm = AccountDbManager.getInstance();
        // The callback runs only when a user is logged in and needsActivation returns true for the
        // current user id; every other case launches login for a result with code 200.
        if (!dbm.hasLoginUser() || !dbm.needsActivation(dbm.getCurrentUserId())) {
            LoginLauncher lL = new LoginLauncher(activity);
            // Extra flag passed to the login screen alongside the result request.
            lL.putExtra("start_activity_state", Boolean.TRUE);
            lL.startForResult(false, 200);
        } else if (callback != null) {
            callback.onGranted();
        }
    }

    /** 跳往application的权限管理页 */
    public static void openAppSettings() {
        Activity act = ActivityStackManager.getInstance().getTopActivity();
        if (act == null)
            return;
        // Opens this package's application-details settings page; the package name comes from the
        // top activity.
        Intent localIntent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
        localIntent.setData(Uri.fromParts("package", act.getPackageName(), null));
        // Uses the same code 10000 as the framework permission requests, so the activity's result
        // handler cannot tell them apart by code.
        act.startActivityForResult(localIntent, 10000);
    }
    /** 跳往app全体文件管理权限页 */
    public static void openAllFilesSettings() {
        Activity act = ActivityStackManager.getInstance().getTopActivity();
        if (act == null)
            return;
        // Targets the per-package all-files-access page that isExternalStorageManager reflects.
        Intent localIntent = new Intent("android.settings.MANAGE_APP_ALL_FILES_ACCESS_PERMISSION");
        localIntent.setData(Uri.fromParts("package", act.getPackageName(), null));
        // Started as a new task and without a result, so the return from settings is not reported
        // here.
        localIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        act.startActivity(localIntent);
    }

    /**
     * Always WRITE_EXTERNAL_STORAGE, even on API 30+; the tip lookup compares against this string
     * to recognise storage denials.
     */
    public static String getStoragePermission() {
        return Manifest.permission.WRITE_EXTERNAL_STORAGE;
    }

    /** 权限被拒绝后按场景提示用户去设置中开启 */
    public static void showPermissionTip(String _permission, PermissionScene scene) {
        // The camera text is the fallback and survives only where a branch leaves tip unchanged:
        // QRCode or Camera scenes with a non-storage permission. Every other scene with an
        // unmatched permission ends with an empty tip.
        String tip = "请确认「摄像头」权限已开启，否则会导致无法通过摄像头拍摄照片或进行二维码扫描。您可以在设置->权限管理内打开该权限";

        if (scene == PermissionScene.Record) {
            if (_permission.equals(getStoragePermission())) {
                tip = "请确认「存储」权限已开启，否则会导致演唱时的录音文件无法正常缓存到手机。您可以在设置->权限管理内打开该权限";
            } else if (_permission.equals(Manifest.permission.RECORD_AUDIO)) {
                tip = "请确认「麦克风」权限已开启，否则会导致麦克风功能无法正常使用。您可以在设置->权限管理内打开该权限";
            }
            else
                tip = "" ;
        } else if (scene == PermissionScene.PlayRecord) {
            if (_permission.equals(getStoragePermission())) {
                tip = "请确认「存储」权限已开启，否则会导致无法从手机中读取录音文件数据回放。您可以在设置->权限管理内打开该权限";
            } else if (_permission.equals(Manifest.permission.RECORD_AUDIO)) {
            tip = "请确认「麦克风」权限已开启，否则会导致麦克风功能无法正常使用。您可以在设置->权限管理内打开该权限";
            }
            else
                tip = "" ;
        } else if (scene == PermissionScene.ShareRecord) {
            if (_permission.equals(getStoragePermission())) {
                tip = "请确认「存储」权限已开启，否则会导致无法从手机中读取录音文件数据使用。您可以在设置->权限管理内打开该权限";
            }
            else
                tip = "" ;
        } else if (scene == PermissionScene.KLive_AddSong) {
            if (_permission.equals(getStoragePermission())) {
                tip = "请确认「存储」权限已开启，否则会导致演唱时需要的伴奏、歌词文件无法正常使用。您可以在设置->权限管理内打开该权限";
            } else if (_permission.equals(Manifest.permission.RECORD_AUDIO)) {
                tip = "请确认「麦克风」权限已开启，否则会导致麦克风功能无法正常使用。您可以在设置->权限管理内打开该权限";
            }
            else
                tip = "" ;
        } else if (scene == PermissionScene.PhoneAudio) {
            if (_permission.equals(getStoragePermission())) {
                tip = "请确认「存储」权限已开启，否则会导致无法正常从手机伴奏文件夹下读取伴奏文件使用。您可以在设置->权限管理内打开该权限";
            } else if (_permission.equals(Manifest.permission.RECORD_AUDIO)) {
                tip = "请确认「麦克风」权限已开启，否则会导致麦克风功能无法正常使用。您可以在设置->权限管理内打开该权限";
            }
            else
                tip = "" ;
        } else if (scene == PermissionScene.Chat) {
            if (_permission.equals(getStoragePermission())) {
                tip = "请确认「存储」权限已开启，否则会导致无法正常缓存聊天中的语音、图片文件到手机中使用。您可以在设置->权限管理内打开该权限";
            } else if (_permission.equals(Manifest.permission.RECORD_AUDIO)) {
                tip = "请确认「麦克风」权限已开启，否则会导致麦克风功能无法正常使用。您可以在设置->权限管理内打开该权限";
            }
            else
                tip = "" ;
        } else if (scene == PermissionScene.CarAm) {
            if (_permission.equals(getStoragePermission())) {
                tip = "请确认「存储」权限已开启，否则会导致座驾动画文件无法缓存到手机中正常播放。您可以在设置->权限管理内打开该权限";
            }
            else
                tip = "" ;
        } else if (scene == PermissionScene.KLive) {
            if (_permission.equals(getStoragePermission())) {
                tip = "请确认「存储」权限已开启，否则会导致K歌房中的礼物动画文件、形象秀动效、音效文件无法正常播放。您可以在设置->权限管理内打开该权限";
            }
            else
                tip = "" ;
        } else if (scene == PermissionScene.Figure) {
            if (_permission.equals(getStoragePermission())) {
                tip = "请确认「存储」权限已开启，否则会导致形象秀相关动效无法正常使用。您可以在设置->权限管理内打开该权限";
            }
            else
                tip = "" ;
        } else if (scene == PermissionScene.QRCode) {
            // Unlike neighbouring branches there is no else, so QRCode with CAMERA keeps the
            // camera tip.
            if (_permission.equals(getStoragePermission())) {
                tip = "请确认「存储」权限已开启，否则会导致无法启用缓存功能。您可以在设置->权限管理内打开该权限";
            }
        } else if (scene == PermissionScene.QRCode_Save) {
            if (_permission.equals(getStoragePermission())) {
                tip = "请确认「存储」权限已开启，否则会导致无法保存二维码到手机中。您可以在设置->权限管理内打开该权限";
            }
            else
                tip = "" ;
        } else if (scene == PermissionScene.Camera) {
            // Camera with storage gives the photo tip; with CAMERA it keeps the camera fallback.
            if (_permission.equals(getStoragePermission())) {
                tip = "请确认「照片」权限已开启，否则会导致无法为您预览设备上的照片。您可以在设置->权限管理内打开该权限";
            }
        } else if (scene == PermissionScene.PlayerExportRecord && _permission.equals(getStoragePermission())) {
            tip = "请确认「存储」权限已开启，否则会导致无法导出作品到手机中。您可以在设置->权限管理内打开该权限";
        } else {
            tip = "" ;
        }
        Activity act = ActivityStackManager.getInstance().getTopActivity();
        // An empty tip or no activity shows nothing, leaving the caller with no further feedback.
        if (tip.length() == 0 || act == null)
            return;
        // Mode 1 dialog with confirm/reject handling, unlike the mode 0 explanation dialogs.
        PermissionRequestDialog progressDialog = new PermissionRequestDialog(1);
        progressDialog.setTitleAndMessage("权限提醒", tip);
        progressDialog.show(new PermissionRequestDialog.PermissionListener() {
            @Override
            public void onConfirm() {
                // On API 30+ a storage denial is fixed in the all-files page rather than the app
                // details page, matching how access is checked there.
                if (Build.VERSION.SDK_INT >= 30 && _permission.equals(getStoragePermission())) {
                    openAllFilesSettings();
                }
                else  {
                    openAppSettings();
                }
            }

            // Rejecting only closes the tip; no retry or callback follows.
            @Override
            public void onReject() {

            }
        });
    }
}
