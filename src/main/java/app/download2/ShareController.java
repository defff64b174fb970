/*
 * Drives sharing for one Activity: a share method or setter stores the kind and the object to
 * share in fields and shows a ShareDialog, whose picked item id comes back through onItemSelected.
 * QQ, Qzone, WeChat and LINE items first post a share report on a WeakAsyncTask and, on a clean
 * reply, continue on the UI thread to that platform. Recording shares pass validateShare, a login
 * check and agreement checks before handleShareStage acts on shareStage and shareSubStage. Missing
 * online recording data is fetched first, then the share resumes from shareChannel. The host must
 * forward onActivityResult so login, agreement and Weibo results continue the flow.
 */
package app.download2;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.core.content.FileProvider;

import app.account.binding.LoginLauncher;
import app.async.function.Consumer;
import app.dialog3.StarPosterDialog;
import app.emoji.bean.CacheRecInfo;
import app.emoji.bean.CategoryItem;
import app.emoji.bean.LocalSong;
import app.emoji.bean.PlaylistFolder;
import app.emoji.bean.ScanOptions;
import app.emoji.bean.ShareItem;
import app.emoji.bean.SongItem2;
import app.emoji.entity.MessageItem;
import app.error2.ServerErrorHandler;
import app.gift2.RoomDetail;
import app.listener.ImageShareListener;
import app.model4.ContentInfo;
import app.net.UrlConfig;
import app.order.SongFileInfo;
import app.overlay.AsyncSender;
import app.room.callback.CloseListener;
import app.room.callback.RetryListener;
import app.share.LineShareHelper;
import app.share.TencentShareHelper;
import app.share.WeChatApi;
import app.task.WeakAsyncTask;
import app.ui.dialog.DialogResultListener;
import app.ui.dialog.IndexSelectListener;
import app.ui.dialog.IosAlertDialog;
import app.ui.dialog.IosListDialog;
import app.ui.dialog.ItemSelectListener;
import app.ui.dialog.LoadingProgressDialog;
import app.ui.dialog.RecordDialog;
import app.ui.dialog.ShareDialog;
import app.util2.AppLog;
import app.util2.AppUtils;
import app.util2.CacheKeys;
import app.util2.DataCacheUtil;
import app.util2.ImageUtils;
import app.util2.PermissionUtils;
import app.util2.PrefsHelper;
import app.util2.ShareContent;
import app.util2.TimeUtils;
import app.util2.ToastDialogHelper;
import api.SocialApi;
import api.WelfareApi;
import oauth.AuthCallback;
import oauth.WeiboConfig;
import qqshare.AuthError;
import qqshare.ShareUiListener;

import com.app.hero.ui.R;
import com.app.hero.ui.ShareWeiboActivity;
import com.app.hero.ui.account.AgreementModifyActivity;
import com.app.hero.ui.chat.ChatListActivity;
import com.app.hero.ui.context.ActivityStackManager;
import com.app.hero.ui.context.HeroApplication;
import com.app.hero.ui.webview.WebViewController;
import com.app.hero.ui.webview.WebViewOfBrowseActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 分享控制器，处理分享流程的状态管理和各平台分享操作
 */
public class ShareController implements ItemSelectListener, AuthCallback {
    /**
     * Passed to AgreementModifyActivity by checkAgreementThenShare; a RESULT_OK reply carrying
     * this code makes onActivityResult resume at handleShareStage.
     */
    private static int loginRequestCode = 1002;  // 歌曲分享协议请求码
    /**
     * Request code for the user agreement screen opened by checkProtocolVersion and
     * checkUserProtocol; onActivityResult resumes checkAgreementThenShare with it, but only for
     * shareKind 1, 2 or 3.
     */
    private static int protocolRequestCode = 1001; // 用户协议修改请求码

    // 分享菜单关闭回调
    private CloseListener shareCallback = null;

    private final int modeNone = 1;
    private final int modeRecord = 2;
    private final int modeAlbum = 3;
    private final int levelLow = 1;
    private final int levelMid = 2;
    private final int levelHigh = 3;
    private final int stepOne = 1;
    private final int stepTwo = 2;
    private final int stepThree = 3;
    private final int stepFour = 4;

    // 分享内容类型：1录音 2/3在线录音 4直播间 5专辑 6二维码 7家族链接 8分享图片 9应用
    private int shareKind = 1;
    /**
     * Selects what handleShareStage does: the values set in this class are 1, 2, 3, 4, 6, 7, 8 and
     * 102, handleShareStage also accepts 100, and buildShareText also reads 101; online recordings
     * start at 102.
     */
    private int shareStage = 1;
    /**
     * Second selector read with shareStage: 6 opens a share screen, 3 sends straight to Weibo in
     * shareOrSend and shareIfMode3, and 7 marks a family share; backupRecord also passes it to
     * RecordStore.
     */
    private int shareSubStage = 0;
    // 当前选择的分享渠道
    private int shareChannel = 7;
    /**
     * Filled by shareRecord from SongListManager for the record's song id; a non-empty list adds
     * item 10 to the dialog and feeds the part menu.
     */
    private ArrayList<CategoryItem> partList = null;           // 声部列表
    /**
     * Set only by partSelectListener; its id, recLength, score, shareWeibo and serverVerifyPage
     * drive the stage 2 checks and the contest share.
     */
    private CategoryItem selectedPart = null;
    /**
     * The local recording being shared, set by shareRecord or setCurrentRecord; the shareKind 1
     * paths read it directly, so it must be set before that kind is shared.
     */
    private CacheRecInfo currentRecord = null;
    /**
     * Server-side record info read by the WeChat, QQ, LINE and Weibo shares; checkAndShare and
     * checkSongOnline refill it from ShareInfoDao, and loadOnlineSong fills it from the server.
     */
    private SongFileInfo onlineSong = null;
    private RoomDetail liveRoom = null;
    private LocalSong album = null;
    /**
     * Receives record menu items 13/14, 15, 16 and 18; each id maps to one callback method in
     * onItemSelected.
     */
    private DownloadEventListener recordActions = null;
    /**
     * Handed to StarPosterDialog; while it is null, showWeiboDialog shows nothing.
     */
    private RetryListener accountHelper = null;
    private DownloadCallback albumActions = null;           // 专辑操作回调
    private Activity activity = null;

    // ========== 各种弹窗和对话框 ==========
    private RecordDialog chooseDialog = null;           // 通用提示对话框
    /**
     * Built once by checkNeverTips and reused for every later repeat-upload warning.
     */
    private RecordDialog neverTipsDialog = null;        // 不再提示对话框
    private IosAlertDialog uploadTipDialog = null;      // 已上传提示对话框
    private IosAlertDialog promptDialog = null;
    private RecordDialog chatPickDialog = null;
    private LoadingProgressDialog loadingDialog = null; // 加载进度对话框
    /**
     * Created on first use with the accountHelper of that moment; a later setAccountHelper does
     * not change the helper of a dialog that already exists.
     */
    private StarPosterDialog starPosterDialog = null;

    // ========== 分享相关字段 ==========
    private String shareTitle = null;
    private String shareDesc = null;

    // ========== Handler和UI ==========
    private Handler mainHandler = new Handler(Looper.getMainLooper());  // 主线程处理
    /**
     * Created lazily by getWeixinHelper and reused for every WeChat call.
     */
    private WeChatApi shareImageHelper = null;          // 微信SDK助手
    /**
     * When true, buildShareChannels fills the dialog's second list with album or record management
     * items.
     */
    private boolean showPublishOptions = false;
    private String shareSongName = null;
    private String shareAuthor = null;                  // 分享头像地址
    private String shareLink = null;
    private String shareSubtitle = null;
    private int shareCount = 0;
    private ImageShareListener shareSwitch = null;               // 分享图片结果回调
    /**
     * Bound to the main looper so that checkRecordOnline's worker thread can post a what code from
     * 1 to 4 and the resulting UI work runs on the main thread.
     */
    private Handler workerHandler = null;               // 后台结果处理

    /**
     * 列表选择监听器 - 处理录音菜单选项（开始分享/取消分享/取消备份）
     */
    IndexSelectListener partOptionListener = new IndexSelectListener() {
        @Override
        public void onIndexSelected(int index) {
            // The cases follow the ScanOptions ids used by showShareStateMenu (1 and 2) and
            // showCancelMenu (3).
            switch (index) {
                // If RecordStore is already busy, a confirm dialog asks first; only result 1
                // selects the record, and currentRecord is read when the button is pressed, not
                // when the dialog opened.
                case 1:
                    // 开始分享或开始备份
                    if (RecordStore.getInstance().isPlaying()) {
                        // 如果已有任务在进行，弹窗提示
                        IosAlertDialog alertDialog = new IosAlertDialog(activity, new DialogResultListener() {
                            @Override
                            public void onResult(int result) {
                                if (result == 1 && currentRecord != null) {
                                    RecordStore.getInstance().onRecordSelected(currentRecord.getFileKey());
                                }
                            }
                        });
                        alertDialog.setMessage(
                            HeroApplication.getInstance().getResources().getString(R.string.start_other_share)
                        );
                        alertDialog.setButtons(
                            AppUtils.getStringRes(R.string.dia_ok_str),
                            AppUtils.getStringRes(R.string.dia_cancel_str)
                        );
                        alertDialog.show();
                    } else if (currentRecord != null) {
                        RecordStore.getInstance().onRecordSelected(currentRecord.getFileKey());
                    }
                    break;

                // Posted to the main handler: cancelPlayerLoad runs first, then removeShareRecord
                // gets the file key and the queued indices, or null when queryQueueItem finds no
                // queue item.
                case 2:
                    // 取消分享或取消备份
                    if (currentRecord != null) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                CacheRecInfo info = currentRecord;
                                RecordStore.getInstance().cancelPlayerLoad();
                                PlaylistFolder queueItem = RecordStore.getInstance()
                                    .queryQueueItem(currentRecord.getFileKey());
                                RecordStore.getInstance().removeShareRecord(
                                    currentRecord.getFileKey(),
                                    queueItem != null ? queueItem.getIndices() : null
                                );
                            }
                        });
                    }
                    break;

                // Unlike case 2, this removes the record only when it has a queue item, and
                // currentRecord is checked when the runnable runs.
                case 3:
                    // 从列表移除
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (currentRecord != null) {
                                PlaylistFolder queueItem = RecordStore.getInstance()
                                    .queryQueueItem(currentRecord.getFileKey());
                                if (queueItem != null) {
                                    RecordStore.getInstance().cancelPlayerLoad();
                                    RecordStore.getInstance().removeShareRecord(
                                        currentRecord.getFileKey(),
                                        queueItem.getIndices()
                                    );
                                }
                            }
                        }
                    });
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * 声部选择监听器 - 处理声部选择
     */
    private IndexSelectListener partSelectListener = new IndexSelectListener() {
        @Override
        public void onIndexSelected(int index) {
            // Rejects an index past the end; with 3 parts, indices 0 to 2 pass and 3 fails because
            // 3 > 3 - 1.
            if (partList == null || index > partList.size() - 1) {
                return;
            }

            selectedPart = partList.get(index);
            // Stage 2 with subStage 0 makes validateShare run the part checks; then
            // handleShareStage opens the part's verify page or the contest share.
            shareStage = 2;
            shareSubStage = 0;
            refreshShare();
        }
    };

    private WelfareApi shareApiClient = null;
    private String currentUserId = null;
    /**
     * What codes set by loadShareInfo; finishAndOpenChat does not read them and uses only
     * message.obj.
     */
    private final int successWhat = 111;
    private final int failWhat = 222;

    /**
     * 初始化分享控制器
     * @param activity 宿主Activity
     */
    public ShareController(Activity activity) {
        // Every dialog and activity this class starts uses this host.
        this.activity = activity;
        // 初始化Handler
        workerHandler = new Handler(Looper.getMainLooper()) {
            /**
             * 处理后台消息结果
             */
            @Override
            public void handleMessage(Message msg) {
                // The what codes come only from checkRecordOnline: 1 means the song length passed,
                // so the flow resumes at the login and agreement step without running
                // validateShare again; 2 to 4 show a warning.
                switch (msg.what) {
                    case 1:
                        checkProtocolAndShare();
                        break;

                    case 2:
                        // 录音不完整
                        ToastDialogHelper.showWarningToast(
                            HeroApplication.getInstance().getResources().getString(R.string.record_no_complete)
                        );
                        break;

                    case 3:
                        // 歌曲已被删除
                        ToastDialogHelper.showWarningToast(
                            HeroApplication.getInstance().getResources().getString(R.string.song_del)
                        );
                        break;

                    case 4:
                        // 下载版权失败
                        ToastDialogHelper.showWarningToast(
                            HeroApplication.getInstance().getResources().getString(R.string.down_copyright_fail)
                        );
                        break;

                    default:
                        break;
                }
            }
        };
    }

    /**
     * 弹出声部选择菜单
     */
    private void showPartMenu() {
        // The list is built fresh on each call; buildPartItems returns null for an empty partList,
        // and openPartPicker checks the list first so that case does not reach here.
        IosListDialog listDialog = new IosListDialog(activity, partSelectListener);
        ArrayList<ScanOptions> items = buildPartItems();
        listDialog.setItems(items);
        listDialog.show();
    }

    /**
     * 构建声部菜单项列表
     */
    private ArrayList<ScanOptions> buildPartItems() {
        if (partList == null || partList.size() <= 0) {
            return null;
        }

        // Each option's id is its list index, which partSelectListener uses to pick from partList;
        // each label is the part string followed by <name>.
        ArrayList<ScanOptions> items = new ArrayList<>();

        if (partList != null && partList.size() > 0) {
            for (int i = 0; i < partList.size(); ++i) {
                ScanOptions option = new ScanOptions(
                    i,
                    HeroApplication.getInstance().getResources().getString(R.string.part) +
                    "<" + partList.get(i).name + ">"
                );
                items.add(option);
            }
        }
        return items;
    }

    /**
     * 打开声部选择菜单
     */
    private void openPartPicker() {
        if (partList != null && partList.size() > 0) {
            showPartMenu();
        }
    }

    /**
     * 刷新分享状态
     */
    private void refreshShare() {
        // Every stage change goes through here: validateShare can stop the flow, or start
        // checkRecordOnline, which resumes it later; otherwise the login and agreement checks run
        // before handleShareStage.
        if (!validateShare()) {
            return;
        }
        checkProtocolAndShare();
    }

    /**
     * 验证分享前的条件
     * @return 是否可以继续分享
     */
    private boolean validateShare() {
        // Only shareKind 1 is checked and every other kind passes; at stage 2 each failed check
        // shows a toast and returns false.
        if (shareKind == 1) {
            // 录音分享的各种校验
            if (shareStage == 2) {
                if (currentRecord == null) {
                    ToastDialogHelper.showWarningToast(
                        HeroApplication.getInstance().getResources().getString(R.string.rec_file_no_exit)
                    );
                    return false;
                }

                if (selectedPart == null) {
                    ToastDialogHelper.showWarningToast(
                        HeroApplication.getInstance().getResources().getString(R.string.ksong_game_no_exit)
                    );
                    return false;
                }

                // 检查是否已参加
                String existState = GameSongStateDb.getInstance().getState(
                    currentRecord.getFileKey(),
                    selectedPart.id
                );
                // Any state string that contains "1" counts as already entered for this part.
                if (existState != null && existState.contains("1")) {
                    ToastDialogHelper.showWarningToast(
                        HeroApplication.getInstance().getResources().getString(R.string.already_part_game)
                    );
                    return false;
                }

                // 检查歌曲长度是否足够
                String requiredLength = selectedPart.recLength;
                // recLength is parsed and compared with currentRecord.getBitrate(); with recLength
                // "60", a bitrate of 59 is rejected and 60 passes.
                if (currentRecord.getBitrate() < Integer.parseInt(requiredLength)) {
                    ToastDialogHelper.showWarningToast(
                        HeroApplication.getInstance().getResources().getString(R.string.kgame_song_head) +
                        requiredLength +
                        HeroApplication.getInstance().getResources().getString(R.string.kgame_song_last)
                    );
                    return false;
                }

                // 检查歌曲时长信息
                int songScore = SongInfoDb.getInstance().getSongScore(currentRecord.getSongId());
                // A score of 0 or less means SongInfoDb has no length yet, so the server lookup
                // starts and the share continues only through workerHandler message 1.
                if (songScore <= 0) {
                    checkRecordOnline();
                    return false;
                }

                if (!isScoreEnough(songScore)) {
                    ToastDialogHelper.showWarningToast(
                        HeroApplication.getInstance().getResources().getString(R.string.record_no_complete)
                    );
                    return false;
                }
            }
            else if ((currentRecord.getState() == 2 || currentRecord.getState() == 3) &&
                     currentRecord.getRating() == 0) {

                // Outside stage 2, records in state 2 or 3 with rating 0 are stopped with a
                // message for their state, except a state 2 record whose channels exceed 60 and
                // whose song id equals "12952", which passes.
                if (currentRecord.getState() == 2) {
                    if (currentRecord.channels > 60 &&
                        currentRecord.getSongId().equals("12952")) {
                        return true;
                    }
                }

                // Stage 4 (cloud backup) gets its own message, which comes before the
                // state-specific ones.
                if (shareStage == 4) {
                    ToastDialogHelper.showWarningToast(
                        HeroApplication.getInstance().getResources().getString(R.string.please_chorus_backup_to_cloud)
                    );
                } else if (currentRecord.getState() == 2) {
                    if (currentRecord.channels > 60 &&
                        currentRecord.getSongId().equals("12952")) {
                        return true;
                    }
                    ToastDialogHelper.showWarningToast(
                        HeroApplication.getInstance().getResources().getString(R.string.record_no_compelte_no_org_chorus)
                    );
                } else {
                    ToastDialogHelper.showWarningToast(
                        HeroApplication.getInstance().getResources().getString(R.string.record_no_comple_no_part_chorus)
                    );
                }
                return false;
            }
        }
        return true;
    }

    /**
     * 检查录音时长是否达到要求
     * @param score 歌曲总时长
     * @return 是否满足
     */
    private boolean isScoreEnough(int score) {
        // Example: a part score of "80" and a song length of 200 give score1 = 0.8 × 200 = 160,
        // and score2 = AppUtils.ratioLow × 200; both are truncated by the int cast, and the
        // duration parsed from getArtist() must reach both.
        int requiredScore = Integer.parseInt(selectedPart.score);
        int songDuration = TimeUtils.parseDurationSeconds(currentRecord.getArtist());

        int score1 = (int) (requiredScore * 1.0f / 100.0f * (score * 1.0f));
        int score2 = (int) (AppUtils.ratioLow * (score * 1.0f));

        // 录音时长需同时达到声部要求的比例和全局最低比例
        return songDuration >= score1 && songDuration >= score2;
    }

    /**
     * 启动分享流程的第4阶段（云备份）
     */
    private void startShareStage4() {
        shareStage = 4;
        shareSubStage = 0;
        refreshShare();
    }

    /**
     * 启动分享流程的第3阶段（私密上传）
     */
    private void startShareStage3() {
        // Reached from checkUploadBeforeShare when the record has no play URL yet.
        shareStage = 3;
        shareSubStage = 0;
        refreshShare();
    }

    /**
     * 切换为录音分享并开始云备份
     */
    private void resetShareState() {
        // Menu item 12: forces kind 1 and makes this record RecordStore's current record, then
        // stage 4 runs through validateShare and the login checks and on to backupRecord.
        shareKind = 1;
        RecordStore.getInstance().setCurrentRecord(currentRecord);
        startShareStage4();
    }

    /**
     * 检查登录后继续分享流程
     */
    private void checkProtocolAndShare() {
        // A null or blank user id opens login; its RESULT_OK reply makes onActivityResult call
        // checkProtocolVersion, so the share continues after login.
        String userId = AccountDbManager.getInstance().getCurrentUserId();
        if (userId != null && userId.trim().length() > 0) {
            checkProtocolVersion();
        } else {
            openLogin();
        }
    }

    /**
     * 打开登录界面
     */
    private void openLogin() {
        LoginLauncher loginLauncher = new LoginLauncher(activity);
        loginLauncher.putExtra("start_activity_state", true);
        // Request code 1000 is the one matched in onActivityResult.
        loginLauncher.startForResult(true, 1000);
    }

    /**
     * 检查用户协议版本
     */
    private void checkProtocolVersion() {
        // Agreement type 0 is the user agreement; the latest version comes from preferences with
        // default 0, so when none is stored and the user's stored version is 0 or more, the flow
        // goes on.
        String userId = AccountDbManager.getInstance().getCurrentUserId();
        int currentVersion = AccountDbManager.getInstance().getProtocolVersion(userId, 0);
        int latestVersion = PrefsHelper.getIntPref("KURO_OK_LATEST_USER_PROTOCOL_VERSIOINF", 0);

        // A stored version of 0 alongside a known latest version starts an async server check, and
        // this share attempt ends here; nothing in this method resumes it.
        if (currentVersion == 0 && latestVersion > 0) {
            AccountDbManager.getInstance().checkProtocolAsync(userId, latestVersion, true);
            return;
        }

        if (latestVersion > currentVersion) {
            // 协议有更新，需要展示
            if (ActivityStackManager.getInstance().getTopActivity().getClass() != AgreementModifyActivity.class) {
                AgreementModifyActivity.launch(activity, userId, latestVersion, 0, protocolRequestCode);
            }
        } else {
            // 协议版本检查完毕，继续分享流程
            checkAgreementThenShare();
        }
    }

    /**
     * 检查歌曲分享协议版本是否需要更新
     */
    private void checkAgreementThenShare() {
        // Only a record whose getDuration() is 3 needs the song share agreement (type 1); any
        // other record, or none, goes straight to handleShareStage.
        if (currentRecord != null && currentRecord.getDuration() == 3) {
            String userId = AccountDbManager.getInstance().getCurrentUserId();
            int currentVersion = AccountDbManager.getInstance().getProtocolVersion(userId, 1);

            int latestVersion = PrefsHelper.getIntPref(
                "KURO_OK_SHARE_SONG_PROTOCOL_VERSION", 0
            );

            // A newer version opens the agreement screen with code 1002, and onActivityResult
            // calls handleShareStage on RESULT_OK.
            if (latestVersion > currentVersion) {
                if (ActivityStackManager.getInstance().getTopActivity().getClass() != AgreementModifyActivity.class) {
                    AgreementModifyActivity.launch(activity, userId, latestVersion, 1, loginRequestCode);
                }
            } else {
                handleShareStage();
            }
        } else {
            handleShareStage();
        }
    }

    /**
     * 根据分享阶段处理不同的逻辑
     */
    private void handleShareStage() {
        // Where a record exists, each branch stores the stage as its file type (1, 0, 2, 3, 4, 6
        // or 7); stage 8 and any other value match no branch and do nothing.
        if (shareStage == 1) {
            // Stage 1 (talent area) may show the repeat-upload dialog; the file type is set as
            // soon as that call returns, before any button is pressed.
            checkNeverTips();
            if (currentRecord != null) {
                currentRecord.setFileType(1);
            }
        }
        else if (shareStage == 102 || shareStage == 100) {
            if (currentRecord != null) {
                currentRecord.setFileType(0);
            }

            if (shareSubStage == 6) {
                // 打开分享界面
                openShareActivity();
            } else {
                shareIfMode3();
            }
        }
        else if (shareStage == 2) {
            if (currentRecord != null) {
                currentRecord.setFileType(2);
            }

            // A non-blank serverVerifyPage opens in the in-app browser and this call ends;
            // onResumeShare continues the contest share later, and only if
            // WebViewController.competitionVerified is true.
            if (selectedPart != null) {
                // 有活动地址时打开网页，否则走微博分享
                if (openWebBrowse(selectedPart.serverVerifyPage)) {
                    return;
                }
                openWeiboOrLogin();
            }
        }
        else if (shareStage == 3) {
            checkNeverTips();
            if (currentRecord != null) {
                currentRecord.setFileType(3);
            }
        }
        else if (shareStage == 4) {
            if (currentRecord != null) {
                currentRecord.setFileType(4);
            }

            // 检查是否已由其他账号备份
            String userId = AccountDbManager.getInstance().getCurrentUserId();

            // A backup of this URL recorded under a different user id blocks the backup; if this
            // user already has one, nothing happens; only when neither applies is the record
            // queued.
            if (userId != null &&
                currentRecord.getUrl() != null &&
                CloudRecordDao.getInstance().findCloudedRecordValue(currentRecord.getUrl()) != null &&
                !CloudRecordDao.getInstance().findCloudedRecordValue(currentRecord.getUrl()).equals(userId)) {
                ToastDialogHelper.showWarningToast(
                    HeroApplication.getInstance().getResources()
                        .getString(R.string.record_backup_to_other_account)
                );
            } else if (CloudRecordDao.getInstance().findCloudedRecordByLogin(userId, currentRecord.getUrl()) == null) {
                backupRecord();
            }
        }
        else if (shareStage == 6) {
            // Stage 6 (star song) marks ShareWeiboActivity with 6/6 and shows the poster dialog
            // titled with the record's tag; this needs accountHelper to be set.
            currentRecord.setFileType(6);

            ShareWeiboActivity.shareType = 6;
            ShareWeiboActivity.shareTarget = 6;
            shareTitle = currentRecord.getTag();
            showWeiboDialog();
        }
        else if (shareStage == 7) {
            // Stage 7 is the family share: kind 1 goes through the repeat-upload check and
            // shareOrSend, where stage 7 leads to type 7/7; kinds 2 and 3 open the share screen
            // with familyShareOrReply.
            if (shareKind == 1) {
                checkNeverTips();
                if (currentRecord != null) {
                    currentRecord.setFileType(7);
                }
            } else if (shareKind == 2 || shareKind == 3) {
                openShareActivity();
            }
        }
    }

    /**
     * 把录音加入云备份队列
     */
    private void backupRecord() {
        // When RecordStore is idle, the record is written with 0 as the seventh argument and
        // selected, so its work starts now; when busy, it is written with 5 and not selected.
        // Before selection, file type 4 is set on RecordStore's current record.
        if (!RecordStore.getInstance().isPlaying()) {
            RecordStore.getInstance().updateShareRecord(currentRecord.getSongId(), currentRecord.getFileKey(), null, null, null,
                    shareSubStage, 0, null, 4, null, null, null, null);
            RecordStore.getInstance().getCurrentRecord().setFileType(4);
            RecordStore.getInstance().onRecordSelected(RecordStore.getInstance().getCurrentRecord().getFileKey());
        } else {
            RecordStore.getInstance().updateShareRecord(currentRecord.getSongId(), currentRecord.getFileKey(), null, null, null,
                    shareSubStage, 5, null, 4, null, null, null, null);
        }
    }

    /**
     * 显示发布星打歌对话框
     */
    private void showWeiboDialog() {
        // The dialog is created once and gets the current title on each show; shareDesc is passed
        // as it stands.
        if (accountHelper != null) {
            if (starPosterDialog == null) {
                starPosterDialog = new StarPosterDialog(activity, accountHelper);
            }
            starPosterDialog.setSongInfo(shareTitle, shareDesc);
            starPosterDialog.show();
        }
    }

    /**
     * 取消分享任务
     */
    private static void executeTask(WeakAsyncTask.AsyncBuilder builder) {
        // Installed as the loading dialog's cancel callback, so cancelling that dialog cancels
        // runShareTask's task.
        builder.cancel();
    }

    /**
     * 显示加载对话框并执行任务
     */
    private static void showLoadingThenExecute(WeakAsyncTask.AsyncBuilder builder, ShareController instance) {
        // Pre-execute step of runShareTask: shows the loading dialog and links its cancel to this
        // builder.
        instance.showLoadingDialog(() -> executeTask(builder));
    }

    /**
     * 构建分享消息
     */
    private static Message buildShareMessageFor(int keyType, int shareType, String url, ShareController instance) {
        // Async step of runShareTask; the returned Message goes to finishAndHandleShare.
        return instance.buildShareMessage(keyType, shareType, url);
    }

    /**
     * 完成分享并处理结果
     */
    private static void finishAndHandleShare(ShareController instance, Message message) {
        // The dialog is dismissed first, then the result is handled; a what of -1000 (report sent)
        // gives handleShareResult nothing to do.
        instance.dismissLoading();
        instance.handleShareResult(message);
    }

    /**
     * 取消分享任务
     */
    private static void executeTaskAlt(WeakAsyncTask.AsyncBuilder builder) {
        // The same cancel hook, used for runLoadShareInfo.
        builder.cancel();
    }

    /**
     * 显示加载对话框并执行任务
     */
    private static void showLoadingThenExecuteAlt(WeakAsyncTask.AsyncBuilder builder, ShareController instance) {
        instance.showLoadingDialog(() -> executeTaskAlt(builder));
    }

    /**
     * 加载家族分享信息
     */
    private static Message loadShareInfoFor(ShareController instance) {
        return instance.loadShareInfo();
    }

    /**
     * 完成分享信息加载并打开聊天
     */
    private static void finishAndOpenChat(ShareController instance, Message message) {
        // A failed family load still has a Message, with a null obj, so openChatForShare gets null
        // and adds no family target.
        instance.dismissLoading();
        if (message == null) return;
        instance.openChatForShare((ContentInfo) message.obj);
    }

    /**
     * 显示加载对话框并执行任务
     */
    private static void showLoadingThenExecuteThird(WeakAsyncTask.AsyncBuilder builder, ShareController instance) {
        instance.showLoadingDialog(() -> executeTaskThird(builder));
    }

    /**
     * 加载在线歌曲信息
     */
    private static Message loadOnlineSongFor(String context, String songInfo, ShareController instance) {
        // Async step of loadShareInfoAsync: looks up the record by URL, with the optional chorus
        // partner name.
        return instance.loadOnlineSong(context, songInfo);
    }

    /**
     * 完成在线歌曲加载并处理结果
     */
    private static void finishAndHandleShareAlt(ShareController instance, Message message) {
        // Like finishAndHandleShare, but for the online record load, whose what codes 1, 2 and 3
        // handleShareResult acts on.
        instance.dismissLoading();
        instance.handleShareResult(message);
    }

    /**
     * 取消分享任务
     */
    private static void executeTaskThird(WeakAsyncTask.AsyncBuilder builder) {
        builder.cancel();
    }

    private static void onPermissionDialogClick(DialogInterface dialog, int which) {
    }

    /**
     * 显示加载对话框
     */
    private void showLoadingDialog(LoadingProgressDialog.CancelCallback listener) {
        // The dialog is created once and reused, so each call replaces its cancel callback with
        // the current task's.
        if (loadingDialog == null) {
            loadingDialog = new LoadingProgressDialog(activity);
        }
        loadingDialog.setCancelCallback(listener);
        loadingDialog.show();
    }

    /**
     * 关闭加载对话框
     */
    private void dismissLoading() {
        ProgressDialog dialog = loadingDialog;
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * 后台执行分享上报任务
     */
    private void runShareTask(int keyType, int shareType, String url) {
        // keyType picks the platform path in buildShareMessage, shareType is sent as the report's
        // key field and url as its obj; the builder is captured so that cancelling the loading
        // dialog cancels it.
        WeakAsyncTask.AsyncBuilder<ShareController, Message> builder = WeakAsyncTask.AsyncFactory.create(this);
        builder.setPreExecute((Consumer<ShareController>) instance -> showLoadingThenExecute(builder, instance))
                .setAsyncExec(instance -> buildShareMessageFor(keyType, shareType, url, instance))
                .setDoneCallback((instance, message) -> finishAndHandleShare(instance, message))
                .start();
    }

    /**
     * 后台加载家族信息
     */
    private void runLoadShareInfo() {
        // Used by items 23 and 24 after shareStage has been set to 7 or 8; the result goes to
        // openChatForShare.
        WeakAsyncTask.AsyncBuilder<ShareController, Message> builder = WeakAsyncTask.AsyncFactory.create(this);
        builder.setPreExecute((Consumer<ShareController>) instance -> showLoadingThenExecuteAlt(builder, instance))
                .setAsyncExec(instance -> loadShareInfoFor(instance))
                .setDoneCallback((instance, message) -> finishAndOpenChat(instance, message))
                .start();
    }

    /**
     * 后台加载在线录音信息
     */
    private void loadShareInfoAsync(String recordUrl, String chorusUser) {
        // Started by checkAndShare or checkSongOnline when ShareInfoDao has no entry for the
        // record URL; the share then continues in handleShareResult according to shareChannel.
        WeakAsyncTask.AsyncBuilder<ShareController, Message> builder = WeakAsyncTask.AsyncFactory.create(this);
        builder.setPreExecute((Consumer<ShareController>) instance -> showLoadingThenExecuteThird(builder, instance))
                .setAsyncExec(instance -> loadOnlineSongFor(recordUrl, chorusUser, instance))
                .setDoneCallback((instance, message) -> finishAndHandleShareAlt(instance, message))
                .start();
    }

    /**
     * 上报分享并在成功后执行对应平台的分享
     */
    private Message buildShareMessage(int keyType, int shareType, String url) {
        // The returned what stays -1000 unless the request throws; the platform share itself is
        // posted to the UI thread, so this Message only carries errors.
        Message message = Message.obtain();
        message.what = -1000;
        int apiType = 4;
        try {
            // Maps keyType to the report's type field: 2 and 3 (QQ, Qzone) send 2, 4 and 5 (WeChat
            // friends, Moments) send 3, 6 (LINE) keeps 4, and any other value is sent as it is;
            // item 8, for example, calls with keyType 5 and sends type=3.
            switch (keyType) {
                case 2:
                case 3:
                    apiType = 2;
                    break;
                case 4:
                case 5:
                    apiType = 3;
                    break;
                case 6:
                    break;
                default:
                    apiType = keyType;
                    break;
            }

            HashMap<String, String> params = new HashMap<>();
            params.put("type", "" + apiType);
            params.put("key", "" + shareType);
            // A null url is reported as an empty obj.
            if (url != null) {
                params.put("obj", url);
            } else {
                params.put("obj", "");
            }
            // sendRequest returns null when the report succeeded; any other string is an error
            // message.
            String errorMessage = ServerErrorHandler.getInstance().sendRequest(params);

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Only a successful report goes on to the platform: 0 does nothing, 2 goes to
                    // QQ friends, 3 to Qzone, 4 and 5 to WeChat, and 6 to LINE.
                    if (errorMessage == null) {
                        switch (keyType) {
                            case 0:
                                noop();
                                break;
                            case 2:
                                shareWithCheck();
                                break;
                            case 3:
                                shareToTencent();
                                break;
                            case 4:
                            case 5:
                                checkAndShare();
                                break;
                            case 6:
                                shareToLine();
                                break;
                            default:
                                break;
                        }
                    } else if (ServerErrorHandler.getInstance().handleErrorMessage(errorMessage, false)) {
                        // Shown only when handleErrorMessage returns true for the message;
                        // otherwise nothing is shown.
                        showTipDialog(errorMessage);
                    }
                }
            });
        } catch (Exception e) {
            // A thrown exception turns into what 1 (network error toast) when the handler accepts
            // its message, or into a null Message, which handleShareResult ignores.
            if (ServerErrorHandler.getInstance().handleErrorMessage(e.getMessage(), false)) {
                message.what = 1;
            } else {
                message = null;
            }
        }
        return message;
    }

    /**
     * 加载当前用户的家族信息
     */
    private Message loadShareInfo() {
        // Runs in the async step; the family info's type is cached in AppUtils.cachedNullable,
        // which openChatForShare later checks for stage 7.
        Message message = Message.obtain();
        currentUserId = AccountDbManager.getInstance().getCurrentUserId();
        try {
            ContentInfo contentInfo = getShareApi().getMeInfo(currentUserId);
            if (contentInfo != null) {
                AppUtils.cachedNullable = contentInfo.getType();
                message.obj = contentInfo;
                message.what = successWhat;
            } else {
                message.what = failWhat;
            }
        } catch (Exception e) {
            message.what = failWhat;
        }
        return message;
    }

    /**
     * Lazily creates one WelfareApi per controller.
     */
    private WelfareApi getShareApi() {
        if (shareApiClient == null) {
            shareApiClient = new WelfareApi();
        }
        return shareApiClient;
    }

    /**
     * 加载在线录音信息
     */
    protected Message loadOnlineSong(String recordUrl, String chorusUser) {
        // Result codes read by handleShareResult: 2 means found (onlineSong set and cached in
        // ShareInfoDao), 3 not found, 1 a handled error, and null an unhandled one.
        Message message = Message.obtain();
        message.what = -1000;
        try {
            SongFileInfo songInfo = SocialApi.getInstance().queryRecInfo(recordUrl);
            if (songInfo != null) {
                onlineSong = songInfo;
                // For a joined chorus, the partner's name is appended to the file path after a
                // comma, so "SingerA" and "SingerB" give "SingerA,SingerB"; onlineSong and
                // songInfo are the same object, so the name is already in place when insert is
                // called.
                if (chorusUser != null && chorusUser.trim().length() > 0) {
                    onlineSong.setFilePath(onlineSong.getFilePath() + "," + chorusUser);
                }
                ShareInfoDao.getInstance().insert(songInfo);
                message.what = 2;
            } else {
                message.what = 3;
            }
        } catch (Exception e) {
            if (ServerErrorHandler.getInstance().handleErrorMessage(e.getMessage(), false)) {
                message.what = 1;
            } else {
                message = null;
            }
        }
        return message;
    }

    /**
     * 处理在线信息加载结果
     */
    private void handleShareResult(Message message) {
        // A null message or a what of -1000 shows nothing.
        if (message == null) {
            return;
        }
        if (message.what == 1) {
            ToastDialogHelper.showWarningToast(HeroApplication.getInstance().getResources().getString(R.string.net_error));
        } else if (message.what == 2) {
            if (onlineSong != null) {
                // Resumes the share that started the load. Channel 7 (WeChat friends) goes to
                // shareFromState, 8 (Moments) to shareToWeixinByState, 6 to QQ friend and 5 to
                // Qzone. These are the only channels whose paths start a load.
                if (shareChannel == 7) {
                    shareFromState();
                } else if (shareChannel == 8) {
                    shareToWeixinByState();
                } else if (shareChannel == 6) {
                    shareByChannel();
                } else if (shareChannel == 5) {
                    shareByQqApi();
                }
            } else {
                ToastDialogHelper.showFailToast(HeroApplication.getInstance().getResources().getString(R.string.get_share_info_fail));
            }
        } else if (message.what == 3) {
            ToastDialogHelper.showFailToast(HeroApplication.getInstance().getResources().getString(R.string.get_share_info_fail));
        }
    }

    /**
     * 分享到QQ空间
     */
    private void shareToTencent() {
        // Runs after the Qzone report succeeds: room and album shares need a current user
        // agreement, a local recording needs an uploaded URL and cached online info (otherwise the
        // load resumes it later), and other kinds go straight to Qzone.
        if (shareKind == 4 || shareKind == 5) {
            if (checkUserProtocol()) {
                shareByQqApi();
            }
        } else {
            if (shareKind == 1 && !checkSongOnline()) {
                return;
            }
            shareByQqApi();
        }
    }

    /**
     * 分享到QQ好友
     */
    private void shareWithCheck() {
        // QQ friends after the report: kinds 4 to 8 need the user agreement check, kind 1 needs
        // online info as in shareToTencent, and kinds 2, 3 and 9 share directly.
        if (shareKind != 4 && shareKind != 5 && shareKind != 6 && shareKind != 7 && shareKind != 8) {
            if (shareKind == 1 && !checkSongOnline()) {
                return;
            }
            shareByChannel();
        } else if (checkUserProtocol()) {
            shareByChannel();
        }
    }

    /**
     * 设置当前分享内容类型
     */
    public void setShareKind(int shareKindFlag) {
        this.shareKind = shareKindFlag;
    }

    /**
     * Sets the on-phone channel that a share resumed after loading goes to (7, 8, 6 or 5).
     */
    public void setShareChannel(int shareChannel) {
        this.shareChannel = shareChannel;
    }

    /**
     * 设置要分享的直播间
     */
    public void setLiveRoom(RoomDetail liveRoom) {
        shareKind = 4;
        this.liveRoom = liveRoom;
    }

    /**
     * 分享直播间
     */
    public void shareLiveRoom(RoomDetail liveRoom) {
        setLiveRoom(liveRoom);
        showShareDialog();
    }

    /**
     * 分享专辑
     */
    public void shareAlbum(LocalSong album) {
        shareKind = 5;
        this.album = album;
        showShareDialog();
    }

    /**
     * 获取上报用的分享内容类型
     */
    private int getShareChannel() {
        // Report key for each kind: kinds 1 to 3 give 2, album 3, QR and share images 1, the
        // family link 4, and live room and app (4, 9) give 0.
        int shareChannel = 0;
        if (shareKind == 1 || shareKind == 2 || shareKind == 3) {
            shareChannel = 2;
        } else if (shareKind == 5) {
            shareChannel = 3;
        } else if (shareKind == 6 || shareKind == 8) {
            shareChannel = 1;
        } else if (shareKind == 7) {
            shareChannel = 4;
        }
        return shareChannel;
    }

    /**
     * 获取上报用的分享对象标识
     */
    private String currentShareLink() {
        // The reported object follows getShareChannel: 0 uses shareSubtitle, 2 the online record's
        // tone URL, 3 the album title and 4 shareLink; type 1 (images), and type 2 without
        // onlineSong, report an empty string.
        String shareContent = "";
        if (getShareChannel() == 0) {
            shareContent = shareSubtitle;
        } else if (getShareChannel() == 2) {
            if (onlineSong != null) {
                shareContent = onlineSong.getToneUrl();
            }
        } else if (getShareChannel() == 3) {
            if (album != null) shareContent = album.getTitle();
        } else if (getShareChannel() == 4) {
            shareContent = shareLink;
        }
        return shareContent;
    }

    /**
     * 构建分享文案
     */
    private String buildShareText() {
        String shareText;
        // Online recordings (100, 102) get a random text built from the singer and song name, 101
        // the picture text, and every other stage the local record text; LINE and Weibo put the
        // link after it.
        switch (shareStage) {
            case 100:
            case 102:
                shareText = onlineSong != null
                        ? ShareContent.randomShareContent(onlineSong.getFilePath(), onlineSong.getFileName(), false)
                        : "";
                break;
            case 101:
                shareText = ShareContent.picShareContent();
                break;
            default:
                shareText = buildSongShareText();
                break;
        }
        return shareText;
    }

    /**
     * 根据录音类型构建分享文案
     */
    private String buildSongShareText() {
        String shareText = "";
        if (currentRecord != null) {
            int state = currentRecord.getState();
            // State 1 is a solo recording, and file type (share type) 0 picks the variant that includes
            // getBitrate. State 2 starts a chorus, and state 3 joins one.
            if (state == 1) {
                if (currentRecord.getFileType() == 0) {
                    shareText = ShareContent.normalShareContent(currentRecord.getTag(), currentRecord.getBitrate());
                } else {
                    shareText = ShareContent.songShareContent(currentRecord.getTag());
                }
            } else if (state == 2) {
                shareText = ShareContent.chorusShareContent(currentRecord.getTag());
            } else if (state == 3) {
                // For a joined chorus, the partner name replaces the empty default; a null name
                // leaves "" as the first argument.
                String user = ChorusDownloader.getInstance().getUserName(currentRecord.getQuality());
                if (user != null) {
                    shareText = user;
                }
                shareText = ShareContent.partInChorusShareContent(shareText, currentRecord.getTag());
            }
        }
        return shareText;
    }

    /**
     * 构建管理操作菜单（专辑/录音）
     */
    private ArrayList<ShareItem> buildShareChannels() {
        ArrayList<ShareItem> menuItems = new ArrayList<>();

        // 如果显示管理选项
        if (showPublishOptions) {
            if (shareKind == 5) {
                menuItems.add(new ShareItem(19, "专辑详情", R.drawable.album_detail));
                menuItems.add(new ShareItem(20, "修改专辑", R.drawable.album_bianji));
                menuItems.add(new ShareItem(21, "删除", R.drawable.record_del));
            } else if (shareKind == 1) {
                menuItems.add(new ShareItem(13, "播放", R.drawable.record_play));
                menuItems.add(new ShareItem(18, "加入专辑", R.drawable.add_to_album));
                menuItems.add(new ShareItem(15, "删除", R.drawable.record_del));
                // && binds tighter than ||, so ranking (16) is added for a record in neither state
                // 2 nor 3 with duration 0, for any state 3 record, or for a state 2 record that
                // has a URL; a state 2 record without a URL gets no rank item.
                if (currentRecord.getDuration() == 0 && currentRecord.getState() != 3 && currentRecord.getState() != 2 || currentRecord.getState() == 3 || currentRecord.getState() == 2 && currentRecord.getUrl() != null) {
                    menuItems.add(new ShareItem(16, "排行", R.drawable.record_rank));
                }
            }
        }

        return menuItems;
    }

    /**
     * 构建分享渠道菜单
     */
    private ArrayList<ShareItem> buildShareOptions() {
        ArrayList<ShareItem> items = new ArrayList<>();
        // The part entry (10) depends only on currentRecord and partList: a record in neither
        // state 2 nor 3 whose song has parts.
        if (currentRecord != null && currentRecord.getState() != 3 && currentRecord.getState() != 2) {
            if (partList != null && partList.size() > 0) {
                items.add(new ShareItem(
                    10,
                    HeroApplication.getInstance().getResources().getString(R.string.part_kgame),
                    R.drawable.share_to_kgame
                ));
            }
        }

        // Kinds 6 and 7 leave out the talent area (1), and kind 7 gets copy link (22) in its
        // place.
        if (shareKind != 6 && shareKind != 7) {
            items.add(new ShareItem(
                1,
                HeroApplication.getInstance().getResources().getString(R.string.talent_area),
                R.drawable.share_to_space
            ));
        }
        if (shareKind == 7) {
            items.add(new ShareItem(22, "复制链接", R.drawable.share_copy_url));
        }

        items.add(new ShareItem(
            7,
            HeroApplication.getInstance().getResources().getString(R.string.weixin),
            R.drawable.share_to_weixin
        ));
        items.add(new ShareItem(
            8,
            HeroApplication.getInstance().getResources().getString(R.string.friend_circle),
            R.drawable.share_to_weixin_friendcircle
        ));
        items.add(new ShareItem(6, AppUtils.getStringRes(R.string.qq_str), R.drawable.share_to_qq));

        // Qzone (5) is hidden only for the QR image kind, 6.
        if (shareKind != 6) {
            items.add(new ShareItem(5, AppUtils.getStringRes(R.string.qq_space), R.drawable.share_to_qqzoom));
        }

        items.add(new ShareItem(9, AppUtils.getStringRes(R.string.line), R.drawable.share_to_line));

        // Local recordings add private upload (11), cloud backup (12) when getYear() is 0, and
        // star song (17).
        if (shareKind == 1) {
            items.add(new ShareItem(
                11,
                HeroApplication.getInstance().getResources().getString(R.string.person_upload),
                R.drawable.share_to_secret
            ));
            if (currentRecord != null && currentRecord.getYear() == 0) {
                items.add(new ShareItem(12, AppUtils.getStringRes(R.string.share_to_cloud), R.drawable.share_to_cloud));
            }
            items.add(new ShareItem(17, "发布星打歌", R.drawable.share_to_starsong));
        }

        return items;
    }

    /**
     * 显示分享面板
     */
    private void showShareDialog() {
        // Picks go to this controller's onItemSelected; the second list is empty unless
        // showPublishOptions is set.
        ShareDialog shareDialog = new ShareDialog(activity, this);
        shareDialog.setItems(buildShareOptions(), buildShareChannels());
        shareDialog.show();
    }

    /**
     * 分享到微信好友
     */
    private void shareFromState() {
        // Friends target for each kind; kinds 2 and 3, and any other unlisted value, use
        // shareRecordWeixin, which also reports a statistic on success.
        if (shareKind == 4) {
            shareRoomToWeixin(true);
        } else if (shareKind == 5) {
            shareAlbumToWeixin(true);
        } else if (shareKind == 1) {
            shareSongWeixin(true);
        } else if (shareKind == 6) {
            shareImageToWeixin(true, 0);
        } else if (shareKind == 7) {
            shareRoomLinkWeixin(true);
        } else if (shareKind == 8) {
            shareImageToWeixin(true, 1);
        } else if (shareKind == 9) {
            shareAppIcon(true);
        } else {
            shareRecordWeixin(true);
        }
    }

    /**
     * 分享到微信朋友圈
     */
    private void shareToWeixinByState() {
        // Mirrors shareFromState, with the Moments target.
        if (shareKind == 4) {
            shareRoomToWeixin(false);
        } else if (shareKind == 5) {
            shareAlbumToWeixin(false);
        } else if (shareKind == 1) {
            shareSongWeixin(false);
        } else if (shareKind == 6) {
            shareImageToWeixin(false, 0);
        } else if (shareKind == 7) {
            shareRoomLinkWeixin(false);
        } else if (shareKind == 8) {
            shareImageToWeixin(false, 1);
        } else if (shareKind == 9) {
            // Kind 9 goes through the app-icon link.
            shareAppIcon(false);
        } else {
            shareRecordWeixin(false);
        }
    }

    /**
     * 分享图片到微信
     * @param isSessionShare 是否分享到好友，false表示朋友圈
     * @param imageType 图片类型：0=二维码图片，1=分享图片
     */
    private void shareImageToWeixin(boolean isSessionShare, int imageType) {
        boolean shareSuccess;
        String filePath;

        if (imageType == 0) {
            filePath = DataCacheUtil.INSTANCE.resolvePath(CacheKeys.AccountInfo.getQrCodePath());
        } else {
            filePath = DataCacheUtil.INSTANCE.resolvePath(CacheKeys.AccountInfo.getShareImagePath());
        }

        // 需要时通过 FileProvider 把文件授权给微信
        if (getWeixinHelper().isFileUriRequired() && getWeixinHelper().isFileProviderAvailable()) {
            // When the WeChat helper needs a content URI and the FileProvider can be used, the
            // file is exposed through this app's provider (authority: package name +
            // ".fileprovider"), read permission (flag 1) is granted to the WeChat package, and the
            // URI string replaces the path.
            File file = new File(filePath);
            Uri uri = FileProvider.getUriForFile(HeroApplication.getInstance(), HeroApplication.getInstance().getPackageName() + ".fileprovider", file);
            HeroApplication.getInstance().grantUriPermission("com.tencent.mm", uri, 1);
            filePath = uri.toString();
        }

        if (isSessionShare) {
            shareSuccess = getWeixinHelper().shareImageSession(filePath);
        } else {
            shareSuccess = getWeixinHelper().shareImageTimeline(filePath);
        }
        // The result goes only to shareSwitch; image shares here show no toast and set no global
        // flag.
        if (shareSwitch != null) {
            shareSwitch.onImageShared(shareSuccess);
        }
    }

    /**
     * 分享专辑到微信
     */
    private void shareAlbumToWeixin(boolean isSessionShare) {
        Bitmap headBitmap = null;
        // A blank cover URL or author name falls back to a stored preference.
        String headUrl = PrefsHelper.getStringPref(AppUtils.albumHeadUrlKey, "");
        String coverUrl = album.getCoverUrl() != null && album.getCoverUrl().trim().length() != 0
                ? album.getCoverUrl()
                : PrefsHelper.getStringPref(AppUtils.defaultHeaderKey, "");
        String authorName = album.getFileName() != null && album.getFileName().trim().length() != 0
                ? album.getFileName()
                : PrefsHelper.getStringPref(AppUtils.nickNameKey, "");

        boolean shareSuccess;
        DataCacheUtil cacheUtil = DataCacheUtil.INSTANCE;
        // The thumbnail tries the cached cover image, then the cached avatar, then the bundled
        // default icon.
        headBitmap = ImageUtils.decodeFilePath(cacheUtil.getDataDirPath(cacheUtil.encodeUrlName(coverUrl)));
        if (headBitmap == null) {
            headBitmap = ImageUtils.decodeFilePath(cacheUtil.resolvePath(CacheKeys.AccountInfo.getAvatarCachePath()));
        }
        if (headBitmap == null) {
            headBitmap = ImageUtils.decodeResourceScaled(R.drawable.user_default_icon);
        }
        // The link is the preference prefix followed by album.getTitle(); a prefix "p/" and a
        // title "42" give "p/42".
        String fullUrl = headUrl + album.getTitle();
        if (isSessionShare) {
            shareSuccess = getWeixinHelper().shareLinkSession(fullUrl, "【专辑分享】" + album.getArtist(), authorName + "\n" + album.getUrl(), headBitmap);
        } else {
            shareSuccess = getWeixinHelper().shareLinkTimeline(fullUrl, "【专辑分享】" + album.getArtist(), authorName + "\n" + album.getUrl(), headBitmap);
        }
        // The bitmap is recycled as soon as the share call returns, so the helper must be done
        // with it by then.
        AppUtils.recycleBitmap(headBitmap);

        if (!shareSuccess) {
            ToastDialogHelper.showFailToast(HeroApplication.getInstance().getResources().getString(R.string.share_fail));
        } else {
            // Success sets the static flag on app.download.ShareController; failure only shows a
            // toast.
            app.download.ShareController.shareSucceeded = true;
        }
    }

    /**
     * 分享应用图标到微信
     */
    private void shareAppIcon(boolean isSessionShare) {
        boolean shareSuccess;
        Bitmap headBitmap;
        headBitmap = ImageUtils.decodeResourceScaled(R.drawable.app_share_icon);

        if (isSessionShare) {
            shareSuccess = getWeixinHelper().shareLinkSession(shareLink, shareSongName, shareSubtitle, headBitmap);
        } else {
            shareSuccess = getWeixinHelper().shareLinkTimeline(shareLink, shareSongName, shareSubtitle, headBitmap);
        }
        AppUtils.recycleBitmap(headBitmap);

        if (!shareSuccess) {
            ToastDialogHelper.showFailToast(HeroApplication.getInstance().getResources().getString(R.string.share_fail));
        } else {
            app.download.ShareController.shareSucceeded = true;
        }
    }

    /**
     * 分享房间到微信
     */
    private void shareRoomToWeixin(boolean isSessionShare) {
        Bitmap headBitmap;
        headBitmap = ImageUtils.decodeResourceScaled(R.drawable.app_share_icon);

        if (headBitmap == null) {
            headBitmap = ImageUtils.decodeResourceScaled(R.drawable.user_default_icon);
        }

        boolean shareSuccess;
        if (isSessionShare) {
            // Both the link and the title come from liveRoom.sourceKey, with extraData as the
            // description; liveRoom must be non-null, which checkAndShare makes sure of for kind
            // 4.
            shareSuccess = getWeixinHelper().shareLinkSession(
                UrlConfig.getWechatRoomUrl(liveRoom.sourceKey),
                "K歌房ID:" + liveRoom.sourceKey,
                liveRoom.extraData,
                headBitmap
            );
        } else {
            shareSuccess = getWeixinHelper().shareLinkTimeline(
                UrlConfig.getWechatRoomUrl(liveRoom.sourceKey),
                "K歌房ID:" + liveRoom.sourceKey,
                liveRoom.extraData,
                headBitmap
            );
        }
        AppUtils.recycleBitmap(headBitmap);

        if (!shareSuccess) {
            ToastDialogHelper.showFailToast(HeroApplication.getInstance().getResources().getString(R.string.share_fail));
        } else {
            app.download.ShareController.shareSucceeded = true;
        }
    }

    /**
     * 分享本地录音对应的在线歌曲到微信
     */
    private void shareSongWeixin(boolean isSessionShare) {
        // Needs onlineSong; for kind 1, checkAndShare has loaded or queried it before this runs.
        Bitmap coverBitmap = ImageUtils.decodeFilePath(
            DataCacheUtil.INSTANCE.getAppImagePath(onlineSong.getLrcUrl())
        );
        if (coverBitmap == null) {
            coverBitmap = ImageUtils.decodeFilePath(
                DataCacheUtil.INSTANCE.resolvePath(CacheKeys.AccountInfo.getAvatarCachePath())
            );
        }

        if (coverBitmap == null) {
            coverBitmap = ImageUtils.decodeResourceScaled(R.drawable.user_default_icon);
        }

        String musicPath = onlineSong.getMp3Url();
        // Records whose upload type is 2 get "&type=1" appended to the mp3 URL, so "x?id=5"
        // becomes "x?id=5&type=1"; the LINE, QQ, Qzone and local Weibo paths apply the same rule.
        if (shareKind == 1 && currentRecord != null && RecordStore.getInstance().queryUploadType(currentRecord.getUrl()) == 2) {
            musicPath = musicPath + "&type=1";
        }
        if (isSessionShare) {
            getWeixinHelper().shareMusicSession(
                onlineSong.getScoreUrl(),
                musicPath,
                coverBitmap,
                onlineSong.getFileName(),
                onlineSong.getFilePath()
            );
        } else {
            getWeixinHelper().shareMusicTimeline(
                onlineSong.getScoreUrl(),
                musicPath,
                coverBitmap,
                onlineSong.getFileName(),
                onlineSong.getFilePath()
            );
        }
        AppUtils.recycleBitmap(coverBitmap);
    }

    /**
     * 分享录音到微信
     */
    private void shareRecordWeixin(boolean isSessionShare) {
        // The cover falls back straight to the default icon, with no avatar step in between.
        Bitmap coverBitmap = ImageUtils.decodeFilePath(
            DataCacheUtil.INSTANCE.getAppImagePath(onlineSong.getLrcUrl())
        );
        if (coverBitmap == null) {
            coverBitmap = ImageUtils.decodeResourceScaled(R.drawable.user_default_icon);
        }

        boolean shareSuccess;
        if (isSessionShare) {
            shareSuccess = getWeixinHelper().shareMusicSession(
                onlineSong.getScoreUrl(),
                onlineSong.getMp3Url(),
                coverBitmap,
                onlineSong.getFileName(),
                onlineSong.getFilePath()
            );
        } else {
            shareSuccess = getWeixinHelper().shareMusicTimeline(
                onlineSong.getScoreUrl(),
                onlineSong.getMp3Url(),
                coverBitmap,
                onlineSong.getFileName(),
                onlineSong.getFilePath()
            );
        }
        AppUtils.recycleBitmap(coverBitmap);

        if (!shareSuccess) {
            ToastDialogHelper.showFailToast(HeroApplication.getInstance().getResources().getString(R.string.share_fail));
        } else {
            app.download.ShareController.shareSucceeded = true;
            if (onlineSong != null) {
                // A successful share reports the record's tone URL through reportShareStat.
                reportShareStat(onlineSong.getToneUrl());
            }
        }
    }

    /**
     * 分享家族链接到微信
     */
    private void shareRoomLinkWeixin(boolean isSessionShare) {
        // shareAuthor serves as an image URL whose cached file becomes the thumbnail; the title is
        // fixed and shareSubtitle is the description.
        Bitmap headBitmap = ImageUtils.decodeFilePath(
            DataCacheUtil.INSTANCE.getAppImagePath(shareAuthor)
        );
        if (headBitmap == null) {
            headBitmap = ImageUtils.decodeResourceScaled(R.drawable.user_default_icon);
        }

        boolean shareSuccess;
        if (isSessionShare) {
            shareSuccess = getWeixinHelper().shareLinkSession(shareLink, "【K歌达人】", shareSubtitle, headBitmap);
        } else {
            shareSuccess = getWeixinHelper().shareLinkTimeline(shareLink, "【K歌达人】", shareSubtitle, headBitmap);
        }
        AppUtils.recycleBitmap(headBitmap);

        if (!shareSuccess) {
            ToastDialogHelper.showFailToast(HeroApplication.getInstance().getResources().getString(R.string.share_fail));
        } else {
            app.download.ShareController.shareSucceeded = true;
        }
    }

    /**
     * 获取微信分享助手
     */
    private WeChatApi getWeixinHelper() {
        if (shareImageHelper == null) {
            shareImageHelper = new WeChatApi(activity);
        }
        return shareImageHelper;
    }

    /**
     * 分享二维码链接信息
     */
    public void shareTalentLink(String shareUrl, String subtitleText) {
        // Kind 6 shares the cached QR image file; shareLink and shareSubtitle are used only by the
        // LINE message.
        shareKind = 6;
        shareLink = shareUrl;
        shareSubtitle = subtitleText;
        showShareDialog();
    }

    /**
     * 分享在线录音
     */
    public void shareOnlineSong(SongFileInfo songInfo) {
        shareKind = 2;
        // Stage 102 makes the talent area item open the share screen with this record, and makes
        // buildShareText choose the random online text.
        shareStage = 102;
        onlineSong = songInfo;
        showShareDialog();
    }

    /**
     * 分享家族链接
     */
    public void shareKgameLink(String authorName, String subtitle, String link, int kCount) {
        shareKind = 7;
        shareAuthor = authorName;
        // The second argument is stored as shareLink and the third as shareSubtitle; every kind 7
        // path uses shareLink as the URL and shareSubtitle as the text.
        shareLink = subtitle;
        shareSubtitle = link;
        shareCount = kCount;
        showShareDialog();
    }

    /**
     * 分享本地录音
     * @param showMenu 录音正在分享或备份时是否弹出操作菜单
     */
    public void shareRecord(String recordId, boolean showMenu) {
        // An unknown id shows a toast and leaves shareKind as it was, but the assignment has
        // already set currentRecord to null.
        if ((currentRecord = RecordStore.getInstance().findRecord(recordId)) == null) {
            ToastDialogHelper.showWarningToast(HeroApplication.getInstance().getResources().getString(R.string.rec_file_no_exit));
            return;
        }
        shareKind = 1;
        // Parts are looked up by song id so the dialog can offer the contest entry.
        partList = SongListManager.getInstance().filterSongsByTag(currentRecord.getSongId());
        RecordStore.getInstance().setCurrentRecord(currentRecord);
        // By the toasts shown, getTrackNo() is the queue state: 0 and 3 open the dialog, 1 and 4
        // are running (share, backup), and 2 and 5 are waiting; with showMenu those states get a
        // cancel menu or a start/cancel menu, otherwise a toast.
        int state = currentRecord.getTrackNo();
        switch (state) {
            case 0:
            case 3:
                showShareDialog();
                break;
            case 1:
                if (showMenu) {
                    showCancelMenu();
                } else {
                    ToastDialogHelper.showWarningToast(HeroApplication.getInstance().getResources().getString(R.string.sharing_record));
                }
                break;
            case 2:
                if (showMenu) {
                    showShareStateMenu();
                } else {
                    ToastDialogHelper.showWarningToast(HeroApplication.getInstance().getResources().getString(R.string.waiting_share_record));
                }
                break;
            case 4:
                if (showMenu) {
                    showCancelMenu();
                } else {
                    ToastDialogHelper.showWarningToast(HeroApplication.getInstance().getResources().getString(R.string.record_backing_up));
                }
                break;
            case 5:
                if (showMenu) {
                    showShareStateMenu();
                } else {
                    ToastDialogHelper.showWarningToast(HeroApplication.getInstance().getResources().getString(R.string.record_wating_backing_up));
                }
                break;
            default:
                break;
        }
    }

    /**
     * 等待中的录音：开始或取消分享/备份
     */
    private void showShareStateMenu() {
        IosListDialog listDialog = new IosListDialog(activity, partOptionListener);
        ArrayList<ScanOptions> items = new ArrayList<>();
        // Source type 4 uses the backup labels; ids 1 and 2 go to partOptionListener.
        if (currentRecord.getSourceType() == 4) {
            items.add(new ScanOptions(1, AppUtils.getStringRes(R.string.start_back_up)));
            items.add(new ScanOptions(2, AppUtils.getStringRes(R.string.cancel_back_up)));
        } else {
            items.add(new ScanOptions(1, AppUtils.getStringRes(R.string.start_share)));
            items.add(new ScanOptions(2, AppUtils.getStringRes(R.string.cancel_share)));
        }
        listDialog.setItems(items);
        listDialog.show();
    }

    /**
     * 进行中的录音：取消分享/备份
     */
    private void showCancelMenu() {
        // Only id 3 is offered, and partOptionListener cancels only when the record still has a
        // queue item.
        IosListDialog listDialog = new IosListDialog(activity, partOptionListener);
        ArrayList<ScanOptions> items = new ArrayList<>();
        if (currentRecord.getSourceType() == 4) {
            items.add(new ScanOptions(3, AppUtils.getStringRes(R.string.cancel_back_up)));
        } else {
            items.add(new ScanOptions(3, AppUtils.getStringRes(R.string.cancel_share)));
        }
        listDialog.setItems(items);
        listDialog.show();
    }

    /**
     * Before a talent area, private or family upload of a record whose track state is 0 and whose
     * isDeleted() is true, shows a repeat-upload warning unless the "neverTips" preference is set;
     * each route that goes on ends in shareOrSend.
     */
    private void checkNeverTips() {
        if (!PrefsHelper.getBooleanPref("neverTips", false)) {
            if (currentRecord != null && currentRecord.getTrackNo() == 0 && currentRecord.isDeleted()) {
                RecordDialog.RecordDialogListener listener = new RecordDialog.RecordDialogListener() {
                    @Override
                    public void onConfirm() {
                        neverTipsDialog.dismiss();
                        shareOrSend();
                    }

                    // The second button is labelled "不再提示": pressing it with the box checked saves
                    // the preference and shares, while pressing it unchecked only closes the
                    // dialog, with no share.
                    @Override
                    public void onCancel(boolean isChecked) {
                        neverTipsDialog.dismiss();
                        if (isChecked) {
                            PrefsHelper.putBooleanPref("neverTips", true);
                            shareOrSend();
                        }
                    }
                };

                // The dialog is built once; its listener reads fields when called, so reusing it
                // works for later records.
                if (neverTipsDialog == null) {
                    neverTipsDialog = new RecordDialog(activity, listener, 0);
                }

                neverTipsDialog.setChecked(true);
                neverTipsDialog.setButtonTexts("确定", "不再提示");
                neverTipsDialog.setTipText("同一首歌使用魔力编辑重复上传，最多仅有一首可入围排行榜，是否确认分享？");
                neverTipsDialog.show();
                return;
            }
        }
        shareOrSend();
    }

    /**
     * 打开分享界面或分享到微博
     */
    private void shareOrSend() {
        // SubStage 3 shares the local record straight to Weibo; every other value opens
        // ShareWeiboActivity.
        if (shareSubStage != 3) {
            openShareActivityDirect();
        } else {
            shareToLineWithLogin();
        }
    }

    /**
     * 直接打开分享活动
     */
    private void openShareActivityDirect() {
        // Type and target are static fields on ShareWeiboActivity, set right before it starts:
        // stage 3 gives 3/6, stage 7 gives 7/7, and any other stage 1/6.
        if (shareStage == 3) {
            ShareWeiboActivity.shareType = 3;
            ShareWeiboActivity.shareTarget = 6;
        } else if (shareStage == 7) {
            ShareWeiboActivity.shareType = 7;
            ShareWeiboActivity.shareTarget = 7;
        } else {
            ShareWeiboActivity.shareType = 1;
            ShareWeiboActivity.shareTarget = 6;
        }
        Intent intent = new Intent(activity, ShareWeiboActivity.class);
        activity.startActivity(intent);
    }

    /**
     * 检查是否可以分享到微信
     */
    public void checkAndShare() {
        // Called after the WeChat report succeeds: WeChat must be installed, and Moments (channel
        // 8) also needs a supported version.
        if (!getWeixinHelper().isInstalled()) {
            showTipDialog(HeroApplication.getInstance().getResources().getString(R.string.unstall_weixin));
            return;
        }

        if (shareChannel == 8 && !getWeixinHelper().isVersionSupported()) {
            showTipDialog(HeroApplication.getInstance().getResources().getString(R.string.weixin_version_small));
            return;
        }

        if (shareKind == 1) {
            if (currentRecord.getUrl() == null || currentRecord.getUrl().length() <= 0) {
                showTipDialog("分享到达人空间或者私密上传后，才能分享到微信");
                return;
            }
            // With no cached online info, the load starts and this call ends; for a joined chorus
            // it also carries the partner name, and handleShareResult resumes by shareChannel once
            // the data arrives.
            if ((onlineSong = ShareInfoDao.getInstance().querySongShare(currentRecord.getUrl())) == null) {
                String chorusUser = currentRecord.getState() == 3
                        ? ChorusDownloader.getInstance().getUserName(currentRecord.getQuality())
                        : null;
                loadShareInfoAsync(currentRecord.getUrl(), chorusUser);
                return;
            }
        } else if (shareKind == 3) {
            if (onlineSong == null) {
                showNoExitError();
                return;
            }
        } else if (shareKind == 2) {
            if (onlineSong == null) {
                showNoExitError();
                return;
            }
        }
        else if (shareKind == 4) {
            if (liveRoom == null) {
                ToastDialogHelper.showFailToast("直播间信息加载出错！");
                return;
            }

            // Room and album shares also need login and a current user agreement.
            if (!checkUserProtocol()) return;
        }
        else if (shareKind == 5) {
            if (album == null) {
                ToastDialogHelper.showFailToast("专辑信息加载出错！");
                return;
            }

            if (!checkUserProtocol()) return;
        } else if (shareKind == 6) {
            if (!DataCacheUtil.INSTANCE.fileExistsAtPath(CacheKeys.AccountInfo.getQrCodePath())) {
                ToastDialogHelper.showFailToast("二维码图片不存在！");
                return;
            }
        }
        else if (shareKind == 7) {
            if (shareLink == null) {
                ToastDialogHelper.showFailToast("分享链接加载失败");
                return;
            }
        } else if (shareKind == 8 && !DataCacheUtil.INSTANCE.fileExistsAtPath(CacheKeys.AccountInfo.getShareImagePath())) {
            // A missing share image is reported to shareSwitch as a failure instead of as a toast.
            if (shareSwitch != null) {
                shareSwitch.onImageShared(false);
            }
            return;
        }
        // Channel 8 (Moments) goes to shareToWeixinByState and every other channel to
        // shareFromState (friends).
        if (shareChannel == 8) {
            shareToWeixinByState();
        } else {
            shareFromState();
        }
    }

    /**
     * 分享到LINE
     */
    private void shareToLine() {
        // LINE gets one text with the link appended directly, with no separator; each kind checks
        // for an installed LINE app before its data, except kind 1, which checks for a play URL
        // first.
        if (shareKind == 4) {
            if (!LineShareHelper.getInstance().findLineActivity(activity)) {
                showTipDialog(HeroApplication.getInstance().getResources().getString(R.string.unstall_line));
                return;
            }
            if (liveRoom == null) {
                ToastDialogHelper.showFailToast("直播间信息加载出错！");
                return;
            }
            LineShareHelper.getInstance().shareToLine(activity, liveRoom.extraData + UrlConfig.getWechatRoomUrl(liveRoom.sourceKey));
            app.download.ShareController.shareSucceeded = true;
        } else if (shareKind == 5) {
            if (!LineShareHelper.getInstance().findLineActivity(activity)) {
                showTipDialog(HeroApplication.getInstance().getResources().getString(R.string.unstall_line));
                return;
            }
            if (album == null) {
                ToastDialogHelper.showFailToast("专辑信息加载出错！");
                return;
            }
            String headUrl = PrefsHelper.getStringPref(AppUtils.albumHeadUrlKey, "");
            String authorName = album.getFileName() != null && album.getFileName().trim().length() != 0
                    ? album.getFileName()
                    : PrefsHelper.getStringPref(AppUtils.nickNameKey, "");
            String fullUrl = headUrl + album.getTitle();
            // The album text is the tag, album name, author and album URL separated by two spaces,
            // followed directly by the prefixed album link.
            LineShareHelper.getInstance().shareToLine(activity, "【专辑分享】" + album.getArtist() + "  " + authorName + "  " + album.getUrl() + fullUrl);
            app.download.ShareController.shareSucceeded = true;
        } else if (shareKind == 6) {
            if (!LineShareHelper.getInstance().findLineActivity(activity)) {
                showTipDialog(HeroApplication.getInstance().getResources().getString(R.string.unstall_line));
                return;
            }
            if (shareLink == null) {
                ToastDialogHelper.showFailToast("分享链接加载出错！");
                return;
            }
            LineShareHelper.getInstance().shareToLine(activity, shareSubtitle + shareLink);
            app.download.ShareController.shareSucceeded = true;
        } else if (shareKind == 7) {
            if (!LineShareHelper.getInstance().findLineActivity(activity)) {
                showTipDialog(HeroApplication.getInstance().getResources().getString(R.string.unstall_line));
                return;
            }
            if (shareLink == null) {
                ToastDialogHelper.showFailToast("分享链接加载出错！");
                return;
            }
            LineShareHelper.getInstance().shareToLine(activity, "#K歌达人#" + shareSubtitle + shareLink);
            app.download.ShareController.shareSucceeded = true;
        } else {
            String songUrl;
            if (shareKind == 1) {
                // Local recordings use RecordStore's play URL for the record URL; without one, the
                // user is told to upload first.
                songUrl = RecordStore.getInstance().queryPlayUrl(currentRecord.getUrl());
                if (songUrl == null || songUrl.length() <= 0) {
                    showTipDialog("分享到达人空间或者私密上传后，才能分享到LINE");
                    return;
                }
                if (!LineShareHelper.getInstance().findLineActivity(activity)) {
                    showTipDialog(HeroApplication.getInstance().getResources().getString(R.string.unstall_line));
                    return;
                }
            } else {
                if (!LineShareHelper.getInstance().findLineActivity(activity)) {
                    showTipDialog(HeroApplication.getInstance().getResources().getString(R.string.unstall_line));
                    return;
                }
                if (onlineSong == null) {
                    showNoExitError();
                    return;
                }
                songUrl = onlineSong.getMp3Url();
            }
            String musicPath = shareKind == 1 && currentRecord != null && RecordStore.getInstance().queryUploadType(currentRecord.getUrl()) == 2
                    ? songUrl + "&type=1" : songUrl;
            // buildShareText depends on shareStage, so the same record can get different text in
            // different stages.
            LineShareHelper.getInstance().shareToLine(activity, buildShareText() + musicPath);
            app.download.ShareController.shareSucceeded = true;
            if (onlineSong != null) {
                reportShareStat(onlineSong.getToneUrl());
            }
        }
    }

    /**
     * 分享到QQ好友
     */
    private void shareByChannel() {
        // QQ friends: links go through TencentShareHelper.shareLink and images through shareImage;
        // each branch checks its data and sets the static success flag right after the call.
        if (shareKind == 4) {
            if (liveRoom == null) {
                ToastDialogHelper.showFailToast("直播间信息加载出错！");
                return;
            }
            String iconUrl = PrefsHelper.getStringPref(AppUtils.appIconKey, "");
            new TencentShareHelper().shareLink(activity, liveRoom.extraData, "K歌房ID:" + liveRoom.sourceKey, iconUrl, UrlConfig.getWechatRoomUrl(liveRoom.sourceKey));
            app.download.ShareController.shareSucceeded = true;
        } else if (shareKind == 5) {
            if (album == null) {
                ToastDialogHelper.showFailToast("专辑信息加载出错！");
                return;
            }
            String headUrl = PrefsHelper.getStringPref(AppUtils.albumHeadUrlKey, "");
            String coverUrl = album.getCoverUrl() != null && album.getCoverUrl().trim().length() != 0
                    ? album.getCoverUrl()
                    : PrefsHelper.getStringPref(AppUtils.defaultHeaderKey, "");
            String authorName = album.getFileName() != null && album.getFileName().trim().length() != 0
                    ? album.getFileName()
                    : PrefsHelper.getStringPref(AppUtils.nickNameKey, "");
            new TencentShareHelper().shareLink(activity, authorName, "专辑名《" + album.getArtist() + "》", coverUrl, headUrl + album.getTitle());
            app.download.ShareController.shareSucceeded = true;
        } else if (shareKind == 6) {
            DataCacheUtil cacheUtil = DataCacheUtil.INSTANCE;
            if (!cacheUtil.fileExistsAtPath(CacheKeys.AccountInfo.getQrCodePath())) {
                ToastDialogHelper.showFailToast("分享的二维码图片不存在！");
                return;
            }
            new TencentShareHelper().shareImage(activity, cacheUtil.resolvePath(CacheKeys.AccountInfo.getQrCodePath()));
            app.download.ShareController.shareSucceeded = true;
        } else if (shareKind == 8) {
            // Kind 8 reports to shareSwitch both when the image is missing (false) and after
            // starting the share (true).
            DataCacheUtil cacheUtil = DataCacheUtil.INSTANCE;
            if (!cacheUtil.fileExistsAtPath(CacheKeys.AccountInfo.getShareImagePath())) {
                if (shareSwitch != null) {
                    shareSwitch.onImageShared(false);
                }
                return;
            }
            new TencentShareHelper().shareImage(activity, cacheUtil.resolvePath(CacheKeys.AccountInfo.getShareImagePath()));
            if (shareSwitch != null) {
                shareSwitch.onImageShared(true);
            }
            app.download.ShareController.shareSucceeded = true;
        } else if (shareKind == 7) {
            if (shareLink == null) {
                ToastDialogHelper.showFailToast("分享链接加载失败！");
                return;
            }
            // A missing avatar URL falls back to the default header preference and stays in
            // shareAuthor for later shares.
            if (shareAuthor == null) {
                shareAuthor = PrefsHelper.getStringPref(AppUtils.defaultHeaderKey, "");
            }
            new TencentShareHelper().shareLink(activity, shareSubtitle, "【K歌达人】", shareAuthor, shareLink);
            app.download.ShareController.shareSucceeded = true;
        } else {
            // Kinds 1, 2, 3 and 9 reach this branch, and all of them need onlineSong.
            if (onlineSong == null) {
                showNoExitError();
                return;
            }
            String songUrl = onlineSong.getMp3Url();
            String musicPath = shareKind == 1 && currentRecord != null && RecordStore.getInstance().queryUploadType(currentRecord.getUrl()) == 2
                    ? songUrl + "&type=1" : songUrl;
            new TencentShareHelper().shareLink(activity, onlineSong.getFilePath(), onlineSong.getFileName(), onlineSong.getLrcUrl(), musicPath);
            app.download.ShareController.shareSucceeded = true;
            if (onlineSong != null) {
                reportShareStat(onlineSong.getToneUrl());
            }
        }
    }

    /**
     * 分享到QQ空间
     */
    private void shareByQqApi() {
        // Qzone uses TencentShareHelper.shareMusic; the listeners only log, so the success flag is
        // set when the call returns, not when Qzone confirms. Kinds without their own branch,
        // including 6 and 8, need onlineSong.
        if (shareKind == 4) {
            if (liveRoom == null) {
                ToastDialogHelper.showFailToast("直播间信息加载出错！");
                return;
            }
            String iconUrl = PrefsHelper.getStringPref(AppUtils.appIconKey, "");
            new TencentShareHelper().shareMusic(activity, liveRoom.extraData, "K歌房ID:" + liveRoom.sourceKey, UrlConfig.getWechatRoomUrl(liveRoom.sourceKey), iconUrl, new ShareUiListener() {
                @Override
                public void onWarning(int code) {
                }

                @Override
                public void onComplete(Object response) {
                    AppLog.getInstance().logDebug("***********shareTencent onComplete");
                }

                @Override
                public void onError(AuthError error) {
                    AppLog.getInstance().logDebug("***********shareTencent onError");
                }

                @Override
                public void onCancel() {
                    AppLog.getInstance().logDebug("***********shareTencent onCancel");
                }
            });
            app.download.ShareController.shareSucceeded = true;
        } else if (shareKind == 5) {
            if (album == null) {
                ToastDialogHelper.showFailToast("专辑信息加载出错！");
                return;
            }
            String headUrl = PrefsHelper.getStringPref(AppUtils.albumHeadUrlKey, "");
            String coverUrl = album.getCoverUrl() != null && album.getCoverUrl().trim().length() != 0
                    ? album.getCoverUrl()
                    : PrefsHelper.getStringPref(AppUtils.defaultHeaderKey, "");
            String authorName = album.getFileName() != null && album.getFileName().trim().length() != 0
                    ? album.getFileName()
                    : PrefsHelper.getStringPref(AppUtils.nickNameKey, "");
            new TencentShareHelper().shareMusic(activity, "专辑名《" + album.getArtist() + "》", authorName, headUrl + album.getTitle(), coverUrl, new ShareUiListener() {
                @Override
                public void onWarning(int code) {
                }

                @Override
                public void onComplete(Object response) {
                    AppLog.getInstance().logDebug("***********shareTencent onComplete");
                }

                @Override
                public void onError(AuthError error) {
                    AppLog.getInstance().logDebug("***********shareTencent onError");
                }

                @Override
                public void onCancel() {
                    AppLog.getInstance().logDebug("***********shareTencent onCancel");
                }
            });
            app.download.ShareController.shareSucceeded = true;
        } else if (shareKind == 7) {
            if (shareLink == null) {
                ToastDialogHelper.showFailToast("分享链接加载失败！");
                return;
            }
            if (shareAuthor == null) {
                shareAuthor = PrefsHelper.getStringPref(AppUtils.defaultHeaderKey, "");
            }
            new TencentShareHelper().shareMusic(activity, shareSubtitle, "【K歌达人】", shareLink, shareAuthor, new ShareUiListener() {
                @Override
                public void onWarning(int code) {
                }

                @Override
                public void onComplete(Object response) {
                    AppLog.getInstance().logDebug("***********shareTencent onComplete");
                }

                @Override
                public void onError(AuthError error) {
                    AppLog.getInstance().logDebug("***********shareTencent onError");
                }

                @Override
                public void onCancel() {
                    AppLog.getInstance().logDebug("***********shareTencent onCancel");
                }
            });
            app.download.ShareController.shareSucceeded = true;
        } else {
            if (onlineSong == null) {
                showNoExitError();
                return;
            }
            String songUrl = onlineSong.getMp3Url();
            String musicPath = shareKind == 1 && currentRecord != null && RecordStore.getInstance().queryUploadType(currentRecord.getUrl()) == 2
                    ? songUrl + "&type=1" : songUrl;
            new TencentShareHelper().shareMusic(activity, onlineSong.getFilePath(), onlineSong.getFileName(), musicPath, onlineSong.getLrcUrl(), new ShareUiListener() {
                @Override
                public void onWarning(int code) {
                }

                @Override
                public void onComplete(Object response) {
                    AppLog.getInstance().logDebug("***********shareTencent onComplete");
                }

                @Override
                public void onError(AuthError error) {
                    AppLog.getInstance().logDebug("***********shareTencent onError");
                }

                @Override
                public void onCancel() {
                    AppLog.getInstance().logDebug("***********shareTencent onCancel");
                }
            });
            app.download.ShareController.shareSucceeded = true;
            if (onlineSong != null) {
                reportShareStat(onlineSong.getToneUrl());
            }
        }
    }

    private void noop() {
    }

    /**
     * The value is sent as it is through AsyncSender; string concatenation turns a null id into
     * the text "null".
     */
    private void reportShareStat(String songId) {
        String url = "" + songId;

        AsyncSender.send(url);
    }

    /**
     * 以分享图片类型上报并分享
     */
    public void startShareWithType(int actionType, int shareType) {
        // Entry for share images (kind 8): actionType is the keyType for buildShareMessage, for
        // example 4 for WeChat, and shareType is the channel checkAndShare reads, where 8 means
        // Moments. The report goes out with key 1 and an empty obj, because currentShareLink has
        // no branch for 1.
        shareKind = 8;
        shareChannel = shareType;
        runShareTask(actionType, getShareChannel(), currentShareLink());
    }

    /**
     * 分发分享目标
     *
     * @param shareType 分享目标ID
     */
    @Override
    public void onItemSelected(int shareType) {
        // Storage permission and the user agreement gate every item; when either one opens a
        // request or a screen, the pick ends here and this method does not resume it.
        shareChannel = shareType;
        if (!PermissionUtils.requestStoragePermission(PermissionUtils.PermissionScene.ShareRecord,
                (dialog, which) -> onPermissionDialogClick(dialog, which))) {
            return;
        }
        if (!checkUserProtocol()) {
            return;
        }
        // The close callback runs only after both gates pass, and before the item is dispatched.
        if (shareCallback != null) {
            shareCallback.onClose();
        }

        // Item ids come from buildShareOptions and buildShareChannels; items 2, 5, 6, 7, 8 and 9
        // first send a report through runShareTask, with keyType 0, 3, 2, 4, 5 and 6 respectively.
        switch (shareType) {
            case 1:
                shareViaWeiboActivity();
                break;
            case 2:
                runShareTask(0, getShareChannel(), currentShareLink());
                break;
            case 5:
                runShareTask(3, getShareChannel(), currentShareLink());
                break;
            case 6:
                runShareTask(2, getShareChannel(), currentShareLink());
                break;
            case 7:
                runShareTask(4, getShareChannel(), currentShareLink());
                break;
            case 8:
                runShareTask(5, getShareChannel(), currentShareLink());
                break;
            case 9:
                runShareTask(6, getShareChannel(), currentShareLink());
                break;
            case 10:
                openPartPicker();
                break;
            case 11:
                checkUploadBeforeShare();
                break;
            case 12:
                resetShareState();
                break;
            case 13:
            case 14:
                // 播放
                if (recordActions != null) {
                    recordActions.onDownloadFailed(currentRecord);
                }
                break;
            case 15:
                // 删除
                if (recordActions != null) {
                    recordActions.onDownloadFinished(currentRecord);
                }
                break;
            case 16:
                // 排行
                if (recordActions != null) {
                    recordActions.onDownloadQueued(currentRecord);
                }
                break;
            case 17:
                startStarSong();
                break;
            case 18:
                // 加入专辑
                if (recordActions != null) {
                    recordActions.onDownloadStarted(currentRecord);
                }
                break;
            case 19:
                // 专辑详情
                if (albumActions != null) {
                    albumActions.onDownloadStart(album);
                }
                break;
            case 20:
                // 修改专辑
                if (albumActions != null) {
                    albumActions.onDownloadFinish(album);
                }
                break;
            case 21:
                // 删除专辑
                if (albumActions != null) {
                    albumActions.onDownloadError(album);
                }
                break;
            case 22:
                // 复制链接
                AppUtils.cancelDownloadTask(shareLink);
                ToastDialogHelper.showSuccessToast("复制成功");
                break;
            case 23:
                // Items 23 and 24 set stage 7 (family) or 8 (chat list) before loading family
                // info, and openChatForShare branches on that stage.
                shareStage = 7;
                runLoadShareInfo();
                break;
            case 24:
                shareStage = 8;
                runLoadShareInfo();
                break;
            default:
                break;
        }
    }

    /**
     * 发布星打歌
     */
    private void startStarSong() {
        // Stage 6 with subStage 6 goes through validateShare and the login checks before
        // handleShareStage shows the star poster dialog.
        shareStage = 6;
        shareSubStage = 6;
        refreshShare();
    }

    /**
     * 回到前台后继续参赛分享
     */
    public void onResumeShare() {
        // The static flag is cleared after openWeiboOrLogin, so a later resume does not repeat the
        // contest share.
        if (WebViewController.competitionVerified) {
            openWeiboOrLogin();
            WebViewController.competitionVerified = false;
        }
    }

    /**
     * 检查用户是否登录以及用户协议是否最新
     */
    private boolean checkUserProtocol() {
        // Boolean form of checkProtocolVersion, used by the item gate and the room and album
        // paths: true lets the caller go on, including when an async check was just started for a
        // stored version of 0; false means the login or agreement screen was opened.
        String userId = AccountDbManager.getInstance().getCurrentUserId();
        int currentVersion = AccountDbManager.getInstance().getProtocolVersion(userId, 0);

        if (userId != null && userId.trim().length() > 0) {
            int latestVersion = PrefsHelper.getIntPref("KURO_OK_LATEST_USER_PROTOCOL_VERSIOINF", 0);

            if (currentVersion == 0 && latestVersion > 0) {
                AccountDbManager.getInstance().checkProtocolAsync(userId, latestVersion, true);
                return true;
            }

            if (latestVersion > currentVersion) {
                if (ActivityStackManager.getInstance().getTopActivity().getClass() != AgreementModifyActivity.class) {
                    AgreementModifyActivity.launch(activity, userId, latestVersion, 0, protocolRequestCode);
                }
                return false;
            }
            return true;
        } else {
            openLogin();
            return false;
        }
    }

    /**
     * 检查录音是否已上传，未缓存在线信息时先加载
     */
    private boolean checkSongOnline() {
        // Three outcomes: cached info sets onlineSong and returns true; no cache starts the load,
        // which handleShareResult resumes, and returns false; no record URL shows the upload tip
        // and returns false.
        if (currentRecord.getUrl() != null && currentRecord.getUrl().length() > 0) {
            if ((onlineSong = ShareInfoDao.getInstance().querySongShare(currentRecord.getUrl())) == null) {
                String chorusUser = currentRecord.getState() == 3
                        ? ChorusDownloader.getInstance().getUserName(currentRecord.getQuality())
                        : null;
                loadShareInfoAsync(currentRecord.getUrl(), chorusUser);
                return false;
            }
            return true;
        }
        showTipDialog("分享到达人空间或者私密上传后，才能分享到QQ");
        return false;
    }

    /**
     * 分享本地录音到微博
     */
    private void shareToLineWithLogin() {
        // Shares the local record to Weibo with the play link for its URL and the stage text;
        // without SSO support it starts Weibo authorisation with this controller as the callback,
        // and no share happens in that call.
        if (WeiboConfig.getInstance().supportsSso()) {
            if (currentRecord == null) {
                ToastDialogHelper.showFailToast("分享失败！");
                return;
            }

            String songUrl = RecordStore.getInstance().queryPlayUrl(currentRecord.getUrl());
            String musicPath = RecordStore.getInstance().queryUploadType(currentRecord.getUrl()) == 2
                    ? songUrl + "&type=1" : songUrl;
            String shareContent = buildShareText();
            WeiboConfig.getInstance().shareImage(shareContent, "", musicPath, null, true, false, true);
        } else {
            WeiboConfig.getInstance().init(activity, this);
        }
    }

    /**
     * 分享在线录音到微博
     */
    private void shareOnlineToWeibo() {
        // Same as shareToLineWithLogin, but for online records, using the mp3 URL without the
        // upload-type suffix.
        if (WeiboConfig.getInstance().supportsSso()) {
            String songUrl = onlineSong.getMp3Url();
            String shareContent = buildShareText();
            WeiboConfig.getInstance().shareImage(shareContent, "", songUrl, null, true, false, true);
        } else {
            WeiboConfig.getInstance().init(activity, this);
        }
    }

    /**
     * Online records share to Weibo only from subStage 3; any other subStage does nothing here.
     */
    private void shareIfMode3() {
        if (shareSubStage == 3) {
            shareOnlineToWeibo();
        }
    }

    /**
     * 参赛分享：需要时先完成微博授权
     */
    private void openWeiboOrLogin() {
        // A part whose shareWeibo is "1" needs Weibo: with SSO support the contest screen opens,
        // otherwise authorisation starts and the screen does not open in this call; other parts
        // open the screen directly.
        if (currentRecord != null) {
            CategoryItem part = selectedPart;
            if (part != null) {
                ShareWeiboActivity.shareType = 2;
                ShareWeiboActivity.shareTarget = 6;
                if (part != null) {
                    String needLogin = part.shareWeibo;
                    if (needLogin != null && needLogin.trim().equals("1")) {
                        if (WeiboConfig.getInstance().supportsSso()) {
                            shareToWeibo();
                            return;
                        }
                        WeiboConfig.getInstance().init(activity, this);
                        return;
                    }
                }
                shareToWeibo();
            }
        }
    }

    /**
     * 打开参赛分享界面
     */
    private void shareToWeibo() {
        // Passes the part id as kGameSingleId; openWeiboOrLogin has already set the static type
        // and target.
        if (selectedPart != null) {
            Intent intent = new Intent(activity, ShareWeiboActivity.class);
            intent.putExtra("kGameSingleId", selectedPart.id);
            activity.startActivity(intent);
        }
    }

    /**
     * 验证录音时长（从服务器获取歌曲信息）
     */
    private void checkRecordOnline() {
        // Runs on a plain thread and reports through workerHandler. File types 0 and 2 store the
        // length (0 when blank) in SongInfoDb, so the next validateShare finds it, then send 1 or
        // 2 by isScoreEnough; type 1 sends 3, type 3 sends 4, and any other type, a null song or
        // an exception sends 2.
        new Thread() {
            @Override
            public void run() {
                try {
                    SongItem2 song = SongListManager.getInstance().fetchSongDetail(currentRecord.getSongId());
                    if (song != null) {
                        if (song.getFileType() == 0 || song.getFileType() == 2) {
                            int score = 0;
                            if (song.getDuration() != null && song.getDuration().trim().length() > 0) {
                                // A non-numeric duration throws here, and the catch sends 2.
                                score = Integer.parseInt(song.getDuration());
                            }
                            if (SongInfoDb.getInstance().songExists(currentRecord.getSongId())) {
                                SongInfoDb.getInstance().updateSongScore(currentRecord.getSongId(), score);
                            } else {
                                SongInfoDb.getInstance().insertSongInfo(currentRecord.getSongId(), song.getQuality(), song.isAvailable(), score);
                            }
                            if (isScoreEnough(score)) {
                                workerHandler.sendEmptyMessage(1);
                            } else {
                                workerHandler.sendEmptyMessage(2);
                            }
                        } else if (song.getFileType() == 1) {
                            workerHandler.sendEmptyMessage(3);
                        } else if (song.getFileType() == 3) {
                            workerHandler.sendEmptyMessage(4);
                        } else {
                            workerHandler.sendEmptyMessage(2);
                        }
                    } else {
                        workerHandler.sendEmptyMessage(2);
                    }
                } catch (Exception e) {
                    workerHandler.sendEmptyMessage(2);
                }
            }
        }.start();
    }

    /**
     * 私密上传前检查录音是否已上传
     */
    private void checkUploadBeforeShare() {
        // Private upload (item 11) is refused with a tip when the record already has a play URL;
        // otherwise stage 3 starts.
        String urlKey = RecordStore.getInstance().queryPlayUrl(currentRecord.getUrl());
        if (urlKey != null && urlKey.trim().length() > 0) {
            showUploadTip();
        } else {
            startShareStage3();
        }
    }

    /**
     * 提示录音已上传
     */
    private void showUploadTip() {
        if (uploadTipDialog == null) {
            (uploadTipDialog = new IosAlertDialog(activity, null)).setTitle(AppUtils.getStringRes(R.string.dia_prompt_str));
        }
        // getYear() of 1 picks the backup wording and any other value the talent area wording; the
        // dialog is built once, with no listener.
        if (currentRecord != null && currentRecord.getYear() == 1) {
            uploadTipDialog.setMessage(HeroApplication.getInstance().getResources().getString(R.string.record_is_uploaded_backup));
        } else {
            uploadTipDialog.setMessage(HeroApplication.getInstance().getResources().getString(R.string.record_is_uploaded_talent));
        }
        IosAlertDialog dialog = uploadTipDialog;
        if (dialog != null) {
            dialog.show();
        }
    }

    /**
     * 提示在线录音信息不存在
     */
    private void showNoExitError() {
        ToastDialogHelper.showWarningToast(HeroApplication.getInstance().getResources().getString(R.string.record_info_no_exit));
    }

    /**
     * 显示只有确定按钮的提示框
     */
    private void showTipDialog(String tip) {
        RecordDialog.RecordDialogListener listener = new RecordDialog.RecordDialogListener() {
            @Override
            public void onCancel(boolean isChecked) {
                chooseDialog.dismiss();
            }

            @Override
            public void onConfirm() {
                chooseDialog.dismiss();
            }
        };
        // The dialog is built once; later calls only change its text, and both buttons only
        // dismiss it.
        if (chooseDialog == null) {
            chooseDialog = new RecordDialog(activity, listener, 1);
        }
        chooseDialog.hideCancelArea();
        chooseDialog.setEnsureText("确定");
        chooseDialog.setTipText(tip);
        chooseDialog.show();
    }

    /**
     * 把录音分享给家族或聊天
     */
    private void openChatForShare(ContentInfo familyInfo) {
        MessageItem relInfo;
        // No info or a type of "0" means no family, so no conversation target is added to the
        // chat list.
        if (familyInfo != null && !"0".equals(familyInfo.getType())) {
            relInfo = new MessageItem();
            relInfo.setKey(familyInfo.getType());
            relInfo.setSender(familyInfo.getTitle());
            relInfo.setPreview(familyInfo.getIcon());
            relInfo.setType(3);
        } else {
            relInfo = null;
        }
        // A family share needs a family id cached by loadShareInfo; a null, blank, "0" or "null"
        // id stops with a toast.
        if (shareStage == 7) {
            String familyId = AppUtils.cachedNullable;
            if (familyId == null || familyId.trim().length() == 0 || "0".equals(familyId) || "null".equals(familyId)) {
                ToastDialogHelper.showFailToast("您还未加入家族");
                return;
            }
        }
        // Local records need an uploaded URL. Stage 7 resumes through refreshShare with subStage 7
        // and ends in ShareWeiboActivity with type 7; stage 8 opens the chat list with the record
        // and, when present, the family target.
        if (shareKind == 1) {
            if (currentRecord.getUrl() != null && currentRecord.getUrl().length() > 0) {
                if (shareStage == 7) {
                    shareSubStage = 7;
                    refreshShare();
                } else {
                    Intent intent = new Intent(activity, ChatListActivity.class);
                    intent.putExtra("shareSong", true);
                    intent.putExtra("songInfo", currentRecord);
                    if (relInfo != null) {
                        intent.putExtra("userRelInfo", relInfo);
                    }
                    activity.startActivity(intent);
                }
            } else {
                RecordDialog.RecordDialogListener listener = new RecordDialog.RecordDialogListener() {
                    @Override
                    public void onCancel(boolean isChecked) {
                        chatPickDialog.dismiss();
                    }

                    @Override
                    public void onConfirm() {
                        chatPickDialog.dismiss();
                    }
                };
                if (chatPickDialog == null) {
                    chatPickDialog = new RecordDialog(activity, listener, 1);
                }
                chatPickDialog.hideCancelArea();
                chatPickDialog.setEnsureText("确定");
                chatPickDialog.setTipText("分享到达人空间或者私密上传后，才能分享到家族！");
                chatPickDialog.show();
            }
        } else if (shareKind == 2 || shareKind == 3) {
            // Online records skip the URL check; stage 7 opens the share screen with
            // familyShareOrReply set.
            if (shareStage == 7) {
                shareSubStage = 7;
                refreshShare();
            } else {
                Intent intent = new Intent(activity, ChatListActivity.class);
                intent.putExtra("shareSong", true);
                intent.putExtra("songInfo", onlineSong);
                if (relInfo != null) {
                    intent.putExtra("userRelInfo", relInfo);
                }
                activity.startActivity(intent);
            }
        }
    }

    public void setShowPublishOptions(boolean show) {
        showPublishOptions = show;
    }

    /**
     * 设置分享菜单关闭回调
     */
    public void setShareCallback(CloseListener callback) {
        shareCallback = callback;
    }

    /**
     * 打开网页浏览
     */
    private boolean openWebBrowse(String url) {
        // Returns false for a null or blank URL, so the caller falls back to the contest share;
        // otherwise the trimmed URL opens in the browser with UI type 3.
        if (url != null && url.trim().length() > 0) {
            Intent intent = new Intent(activity, WebViewOfBrowseActivity.class);
            intent.putExtra("key_url", url.trim());
            intent.putExtra("key_ui_type", 3);
            activity.startActivity(intent);
            return true;
        }
        return false;
    }

    public void setOnlineSong(SongFileInfo onlineSong) {
        this.onlineSong = onlineSong;
    }

    public void setCurrentRecord(CacheRecInfo currentRecord) {
        this.currentRecord = currentRecord;
    }

    /**
     * Used only when the star poster dialog is first created.
     */
    public void setAccountHelper(RetryListener accountHelper) {
        this.accountHelper = accountHelper;
    }

    public void setAlbumActions(DownloadCallback albumActions) {
        this.albumActions = albumActions;
    }

    public void setRecordActions(DownloadEventListener recordActions) {
        this.recordActions = recordActions;
    }

    public void setShareSwitch(ImageShareListener shareSwitch) {
        this.shareSwitch = shareSwitch;
    }

    /**
     * 设置录音分享状态监听器
     */
    public void setRecordListener(UpdateStateListener listener) {
        // The listener is set on the RecordStore singleton, not kept in this controller.
        RecordStore.getInstance().setShareListener(listener);
    }

    public void dismissPromptDialog() {
        IosAlertDialog dialog = promptDialog;
        if (dialog != null && dialog.isShowing()) {
            promptDialog.dismiss();
        }
    }

    /**
     * 处理登录、协议确认和微博授权的返回结果
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK (-1) continues: 1000 (login) runs the agreement check again, 1001 resumes
        // the song agreement step for kinds 1 to 3, 1002 runs handleShareStage, and 32973 is
        // handed to WeiboConfig.
        if (resultCode != -1) {
            return;
        }
        if (requestCode == 1000) {
            checkProtocolVersion();
        } else if (requestCode == protocolRequestCode) {
            if (shareKind == 1 || shareKind == 2 || shareKind == 3) {
                checkAgreementThenShare();
            }
        } else if (requestCode == loginRequestCode) {
            handleShareStage();
        } else if (requestCode == 32973) {
            WeiboConfig.getInstance().onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * 打开分享界面
     */
    private void openShareActivity() {
        if (onlineSong == null) {
            showNoExitError();
            return;
        }

        // Type and target carry the current stage and subStage; the extras all come from
        // onlineSong, which is why it is checked first.
        ShareWeiboActivity.shareType = shareStage;
        ShareWeiboActivity.shareTarget = shareSubStage;

        Intent intent = new Intent(activity, ShareWeiboActivity.class);
        intent.putExtra("singerName", onlineSong.getFilePath());
        intent.putExtra("songName", onlineSong.getFileName());
        intent.putExtra("playUrl", onlineSong.getMp3Url());
        intent.putExtra("share_id", onlineSong.getSongId());
        intent.putExtra("rec_id", onlineSong.getToneUrl());
        intent.putExtra("onlineRecId", onlineSong);

        if (shareStage == 7) {
            intent.putExtra("familyShareOrReply", 1);
        }

        activity.startActivity(intent);
    }

    /**
     * 分享到达人空间
     */
    private void shareViaWeiboActivity() {
        // Talent area (item 1): a room (type 103) or an album (104) opens ShareWeiboActivity
        // directly after the agreement check; other kinds go through refreshShare with subStage 6.
        if (shareKind == 4) {
            if (checkUserProtocol()) {
                ShareWeiboActivity.shareType = 103;
                ShareWeiboActivity.shareTarget = 6;
                Intent intent = new Intent(activity, ShareWeiboActivity.class);
                intent.putExtra("liveShareContent", liveRoom.format);
                intent.putExtra("share_id", liveRoom.sourceKey);
                activity.startActivity(intent);
            }
        } else if (shareKind == 5) {
            if (checkUserProtocol() && album != null) {
                ShareWeiboActivity.shareType = 104;
                ShareWeiboActivity.shareTarget = 6;
                Intent intent = new Intent(activity, ShareWeiboActivity.class);

                String shareContent = "";
                // An album with a null or blank file type gets a default message; any other album
                // sends empty content.
                if (album.getFileType() == null || album.getFileType().trim().length() == 0) {
                    shareContent = "我制作了一张新专辑，快来听听吧！";
                }

                intent.putExtra("albumId", album.getTitle());
                intent.putExtra("albumName", album.getArtist());
                intent.putExtra("shareContent", shareContent);
                activity.startActivity(intent);
            }
        } else {
            // Local records restart at stage 1, which after validation leads through the
            // repeat-upload check to ShareWeiboActivity with type 1; online records keep stage 102
            // and open the share screen.
            if (shareKind == 1) {
                shareStage = 1;
            }
            shareSubStage = 6;
            refreshShare();
        }
    }

}
