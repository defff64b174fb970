/*
 * Shows the user's achievement task list, lets the user claim a task's diamond and gold reward,
 * and opens a task's URL in a web view when the user taps it. Network work runs off the main
 * thread. loadData and reloadData use raw threads that send MSG_ codes to a main-looper handler.
 * Reward claims go through a WeakAsyncTask whose result Message reaches dispatchMessage.
 * handleMessage10 is the single switch that turns every code into UI updates. canRequest allows
 * one claim at a time, and hasRewardClaimed decides the result that finish sets.
 */
package com.app.hero.ui.market;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.app.hero.ui.R;
import com.app.hero.ui.context.ActivityStackManager;
import com.app.hero.ui.context.SwipeBackActivity;
import com.app.hero.ui.webview.WebViewOfBrowseActivity;

import app.download2.AccountDbManager;
import app.download2.LoginManager;
import app.list.AchieveListAdapter;
import api.WelfareApi;
import app.error.DataFetchException;
import app.error.NetworkException;
import app.async.function.Consumer;
import app.message2.MessageManager;
import app.model3.SearchResult;
import app.emoji.bean.RawResponse;
import app.task.WeakAsyncTask;
import app.util2.AppUtils;
import app.util2.ToastDialogHelper;
import app.talent.widget.FloatingScoreView;
import app.talent.widget.OnAnimationEndListener;

public class AchieveActivity extends SwipeBackActivity implements AchieveListAdapter.OnRewardClickListener {
    /**
     * Claiming the reward of the task with this id marks message type 1 read and makes finish
     * report RESULT_OK.
     */
    private final String FIRST_TASK_ID = "1";
    /**
     * Bundle keys that carry a successful claim from receiveReward to the MSG_REWARD_RECEIVED
     * case.
     */
    private final String KEY_TASK_ID = "BUNDLE_TASKID";
    private final String KEY_DIAMOND_NUM = "BUNDLE_DIAMOND_NUM";
    private final String KEY_GOLD_NUM = "BUNDLE_GOLD_NUM";
    /**
     * Codes 1 to 3 come from loadData, 4 to 6 from a reward claim, and 7 to 9 from reloadData.
     */
    private final int MSG_DATA_LOADED = 1;
    private final int MSG_DATA_FAILED = 2;
    private final int MSG_NET_ERROR = 3;
    private final int MSG_REWARD_RECEIVED = 4;
    private final int MSG_REWARD_FAILED = 5;
    private final int MSG_REWARD_NET_ERROR = 6;
    private final int MSG_UPDATE_OK = 7;
    private final int MSG_UPDATE_FAILED = 8;
    private final int MSG_UPDATE_NET_ERROR = 9;
    private boolean hasRewardClaimed = false;
    /**
     * Cleared when a claim starts. dispatchMessage sets it again for any result except a received
     * reward; after a received reward, reloadData's finally block sets it.
     */
    private boolean canRequest = true;
    private int diamondCount = 0;
    private int goldCount = 0;
    private WelfareApi achieveRepository;

    private String userId;

    private LinearLayout progressView;
    private ListView listView;
    private AchieveListAdapter achieveAdapter;
    private SearchResult achieveData;

    /**
     * Transparent full-size layer added on top of the window's decor view.
     */
    private ViewGroup overlayLayout;

    private ViewGroup createOverlayLayout() {
        ViewGroup rootView = (ViewGroup) getWindow().getDecorView();
        LinearLayout overlay = new LinearLayout(this);
        // -1 is MATCH_PARENT, so the overlay covers the whole decor view.
        overlay.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
        overlay.setBackgroundResource(android.R.color.transparent);
        rootView.addView(overlay);
        return overlay;
    }

    /**
     * Runs on the async task's worker thread and blocks on the network call; the returned Message
     * is handled later on the main thread.
     */
    private Message receiveReward(String taskId, int diamond, int gold) {
        Message msg = Message.obtain();
        // The default code -1000 stays when the login manager handles the response. No case in
        // handleMessage10 matches it, so nothing is shown, but dispatchMessage still re-enables
        // claims.
        msg.what = -1000;
        try {
            RawResponse result = achieveRepository.receiveTaskReward(taskId, diamond, gold);
            if (result == null) {
                msg.what = MSG_REWARD_FAILED;
            } else if (result.code == 0) {
                msg.what = MSG_REWARD_RECEIVED;
                Bundle bundle = new Bundle();
                bundle.putString(KEY_TASK_ID, taskId);
                bundle.putInt(KEY_DIAMOND_NUM, diamond);
                bundle.putInt(KEY_GOLD_NUM, gold);
                msg.obj = bundle;
                // Adds the claimed amounts to the user's stored totals; for example, a current
                // status of 100 and a claim of 5 diamonds records 105.
                MessageManager.getInstance().recordEvent(userId, MessageManager.getInstance().getStatus(userId) + diamond, MessageManager.getInstance().getCount(userId) + gold);
            } else if (!LoginManager.getInstance().handleRequest(result)) {
                // A non-zero code that the login manager does not handle passes the server message
                // on to the failure toast.
                msg.obj = result.message;
                msg.what = MSG_REWARD_FAILED;
            }
        } catch (NetworkException join) {
            msg.what = MSG_REWARD_NET_ERROR;
        } catch (DataFetchException join) {
            msg.obj = join.getMessage();
            msg.what = MSG_REWARD_FAILED;
        }
        return msg;
    }

    private void handleMessage10(Message msg) {
        // Results that arrive after the activity is destroyed are dropped here.
        if (destroyed)
            return;
        if (msg == null)
            return;
        int id = msg.what;
        switch (id) {
            case MSG_DATA_LOADED: {
                hideProgress();
                updateListData();
                break;
            }
            case MSG_DATA_FAILED: {
                hideProgress();
                showListMessage(AppUtils.getStringRes(R.string.get_data_fail));
                break;
            }
            case MSG_NET_ERROR: {
                hideProgress();
                showListMessage(AppUtils.getStringRes(R.string.net_error));
                break;
            }
            case MSG_REWARD_RECEIVED: {
                Bundle bundle = (Bundle) msg.obj;
                if (bundle != null) {
                    String taskId = (String) bundle.get(KEY_TASK_ID);
                    // Only the first task's reward sets the flag that finish reads.
                    if (FIRST_TASK_ID.equals(taskId)) {
                        MessageManager.getInstance().markTypeRead(1);
                        hasRewardClaimed = true;
                    }
                    // Unboxing cannot meet null here, because receiveReward always puts both
                    // amounts together with the task id.
                    int finalDiamond = (Integer) bundle.get(KEY_DIAMOND_NUM);
                    final int finalGold = (Integer) bundle.get(KEY_GOLD_NUM);
                    // Each reward button is tagged with its task id, so task "3" gives
                    // "TAG_RECEIVE_BTN3"; the claimed button hides before the list reloads.
                    ImageView rewardButton = (ImageView) listView.findViewWithTag("TAG_RECEIVE_BTN" + taskId);
                    if (rewardButton != null) {
                        rewardButton.setVisibility(View.GONE);
                    }
                    // dispatchMessage left canRequest false for this code, so claims stay blocked
                    // until this reload's finally block runs.
                    reloadData();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showRewardDialog(finalDiamond, finalGold);
                        }
                    }, 300);
                }
                break;
            }
            case MSG_REWARD_FAILED: {
                String message = (String) msg.obj;
                // Falls back to the generic failure text when no server or exception message was
                // attached.
                if (message == null)
                    message = AppUtils.getStringRes(R.string.receive_reward_fail);
                ToastDialogHelper.showFailToast(message);
                break;
            }
            case MSG_REWARD_NET_ERROR: {
                ToastDialogHelper.showWarningToast(AppUtils.getStringRes(R.string.net_error));
                break;
            }
            case MSG_UPDATE_OK: {
                hideProgress();
                refreshAdapter();
                break;
            }
            case MSG_UPDATE_FAILED: {
                hideProgress();
                // Re-sets the existing adapter so the list keeps showing its previous items.
                showAdapter();
                ToastDialogHelper.showFailToast(AppUtils.getStringRes(R.string.update_task_fail));
                break;
            }
            case MSG_UPDATE_NET_ERROR: {
                showAdapter();
                ToastDialogHelper.showWarningToast(AppUtils.getStringRes(R.string.net_error));
                break;
            }
        }
    }

    private void initListView() {
        progressView = (LinearLayout) findViewById(R.id.progress);
        listView = (ListView) findViewById(R.id.lvAchieve);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only items that are themselves SearchResult carry a URL; taps on other item
                // types do nothing.
                if (achieveData != null && achieveData.getItems() != null && achieveData.getItems().get(position) instanceof SearchResult) {
                    String url = ((SearchResult) achieveData.getItems().get(position)).getUrl();
                    if (url != null && url.trim().length() > 0) {
                        // Skips opening when a web view activity is already on top, so repeated
                        // taps do not stack browsers.
                        if (ActivityStackManager.getInstance().getTopActivity().getClass() != WebViewOfBrowseActivity.class) {
                            Intent intent = new Intent(AchieveActivity.this, WebViewOfBrowseActivity.class);
                            intent.putExtra("key_url", url);
                            intent.putExtra("key_ui_type", 15);
                            startActivity(intent);
                        }
                    }
                }
            }
        });
        overlayLayout = createOverlayLayout();
    }

    private void initTitleBar() {
        TextView titleView = (TextView) findViewById(R.id.titleTV);
        titleView.setText(AppUtils.getStringRes(R.string.achieve_title));
        View backButton = findViewById(R.id.topLeftLayout);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeActivity();
            }
        });
    }

    private static void dispatchMessage(AchieveActivity achieveActivity, Message t) {
        // A finishing or destroyed activity drops the result without dismissing the loading dialog
        // or changing canRequest.
        if (achieveActivity.isFinishing())
            return;
        if (achieveActivity.destroyed)
            return;
        achieveActivity.dismissLoadingDialog();
        // A received reward keeps canRequest false until reloadData finishes; any other result,
        // including null or code -1000, allows a new claim at once.
        if (t == null || t.what != achieveActivity.MSG_REWARD_RECEIVED)
            achieveActivity.canRequest = true;
        achieveActivity.handleMessage10(t);
    }

    private void loadData() {
        showProgress();
        // Fetches on a new thread; the list is stored in achieveData, and the handler carries the
        // outcome back to the main thread.
        new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    achieveData = achieveRepository.getTaskList();
                    // After the activity is destroyed, the thread returns without sending any
                    // message.
                    if (destroyed)
                        return;
                    // An empty list counts as a failure, so zero items shows the get-data-fail
                    // text.
                    if (achieveData != null && achieveData.getItems() != null && achieveData.getItems().size() > 0) {
                        handler.sendEmptyMessage(MSG_DATA_LOADED);
                    } else {
                        handler.sendEmptyMessage(MSG_DATA_FAILED);
                    }
                } catch (NetworkException join) {
                    join.printStackTrace();
                    handler.sendEmptyMessage(MSG_NET_ERROR);
                } catch (DataFetchException join) {
                    join.printStackTrace();
                    handler.sendEmptyMessage(MSG_DATA_FAILED);
                }
            }
        }.start();
    }

    private void showAdapter() {
        if (listView != null && achieveAdapter != null) {
            listView.setAdapter(achieveAdapter);
        }
    }

    private void updateListData() {
        if (achieveData != null) {
            diamondCount = achieveData.getPage().getWidth();
            goldCount = achieveData.getPage().getHeight();
            // The first load builds the adapter; later loads swap in the new items and call
            // notifyDataSetChanged instead of setting an adapter again.
            if (achieveAdapter == null) {
                achieveAdapter = new AchieveListAdapter(this, achieveData.getItems(), this);
                listView.setAdapter(achieveAdapter);
            } else {
                achieveAdapter.setItems(achieveData.getItems());
                achieveAdapter.notifyDataSetChanged();
            }
        }
    }

    private void showListMessage(String message) {
        TextView textView = (TextView) findViewById(R.id.listMsgView);
        if (textView != null) {
            textView.setVisibility(View.VISIBLE);
            textView.setText(message);
        }
    }

    private void showRewardDialog(final int diamond, final int gold) {
        // Each claim adds a new score view to the root layout, and the view removes itself when
        // its animation ends.
        FloatingScoreView scoreView = new FloatingScoreView(this);
        scoreView.setListener(new OnAnimationEndListener() {
            @Override
            public void onAnimationEnd() {
                FrameLayout root = (FrameLayout) findViewById(R.id.rootLayout);
                root.removeView(scoreView);
            }
        });

        FrameLayout root = (FrameLayout) findViewById(R.id.rootLayout);

        root.removeView(scoreView);
        root.addView(scoreView);

        // Picks the display by which amounts are positive. For example, 10 diamonds and 0 gold
        // calls show(10, 2); when both are zero, no show call is made but start still runs.
        if (diamond > 0 && gold > 0) {
            scoreView.showWithBonus(diamond, gold, 5);// 同时显示钻石和金币
        } else if (diamond > 0) {
            scoreView.show(diamond, 2);// 仅显示钻石
        } else if (gold > 0) {
            scoreView.show(gold, 4);// 仅显示金币
        }
        scoreView.start();
    }

    private void refreshAdapter() {
        // Works like updateListData but always re-sets the adapter and leaves diamondCount and
        // goldCount unchanged.
        if (achieveData != null) {
            if (achieveAdapter == null) {
                achieveAdapter = new AchieveListAdapter(this, achieveData.getItems(), this);
                listView.setAdapter(achieveAdapter);
            } else {
                achieveAdapter.setItems(achieveData.getItems());
                listView.setAdapter(achieveAdapter);
            }
        }
    }

    private void reloadData() {
        // Refetches after a successful claim without showing the progress view; the outcome comes
        // back as the MSG_UPDATE_ codes.
        new Thread() {
            @Override
            public void run() {
                try {
                    achieveData = achieveRepository.getTaskList();
                    if (!destroyed) {

                        // Missing or empty items count as a failed update.
                        if (achieveData == null || achieveData.getItems() == null || achieveData.getItems().size() <= 0) {
                            handler.sendEmptyMessage(MSG_UPDATE_FAILED);
                            return;
                        }
                        handler.sendEmptyMessage(MSG_UPDATE_OK);
                    }
                    return;
                } catch (NetworkException join) {
                    handler.sendEmptyMessage(MSG_UPDATE_NET_ERROR);
                    join.printStackTrace();
                    return;
                } catch (DataFetchException join) {
                    handler.sendEmptyMessage(MSG_UPDATE_FAILED);
                    join.printStackTrace();
                } finally {
                    // Runs on every exit path, including after destroy, so claims are re-enabled
                    // once the refetch ends.
                    canRequest = true;
                }
            }
        }.start();
    }

    private void initPage() {
        userId = AccountDbManager.getInstance().getCurrentUserId();
        // The API client must exist before loadData starts the first fetch that uses it.
        achieveRepository = new WelfareApi();
        initListView();
        initTitleBar();
        loadData();
    }

    @Override
    public void onRewardClick(final String taskId, final int diamond, final int gold) {
        // Ignores taps while a claim or its follow-up reload is still running.
        if (!canRequest)
            return;
        canRequest = false;

        // Pre-exec shows loading with a callback that calls builder.cancel(). The async step
        // claims the reward, and the done callback hands the Message to dispatchMessage.
        WeakAsyncTask.AsyncBuilder<AchieveActivity, Message> builder = WeakAsyncTask.factory.create(this);
        builder.setPreExecute((Consumer<AchieveActivity>) a -> AchieveActivity.postCancel(builder, a))
                .setAsyncExec((a) -> AchieveActivity.executeReceive(taskId, diamond, gold, a))
                .setDoneCallback((a, t) -> AchieveActivity.dispatchMessage(a, t))
                .start();
    }

    @Override
    public void finish() {
        // When the first task's reward was claimed, marks type 1 read again and returns RESULT_OK
        // to the caller.
        if (hasRewardClaimed) {
            MessageManager.getInstance().markTypeRead(1);
            setResult(RESULT_OK, null);
        }
        super.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.achieve_layout);
        initPage();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppUtils.unbindLayout(findViewById(R.id.rootLayout));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed and routed through closeActivity to finish; other keys go to the base
        // class.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            closeActivity();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void hideProgress() {
        progressView.setVisibility(View.GONE);
    }

    private void closeActivity() {
        finish();
    }

    private static void cancelTask(WeakAsyncTask.AsyncBuilder builder) {
        builder.cancel();
    }

    private static void postCancel(WeakAsyncTask.AsyncBuilder builder, AchieveActivity a) {
        a.showLoadingDialog(() -> cancelTask(builder));
    }

    private static Message executeReceive(String taskId, int diamond, int gold, AchieveActivity a) {
        return a.receiveReward(taskId, diamond, gold);
    }

    private void showProgress() {
        progressView.setVisibility(View.VISIBLE);
    }

    /**
     * Bound to the main looper so messages sent from the worker threads update views on the UI
     * thread; as a field initialiser it exists before onCreate calls loadData.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            handleMessage10(msg);
        }
    };
}
