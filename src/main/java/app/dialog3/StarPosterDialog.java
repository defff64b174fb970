/*
 * Shows a dialog where the user picks how many of each poster to attach to a song, sees the
 * diamond, coin and time cost, and submits the request. show() starts fetchPosters, whose worker
 * thread loads the list through WelfareApi, falls back to the cached copy, and posts a result code
 * to the handler, which then updates the page. The adapter's add and subtract callbacks change
 * selected counts and recompute costs. starSelected then either submits through a WeakAsyncTask or
 * hands the selection to RecordStore. Fetch state is shared with the worker under a lock on the
 * dialog.
 */
package app.dialog3;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.hero.ui.R;
import com.app.hero.ui.context.ScreenAdapter;

import app.emoji.bean.CacheRecInfo;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import api.WelfareApi;

import app.download2.AccountDbManager;
import app.download2.RecordStore;
import app.download2.SongInfoDb;

import app.model3.StarSongResult;
import app.model3.Item;
import app.model3.LyricGroup;

import app.util2.AppUtils;
import app.util2.CacheKeys;
import app.util2.DataCacheUtil;
import app.util2.ShareContent;
import app.util2.ToastDialogHelper;

import app.task.WeakAsyncTask;

import app.message2.MessageManager;

import app.talent.widget.OnAnimationEndListener;

import app.room.callback.RetryListener;

import app.list.ItemActionListener;

import app.net.NetworkClient;

import app.error.DataFetchException;
import app.error.NetworkException;

public class StarPosterDialog extends Dialog
        implements android.view.View.OnClickListener, PosterReloadListener, OnAnimationEndListener, app.list.ItemActionListener {
    /**
     * Result codes carried in Message.what. The worker thread and buildStarResult produce them,
     * and handleMessage switches on them.
     */
    private final int whatCostError = 666;
    private final int whatLackGold = 333;
    private final int whatStarSuccess = 111;
    private final int whatStarError = 888;
    public static int lastState;
    public static String lastMessage;
    private final int whatDataLoaded = 0;
    private final int whatLoadFailed = 1;

    private final int whatNetError = 2;


    private Activity activity = null;


    private GridView posterGrid = null;
    private RelativeLayout closeLayout = null;
    private WelfareApi service = null;
    private String userId = null;
    private ArrayList<app.model3.Item> posters = null;
    private PosterGridAdapter posterAdapter = null;
    /**
     * Static, so the flag is shared by every instance; it is set when the purchase page is opened.
     * While it is true, updatePage keeps the adapter's list and the cost figures, and showPosters
     * keeps the grid visible during the reload. Both updatePage and show clear it.
     */
    public static boolean needRefresh = false;
    private RetryListener listener = null;
    private NetworkClient dataLoader = null;
    private TextView diamondText = null;
    private TextView coinText = null;
    private TextView songNameText = null;
    private TextView costDiamondText = null;
    private TextView costCoinText = null;
    private TextView starTimeText = null;
    private Button rechargeButton = null;
    private Button startButton = null;
    private int totalCostDiamond = 0;
    private int totalCostCoin = 0;
    private int totalStarTime = 0;
    private String songName = null;

    /**
     * Order key passed to startStarSong. It is set by setSongInfo, or taken from the current
     * record's URL in starSelected, after which it stays set.
     */
    private String orderId = null;
    private Dialog exitRecordDialog = null;
    private View exitRecordView = null;
    private final int whatLackDiamond = 222;
    private final int lackGoldCode = 121;
    private final int exitRecordCode = 212;
    /**
     * Either lackGoldCode or exitRecordCode. It chooses the tip text and click handling in
     * showExitRecordDialog, and whether the confirm button opens the purchase page. resetState
     * puts it back to 0.
     */
    private int lackType = 0;

    public StarPosterDialog(Activity a, RetryListener l) {
        super(a, R.style.myDialogTheme);
        activity = a;
        listener = l;
        // The handler is bound to the looper of the thread creating the dialog and delivers each
        // message to dispatchMessage.
        WeakReference<Handler.Callback> ref = new WeakReference<Handler.Callback>(msg -> dispatchMessage(msg));
        handler = new Handler(ref.get());
    }

    /**
     * Looks views up in the content view, so it only works after setContentView in onCreate.
     */
    private void initView() {
        posterGrid = (GridView) findViewById(R.id.gvPoster);
        closeLayout = (RelativeLayout) findViewById(R.id.rel_close);
        closeLayout.setOnClickListener(this);
        diamondText = (TextView) findViewById(R.id.diamond_tv);
        coinText = (TextView) findViewById(R.id.coin_tv);
        songNameText = (TextView) findViewById(R.id.song_name_tv);
        costDiamondText = (TextView) findViewById(R.id.cost_diamond_tv);
        costCoinText = (TextView) findViewById(R.id.cost_coin_tv);
        starTimeText = (TextView) findViewById(R.id.star_song_time_tv);
        rechargeButton = (Button) findViewById(R.id.recharge_btn);
        startButton = (Button) findViewById(R.id.start_star_song_btn);

        rechargeButton.setOnClickListener(this);
        startButton.setOnClickListener(this);
    }

    /**
     * Holds the last parsed or fetched result. Its title and subtitle supply the diamond and coin
     * balances shown by updatePage.
     */
    private LyricGroup posterResult = null;

    /**
     * Returns true at once when a non-empty list is already loaded, so the cache is read only when
     * the list is missing; service must already exist, which fetchPosters ensures. After parsing,
     * per-user counts from MessageManager overwrite each item's type by name: a map {A=2} over
     * posters A and B sets A's type to 2 and leaves B alone. The result is false when no counts
     * are stored for the user, even if the cache parsed into a list.
     */
    private boolean initPosterData() {
        // 已有海报列表时直接使用，否则读取缓存的海报列表
        if (posters != null && posters.size() > 0) {
            return true;
        }

        String path = CacheKeys.getPosterDataPath();
        String content = DataCacheUtil.Companion.readText(path);
        // 解析成海报列表
        posterResult = service.parsePosterList(content);
        if (posterResult != null) {
            posters = posterResult.getEntries();
        }
        if (posters != null && posters.size() > 0) {
            HashMap<String, Integer> hashMap = MessageManager.getInstance().getCounts(userId);
            if (hashMap != null && hashMap.size() > 0) {
                // 根据用户海报获取的可用数量
                for (int i = 0; i < posters.size(); i++) {
                    app.model3.Item item = posters.get(i);
                    if (item != null) {
                        String name = item.getName();
                        if (hashMap.get(name) != null) {
                            item.setType((hashMap.get(name)).intValue());
                        }
                    }
                }

                return true;
            }
        }


        return false;
    }

    /**
     * Copies the list so the size check runs on a snapshot. Any exception while copying is printed
     * and counts as no data.
     */
    private boolean posterFetched() {
        List<app.model3.Item> datas = new ArrayList<app.model3.Item>();
        if (posters != null) {
            try {
                datas.addAll(posters);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return datas.size() > 0;
    }

    /**
     * loading blocks a second fetch while one runs. loadGeneration is advanced by resetState, so a
     * worker started earlier sees a different value and drops its result.
     */
    private boolean loading = false;
    private int loadGeneration = 0;

    /**
     * Runs on the main thread, since showPosters touches views, and returns at once if a fetch is
     * already in progress. The worker reads the generation first and compares it under the same
     * lock before each write, so results arriving after resetState are discarded.
     */
    private void fetchPosters() {
        if (loading) {
            return;
        }
        loading = true;
        showPosters();

        new Thread() {
            public void run() {
                int generation;
                synchronized (StarPosterDialog.this) {
                    generation = loadGeneration;
                }
                try {
                    // The service is created lazily here, and initPosterData relies on it being
                    // set.
                    if (service == null) {
                        service = new WelfareApi();
                    }
                    String picPath = DataCacheUtil.INSTANCE.resolvePath(CacheKeys.getPosterDataPath());
                    // Passes the resolved form of the poster cache path, the same key
                    // initPosterData reads from.
                    LyricGroup result = service.getPosterList(userId, picPath);
                    synchronized (StarPosterDialog.this) {
                        if (generation != loadGeneration) {
                            return;
                        }
                        posterResult = result;
                        // An existing list is kept, so selections made before a recharge survive;
                        // only the balances in posterResult are replaced.
                        if ((posterResult != null) && (posters == null)) {
                            posters = posterResult.getEntries();
                        }
                        // Stores the current available count per poster name for this user before
                        // the success check.
                        savePosterCache();
                        // With posters already set from the response, initPosterData returns true
                        // without touching the cache.
                        if (initPosterData() && posterFetched()) {
                            handler.sendEmptyMessage(whatDataLoaded);
                        } else {
                            handler.sendEmptyMessage(whatLoadFailed);
                        }
                    }
                } catch (Exception e) {
                    synchronized (StarPosterDialog.this) {
                        if (generation != loadGeneration) {
                            return;
                        }
                        // 重新获取海报列表失败时，使用已保存的海报列表，否则提示信息
                        if (initPosterData() && posterFetched()) {
                            handler.sendEmptyMessage(whatDataLoaded);
                        } else {
                            handler.sendEmptyMessage(whatLoadFailed);
                        }
                    }
                } finally {
                    // loading is cleared only by the generation that set it. After resetState the
                    // flag was already cleared and may belong to a newer fetch.
                    synchronized (StarPosterDialog.this) {
                        if (generation == loadGeneration) {
                            loading = false;
                        }
                    }
                }
            }
        }.start();
    }

    /**
     * Handles whatDataLoaded on the handler's thread. The adapter is built on the first load and
     * reused afterwards. During a refresh after recharge it keeps the list it has, so selections
     * and cost figures stay; the refresh flag is cleared at the end.
     */
    private void updatePage() {
        hideProgress();

        if (posters != null && posters.size() > 0) {
            posterGrid.setVisibility(View.VISIBLE);
            if (posterAdapter == null) {
                posterAdapter = new PosterGridAdapter(getContext(), posters, this);
                posterGrid.setAdapter(posterAdapter);
            } else {
                if (!needRefresh) {
                    posterAdapter.setPosters(posters);
                    posterAdapter.notifyDataSetChanged();
                }
            }
        }

        if (posterResult != null) {


            // Title holds the diamond balance and subtitle the coin balance; null or blank values
            // display as 0.
            String m_id = posterResult.getTitle();
            String userCoin = posterResult.getSubtitle();
            if (m_id != null && !m_id.trim().equals("")) {
                diamondText.setText(posterResult.getTitle());
            } else {
                diamondText.setText("0");
            }
            if (userCoin != null && !userCoin.trim().equals("")) {
                coinText.setText(posterResult.getSubtitle());
            } else {
                coinText.setText("0");
            }
        }

        if (songName != null) {
            // The song name is wrapped in book-title brackets, or the view is left empty when no
            // name was set.
            songNameText.setText("《" + songName + "》");
        } else {
            songNameText.setText("");
        }
        if (!needRefresh) {
            costCoinText.setText("0");
            costDiamondText.setText("0");
            starTimeText.setText("0");
        }
        needRefresh = false;
    }

    private void loadFailed() {
        hideProgress();
        showMessage(
                AppUtils.getStringRes(R.string.get_data_fail));
    }

    private void netError() {
        hideProgress();
        showMessage(
                AppUtils.getStringRes(R.string.net_error));
    }

    private GoldLackDialog lackDialogCtr = null;

    /**
     * One GoldLackDialog is created and reused, and both counts are set before each show.
     */
    private void payOrderFailed(int goldCount, int diamondCount) {
        if (lackDialogCtr == null) {
            lackDialogCtr = new GoldLackDialog(activity, this);
        }
        lackDialogCtr.setGoldCount(goldCount);
        lackDialogCtr.setDiamondCount(diamondCount);
        lackDialogCtr.show();
    }

    /**
     * The dialog and its view are built once, but text and listeners are set on every call because
     * lackType differs between calls. For lackGoldCode the tip asks the user to recharge and the
     * exit_record_rel area is clickable; otherwise that area is hidden and has no listener.
     */
    private void showExitRecordDialog() {
        if (exitRecordDialog == null) {
            exitRecordView = LayoutInflater.from(activity).inflate(R.layout.exit_record_dialog, null, false);
            exitRecordDialog = new Dialog(activity, R.style.PlayerDialogStyle);
            exitRecordDialog.setCancelable(false);
            exitRecordDialog.setCanceledOnTouchOutside(false);
            exitRecordDialog.setContentView(exitRecordView);
        }
        TextView backTips = (TextView) exitRecordView
                .findViewById(R.id.exit_back_tips);
        String tips = "";
        if (lackType == lackGoldCode) {
            tips = "您的余额不足，请前往充值";
        } else {
            tips = "因为服务器和微博同步需要时间，可能不会马上在微博上显示，请耐心等待,返回“我的录音”可查看分享进度";
        }
        backTips.setText(tips);
        Button lackGoldBtn = (Button) exitRecordView
                .findViewById(R.id.ensure_exit_record_btn);
        lackGoldBtn.setOnClickListener(this);

        RelativeLayout lackRelLayout = (RelativeLayout) exitRecordView
                .findViewById(R.id.exit_record_rel);
        if (lackType == lackGoldCode) {
            lackRelLayout.setOnClickListener(this);
        } else {
            lackRelLayout.setOnClickListener(null);
            lackRelLayout.setVisibility(View.GONE);
        }
        exitRecordDialog.show();
        // Width is set after show(), to the screen width minus 100 scaled pixels, the same rule
        // the main dialog uses.
        WindowManager.LayoutParams params = exitRecordDialog.getWindow().getAttributes();
        params.width = ScreenAdapter.screenWidth
                - ScreenAdapter.scaleIntToPx(100);
        exitRecordDialog.getWindow().setAttributes(params);
    }

    /**
     * Replaces both the spinner and the grid with the message text.
     */
    private void showMessage(String msg) {
        TextView messageView = (TextView) findViewById(R.id.messageText);
        messageView.setVisibility(View.VISIBLE);
        messageView.setText(msg);
        LinearLayout loadingLayout = (LinearLayout) findViewById(R.id.progressLayout);
        loadingLayout.setVisibility(View.GONE);
        posterGrid.setVisibility(View.GONE);
    }

    /**
     * Shows the spinner and hides the message. During a refresh the grid stays visible so the
     * current selections remain on screen.
     */
    private void showPosters() {
        LinearLayout loadingLayout = (LinearLayout) findViewById(R.id.progressLayout);
        loadingLayout.setVisibility(View.VISIBLE);
        TextView messageView = (TextView) findViewById(R.id.messageText);
        messageView.setVisibility(View.GONE);
        if (!needRefresh) {
            posterGrid.setVisibility(View.GONE);
        }
    }

    /**
     * Saves each poster's name with its available count under the current user; a repeated name
     * keeps the last item's count.
     */
    private void savePosterCache() {
        if (posters != null && posters.size() > 0) {
            HashMap<String, Integer> counts = new HashMap<String, Integer>();
            for (int i = 0; i < posters.size(); i++) {
                app.model3.Item item = posters.get(i);
                counts.put(item.getName(), item.getType());
            }
            MessageManager.getInstance().putCounts(userId, counts);
        }
    }

    private void hideProgress() {
        LinearLayout loadingLayout = (LinearLayout) findViewById(R.id.progressLayout);
        loadingLayout.setVisibility(View.GONE);
    }


    /**
     * A null message, or a code with no case such as the -1000 default from buildStarResult, does
     * nothing.
     */
    private void handleMessage(Message msg) {
        if (msg == null) {
            return;
        }

        switch (msg.what) {
            case whatDataLoaded:
                updatePage();
                break;
            case whatLoadFailed:
                loadFailed();
                break;
            case whatNetError:
                netError();
                break;
            case whatCostError:
                break;
            case whatLackGold: {
                lackType = lackGoldCode;
                MessageManager.
                        getInstance().showConfirmDialog(AppUtils.getStringRes(R.string.exch_gold_lack3), activity, userId, 5);
            }
            break;
            case whatLackDiamond: {
                // For a diamond shortfall, text and detail are parsed as integers and passed as
                // the gold and diamond counts. If either is null, no dialog appears.
                StarSongResult starResult = (StarSongResult) msg.obj;
                if (starResult.getText() != null && starResult.getDetail() != null) {
                    payOrderFailed(Integer.parseInt(starResult.getText()), Integer.parseInt(starResult.getDetail()));
                }
            }
            break;
            case whatStarSuccess: {
                ToastDialogHelper.showSuccessToast("星打成功");
                // After success the dialog is dismissed and cleared before RetryListener.onRetry
                // runs.
                resetState();
                listener.onRetry();
            }
            break;
            case whatStarError: {
                String errorMessage = (String) msg.obj;
                if (errorMessage != null && !errorMessage.trim().equals("")) {
                    ToastDialogHelper.showFailToast(errorMessage);
                } else {
                    ToastDialogHelper.showFailToast("星打失败");
                }
            }
            break;
        }
    }

    /**
     * The current user id is read once per creation and keys both the API calls and the stored
     * counts.
     */
    private void initData() {
        userId = AccountDbManager.getInstance().getCurrentUserId();
        initView();
    }

    /**
     * Must be called before submitting for the order id path to be used; otherwise starSelected
     * falls back to the current record.
     */
    public void setSongInfo(String songText, String cid) {
        songName = songText;
        orderId = cid;
    }

    /**
     * Dismisses first, then under the lock advances the generation so a running fetch discards its
     * result, and clears the list. The list is cleared in place while the adapter still holds that
     * same object, so the grid empties too; the next show fetches a new list.
     */
    private void resetState() {
        dismiss();
        synchronized (this) {
            loadGeneration++;
            loading = false;
            if (posters != null) {
                posters.clear();
                posters = null;
            }
            if (posterResult != null) {
                posterResult = null;
            }
        }
        lackType = 0;
        coinText.setText("加载中");
        diamondText.setText("加载中");
        songNameText.setText("");
        costCoinText.setText("0");
        costDiamondText.setText("0");
        starTimeText.setText("0");
    }

    /**
     * These static helpers take the dialog as a parameter, so the task callbacks work on the
     * instance WeakAsyncTask passes in.
     */
    private static void onStarResult(StarPosterDialog d, Message m) {
        ToastDialogHelper.dismissProgressDialog();
        d.handleMessage(m);
    }

    private static void cancelStar(WeakAsyncTask.AsyncBuilder<StarPosterDialog, Message> builder) {
        builder.cancel();
    }

    private static void showStarLoading(WeakAsyncTask.AsyncBuilder<StarPosterDialog, Message> builder, StarPosterDialog d) {
        // 关闭加载框时取消星打请求
        app.util2.ToastDialogHelper.showLoadingDialog(d.activity, () -> {
            StarPosterDialog.cancelStar(builder);
        });
    }


    /**
     * The pre-execute stage shows a loading dialog whose dismissal cancels this builder. The async
     * stage turns the request into a Message, and the done stage closes the loading dialog and
     * routes the Message to handleMessage.
     */
    private void starSong(String posterName) {

        WeakAsyncTask.AsyncBuilder<StarPosterDialog, Message> builder = WeakAsyncTask.AsyncFactory.create(this);

        builder
                .setPreExecute((StarPosterDialog d) -> {
                    WeakAsyncTask.AsyncBuilder<StarPosterDialog, Message> b = builder;
                    StarPosterDialog.showStarLoading(b, d);
                })
                .setAsyncExec((StarPosterDialog sd) -> {
                    return buildStarMessage(posterName, sd);
                })
                .setDoneCallback((StarPosterDialog d, Message m) -> {
                    StarPosterDialog.onStarResult(d, m);
                }).start();
    }

    private Message buildStarMessage(String posterName, StarPosterDialog d) {
        return d.buildStarResult(posterName);
    }

    /**
     * Recomputes the three totals from scratch and writes them to the cost views. Only the
     * selected count above the available count is paid, at the item's unit price: in diamonds when
     * index is 1, in coins otherwise. Every selected poster adds its duration. Example: text 150
     * gives 150 / 60 = 2 minutes; with count 10, priority 3, type 1 and index 1, diamonds grow by
     * 10 × (3 − 1) = 20 and time by 3 × 2 = 6.
     */
    private void countCosts(List<Item> list) {
        totalCostDiamond = 0;
        totalCostCoin = 0;
        totalStarTime = 0;
        for (int i = 0; i < list.size(); i++) {
            Item poster = list.get(i);
            int posterDuration = Integer.parseInt(poster.getText()) / 60;
            int count = poster.getCount();
            int selectNum = poster.getPriority();
            int maxNum = poster.getType();
            if (poster.getIndex() == 1) {
                if (selectNum > maxNum) {
                    totalCostDiamond += count * (selectNum - maxNum);
                }
            } else {
                if (selectNum > maxNum) {
                    totalCostCoin += count * (selectNum - maxNum);
                }
            }
            totalStarTime += (selectNum * posterDuration);
        }
        costDiamondText.setText(String.valueOf(totalCostDiamond));
        costCoinText.setText(String.valueOf(totalCostCoin));
        starTimeText.setText
                (String.valueOf(totalStarTime));
    }

    /**
     * The Message code starts at -1000, which handleMessage ignores. It stays so when the pay key
     * cannot be fetched, when orderId is null, or when the request throws.
     */
    private Message buildStarResult(String posterName) {

        Message msg = Message.obtain();
        msg.what = -1000;

        String secret;
        try {
            secret = service.getPaySecret();
        } catch (DataFetchException | NetworkException e) {
            return msg;
        }
        StarSongResult starResult = null;
        try {
            if (orderId != null) {
                starResult = service.startStarSong(userId, orderId, posterName, secret);
            }
            if (starResult != null) {
                // Error code 0 is success and -1 a cost error carrying the label. -2 is a diamond
                // shortfall and -3 a gold shortfall, both carrying the whole result. Any other
                // code is a failure shown with the label.
                int errorCode = starResult.getErrorCode();
                switch (errorCode) {
                    case 0: {
                        msg.what = whatStarSuccess;
                    }
                    break;
                    case -1: {
                        msg.obj = starResult.getLabel();
                        msg.what = whatCostError;
                    }
                    break;
                    case -2: {
                        msg.obj = starResult;
                        msg.what = whatLackDiamond;
                    }
                    break;
                    case -3: {
                        msg.obj = starResult;
                        msg.what = whatLackGold;
                    }
                    break;
                    default: {
                        msg.obj = starResult.getLabel();
                        msg.what = whatStarError;
                    }
                }
            }
        } catch (Exception e2) {

        }
        return msg;
    }

    /**
     * Starts a new fetch only after a recharge was flagged; that fetch keeps a list already loaded
     * and updates the balances.
     */
    public void refreshIfNeeded() {
        if (needRefresh) {
            fetchPosters();
        }
    }


    /**
     * Builds a selection string with one name-count pair per poster whose selected count is above
     * zero, separated by |, and drops the trailing separator: A=2, B=0, C=1 gives A-2|C-1. With an
     * order id the request goes out directly.
     */
    public void starSelected() {
        boolean selected = false;
        StringBuffer buffer = new StringBuffer();
        if (posters != null) {
            for (int i = 0; i < posters.size(); i++) {
                app.model3.Item poster = posters.get(i);
                String name = poster.getName();
                int value = poster.getPriority();
                if (value > 0) {
                    buffer.append(name + "-" + value + "|");
                    selected = true;
                }
            }
        }

        if (selected) {
            if (buffer.toString() != null && !buffer.toString().trim().equals("")) {
                String posterName = buffer.toString().substring(0, buffer.toString().length() - 1);
                if (orderId != null) {
                    starSong(posterName);
                } else {
                    // Without an order id, the current record supplies one when its URL is
                    // non-blank. A record without a URL is handed to RecordStore with the
                    // selection as pending path, after which this dialog is reset and the
                    // exit-record tip is shown. No record at all only shows a failure toast.
                    String songRecordUrl = null;
                    String qualityFlag = null;
                    CacheRecInfo cacheRecInfo = RecordStore.getInstance().getCurrentRecord();

                    if (cacheRecInfo != null) {
                        songRecordUrl = cacheRecInfo.getUrl();
                        qualityFlag = getOrderTag(cacheRecInfo);
                    }
                    if (songRecordUrl != null && songRecordUrl.trim().length() > 0) {
                        orderId = cacheRecInfo.getUrl();
                        starSong(posterName);
                    } else if (cacheRecInfo == null) {
                        ToastDialogHelper.showFailToast("星打失败");
                    } else {
                        // The two updateShareRecord calls differ in a single argument, chosen by
                        // whether playback is running. onRecordSelected is called only when it is
                        // not.
                        if (!RecordStore.getInstance().isPlaying()) {
                            RecordStore.getInstance().updateShareRecord(
                                    cacheRecInfo.getSongId(),
                                    cacheRecInfo.getFileKey(),
                                    null,
                                    null,
                                    userId,
                                    6, 0,
                                    qualityFlag,
                                    6, null,
                                    "", "", "6");
                            RecordStore.getInstance().setPendingPath(posterName);
                            RecordStore.getInstance().onRecordSelected(RecordStore.getInstance().getCurrentRecord().getFileKey());
                        } else {
                            RecordStore.getInstance().updateShareRecord(
                                    cacheRecInfo.getSongId(),
                                    cacheRecInfo.getFileKey(),
                                    null,
                                    null,
                                    userId,
                                    6, 2,
                                    qualityFlag,
                                    6, null,
                                    "", "", "6");
                        }
                        // resetState sets lackType to 0, so the exit-record code has to be
                        // assigned after it.
                        resetState();
                        lackType = exitRecordCode;
                        showExitRecordDialog();
                    }
                }
            }
        } else {
            ToastDialogHelper.showFailToast("请选择海报！");
        }
    }

    /**
     * The flag lookup in SongInfoDb runs only when the file size is 0. A flagged song gets share
     * content built from album and track; any other song gets it from the album alone.
     */
    private String getOrderTag(CacheRecInfo cacheRecInfo) {

        String qualityFlag;
        int isFree = cacheRecInfo.getFileSize();
        boolean isErrorSong = false;
        if (isFree == 0) {
            isErrorSong = SongInfoDb.getInstance().isSongFlagged(
                    cacheRecInfo.getSongId(),
                    cacheRecInfo.getDuration(),
                    cacheRecInfo.getFileSize());
        }
        if (isErrorSong) {
            qualityFlag = ShareContent.normalShareContent(cacheRecInfo.getAlbumId(), cacheRecInfo.getTrackNo());
        } else {
            qualityFlag = ShareContent.songShareContent(cacheRecInfo.getAlbumId());
        }


        return qualityFlag;
    }


    /**
     * price is the item's current selected count from the adapter. A positive value is lowered by
     * one, so 1 becomes 0, and zero stays zero. Costs are recomputed either way.
     */
    @Override
    public void onItemAction(int position, int price) {
        app.model3.Item poster = posters.get(position);
        if (price > 0) {
            poster.setPriority(price - 1);
            posters.set(position, poster);
            if (posterAdapter != null) {
                posterAdapter.setPosters(posters);
                posterAdapter.notifyDataSetChanged();
            }
        }
        countCosts(posters);
    }

    /**
     * Raises the selected count by one with no upper bound here; counts above the available number
     * add cost in countCosts.
     */
    @Override
    public void onItemLongAction(int position, int price) {
        app.model3.Item poster = posters.get(position);
        poster.setPriority(price + 1);
        posters.set(position, poster);
        if (posterAdapter != null) {
            posterAdapter.setPosters(posters);
            posterAdapter.notifyDataSetChanged();
        }
        countCosts(posters);
    }

    private Handler handler;

    /**
     * Returning false lets Handler also run its own handleMessage after this callback.
     */
    private boolean dispatchMessage(Message msg) {
        handleMessage(msg);
        return false;
    }

    @Override
    public void onAnimationEnd() {

    }

    /**
     * Refetches through the same guarded path as show, so a call made while a fetch runs is
     * ignored.
     */
    @Override
    public void reloadPosters() {
        fetchPosters();
    }

    /**
     * Recharge marks needRefresh before opening the purchase page, so the later refetch keeps the
     * user's selections. The confirm button on the exit-record dialog opens the purchase page only
     * for the balance shortfall case.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rel_close:
                resetState();

                break;
            case R.id.recharge_btn: {
                needRefresh = true;
                MessageManager.openDiamondPurchase(activity, userId);
            }
            break;
            case R.id.start_star_song_btn: {
                starSelected();
            }
            break;
            case
                    R.id.ensure_exit_record_btn: {
                exitRecordDialog.dismiss();
                if (lackType == lackGoldCode) {
                    needRefresh = true;
                    MessageManager.openDiamondPurchase(activity, userId);
                }
            }
            break;
            case
                    R.id.exit_record_rel: {
                exitRecordDialog.dismiss();
            }
            break;
            default:
                break;
        }
    }


    /**
     * The no-title feature has to be requested before setContentView, and views are looked up only
     * after it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.add_poster_dialog);
        initData();
    }


    /**
     * super.show() runs first so onCreate has set up the views before fetchPosters uses them. The
     * refresh flag is cleared, so this fetch is a full reload with the grid hidden.
     */
    @Override
    public void show() {
        super.show();
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = ScreenAdapter.screenWidth - ScreenAdapter.scaleIntToPx(100);
        getWindow().setAttributes(params);
        needRefresh = false;
        fetchPosters();
    }
}
