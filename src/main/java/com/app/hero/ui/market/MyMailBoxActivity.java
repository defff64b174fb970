/*
 * Shows a paged list of mails, lets the user claim each mail's reward or all rewards at once, and
 * lets the user send a thank-you mail. List pages are fetched on plain worker threads, and claims
 * and sends run as WeakAsyncTask bodies. Every result becomes a Message code that reaches
 * dispatchMessage on the main thread, either through messageHandler or through the task's done
 * callback. A successful claim posts a delayed MSG_SHOW_SCORE that shows a FloatingScoreView. When
 * its animation ends, onAnimationEnd zeroes the progress of the selected mail, or of every mail
 * after a claim-all. The screen registers itself with PlayerManager as the playback view only
 * between onResume and onPause.
 */
package com.app.hero.ui.market;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.app.hero.ui.R;
import com.app.hero.ui.context.SwipeBackActivity;
import com.app.hero.ui.onlineplayer.OnlinePlayerActivity;
import com.app.hero.ui.talentspace.UserSpaceInfoActivity;

import app.download2.AccountDbManager;
import api.WelfareApi;
import app.ui.dialog.IosAlertDialog;
import app.error.DataFetchException;
import app.error.NetworkException;
import app.list.MailActionListener;
import app.list.MailBoxAdapter;
import app.message2.MessageManager;
import app.model3.Batch;
import app.model3.RewardItem;
import app.model3.DownloadTask;
import app.karaoke.playlist.PlaybackController;
import app.overlay.PlayerManager;
import app.model5.SongRequest;
import app.task.WeakAsyncTask;
import app.util2.AppLog;
import app.util2.AppUtils;
import app.util2.ToastDialogHelper;
import app.talent.widget.FloatingScoreView;
import app.talent.widget.OnAnimationEndListener;

import java.util.ArrayList;

/**
 * 感谢邮件列表页：展示邮件，支持领取奖励与发送感谢邮件。
 */
public class MyMailBoxActivity extends SwipeBackActivity implements View.OnClickListener,
        android.widget.AbsListView.OnScrollListener, MailActionListener, OnAnimationEndListener, PlaybackController {
    /**
     * Result codes carried in Message.what and routed by dispatchMessage. Worker threads and async
     * tasks only produce these codes, so each view change they cause happens on the main thread.
     */
    private static final int MSG_REFRESH = 0;
    private static final int MSG_LOAD_FAIL = 1;
    private static final int MSG_LOAD_NET_ERROR = 2;
    private static final int MSG_LOAD_MORE_FINISH = 3;
    private static final int MSG_LOAD_MORE_NET_ERROR = 4;
    private static final int MSG_LOAD_MORE_FAIL = 5;
    private static final int MSG_CHANGE_VIEW = 6;
    private static final int MSG_CHANGE_VIEW_FAIL = 7;
    private static final int MSG_THANKS_MAIL_SUCC = 8;
    private static final int MSG_THANKS_MAIL_FAIL = 9;
    private static final int MSG_NETWORK_EXCEPTION = 10;
    private static final int MSG_SHOW_SCORE = 11;
    private static final int MSG_NET_ERROR_TOAST = 25;

    /**
     * Delay in milliseconds between refreshing the list after a claim and showing the reward
     * popup.
     */
    private static final long DELAY_SHOW_SCORE = 500;

    /** 当前页数 */
    private int pageIndex = 1;
    /** 是否已经全部从服务器加载 */
    private boolean allLoaded = false;
    /** 是否在加载更多 */
    private boolean loadingMore = false;
    /** 待领处理标识：领取我的全部奖励 */
    private boolean rewardAllPending = false;
    /** 当前操作的邮件位置 */
    private int selectedIndex = 0;
    /** 全部领取时累计的类型 1 奖励 */
    private int pendingCoinReward = 0;
    /** 全部领取时累计的类型 0 奖励 */
    private int pendingGemReward = 0;

    private String userId = null;
    private FloatingScoreView rewardPopup = null;
    /**
     * Created in initData. The claim and send methods re-create it if it is null, because they can
     * run as task bodies.
     */
    private WelfareApi mailClient = null;
    /**
     * Stays null until the first page request returns a non-null list. After that, appendPage
     * grows it and the click and animation handlers change its items in place, each followed by
     * notifyDataSetChanged.
     */
    private ArrayList<DownloadTask> mailList = null;
    private MailBoxAdapter mailAdapter = null;
    private LinearLayout progressLayout = null;
    private ListView listView = null;
    private LinearLayout infoLayout = null;
    private TextView errorText = null;
    private View footerView = null;
    private LinearLayout footerMoreLayout;
    private TextView footerMoreText;

    /**
     * Bound to the main looper, so messages sent from the worker threads in loadFirstPage and
     * loadNextPage run dispatchMessage on the UI thread.
     */
    private Handler messageHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            MyMailBoxActivity.this.dispatchMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initData, because initData looks up its views by id.
        setContentView(R.layout.me_mysong_layout);
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // While bound, player callbacks such as setMuted reach this screen. onPause passes null so
        // they stop while the screen is in the background.
        PlayerManager.getInstance().bindPlaybackView(this);
        // Redraws rows on return so they pick up item changes made while the screen was paused.
        refreshAdapter();
    }

    @Override
    protected void onPause() {
        super.onPause();
        PlayerManager.getInstance().bindPlaybackView(null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the root layout through AppUtils and frees the popup if one was ever created,
        // then stops the shared player.
        AppUtils.unbindLayout(findViewById(R.id.rootLayout));

        if (rewardPopup != null) {
            rewardPopup.release();
        }
        PlayerManager.getInstance().onStop();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the screen and consumes the key event.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    private void initData() {
        mailClient = new WelfareApi();
        // Read once here and used for list requests and per-mail actions; claimRewardsMessage
        // reads the id again for itself.
        userId = AccountDbManager.getInstance().getCurrentUserId();

        // initViews must run before loadFirstPage, because loadFirstPage shows progressLayout,
        // which initViews looks up.
        initTitleBar();
        initViews();
        // 进入页面时加载邮件第一页
        loadFirstPage();
    }

    private void initTitleBar() {
        TextView title = (TextView) findViewById(R.id.titleTV);
        title.setText(R.string.mail_thanks);

        View leftLayout = findViewById(R.id.topLeftLayout);
        leftLayout.setVisibility(View.VISIBLE);
        leftLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ImageView barImage = (ImageView) findViewById(R.id.topRightIView);
        barImage.setVisibility(View.VISIBLE);
        barImage.setImageResource(R.drawable.thanks_coin);

        // The top-right text acts as the claim-all button.
        TextView barText = (TextView) findViewById(R.id.topRightTV);
        barText.setVisibility(View.VISIBLE);
        barText.setText(AppUtils.getStringRes(R.string.get_all_reward));
        barText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The loading dialog's cancel action cancels this task. The task body is
                // claimRewardsMessage, and its Message result goes through dispatchMessage like
                // handler messages do.
                WeakAsyncTask.AsyncBuilder<MyMailBoxActivity, Message> builder = WeakAsyncTask.factory.create(MyMailBoxActivity.this);
                builder.setPreExecute((MyMailBoxActivity self) -> {
                    // Cancelling the loading dialog cancels the task.
                    self.showLoadingDialog(() -> builder.cancel());
                })
                .setAsyncExec((MyMailBoxActivity self) -> {
                    // 领取全部邮件奖励
                    return self.claimRewardsMessage();
                })
                .setDoneCallback((MyMailBoxActivity self, Message msg) -> {
                    // If the screen is finishing or destroyed, the result is dropped and the
                    // dialog is not touched.
                    if (self.isFinishing() || self.destroyed) {
                    } else {
                        self.dismissLoadingDialog();
                        self.dispatchMessage(msg);
                    }
                }).start();
            }
        });
    }

    private void initViews() {
        initFooter();
        listView = (ListView) findViewById(R.id.lvContent);
        errorText = (TextView) findViewById(R.id.tvError);
        progressLayout = (LinearLayout) findViewById(R.id.progress);
        infoLayout = (LinearLayout) findViewById(R.id.llInfo);
        findViewById(R.id.play_all_root_layout).setVisibility(View.GONE);

        // The footer is added here, before showMailList calls setAdapter, which older ListView
        // versions require for footers.
        listView.addFooterView(footerView);
        listView.setOnScrollListener(this);
    }

    private void initFooter() {
        LayoutInflater inflater = LayoutInflater.from(this);
        // Inflated without a parent because ListView becomes its parent when it is added as a
        // footer.
        footerView = inflater.inflate(R.layout.footer_more_view, null);
        footerMoreLayout = (LinearLayout) footerView.findViewById(R.id.moreLayout);
        // The loading layout starts out visible, and onScrollStateChanged takes that as permission
        // to fetch the next page.
        footerMoreLayout.setVisibility(View.VISIBLE);
        footerMoreText = (TextView) footerView.findViewById(R.id.moreTxt);
        footerMoreText.setOnClickListener(this);
    }

    /** 首次加载第一页邮件 */
    private void loadFirstPage() {
        // The spinner stays up until showMailList, showLoadFailed or showNetworkError hides it.
        progressLayout.setVisibility(View.VISIBLE);
        new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    // 拉取邮件列表
                    ArrayList<DownloadTask> items = mailClient.getMailboxList(userId, pageIndex, AppUtils.textSizeSmall);
                    // Drops the result if the screen was destroyed during the request.
                    if (destroyed)
                        return;
                    if (items != null) {
                        // The list and allLoaded are set on this worker thread. MSG_REFRESH is
                        // sent only after that, so showMailList sees both.
                        mailList = new ArrayList<DownloadTask>();
                        if (items.size() < AppUtils.textSizeSmall)
                            allLoaded = true;
                        mailList.addAll(items);
                        messageHandler.sendEmptyMessage(MSG_REFRESH);
                    } else {
                        messageHandler.sendEmptyMessage(MSG_LOAD_FAIL);
                    }
                } catch (NetworkException e) {
                    // A network failure shows the net-error text in place of the list, while a
                    // data failure shows the generic load-failure text.
                    messageHandler.sendEmptyMessage(MSG_LOAD_NET_ERROR);
                    e.printStackTrace();
                } catch (DataFetchException e) {
                    messageHandler.sendEmptyMessage(MSG_LOAD_FAIL);
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * The loadingMore flag stops a second request while one is in flight. The finally block clears
     * it on the main thread, after any result message, on every exit, including the early return
     * after destroy.
     */
    private void loadNextPage() {
        if (loadingMore)
            return;
        loadingMore = true;
        new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    // 拉取下一页
                    ArrayList<DownloadTask> items = mailClient.getMailboxList(userId, pageIndex + 1, AppUtils.textSizeSmall);
                    if (destroyed)
                        return;
                    if (items != null) {
                        Message message = Message.obtain();
                        message.what = MSG_LOAD_MORE_FINISH;
                        // The page travels in msg.obj to appendPage on the main thread.
                        message.obj = items;
                        messageHandler.sendMessage(message);
                    } else {
                        messageHandler.sendEmptyMessage(MSG_LOAD_MORE_FAIL);
                    }
                } catch (NetworkException e) {
                    messageHandler.sendEmptyMessage(MSG_LOAD_MORE_NET_ERROR);
                    e.printStackTrace();
                } catch (DataFetchException e) {
                    messageHandler.sendEmptyMessage(MSG_LOAD_MORE_FAIL);
                    e.printStackTrace();
                } finally {
                    messageHandler.post(() -> loadingMore = false);
                }
            }
        }.start();
    }

    @Override
    public void onClick(View v) {
        // The footer text is the retry button shown after a failed load-more. A tap works only
        // while the text is visible, and it swaps the footer back to its loading layout.
        if (footerMoreText == v) {
            if (0 == footerMoreText.getVisibility()) {
                loadNextPage();
                footerMoreLayout.setVisibility(View.VISIBLE);
                footerMoreText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Single router for messageHandler messages and async task results. Nothing is handled after
     * destroy, and null results are ignored.
     */
    private void dispatchMessage(Message msg) {
        if (destroyed) {
            return;
        }
        if (msg == null) {
            return;
        }

        switch (msg.what) {
            case MSG_REFRESH:
                showMailList();
                break;
            case MSG_NET_ERROR_TOAST:
                ToastDialogHelper.showFailToast(getResources().getString(R.string.net_error));
                break;
            case MSG_LOAD_FAIL:
                showLoadFailed();
                break;
            case MSG_LOAD_NET_ERROR:
                showNetworkError();
                break;
            case MSG_LOAD_MORE_NET_ERROR:
                showLoadError(MSG_LOAD_MORE_NET_ERROR);
                break;
            case MSG_LOAD_MORE_FINISH:
                appendPage(msg);
                break;
            case MSG_LOAD_MORE_FAIL:
                showLoadError(MSG_LOAD_MORE_FAIL);
                break;

            case MSG_NETWORK_EXCEPTION:
                ToastDialogHelper.showWarningToast(AppUtils.getStringRes(R.string.net_error));
                break;
            // selectedIndex was stored by onRewardClick. The index check skips the update when
            // that position is not in the list.
            case MSG_THANKS_MAIL_SUCC:
                showPromptDialog(AppUtils.getStringRes(R.string.send_thanks_mail_succ));
                if (mailList != null && selectedIndex < mailList.size()) {
                    mailList.get(selectedIndex).setCached(true);
                    mailAdapter.notifyDataSetChanged();
                }
                break;
            case MSG_THANKS_MAIL_FAIL:
                showPromptDialog(AppUtils.getStringRes(R.string.send_thanks_mail_fail));
                break;
            // Result of a single-mail claim. The list redraws now, and the popup follows after
            // DELAY_SHOW_SCORE with arg1 (reward type) and arg2 (value) passed through unchanged.
            case MSG_CHANGE_VIEW:
                if (mailAdapter != null) {
                    mailAdapter.notifyDataSetChanged();
                }
                Message toastMsg = Message.obtain();
                toastMsg.what = MSG_SHOW_SCORE;
                toastMsg.arg1 = msg.arg1;
                toastMsg.arg2 = msg.arg2;
                messageHandler.sendMessageDelayed(toastMsg, DELAY_SHOW_SCORE);

                break;
            case MSG_CHANGE_VIEW_FAIL:
                ToastDialogHelper.showFailToast(AppUtils.getStringRes(R.string.get_reward_fail));
                break;
            // Codes 101, 102 and 103 come from claimRewardsMessage. The value 101 sets
            // rewardAllPending, so onAnimationEnd clears progress on every mail instead of only
            // the selected one.
            case 101:
                rewardAllPending = true;
                if (mailAdapter != null) {
                    mailAdapter.notifyDataSetChanged();
                }
                // Same delayed popup as MSG_CHANGE_VIEW, but rewardAllPending is set first, so the
                // animation end resets all mails.
                Message toastMsg2 = Message.obtain();
                toastMsg2.what = MSG_SHOW_SCORE;
                toastMsg2.arg1 = msg.arg1;
                toastMsg2.arg2 = msg.arg2;
                messageHandler.sendMessageDelayed(toastMsg2, DELAY_SHOW_SCORE);

                break;
            case 102:
                ToastDialogHelper.showFailToast(AppUtils.getStringRes(R.string.get_reward_fail));
                break;
            case 103:
                ToastDialogHelper.showFailToast(AppUtils.getStringRes(R.string.get_no_reward));
                break;
            // Posted only by the two cases above, after the delay.
            case MSG_SHOW_SCORE:
                showRewardPopup(msg.arg1, msg.arg2);
                break;

            default:
                break;
        }
    }

    private void showPromptDialog(String message) {
        // Builds a dialog with a title, the given message and a single OK button that has no
        // action of its own.
        IosAlertDialog promptDialog = new IosAlertDialog(this, null);
        promptDialog.setTitle(AppUtils.getStringRes(R.string.dia_prompt_str));
        promptDialog.setMessage(message);
        promptDialog.setButtons(AppUtils.getStringRes(R.string.dia_ok_str), null);
        promptDialog.show();
    }

    private void refreshAdapter() {
        if (mailAdapter != null) {
            mailAdapter.notifyDataSetChanged();
        }
    }

    private void showNetworkError() {
        progressLayout.setVisibility(View.GONE);
        errorText.setVisibility(View.VISIBLE);
        errorText.setText(AppUtils.getStringRes(R.string.net_error));
    }

    private void showMailList() {
        // A list with no items shows the no-mail text instead of the list. The adapter is created
        // only once and gets the current list on each refresh.
        if (mailList != null && mailList.size() <= 0) {
            showNoRewardView();
        } else {
            if (mailAdapter == null) {
                mailAdapter = new MailBoxAdapter(this, listView, this);
            }
            mailAdapter.setMails(mailList);
            listView.setAdapter(mailAdapter);
            infoLayout.setVisibility(View.VISIBLE);
        }
        progressLayout.setVisibility(View.GONE);
        // Hides the footer if the first page was already short.
        updateFooterVisibility();
    }

    private void showLoadFailed() {
        progressLayout.setVisibility(View.GONE);
        errorText.setVisibility(View.VISIBLE);
        errorText.setText(AppUtils.getStringRes(R.string.get_data_fail));
    }

    private void showNoRewardView() {
        errorText.setVisibility(View.VISIBLE);
        errorText.setText(AppUtils.getStringRes(R.string.no_get_thanks_mail));
        infoLayout.setVisibility(View.GONE);
    }

    /**
     * Turns the footer into a retry button and shows a matching toast. The footer text differs for
     * a data failure and a network failure.
     */
    private void showLoadError(int error) {
        footerMoreLayout.setVisibility(View.GONE);
        footerMoreText.setVisibility(View.VISIBLE);
        if (error == MSG_LOAD_MORE_FAIL) {
            footerMoreText.setText(AppUtils.getStringRes(R.string.load_data_fail_again_try));
            ToastDialogHelper.showFailToast(AppUtils.getStringRes(R.string.loading_fail_str));
        } else if (error == MSG_LOAD_MORE_NET_ERROR) {
            footerMoreText.setText(AppUtils.getStringRes(R.string.net_error_str));
            ToastDialogHelper.showWarningToast(AppUtils.getStringRes(R.string.net_error));
        }
    }

    /**
     * This only ever hides the footer. Once allLoaded is set, nothing here shows the footer again.
     */
    private void updateFooterVisibility() {
        if (allLoaded) {
            footerMoreLayout.setVisibility(View.GONE);
            footerMoreText.setVisibility(View.GONE);
        }
    }

    private void appendPage(Message msg) {
        if (msg != null && msg.obj != null) {
            @SuppressWarnings("unchecked")
            ArrayList<DownloadTask> items = (ArrayList<DownloadTask>) msg.obj;
            // A short page, such as one with fewer items than the page size, marks the end of
            // paging.
            if (items == null || items.size() < AppUtils.textSizeSmall)
                allLoaded = true;
            updateFooterVisibility();
            if (items != null && items.size() > 0) {
                mailList.addAll(items);
                mailAdapter.notifyDataSetChanged();
            }
            // Advances even when the page is empty. For example, after page 1 loads, loadNextPage
            // asks for page 2, and success here makes pageIndex 2, so the next request asks for
            // page 3.
            pageIndex++;
        }
    }

    /**
     * Claims every mail's reward in one request. The last reward in the response decides the
     * outcome: 101 after any non-null reward, 103 if that reward has type 3, and 102 if it is null
     * or the list is empty. The value -1000 matches no case in dispatchMessage, so it is silently
     * ignored.
     */
    private Message claimRewardsMessage() {
        Message result = Message.obtain();
        result.what = -1000;

        if (mailClient == null) {
            mailClient = new WelfareApi();
        }

        try {
            // The totals are reset on each claim-all, so the running sums in arg2 cover only this
            // response.
            pendingGemReward = 0;
            pendingCoinReward = 0;
            // This local variable shadows the field and reads the current account again from
            // AccountDbManager.
            String userId = AccountDbManager.getInstance().getCurrentUserId();
            Batch response = mailClient.receiveAllMailboxReward(userId);
            // 返回奖励列表
            if (response != null && response.getItems() != null && response.getItems().size() > 0) {
                ArrayList<RewardItem> items = response.getItems();
                for (int i = 0; i < items.size(); i++) {
                    RewardItem reward = items.get(i);
                    // 修改相关本地的值
                    if (reward != null) {
                        result.what = 101;
                        switch (reward.getRewardType()) {
                            case 0:
                                // The type 0 and type 1 totals are fields, so arg2 carries a
                                // running sum. For example, two type 0 rewards of 10 and 5 give arg2
                                // values of 10 and then 15.
                                pendingGemReward += reward.getRewardCount();
                                // Adds the type 0 count to the per-user value that MessageManager
                                // keeps through getStatus and setStatus.
                                MessageManager.getInstance().setStatus(userId,
                                        MessageManager.getInstance().getStatus(userId) + reward.getRewardCount());
                                result.arg2 = pendingGemReward;
                                break;
                            case 1:
                                pendingCoinReward += reward.getRewardCount();
                                // Adds the type 1 count to the per-user count that MessageManager
                                // keeps through getCount and setMsgCount.
                                MessageManager.getInstance().setMsgCount(userId,
                                        MessageManager.getInstance().getCount(userId) + reward.getRewardCount());
                                result.arg2 = pendingCoinReward;
                                break;
                            case 3:
                                // Type 3 changes only the code, and arg2 keeps any earlier sum.
                                // For example, rewards of type 0 count 10, then type 1 count 3,
                                // end with arg1 1 and arg2 3.
                                result.what = 103;
                                break;
                        }
                        // arg1 and arg2 are taken from the last reward processed. showRewardPopup
                        // later uses arg1 to pick the display mode and arg2 as the shown value.
                        result.arg1 = reward.getRewardType();
                    } else {
                        result.what = 102;
                    }
                }
            } else {
                result.what = 102;
            }
        } catch (NetworkException e) {
            e.printStackTrace();
            result.what = MSG_NETWORK_EXCEPTION;
        } catch (DataFetchException e) {
            e.printStackTrace();
            result.what = 102;
        }
        return result;
    }

    /**
     * Claims one mail's reward, sending the mail's file name and getSpeed() value. Unlike
     * claim-all, the MessageManager values are overwritten with totals from the response, not
     * increased. Each non-null reward sets MSG_CHANGE_VIEW and a null one sets the failure code,
     * so the last item decides the result.
     */
    protected Message claimItemMessage(String userId, String fileName, DownloadTask downloadTask) {
        Message result = Message.obtain();
        result.what = -1000;

        if (mailClient == null) {
            mailClient = new WelfareApi();
        }

        try {
            Batch response = mailClient.receiveMailboxReward(userId, fileName, downloadTask.getSpeed());
            // 返回奖励列表
            if (response != null && response.getItems() != null && response.getItems().size() > 0) {
                ArrayList<RewardItem> items = response.getItems();
                for (int i = 0; i < items.size(); i++) {
                    RewardItem reward = items.get(i);
                    // 修改相关本地的值
                    if (reward != null) {
                        switch (reward.getRewardType()) {
                            case 0:
                                // Type 0 stores response.getCount(), and type 1 stores
                                // response.getFirst(). Any other type updates nothing locally but
                                // still counts as success.
                                MessageManager.getInstance().setStatus(userId,
                                        response.getCount());
                                break;
                            case 1:
                                MessageManager.getInstance().setMsgCount(userId,
                                        response.getFirst());
                                break;
                        }
                        result.what = MSG_CHANGE_VIEW;
                        result.arg1 = reward.getRewardType();
                        // The popup shows the mail's own getProgress() value, not the amount in
                        // the response. onAnimationEnd later resets that progress to 0.
                        result.arg2 = downloadTask.getProgress();
                    } else {
                        result.what = MSG_CHANGE_VIEW_FAIL;
                    }
                }
            } else {
                result.what = MSG_CHANGE_VIEW_FAIL;
            }
        } catch (NetworkException e) {
            e.printStackTrace();
            result.what = MSG_NETWORK_EXCEPTION;
        } catch (DataFetchException e) {
            e.printStackTrace();
            result.what = MSG_CHANGE_VIEW_FAIL;
        }
        return result;
    }

    private Message sendThanksMessage(String userId, String fileName, String content) {
        Message result = Message.obtain();
        result.what = -1000;

        if (mailClient == null) {
            mailClient = new WelfareApi();
        }

        try {
            // A return value of 0 means success, and any other value shows the failure dialog.
            // Only NetworkException is caught here.
            final int ret = mailClient.sendThanksMail(userId, fileName, content);
            if (ret == 0) {
                result.what = MSG_THANKS_MAIL_SUCC;
            } else {
                result.what = MSG_THANKS_MAIL_FAIL;
            }
        } catch (NetworkException e) {
            e.printStackTrace();
            result.what = MSG_NETWORK_EXCEPTION;
        }
        return result;
    }

    private void showRewardPopup(int type, int value) {
        // The popup is created lazily and reused. Its listener is this screen, so onAnimationEnd
        // runs when it finishes.
        if (rewardPopup == null) {
            rewardPopup = new FloatingScoreView(this);
            rewardPopup.setListener(this);
        }

        FrameLayout layout = (FrameLayout) findViewById(R.id.rootLayout);
        // Removing the popup first keeps a second claim from adding a view that already has a
        // parent, which would throw IllegalStateException.
        layout.removeView(rewardPopup);
        layout.addView(rewardPopup);

        // Reward type 1 uses one display mode of the popup, and every other type uses the other.
        if (type == 1) {
            rewardPopup.show(value, 2);
        } else {
            rewardPopup.show(value, 4);
        }
        rewardPopup.start();
    }

    @Override
    public void onCoverClick(int position) {
        if (mailList != null) {
            // Opens the player on the mail's save path.
            DownloadTask downloadTask = mailList.get(position);
            if (downloadTask != null) {
                OnlinePlayerActivity.start(this, downloadTask.getSavePath(), false);
            }
        }
    }

    @Override
    public void onUserClick(int position) {
        if (mailList != null && position < mailList.size()) {
            // Opens the user space page, passing the mail's getTitle() value.
            UserSpaceInfoActivity.launch(this, mailList.get(position).getTitle());
        }
    }

    /**
     * Only setMuted does work among the PlaybackController methods here. The others have empty
     * bodies, so player commands sent to this view are ignored.
     */
    @Override
    public void pause() {
    }

    @Override
    public void seekTo(int milliseconds) {
    }

    @Override
    public void setVolume(int volume) {
    }

    @Override
    public void playItem(SongRequest song) {
    }

    @Override
    public void play() {
    }

    @Override
    public void setMuted(boolean muted) {
        // Any state change reported through setMuted redraws the rows.
        AppLog.getInstance().logDebug("************status playstate:" + muted);
        refreshAdapter();
    }

    @Override
    public void stop() {
    }

    @Override
    public void next() {
    }

    @Override
    public void restart() {
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Once the last page has arrived, scrolling never triggers another request.
        if (allLoaded)
            return;

        // getCount includes the footer, so this matches when the footer row is the last one
        // visible. The fetch also needs the footer's loading layout to be showing, not the retry
        // text. loadingMore stops a second request while one is running.
        if (view.getLastVisiblePosition() == view.getCount() - 1) {
            if (footerMoreLayout.getVisibility() == View.VISIBLE) {
                loadNextPage();
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {
    }

    @Override
    public void onPlayClick(int position) {
        // The mail counts as the current song when its save path equals the current song's name.
        // For that song, play state 2 pauses, state 1 resumes, state 4 does nothing, and any other
        // state plays it again. A different mail always starts playing.
        if (mailList != null) {
            DownloadTask task = mailList.get(position);
            if (task != null) {
                SongRequest curSongRequest = PlayerManager.getInstance().getCurrentSong();
                if (curSongRequest != null && task.getSavePath() != null
                        && task.getSavePath().equals(curSongRequest.getName())) {
                    if (PlayerManager.getInstance().getPlayState() == 2) {
                        PlayerManager.getInstance().pauseSong();
                    } else if (PlayerManager.getInstance().getPlayState() == 1) {
                        PlayerManager.getInstance().resumePlayback();
                    } else if (PlayerManager.getInstance().getPlayState() == 4) {
                        return;
                    } else {
                        PlayerManager.getInstance().playSongDirect(task.toMediaItem());
                    }
                } else {
                    PlayerManager.getInstance().playSongDirect(task.toMediaItem());
                }
            }
        }
    }

    @Override
    public void onAnimationEnd() {
        // Takes the popup off the screen.
        FrameLayout layout = (FrameLayout) findViewById(R.id.rootLayout);
        layout.removeView(rewardPopup);
        // After a claim-all, every mail with nonzero progress is reset and the flag is cleared.
        // Otherwise only the mail at selectedIndex is reset, if that index is in the list.
        if (rewardAllPending && mailList != null && mailList.size() > 0) {
            for (int i = 0; i < mailList.size(); i++) {
                if (mailList.get(i).getProgress() != 0)
                    mailList.get(i).setProgress(0);
            }
            rewardAllPending = false;
        } else if (mailList != null && selectedIndex < mailList.size()) {
            mailList.get(selectedIndex).setProgress(0);
        }
        if (mailAdapter != null) {
            mailAdapter.notifyDataSetChanged();
        }
    }

    private void sendThanksAsync(String userId, String fileName, String content) {
        // Same task pattern as claim-all: a cancellable loading dialog, the send as the task body,
        // and the result dropped if the screen is gone.
        WeakAsyncTask.AsyncBuilder<MyMailBoxActivity, Message> builder = WeakAsyncTask.factory.create(this);
        builder.setPreExecute((MyMailBoxActivity self) -> {
            self.showLoadingDialog(() -> builder.cancel());
        })
        .setAsyncExec((MyMailBoxActivity self) -> {
            // 发送感谢邮件
            return self.sendThanksMessage(userId, fileName, content);
        })
        .setDoneCallback((MyMailBoxActivity self, Message msg) -> {
            if (self.isFinishing() || self.destroyed) {
            } else {
                self.dismissLoadingDialog();
                self.dispatchMessage(msg);
            }
        }).start();
    }

    private void claimItemAsync(String userId, String fileName, DownloadTask downloadTask) {
        // Same task pattern, with the single-mail claim as the task body.
        WeakAsyncTask.AsyncBuilder<MyMailBoxActivity, Message> builder = WeakAsyncTask.factory.create(this);
        builder.setPreExecute((MyMailBoxActivity self) -> {
            self.showLoadingDialog(() -> builder.cancel());
        })
        .setAsyncExec((MyMailBoxActivity self) -> {
            // 领取指定邮件对应的奖励
            return self.claimItemMessage(userId, fileName, downloadTask);
        })
        .setDoneCallback((MyMailBoxActivity self, Message msg) -> {
            if (self.isFinishing() || self.destroyed) {
            } else {
                self.dismissLoadingDialog();
                self.dispatchMessage(msg);
            }
        }).start();
    }

    /**
     * selectedIndex is recorded before the bounds check. Later success handlers and
     * onAnimationEnd use it to find the mail that was acted on.
     */
    @Override
    public void onRewardClick(int position) {
        selectedIndex = position;

        if (mailList != null && position < mailList.size()) {
            DownloadTask downloadTask = mailList.get(position);
            // Type 1 mails send a thank-you mail, passing getTitle() and getFileName() as the
            // fileName and content arguments. Every other type claims that mail's reward.
            if (downloadTask.getType() == 1) {
                sendThanksAsync(userId, downloadTask.getTitle(), downloadTask.getFileName());
            } else {
                claimItemAsync(userId, downloadTask.getFileName(), downloadTask);
            }
        }
    }
}
