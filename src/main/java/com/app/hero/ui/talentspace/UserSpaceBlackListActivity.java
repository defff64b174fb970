/*
 * Shows the current account's blacklist as a paged list, lets the user remove an entry or open its
 * shield settings, and loads further pages when the footer row scrolls into view. Each load or
 * removal runs as a WeakAsyncTask chain: an optional pre-execute step on the activity, an async
 * step that returns a Message whose what code names the outcome, and a done callback that drops
 * the result if the activity is finishing or destroyed, and otherwise passes it to handleResult.
 * The first page replaces blackList and later pages are appended to it, with currentPage,
 * noMoreData and loadingMore tracking paging. selectedPosition and currentUser remember the record
 * last acted on, so removal and settings results apply to it.
 */
package com.app.hero.ui.talentspace;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.app.hero.ui.R;
import com.app.hero.ui.context.SwipeBackActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import app.download2.AccountDbManager;
import app.ui.adapter4.BlackListAdapter;
import app.async.function.Consumer;
import app.error.DataFetchException;
import app.error.NetworkException;
import app.http.UserSpaceService;
import app.http.UserSpaceListAdapter;
import app.talent.model.SongRecord;
import repository.BlackListRepository;
import app.task.WeakAsyncTask;
import app.util2.AppUtils;
import app.util2.ToastDialogHelper;

public class UserSpaceBlackListActivity extends SwipeBackActivity
        implements View.OnClickListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener,
        BlackListAdapter.BlackListListener {

    private final int MAX_DISPLAY_ACCOUNTS = 1;
    private final int MSG_REFRESH = 2;
    private final int MSG_DONE = 3;
    private final int MSG_ERROR = 4;
    private final int MSG_BLACKLIST_ERROR = 5;
    private final int MSG_LOGIN_REQUIRED = 6;
    private final int codeSix = 105;
    private final int codeSeven = 106;
    private final int codeFourAlt = 107;
    /**
     * Created once in initRepository and used both for page fetches and for opening a blacklisted
     * user's space.
     */
    private BlackListRepository repository = null;
    /**
     * Set when a page comes back shorter than the page size, and checked by loadMore and
     * onScrollStateChanged. Only refreshList clears it.
     */
    private boolean noMoreData = false;
    /**
     * Keeps a second scroll or footer tap from starting an overlapping next-page fetch.
     * onNextPageDone clears it.
     */
    private boolean loadingMore = false;
    /**
     * The last page merged into blackList. loadNextPage asks for currentPage + 1, and appendData
     * advances it.
     */
    private int currentPage = 1;
    private SongRecord currentUser;
    private ArrayList<SongRecord> blackList = null;
    private BlackListAdapter adapter = null;
    private View footerView = null;
    private LinearLayout moreLayout = null;
    private TextView moreText = null;
    private ListView listView = null;
    private UserSpaceService service = null;
    private String userId = null;
    /**
     * Set in onRelieveClick and read when a removal succeeds (code 105) to drop that row.
     */
    private int selectedPosition = -1;


    /**
     * Receives the MSG_LOGIN_REQUIRED message that loadNextPage posts directly and routes it to
     * handleResult. Returning false lets the Handler's own handleMessage run as well.
     */
    @SuppressWarnings({"deprecation", "HandlerLeak"})
    Handler handler = new Handler(new WeakReference<Handler.Callback>(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            handleResult(msg);

            return false;
        }
    }).get());



    private void hideProgress() {
        ((LinearLayout) findViewById(R.id.progressLayout)).setVisibility(View.GONE);
    }


    /**
     * Runs in the async step and reports the service result as a code for handleResult: 105 when
     * the entry was removed, 106 when the service refused, 107 on a network failure.
     */
    private Message removeFromBlackList(String uid) {
        Message msg = Message.obtain();
        msg.what = -1000;
        boolean isSuccess = false;
        try {
            isSuccess = service.removeBlackList(uid, userId);
            if (isSuccess) {
                msg.what = 105;
            } else {
                msg.what = 106;
            }
        } catch (NetworkException e) {
            msg.what = 107;

            e.printStackTrace();
        }

        return msg;
    }


    /**
     * Fetches page currentPage, which refreshList has reset to 1, and replaces blackList before
     * the done callback runs. Returns 1 on success, 2 on a network failure, or MSG_BLACKLIST_ERROR
     * when the data fetch fails.
     */
    private Message loadFirstPage() {
        Message msg = Message.obtain();
        msg.what = -1000;

        try {
            ArrayList<SongRecord> list = null;
            list = repository.fetchItems(currentPage, AppUtils.textSizeSmall);
            blackList = list;
            updateNoMoreData();
            msg.what = 1;
        } catch (NetworkException exNetwork) {
            exNetwork.printStackTrace();
            msg.what = 2;
        } catch (DataFetchException exFetch) {
            exFetch.printStackTrace();
            msg.what = MSG_BLACKLIST_ERROR;
        }

        return msg;
    }

    /**
     * Leaves blackList untouched and hands the new page back in msg.obj with code 3, so appendData
     * merges it on the done callback. A null page posts MSG_LOGIN_REQUIRED to the handler and
     * returns -1000, which handleResult ignores. A DataFetchException returns 6, the same value,
     * so both cases show the retry footer.
     */
    private Message loadNextPage() {
        Message msg = Message.obtain();
        msg.what = -1000;

        try {
            ArrayList<SongRecord> list = null;
            list = repository.fetchItems(currentPage + 1, AppUtils.textSizeSmall);
            if (list == null) {
                handler.sendEmptyMessage(MSG_LOGIN_REQUIRED);
            } else {
                msg.what = 3;
                msg.obj = list;
            }
        } catch (NetworkException exNetwork) {
            exNetwork.printStackTrace();
            msg.what = 4;
        } catch (DataFetchException exFetch) {
            exFetch.printStackTrace();
            msg.what = 6;
        }

        return msg;
    }

    /**
     * Applies a result code to the views. Codes 1, 2 and MSG_BLACKLIST_ERROR come from the first
     * page, 3, 4 and 6 from later pages, and 105 to 107 from removal.
     */
    private void handleResult(Message msg) {
        if (msg == null) return;

        switch (msg.what) {
            case 1:
                hideProgress();

                moreText.setVisibility(View.GONE);
                moreLayout.setVisibility(View.VISIBLE);

                // INVISIBLE keeps the footer's space, and because onScrollStateChanged needs
                // VISIBLE, no further scroll loads start.
                if (noMoreData) {
                    moreLayout.setVisibility(View.INVISIBLE);
                }

                showList(true);
                break;
            case 2:
                hideProgress();

                showMessage(getResources().getString(R.string.net_error));

                moreText.setVisibility(View.GONE);
                moreLayout.setVisibility(View.GONE);
                break;
            case 3:
                // Runs before the visibility checks so noMoreData already reflects this page, and
                // before showList so the adapter sees the merged list.
                appendData(msg);

                moreText.setVisibility(View.GONE);
                moreLayout.setVisibility(View.VISIBLE);

                if (noMoreData) {
                    moreLayout.setVisibility(View.INVISIBLE);
                }

                // false keeps the scroll position, so appended rows show up below the ones already
                // read.
                showList(false);
                break;
            case 4:
                ToastDialogHelper.showWarningToast(AppUtils.getStringRes(R.string.net_error));
                // Swaps the spinner row for moreText, which onClick treats as a tap-to-retry.
                showFooterError(AppUtils.getStringRes(R.string.net_error_str));
                break;
            case MSG_BLACKLIST_ERROR:
                hideProgress();

                showMessage(AppUtils.getStringRes(R.string.get_blacklist_data));

                moreText.setVisibility(View.GONE);
                moreLayout.setVisibility(View.GONE);
                break;
            case MSG_LOGIN_REQUIRED:
                ToastDialogHelper.showFailToast(AppUtils.getStringRes(R.string.get_data_fail));
                showFooterError(AppUtils.getStringRes(R.string.load_data_fail_again_try));
                break;
            case 105:
                ToastDialogHelper.showSuccessToast(getResources().getString(R.string.remove_blacklist_succ));
                if (blackList != null) {
                    // Removes by index using the position stored in onRelieveClick. This assumes
                    // the list has not changed since the click.
                    blackList.remove(selectedPosition);
                    adapter.notifyDataSetChanged();
                    // Removing the last entry replaces the list with the empty-list message.
                    if (blackList.size() <= 0) {
                        showMessage(AppUtils.getStringRes(R.string.no_blacklist_data));
                    }
                }
                break;
            case 106:
                ToastDialogHelper.showFailToast(getResources().getString(R.string.remove_blacklist_fail));
                break;
            case 107:
                ToastDialogHelper.showWarningToast(getResources().getString(R.string.net_error));
                break;
            default:
        }
    }

    private void initRepository() {
        if (repository == null) {
            repository = new UserSpaceListAdapter();
        }
    }

    private void initFooter() {
        // Inflated with no parent because ListView.addFooterView attaches it. The listener on
        // moreText drives retry through onClick.
        footerView = LayoutInflater.from(this).inflate(R.layout.footer_more_view, null);
        moreLayout = (LinearLayout) footerView.findViewById(R.id.moreLayout);
        moreLayout.setVisibility(View.GONE);
        moreText = (TextView) footerView.findViewById(R.id.moreTxt);
        moreText.setOnClickListener(this);
    }

    private void initListView() {
        initFooter();
        listView = (ListView) findViewById(R.id.blackListView);
        listView.setOnItemClickListener(this);
        listView.setOnScrollListener(this);
        // Passing false makes the footer row non-selectable. The footer still counts in getCount,
        // which the end-of-list check in onScrollStateChanged relies on.
        listView.addFooterView(footerView, null, false);
    }

    private void initTitleBar() {
        TextView titleTV = (TextView) findViewById(R.id.titleTV);
        titleTV.setText(AppUtils.getStringRes(R.string.onBlackList_str));

        View bottomNavLayout = findViewById(R.id.topLeftLayout);
        bottomNavLayout.setVisibility(View.VISIBLE);
        bottomNavLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Progress is hidden here for every code, including ones handleResult does not hide it for.
     */
    private static void onFirstPageDone(UserSpaceBlackListActivity activity, Message msg) {
        if (!activity.isFinishing() && !activity.destroyed) {
            activity.hideProgress();
            activity.handleResult(msg);
        }
    }
    private static void onNextPageDone(UserSpaceBlackListActivity activity, Message msg) {
        // Reset even on failure, on the main thread alongside the result, so the footer retry and
        // scrolling can start a new fetch.
        activity.loadingMore = false;
        if (!activity.isFinishing() && !activity.destroyed) {
            activity.handleResult(msg);
        }
    }
    /**
     * Closes the dialog opened in onRelieveClick's pre-execute step before the result is shown.
     */
    private static void onRemoveDone(UserSpaceBlackListActivity activity, Message msg) {
        if (!activity.isFinishing() && !activity.destroyed) {
            activity.dismissLoadingDialog();
            activity.handleResult(msg);
        }
    }

    /**
     * Resets paging so loadFirstPage requests page 1 and later scrolls may load again. The
     * pre-execute step hides the list and shows the progress layout.
     */
    private void refreshList(){
        noMoreData = false;
        currentPage = 1;
        WeakAsyncTask.TaskChain.<UserSpaceBlackListActivity, Message>with(this)
                .setPreExecute(UserSpaceBlackListActivity::showLoadingTask)
                .setAsyncExec(UserSpaceBlackListActivity::loadFirstPageTask)
                .setDoneCallback(UserSpaceBlackListActivity::onFirstPageDone)
                .start();
    }

    /**
     * Both guards run on the main thread, and loadingMore is set before the task starts, so one
     * fetch is in flight at most.
     */
    private void loadMore() {
        if (noMoreData) {
            return;
        }

        if (loadingMore) {
            return;
        }

        loadingMore = true;
        WeakAsyncTask.TaskChain.<UserSpaceBlackListActivity, Message>with(this)
                .setAsyncExec(UserSpaceBlackListActivity::loadNextPageTask)
                .setDoneCallback(UserSpaceBlackListActivity::onNextPageDone)
                .start();
    }

    /**
     * Builds the adapter the first time a non-empty list arrives. Later calls hand the same list
     * reference back and notify. A null or empty list shows the no-data message instead.
     */
    private void showList(boolean backTop) {
        listView.setVisibility(View.VISIBLE);
        if (blackList != null) {
            if (blackList.size() > 0) {
                if (adapter == null) {
                    adapter = new BlackListAdapter(this, listView);
                    adapter.setListener(this);
                    adapter.setBlackList(blackList);
                    listView.setAdapter(adapter);
                } else {
                    adapter.setBlackList(blackList);
                    adapter.notifyDataSetChanged();
                }
            } else {
                showMessage(AppUtils.getStringRes(R.string.no_blacklist_data));
            }
        } else {
            showMessage(AppUtils.getStringRes(R.string.no_blacklist_data));
        }

        if (backTop) {
            scrollToTop();
        }
    }

    private void showLoading() {
        listView.setVisibility(View.GONE);
        ((LinearLayout) this.findViewById(R.id.progressLayout)).setVisibility(View.VISIBLE);
    }

    /**
     * Hides the list so the message view takes its place. Nothing here hides the message again.
     */
    private void showMessage(String msg) {
        listView.setVisibility(View.GONE);
        TextView msgText = (TextView) this.findViewById(R.id.listMsgView);
        msgText.setVisibility(View.VISIBLE);
        msgText.setText(msg);
    }

    private void showFooterError(String text) {
        moreLayout.setVisibility(View.GONE);
        moreText.setVisibility(View.VISIBLE);
        moreText.setText(text);
    }

    /**
     * Only ever sets the flag. With a page size of 20, a first page of 12 records sets noMoreData,
     * while exactly 20 leaves paging open.
     */
    private void updateNoMoreData() {
        if (blackList == null || (blackList.size() < AppUtils.textSizeSmall)) {
            noMoreData = true;
        }
    }

    /**
     * With a page size of 20 and currentPage 1, a page of 20 grows blackList by 20 and sets
     * currentPage to 2. A page of 7 also sets noMoreData. currentPage advances even when the page
     * is empty.
     */
    @SuppressWarnings("unchecked")
    private void appendData(Message msg) {
        ArrayList<SongRecord> newAccounts = (ArrayList<SongRecord>) msg.obj;

        if (newAccounts == null || (newAccounts.size() < AppUtils.textSizeSmall)) {
            noMoreData = true;
        }

        if (newAccounts != null && newAccounts.size() > 0) {
            if (blackList == null) {
                blackList = new ArrayList<>();
            }

            blackList.addAll(newAccounts);
        }
        currentPage++;
    }

    @Override
    public void onRelieveClick(int position) {
        // remove this user
        selectedPosition = position;
        // The same object the adapter shows, so onActivityResult's changes to currentUser reach
        // that row.
        currentUser = blackList.get(position);

        if (currentUser != null) {
            String uid = currentUser.getArtist();

            // Kept in a local variable so the loading dialog's cancel action can cancel this same
            // task.
            WeakAsyncTask.AsyncBuilder<UserSpaceBlackListActivity, Message> task = WeakAsyncTask.TaskChain.with(this);
            task.setPreExecute((Consumer<UserSpaceBlackListActivity>) (activity) -> {
                        activity.showLoadingDialog(() -> task.cancel());
                    })
                    .setAsyncExec((activity) -> removeTask(uid, activity))
                    .setDoneCallback(UserSpaceBlackListActivity::onRemoveDone)
                    .start();
        }
    }

    @Override
    public void onShieldSettingClick(int position) {
        // go to shield setting page
        currentUser = blackList.get(position);
        if (currentUser != null) {
            ShieldSettingActivity.launch(this, currentUser);
        }
    }

    @Override
    protected void onActivityResult(int arg0, int arg1, Intent arg2) {
        super.onActivityResult(arg0, arg1, arg2);

        if (arg2 != null) {
            // The defaults keep the current values when an extra is missing. currentUser is the
            // record last chosen in onShieldSettingClick or onRelieveClick.
            int shieldComment = arg2.getIntExtra("shieldComment", currentUser.getRank());
            int shieldDevice = arg2.getIntExtra("shieldDevice", currentUser.getTotal());
            // Writes into the record held in blackList. No adapter refresh follows here.
            currentUser.setRank(shieldComment);
            currentUser.setTotal(shieldDevice);
        }
    }

    @Override
    public void onClick(View v) {
        // Acts only while moreText shows a load error, swapping back to the spinner row before
        // retrying.
        if ((moreText == v) && (moreText.getVisibility() == View.VISIBLE)) {
            moreLayout.setVisibility(View.VISIBLE);
            moreText.setVisibility(View.GONE);

            loadMore();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.blacklist_listview_layout);

        // The repository, service and userId are set up before refreshList, and the views before
        // it too, because showLoading and handleResult use listView and the footer.
        initRepository();

        service = new UserSpaceService();
        AccountDbManager dbManager = AccountDbManager.getInstance();
        userId = dbManager.getCurrentUserId();

        initTitleBar();
        initListView();

        refreshList();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Runs after super.onDestroy. The done callbacks check the activity state and skip results
        // that arrive afterwards.
        AppUtils.unbindLayout(findViewById(R.id.rootLayout));
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
        // The position comes straight from the ListView. The footer is non-selectable, so it
        // cannot produce an index past blackList.
        SongRecord clickedUser = blackList.get(arg2);
        if (clickedUser != null) {
            repository.openUserSpace(this, clickedUser.getArtist());
        }
    }

    @Override
    public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {

    }

    @Override
    public void onScrollStateChanged(AbsListView arg0, int arg1) {
        if (noMoreData) {
            return;
        }

        // Because getCount includes the footer, the last visible position equals count - 1 only
        // when the footer is on screen. Requiring moreLayout to be VISIBLE excludes the error and
        // end-of-list states.
        if ((arg0.getLastVisiblePosition() == arg0.getCount() - 1) &&
                (moreLayout.getVisibility() == View.VISIBLE)) {
            loadMore();
        }
    }

    /**
     * Static wrappers let the task chain take method references that receive the activity as an
     * argument.
     */
    private static void showLoadingTask(UserSpaceBlackListActivity activity) {
        activity.showLoading();
    }
    private static Message loadFirstPageTask(UserSpaceBlackListActivity activity) {
        return activity.loadFirstPage();
    }
    private static Message loadNextPageTask(UserSpaceBlackListActivity activity) {
        return activity.loadNextPage();
    }
    private static Message removeTask(String uid, UserSpaceBlackListActivity activity) {
        return activity.removeFromBlackList(uid);
    }
    // scroll to top when data is ready
    private void scrollToTop() {
        // setSelection(0) moves the list to its first row after a full reload.
        listView.setSelection(0);
    }

    @Override
    protected void onResume() {
        super.onResume();

    }
}
