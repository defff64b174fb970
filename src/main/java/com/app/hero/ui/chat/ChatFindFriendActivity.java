/*
 * Lets the user search other users by keyword and page through the matches, then either opens a
 * chat with a chosen user or, when started to share a song, shows a dialog that sends that song to
 * them. submitQuery resets the paging state and starts a background fetch of page one; loadMore
 * fetches later pages when the footer is tapped or the list is scrolled to its end. The worker
 * threads report back through handler6, whose callback Handle6 updates the progress, footer and
 * list views on the main thread. Tapping a row's action looks up the chat relation with that user
 * in a WeakAsyncTask, and the result goes through Handle6 too.
 */
package com.app.hero.ui.chat;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.hero.ui.R;
import com.app.hero.ui.context.SwipeBackBaseActivity;
import com.app.hero.ui.customview.CustomEditText;
import com.app.hero.ui.customview.DrawableClickListener;
import com.app.hero.ui.talentspace.UserSpaceInfoActivity;

import app.emoji.bean.CacheRecInfo;
import app.emoji.entity.MessageItem;
import app.order.SongFileInfo;
import app.talent.model.ProfileInfo;
import app.chat.ChatManager;
import app.ui.adapter4.FriendInviteAdapter;
import app.ui.adapter4.ItemCallback;
import app.ui.dialog.ShareSongDialog;
import app.dialog3.GoldLackDialog;
import app.room.callback.StatusListener;
import app.download2.AccountDbManager;
import app.task.WeakAsyncTask;
import app.error.DataFetchException;
import app.error.NetworkException;
import app.util2.AppUtils;
import app.util2.EditTextUtil;
import app.util2.ToastDialogHelper;
import api.ChatMessageSync;
import api.TalentBangLoader;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class ChatFindFriendActivity extends SwipeBackBaseActivity implements View.OnClickListener,
        AbsListView.OnScrollListener, DrawableClickListener, ItemCallback, ChatManager.ChatRefreshListener,
        ShareSongDialog.ShareSongListener, StatusListener {

    /**
     * Message codes sent by the worker threads and by onItemAction, and dispatched in Handle6.
     */
    private final int msgSearchDone = 0x01;
    private final int msgFirstPageLoaded = 0x02;
    private final int msgNetError = 0x03;
    private final int msgDataError = 0x04;
    private final int msgEmptyResult = 0x05;
    private final int msgShareFail = 0x07;
    private final int msgShareNetError = 0x08;
    private final int msgShareOk = 0x09;

    // more data
    private boolean noMoreData = false;
    private LinearLayout moreLayout;
    private TextView moreText;
    private String selfUserId = null;

    /**
     * Last page already appended; fetchNextPage asks for pageIndex + 1, and appendResults advances
     * it.
     */
    private int pageIndex = 1;
    /**
     * Read from the intent, defaulting to 1.
     */
    private int msgType = 1;
    private String searchKeyword = null;
    // 无数据提示
    private String emptyTip = AppUtils.getStringRes(R.string.net_error);

    private MessageItem selectedInfo = null;

    /**
     * True from the moment loadMore starts a fetch until that fetch's result or failure reaches
     * the main thread, so scrolling cannot start a second page request.
     */
    private boolean loading = false;
    /**
     * Bumped by every submitQuery, so rows that a search thread posts after a newer search has
     * started are dropped.
     */
    private int searchSeq = 0;
    private View footerView = null;
    private LinearLayout listViewLayout = null;
    private LinearLayout progressLayout = null;
    private LinearLayout noSongLayout = null;

    private TalentBangLoader searchService = null;
    private ArrayList<ProfileInfo> resultList = null;
    private FriendInviteAdapter resultAdapter = null;

    private ChatMessageSync shareService = null;
    private GoldLackDialog goldLackDialog = null;

    private CustomEditText queryEdit = null;

    /**
     * Set in onDestroy and checked by the search thread before it touches shared state.
     */
    private boolean pageClosed = false;

    // 是否分享音乐
    private boolean shareSong = false;
    /**
     * Taken from the intent; shareSongToUser only reads CacheRecInfo and SongFileInfo values.
     */
    private Object songInfo = null;
    private ShareSongDialog shareHelper = null;

    /**
     * Created during field initialisation on the thread that builds the activity, so its callback
     * runs there; the callback returns false, so the Handler's own handleMessage also sees each
     * message.
     */
    private Handler handler6 = new Handler(new WeakReference<Handler.Callback>(new Handler.Callback() {

        public boolean handleMessage(Message msg) {

            Handle6(msg);

            return false;
        }
    }).get());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.talent_findfriend_layout);
        // Intent extras decide whether this screen shares a song and what is shared.
        msgType = getIntent().getIntExtra("INTENT_KEY_MSG_TYPE", 1);
        shareSong = getIntent().getBooleanExtra("shareSong", false);
        songInfo = getIntent().getSerializableExtra("songInfo");
        // Kept so Handle6 can refuse to open a chat with the current user.
        selfUserId = AccountDbManager.getInstance().getCurrentUserId();
        initTitleBar();
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        pageClosed = true;
        AppUtils.unbindLayout(findViewById(R.id.rootLayout));
        ChatManager.getInstance().shareCallback = null;

        if (searchService != null) {
            searchService.cancel();
            searchService = null;
        }

        if (resultAdapter != null) {
            resultAdapter.release();
            resultAdapter = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        ChatManager.getInstance().setRefreshListener(null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ChatManager.getInstance().setRefreshListener(this);
        ChatManager.getInstance().shareCallback = this;
    }

    @Override
    public void onSend(String remark, MessageItem msg, String mine) {
        if (shareHelper != null) {
            shareHelper.dismiss();
            ChatManager.getInstance().shareMsg(this, remark, msg, songInfo, mine);
        }
    }

    @Override
    public void onCancel() {
        if (shareHelper != null) {
            shareHelper.dismiss();
            finish();
        }
    }

    @Override
    public void onStatusChanged(boolean status, String info) {
        if (status) {
            shareSong = false;
        } else {
            ToastDialogHelper.showFailToast(info);
        }
    }

    /*-------------------------------------------init views-------------------------------------------*/

    private void initTitleBar() {
        TextView titleTV = (TextView) findViewById(R.id.titleTV);
        titleTV.setText(R.string.chat);
        View leftLayout = findViewById(R.id.topLeftLayout);
        leftLayout.setVisibility(View.VISIBLE);
        leftLayout.setOnClickListener((arg0) -> onBackClicked(arg0));
    }

    private void initViews() {

        initFooter();
        // The footer is added before any adapter is set, because ListView on older platform
        // versions rejects a footer added after setAdapter.
        getListView().addFooterView(footerView, null, false);

        resultList = new ArrayList<ProfileInfo>();
        searchService = new TalentBangLoader();

        progressLayout = (LinearLayout) findViewById(R.id.progressLayout);

        LinearLayout tipLayout = (LinearLayout) findViewById(R.id.tipLayout);
        tipLayout.setVisibility(View.GONE);

        initScrollListener();
        initQueryEdit();
    }

    private void initFooter() {
        footerView = LayoutInflater.from(this).inflate(R.layout.footer_more_view, null);
        moreLayout = (LinearLayout) footerView.findViewById(R.id.moreLayout);
        // Kept invisible rather than gone until the first results arrive, so the footer row keeps
        // its height.
        moreLayout.setVisibility(View.INVISIBLE);
        moreText = (TextView) footerView.findViewById(R.id.moreTxt);
        moreText.setOnClickListener(this);
    }

    private void initScrollListener() {
        noMoreData = false;
        getListView().setOnScrollListener(this);
    }

    private void initQueryEdit() {
        queryEdit = (CustomEditText) findViewById(R.id.queryEdit);
        queryEdit.setDrawableClickListener(this);

        // Long press is turned off on the query field.
        queryEdit.setLongClickable(false);
        // Input is plain text, and the keyboard action key submits the query the same way the
        // right-hand drawable does.
        EditTextUtil.setInputType(queryEdit, InputType.TYPE_CLASS_TEXT);
        EditTextUtil.setImeOptions(queryEdit, 3);
        EditTextUtil.setActionListener(queryEdit, new EditTextUtil.EditTextActionListener() {

            @Override
            public void onAction() {
                submitQuery();
            }

        });
    }

    /*-------------------------------------------click control-------------------------------------------*/

    private void onBackClicked(View v) {
        this.finish();
    }

    @Override
    public void onClick(View v) {
        // Tapping "more" swaps the text for the loading layout before fetching, so a second tap
        // finds the text hidden and does nothing.
        if (moreText == v) {
            if (moreText.getVisibility() == View.VISIBLE) {
                moreText.setVisibility(View.GONE);
                moreLayout.setVisibility(View.VISIBLE);
                loadMore();
            }
        }
    }

    @Override
    public void onDrawableClick(DrawableClickListener.DrawableClickEvent event) {
        switch (event) {
        // The right-hand drawable of the query field acts as the search button.
        case RIGHT: {
            submitQuery();
            break;
        }
        default:
            break;
        }
    }

    /*-------------------------------------------handle message-------------------------------------------*/

    private void Handle6(Message msg) {
        // Messages that arrive after the activity is destroyed are ignored.
        if (destroyed)
            return;
        if (msg == null)
            return;

        MessageItem data = null;

        switch (msg.what) {
        case msgShareFail: {
            String errorInfo = getResources().getString(R.string.get_data_fail);
            ToastDialogHelper.showFailToast(errorInfo);
            break;
        }
        case msgShareOk: {
            Object obj = msg.obj;
            // msg.obj may be null when the relation lookup returned nothing; the message is then
            // dropped.
            data = (MessageItem) obj;
            if (data == null) {
                break;
            }

            // 发送类型
            data.setType(2);
            // The relation item is reset to a fresh state before it is used for a chat or a share.
            data.setState(0);
            data.setCount(0);

            if (shareSong) {
                shareSongToUser(data);
            } else {

                // The key was set to the tapped user in onItemAction, so this compares the target
                // with the logged-in user.
                if (!data.getKey().equals(selfUserId)) {
                    MsgContentActivity.start(this, data, 4);
                } else {
                    ToastDialogHelper.showFailToast("您不能给自己发送消息");
                }
            }
            break;
        }
        case msgShareNetError: {
            String netError = getResources().getString(R.string.net_error);
            ToastDialogHelper.showWarningToast(netError);
            break;
        }
        // Sent once per search, after the rows have been added, whether the fetch succeeded or
        // not; the footer shows the loading layout unless the page was short.
        case msgSearchDone: {
            progressLayout.setVisibility(View.GONE);
            loading = false;
            moreText.setVisibility(View.GONE);
            moreLayout.setVisibility(View.VISIBLE);
            if (noMoreData) {
                moreText.setVisibility(View.GONE);
                moreLayout.setVisibility(View.INVISIBLE);
            }
            progressLayout.setVisibility(View.GONE);
            refreshList();
            return;
        }
        // Sent by loadMore with a later page in msg.obj; appendResults adds the rows and advances
        // pageIndex before the views are refreshed.
        case msgFirstPageLoaded: {
            appendResults(msg);
            progressLayout.setVisibility(View.GONE);
            loading = false;
            moreText.setVisibility(View.GONE);
            moreLayout.setVisibility(View.VISIBLE);
            if (noMoreData) {
                moreText.setVisibility(View.GONE);
                moreLayout.setVisibility(View.INVISIBLE);
            }
            refreshList();
            return;
        }
        // loadMore has already set emptyTip, so refreshList shows that text if the list is still
        // empty.
        case msgNetError:
        case msgDataError: {
            progressLayout.setVisibility(View.GONE);
            refreshList();
            return;
        }
        case msgEmptyResult: {
            if (progressLayout != null) {
                progressLayout.setVisibility(View.GONE);
            }
            break;
        }
        }
    }

    /*-------------------------------------------async task-------------------------------------------*/

    private void startSearch() {
        // The fetch runs off the main thread. Rows are handed to the main thread before
        // msgSearchDone is posted, so the redraw sees them.
        progressLayout.setVisibility(View.VISIBLE);
        // Captures the current search number so that rows from this thread are only added if no
        // newer search has started meanwhile.
        final int seq = searchSeq;
        new Thread() {

            @Override
            public void run() {

                ArrayList<ProfileInfo> dl = null;
                try {
                    dl = fetchFirstPage();
                    if (pageClosed)
                        return;
                    if (dl != null) {
                        // A page shorter than AppUtils.textSizeSmall means the server has no more
                        // rows; with a page size of 20, a page of 12 sets noMoreData.
                        if (dl.size() < AppUtils.textSizeSmall) {
                            noMoreData = true;
                            // The "not found" text puts the keyword in place of the str marker of
                            // the resource string.
                            if (searchKeyword != null && searchKeyword.trim().length() > 0)
                                emptyTip = AppUtils.getStringRes(R.string.no_find_search_people).replace("str",
                                        searchKeyword);
                        }
                        if (dl.size() > 0) {
                            final ArrayList<ProfileInfo> rows = dl;
                            // Rows are added on the handler's thread, so resultList is only
                            // changed there.
                            handler6.post(() -> {
                                if (seq == searchSeq)
                                    resultList.addAll(rows);
                            });
                        }
                    } else {
                        emptyTip = AppUtils.getStringRes(R.string.get_data_fail);
                    }
                } catch (NetworkException error) {
                    emptyTip = AppUtils.getStringRes(R.string.net_error);
                } catch (DataFetchException error) {
                    emptyTip = AppUtils.getStringRes(R.string.get_data_fail);
                }
                // Also sent after network or data errors, so the progress view is always hidden.
                handler6.sendEmptyMessage(msgSearchDone);
            }

        }.start();
    }

    private void loadMore() {
        // Does nothing at the end of the results or while a page request is running, which covers
        // repeated scroll events.
        if (this.noMoreData)
            return;
        if (this.loading)
            return;
        // Hides the empty-result view while the next page loads.
        if (this.noSongLayout != null && this.noSongLayout.getVisibility() == View.VISIBLE) {
            this.noSongLayout.setVisibility(View.GONE);
        }
        this.loading = true;

        new Thread() {

            @Override
            public void run() {

                try {

                    ArrayList<ProfileInfo> dl = fetchNextPage();
                    // Uses the activity's destroyed flag rather than pageClosed to skip delivery
                    // after the screen closes.
                    if (destroyed)
                        return;
                    // A null page counts as a data error, not as the end of the results.
                    if (dl == null) {
                        handler6.sendEmptyMessage(msgDataError);
                        return;
                    }

                    Message msg = Message.obtain();
                    msg.what = msgFirstPageLoaded;
                    msg.obj = dl;
                    handler6.sendMessage(msg);

                } catch (NetworkException error) {

                    // 网络错误
                    emptyTip = AppUtils.getStringRes(R.string.net_error);
                    handler6.sendEmptyMessage(msgNetError);
                } catch (DataFetchException error) {
                    emptyTip = AppUtils.getStringRes(R.string.get_data_fail);
                    handler6.sendEmptyMessage(msgDataError);
                } finally {
                    // Posted so the flag is cleared on the main thread after the result message,
                    // whatever the outcome.
                    handler6.post(() -> loading = false);
                }
            }
        }.start();
    }

    private ArrayList<ProfileInfo> fetchFirstPage() throws NetworkException, DataFetchException {
        // The first page is always page 1, whatever pageIndex holds.
        return searchService.searchFriends(searchKeyword, 1, AppUtils.textSizeSmall);
    }

    private ArrayList<ProfileInfo> fetchNextPage() throws NetworkException, DataFetchException {
        // With pageIndex 1 after the first search this asks for page 2, and appendResults then
        // makes pageIndex 2, so the next call asks for page 3.
        return searchService.searchFriends(searchKeyword, pageIndex + 1, AppUtils.textSizeSmall);
    }

    /*-------------------------------------------display control-------------------------------------------*/

    private void submitQuery() {
        searchKeyword = queryEdit.getText().toString();
        // Blank or whitespace-only input shows a warning and starts no search.
        if (searchKeyword == null || searchKeyword.trim().length() <= 0) {
            ToastDialogHelper.showWarningToast(AppUtils.getStringRes(R.string.please_enter_search_content));
            return;
        }
        EditTextUtil.hideSoftInput(ChatFindFriendActivity.this, queryEdit);
        noMoreData = false;
        // Bumped before the reset so that rows from any earlier search still in flight are thrown
        // away.
        searchSeq++;
        resetSearchState();
        startSearch();
    }

    private void resetSearchState() {
        // Hides both result views and empties the shared list before the new search fills it.
        pageIndex = 1;
        progressLayout.setVisibility(View.VISIBLE);
        if (listViewLayout != null)
            listViewLayout.setVisibility(View.GONE);
        if (noSongLayout != null)
            noSongLayout.setVisibility(View.GONE);
        if (resultList != null)
            resultList.clear();
    }

    private void showSearchTip() {
        LinearLayout tipLayout = (LinearLayout) findViewById(R.id.tipLayout);
        tipLayout.setVisibility(View.VISIBLE);
        TextView searchTip = (TextView) findViewById(R.id.searchTip);
        searchTip.setText(AppUtils.getStringRes(R.string.search_result));
    }

    private void showResultList() {
        // The two result containers are looked up on first use and cached in fields.
        if (listViewLayout == null) {
            listViewLayout = (LinearLayout) findViewById(R.id.listViewLayout);
        }
        if (noSongLayout == null) {
            noSongLayout = (LinearLayout) findViewById(R.id.no_song);
        }
        listViewLayout.setVisibility(View.VISIBLE);
        noSongLayout.setVisibility(View.GONE);
    }

    private void showEmptyResult() {
        if (listViewLayout == null) {
            listViewLayout = (LinearLayout) findViewById(R.id.listViewLayout);
        }
        if (noSongLayout == null) {
            noSongLayout = (LinearLayout) findViewById(R.id.no_song);
        }
        listViewLayout.setVisibility(View.GONE);
        noSongLayout.setVisibility(View.VISIBLE);
        TextView searchResultTip = (TextView) findViewById(R.id.searchResultTip);
        // Shows the latest emptyTip, which the last fetch set to a network, data or not-found
        // message.
        searchResultTip.setText(emptyTip);
    }

    private void appendResults(Message msg) {
        if (msg == null)
            return;
        Object obj = msg.obj;
        ArrayList<ProfileInfo> list = (ArrayList<ProfileInfo>) obj;
        // A null or short page ends paging, as in startSearch.
        if (list == null || list.size() < AppUtils.textSizeSmall) {
            noMoreData = true;
        }
        if (searchKeyword != null && searchKeyword.trim().length() > 0)
            emptyTip = AppUtils.getStringRes(R.string.no_find_search_people).replace("str", searchKeyword);
        if (list != null && list.size() > 0) {
            resultList.addAll(list);
        }
        // Advanced only when a page result reaches this point, so a failed request repeats the
        // same page number next time.
        pageIndex += 1;
    }

    private void refreshList() {
        showSearchTip();
        // Both the first and the later pages come through here; an empty list shows emptyTip
        // instead.
        if (resultList == null || resultList.size() <= 0) {
            showEmptyResult();
        } else {
            showResultList();
            if (resultAdapter == null) {
                // The adapter is created once, on the first non-empty result, with the same list
                // that later searches refill.
                resultAdapter = new FriendInviteAdapter(this, resultList, getListView(), this);
                setListAdapter(resultAdapter);
            } else {
                resultAdapter.setUserList(resultList);
                resultAdapter.notifyDataSetChanged();
                // After a later page the footer stays visible unless paging has ended, so
                // scrolling to the end can load again.
                if (!noMoreData) {
                    moreLayout.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public void onItemSelected(String userKey) {
        UserSpaceInfoActivity.launch(this, userKey);
    }

    /*-------------------------------------------async task-------------------------------------------*/

    @Override
    public void onItemAction(final String userKey, final String albumId, final String url) {
        // Tapping an action on the current user's own row only shows a warning.
        if (userKey != null && userKey.equals(AccountDbManager.getInstance().getCurrentUserId())) {
            ToastDialogHelper.showWarningToast(AppUtils.getStringRes(R.string.msg_no_of_self));
            return;
        }

        // The builder holds the activity weakly, and each stage gets the activity as its argument.
        WeakAsyncTask.AsyncBuilder<ChatFindFriendActivity, Message> builder = WeakAsyncTask.AsyncFactory.create(this);
        builder.setPreExecute(activity -> {
            // Back on the loading dialog cancels the fetch.
            activity.showLoadingDialog(() -> builder.cancel());
        }).setAsyncExec(activity -> {
            Message msg = Message.obtain();
            // Start value that is replaced by one of the share codes before the message is
            // returned.
            msg.what = -1000;

            // The sync service is created lazily and reused for later taps.
            if (shareService == null)
                shareService = new ChatMessageSync();
            try {

                MessageItem data = shareService.getUserRelation(
                        AccountDbManager.getInstance().getCurrentUserId(), userKey);
                if (data != null) {
                    // The tapped row's key, album id and url are stored on the relation item for
                    // the chat or share that follows.
                    data.setKey(userKey);
                    data.setSender(albumId);
                    data.setPreview(url);
                }
                msg.what = msgShareOk;
                msg.obj = data;

            } catch (DataFetchException error) {
                error.printStackTrace();
                msg.what = msgShareFail;
            } catch (NetworkException error) {
                error.printStackTrace();
                msg.what = msgShareNetError;
            }

            return msg;
        }).setDoneCallback((activity, msg) -> {
            // The result is dropped when the screen is closing, and the loading dialog is
            // dismissed only otherwise.
            if (activity.isFinishing() || activity.destroyed)
                return;
            activity.dismissLoadingDialog();
            // Feeds the lookup result into the same dispatcher the search threads use.
            activity.Handle6(msg);
        }).start();
    }

    @Override
    public void onChatsUpdated() {
        // Asks the app to refresh the badge of a bottom tab when chats change.
        AppUtils.postBottomTagUpdate(6, 0);
    }

    /*-------------------------------------------abstract interface-------------------------------------------*/

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (resultAdapter != null) {
            resultAdapter.onScrollStateChanged(scrollState);
        }
        // getCount includes the footer row, so this is true once the footer is the last visible
        // row, and only then while moreLayout is showing.
        if (view.getLastVisiblePosition() == view.getCount() - 1) {
            if (moreLayout != null && moreLayout.getVisibility() == View.VISIBLE) {
                this.loadMore();
            }
        }
    }

    // --------------------------------分享到。。。---------------------------
    private void shareSongToUser(MessageItem data) {
        // A new dialog is created on every call and stored, so onSend and onCancel act on the
        // latest one.
        shareHelper = new ShareSongDialog(this, this);

        String albumId = null;
        String url = null;

        // Other song types, or no song, leave the album id and url null.
        if (songInfo instanceof CacheRecInfo) {
            albumId = ((CacheRecInfo) songInfo).getAlbumId();
            url = ((CacheRecInfo) songInfo).getUrl();
        } else if (songInfo instanceof SongFileInfo) {
            albumId = ((SongFileInfo) songInfo).getFileName();
            url = ((SongFileInfo) songInfo).getToneUrl();
        }
        // The dialog is shown only when a relation item exists.
        if (data != null) {
            shareHelper.bind(albumId, url, data);
            shareHelper.show();
        }
    }
}
