/*
 * Searches one user's space records by keyword and shows the matches in a paged list. A search
 * resets paging, clears the list and fetches page 1 on a WeakAsyncTask. Scrolling to the footer,
 * or tapping its retry text, fetches the next page. Each background load returns a Message whose
 * what code handleMessage routes to first-page, append, empty or error handling, and a result
 * whose keyword no longer matches the current one is dropped. The loading, page, noMoreData,
 * keyword and records fields are shared across these steps, and the space owner's id, name and
 * head URL come from the launching intent.
 */
package com.app.hero.ui.talentspace;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.app.hero.ui.R;
import com.app.hero.ui.context.SwipeBackBaseActivity;
import com.app.hero.ui.customview.CustomEditText;
import com.app.hero.ui.customview.DrawableClickListener;

import app.ui.adapter4.SongRankAdapter;
import api.SocialApi;
import app.error.DataFetchException;
import app.error.NetworkException;
import keyboard.KeyboardUtil;
import app.overlay.PlayerManager;
import app.order.Item;
import app.http.UserSpaceService;
import app.model5.SongRequest;
import app.task.WeakAsyncTask;
import app.util2.AppUtils;
import app.util2.EditTextUtil;
import app.util2.ToastDialogHelper;

import java.util.ArrayList;

public class QueryRecordActivity extends SwipeBackBaseActivity implements View.OnClickListener,
        AbsListView.OnScrollListener, DrawableClickListener
{

    /**
     * Message what codes built by loadRecordPage and routed by handleMessage, together with
     * MSG_LOAD_OK below. Codes 5 to 7 come only from next-page loads, and the -1000 that
     * loadRecordPage starts with matches none of them, so a dropped result does nothing.
     */
    private final int MSG_LOAD_FAILED = 2;
    private final int MSG_LOAD_EMPTY = 3;
    private final int MSG_NET_ERROR = 4;
    private final int MSG_LOAD_MORE = 5;
    private final int MSG_FOOTER_NET_ERROR = 6;
    private final int MSG_FOOTER_FAILED = 7;

    /**
     * True while a load is in flight. search only skips a repeat of the same keyword while this is
     * set, but loadMore skips any call.
     */
    private boolean loading = false;
    /**
     * Set once a page reports no further data. It stops scroll-triggered loading and hides the
     * footer, and each new search clears it.
     */
    private boolean noMoreData = false;
    /**
     * Last page number already applied. A next-page load asks for page + 1, and appendPage
     * increments this only after that page was applied: after page 1 the request is 2, and once 2
     * is appended the next request is 3.
     */
    private int page = 1;

    private String userId = null;
    private String userName = null;
    private String headUrl = null;

    /**
     * Keyword of the current search, null until the first search; loadRecordPage compares it with
     * the keyword captured at load start to drop stale results.
     */
    private String keyword = null;

    /**
     * Backing list shared with the adapter; created by the first handled first page, cleared in
     * place by later searches and set to null in onDestroy.
     */
    private ArrayList<Item> records = null;
    private SongRankAdapter adapter = null;
    private SocialApi recordService = null;
    private UserSpaceService recordOpener = null;

    private CustomEditText searchEdit = null;
    private View clearButtonLayout;

    private View footerView = null;
    private LinearLayout footerMoreLayout;
    private TextView footerMoreText;

    private final int MSG_LOAD_OK = 1;

    /**
     * onCreate reads these extras back under the same keys; bgUrl is stored under the head URL
     * key.
     */
    public static void start(Activity activity, String userId, String userName, String bgUrl) {
        Intent intent = new Intent(activity, QueryRecordActivity.class);
        intent.putExtra("userId", userId);
        intent.putExtra("userName", userName);
        intent.putExtra("headurl", bgUrl);
        activity.startActivity(intent);
    }

    @Override
    public void onDrawableClick(DrawableClickEvent event) {
        // Only a tap on the left drawable of the search field submits; other drawables are
        // ignored.
        switch (event)
        {
            case LEFT:
                submitSearch();
                break;
            default:
                break;
        }
    }

    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The clear button is visible whenever the field holds any text, including whitespace
            // only.
            String text = s.toString();
            if (text == null || text.length() == 0) {
                clearButtonLayout.setVisibility(View.GONE);
            }
            else {
                clearButtonLayout.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    private void submitSearch() {
        String keyWord = searchEdit.getText().toString();
        // Whitespace-only input shows a warning instead of searching. A valid keyword is passed on
        // untrimmed, so surrounding spaces become part of the query.
        if (keyWord != null && keyWord.trim().length() > 0) {
            EditTextUtil.hideSoftInput(this, searchEdit);
            search(keyWord);
        }
        else {
            ToastDialogHelper.showWarningToast(AppUtils.getStringRes(R.string.please_enter_search_content));
        }
    }

    private void hideKeyboard() {
        if (searchEdit != null) {
            KeyboardUtil.hideKeyboard(searchEdit, this);
        }
    }

    private void initViews() {
        initFooter();
        // Added here, before showRecordList sets the adapter, since older platform versions only
        // accept footers added before an adapter. isSelectable false keeps taps on the footer out
        // of onListItemClick.
        getListView().addFooterView(footerView, null, false); // 设置footer

        recordService = SocialApi.getInstance(); // 所有远程操作
        recordOpener = new UserSpaceService();

        noMoreData = false; // 没有更多的数据
        getListView().setOnScrollListener(this);
        getListView().setSelector(R.color.transparent);

        findViewById(R.id.playAllView).setOnClickListener(this); // 播放所有

        // Only the plain query field is used on this screen; the auto-complete one is hidden.
        findViewById(R.id.queryEditAuto).setVisibility(View.GONE);
        searchEdit = (CustomEditText) findViewById(R.id.queryEdit);
        initTopButtons();
        searchEdit.setVisibility(View.VISIBLE);
        searchEdit.setDrawableClickListener(this);
        searchEdit.setHint(R.string.query_record_str_tip);
        EditTextUtil.setInputType(searchEdit, 1);
        EditTextUtil.setImeOptions(searchEdit, EditorInfo.IME_ACTION_SEARCH);
        searchEdit.addTextChangedListener(textWatcher);
        EditTextUtil.setActionListener(searchEdit, new EditTextUtil.EditTextActionListener() {

            @Override
            public void onAction() { // 搜索功能
                submitSearch();
            }
        });
    }

    private void initTopButtons() {
        clearButtonLayout = findViewById(R.id.clear_layout);
        // Hidden until text is typed, after which the text watcher toggles it. Clearing the text
        // leaves the current results on screen.
        clearButtonLayout.setVisibility(View.GONE);
        clearButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchEdit.setText("");
            }
        });
        View closeLayout = findViewById(R.id.close_room_layout);
        closeLayout.setVisibility(View.VISIBLE);
        closeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void showRecordList() {
        getListView().setVisibility(View.VISIBLE);
        // The adapter is created on the first non-empty result and reused afterwards with the
        // shared list.
        if (adapter == null) {
            adapter = new SongRankAdapter(this, getListView(), userName, records); // 设置适配器
            setListAdapter(adapter);
        }
        else {
            adapter.setSongs(records);
            adapter.notifyDataSetChanged();
        }
    }

    private void updateTotalCount(int count) {
        // A count of zero or less hides the total line instead of showing zero, so each new search
        // and every first-page failure hide it.
        if (count > 0) {
            findViewById(R.id.tipLayout).setVisibility(View.VISIBLE);
            findViewById(R.id.tipLineView).setVisibility(View.VISIBLE);
            TextView tipText = (TextView) findViewById(R.id.searchTip);
            tipText.setText(String.format(AppUtils.getStringRes(R.string.space_find_rec_total_count), count));
        }
        else {
            findViewById(R.id.tipLayout).setVisibility(View.GONE);
            findViewById(R.id.tipLineView).setVisibility(View.GONE);
        }
    }

    private void clearRecords() {
        // Clears the shared list in place, so the adapter, which holds the same list, sees it
        // empty after the notify.
        if (records != null) {
            records.clear();
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        getListView().setVisibility(View.GONE);
    }

    private void initFooter() {
        // footer 区域
        footerView = LayoutInflater.from(this).inflate(R.layout.footer_more_view, null);
        footerMoreLayout = (LinearLayout) footerView.findViewById(R.id.moreLayout);
        // INVISIBLE, not VISIBLE, and onScrollStateChanged only loads while this layout is
        // VISIBLE, so nothing is fetched before a first page calls showFooter.
        footerMoreLayout.setVisibility(View.INVISIBLE); // 隐藏
        footerMoreText = (TextView) footerView.findViewById(R.id.moreTxt);
        footerMoreText.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The retry text is only visible after a next-page failure. Tapping it swaps back to the
        // loading layout and retries the same page.
        if (footerMoreText == v && footerMoreText.getVisibility() == View.VISIBLE) {
            footerMoreText.setVisibility(View.GONE);
            footerMoreLayout.setVisibility(View.VISIBLE);
            loadMore();
        }
        else if (v.getId() == R.id.playAllView) {
            // Does nothing with no records. Otherwise each record becomes a play request carrying
            // the space owner's id, name and head URL from the intent, in list order.
            if (records != null && records.size() > 0) {
                ArrayList<SongRequest> songItemList = new ArrayList<SongRequest>();
                for (int i = 0; i < records.size(); i++) {
                    SongRequest songItem = records.get(i).toShipment();
                    songItem.setCoverPath(userId);
                    songItem.setCoverUrl(userName);
                    songItem.setLabel(headUrl);
                    songItemList.add(songItem);
                }
                PlayerManager.getInstance().playSongList(this, songItemList);
            }
        }
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // 获取到当前点击的列表项
        Item item = records.get(position);

        // position maps straight into records because no header view is added.
        recordOpener.openRecord(this, item.getProductCode(), this.userId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userId = this.getIntent().getStringExtra("userId");
        userName = this.getIntent().getStringExtra("userName");
        headUrl = this.getIntent().getStringExtra("headurl");
        this.setContentView(R.layout.space_query_record_layout);
        initViews();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * 查询数据，如果当前查询关键字和加载结果中的查询关键字不一致时，不显示加载的结果
     */
    private void search(String key) {
        // A repeat of the same keyword while loading is ignored. A different keyword starts a new
        // load, and loadRecordPage then drops the earlier load's result because the keyword
        // changed.
        if (loading) {
            if (key != null && key.equals(keyword)) {
                return;
            }
        }
        keyword = key;
        loading = true;
        noMoreData = false;
        page = 1;
        // onSearchStart runs first and empties the list, so the first page replaces the old
        // results rather than appending to them.
        WeakAsyncTask.factory.<QueryRecordActivity, Message>create(this).setPreExecute(QueryRecordActivity::onSearchStart)
                .setAsyncExec(QueryRecordActivity::loadFirstInBackground)
                .setDoneCallback(QueryRecordActivity::handleSearchResult).start();
    }

    private void loadMore() {
        if (loading) {
            return;
        } // 如果正在加载，则直接退出
        loading = true;
        WeakAsyncTask.factory.<QueryRecordActivity, Message>create(this).setAsyncExec(QueryRecordActivity::loadMoreInBackground)
                .setDoneCallback(QueryRecordActivity::handleLoadResult).start();
    }

    /**
     * Runs the same page query as a search, with the next page and the current keyword. Before any
     * search the keyword is null and the result is dropped.
     */
    private static Message loadMoreInBackground(QueryRecordActivity activity) {
        return activity.loadRecordPage(true);
    }

    private static void handleLoadResult(QueryRecordActivity activity, Message msg) {
        // Cleared on the main thread, with the page applied, so a scroll meanwhile cannot ask for
        // the same page again.
        activity.loading = false;
        if (!activity.isFinishing() && !activity.destroyed) {
            activity.handleMessage(msg);
        }
    }

    /**
     * Runs before the background load: hides the empty-state tip, the total line and the list, so
     * old results are not shown while the new keyword loads.
     */
    private static void onSearchStart(QueryRecordActivity activity) {
        activity.hideNoSongTip();
        activity.updateTotalCount(0);
        activity.resetSearchView();
        activity.clearRecords();
    }

    private static Message loadFirstInBackground(QueryRecordActivity activity) {
        return activity.loadRecordPage();
    }

    private static void handleSearchResult(QueryRecordActivity activity, Message msg) {
        // Skipped once the activity is finishing or destroyed, since onDestroy has set records to
        // null. Unlike next-page results, the loading flag was already cleared in loadRecordPage.
        if (!activity.isFinishing() && !activity.destroyed) {
            activity.onSearchFinished();
            activity.handleMessage(msg);
        }
    }

    private void onSearchFinished() {
    }

    private void resetSearchView() {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppUtils.unbindLayout(findViewById(R.id.rootLayout));
        records = null;
    }

    private void handleMessage(Message msg) {
        // A dropped result still has what -1000 and matches no case below.
        if (msg == null) {
            return;
        }
        switch (msg.what)
        {
            case MSG_LOAD_FAILED:
                // With records already on screen, a failure only shows a toast and keeps the list.
                // With none, the list is hidden and the tip shows the error.
                if (records != null && records.size() > 0) {
                    ToastDialogHelper.showFailToast(AppUtils.getStringRes(R.string.get_data_fail));
                }
                else {
                    getListView().setVisibility(View.GONE);
                    showNoSongTip(AppUtils.getStringRes(R.string.get_data_fail));
                }
                updateTotalCount(0);
                break;
            case MSG_LOAD_EMPTY:
                getListView().setVisibility(View.GONE);
                showNoSongTip(AppUtils.getStringRes(R.string.noSongTextView_str));
                updateTotalCount(0);
                break;
            case MSG_LOAD_OK: // 加载首页成功
                // handleFirstPage fills records and sets noMoreData before the footer and list are
                // shown, so showFooter sees the final flag. A malformed result leaves the cleared
                // list, and the empty tip is shown.
                handleFirstPage(msg);

                showFooter();
                if (records != null && records.size() > 0) {
                    hideNoSongTip();
                    showRecordList();
                }
                else {
                    showNoSongTip(AppUtils.getStringRes(R.string.noSongTextView_str));
                    getListView().setVisibility(View.GONE);
                }
                break;
            case MSG_LOAD_MORE:
                appendPage(msg);
                break;
            case MSG_NET_ERROR:
                if (records != null && records.size() > 0) {
                    ToastDialogHelper.showWarningToast(AppUtils.getStringRes(R.string.net_error));
                }
                else {
                    getListView().setVisibility(View.GONE);
                    showNoSongTip(AppUtils.getStringRes(R.string.net_error));
                }
                updateTotalCount(0);
                break;
            // Next-page failures keep the existing list and switch the footer to a tappable retry
            // text.
            case MSG_FOOTER_FAILED:
                showFooterError(MSG_FOOTER_FAILED);
                break;
            case MSG_FOOTER_NET_ERROR:
                showFooterError(MSG_FOOTER_NET_ERROR);
                break;
        }
    }

    private void showFooter() {
        // Shown while more pages may follow. Once noMoreData is set, both the loading layout and
        // the retry text are hidden, leaving the footer empty.
        footerMoreLayout.setVisibility(View.VISIBLE);
        if (noMoreData) {
            footerMoreLayout.setVisibility(View.GONE);
            footerMoreText.setVisibility(View.GONE);
        }
    }

    private void showFooterError(int what) {
        // Hiding the loading layout also stops onScrollStateChanged from retrying on its own; only
        // a tap on the text retries.
        footerMoreLayout.setVisibility(View.GONE);
        footerMoreText.setVisibility(View.VISIBLE);
        if (what == MSG_FOOTER_FAILED) {
            footerMoreText.setText(AppUtils.getStringRes(R.string.load_data_fail_again_try));
            ToastDialogHelper.showFailToast(AppUtils.getStringRes(R.string.loading_fail_str));
        }
        else if (what == MSG_FOOTER_NET_ERROR) {
            footerMoreText.setText(AppUtils.getStringRes(R.string.net_error_str));
            ToastDialogHelper.showWarningToast(AppUtils.getStringRes(R.string.net_error));
        }
    }

    /**
     * 加载首页数据
     * 
     * @param msg
     */
    private void handleFirstPage(Message msg) {
        Object[] retVals = (Object[]) msg.obj;
        // The result must be an array of three non-null entries: the total count, the page's item
        // list and a more flag. Anything else is ignored without touching records.
        if (retVals == null || retVals.length != 3 || retVals[0] == null || retVals[1] == null || retVals[2] == null) {
            return;
        }
        Integer totalNum = (Integer) retVals[0];
        int moreNum = ((Integer) retVals[2]);
        updateTotalCount(totalNum);
        ArrayList<Item> users = (ArrayList<Item>) retVals[1];
        if (records == null) {
            records = new ArrayList<Item>();
        }
        else {
            records.clear();
        }
        if (users != null) {
            records.addAll(users);
        }
        // A more flag of 0 marks the last page, and from then on showFooter hides the footer.
        if (users == null || moreNum == 0) {
            noMoreData = true;
        }
        // Before the adapter exists, showRecordList creates it with records instead.
        if (adapter != null) {
            adapter.setSongs(records);
        }
    }

    /**
     * 加载后续页数据
     * 
     * @param msg
     */
    private void appendPage(Message msg) {
        if (msg == null || msg.obj == null) {
            return;
        }
        Object[] retVals = (Object[]) msg.obj;
        // Same three-entry format as the first page; the total at index 0 is not read here.
        if (retVals == null || retVals.length != 3 || retVals[0] == null || retVals[1] == null || retVals[2] == null) {
            return;
        }
        ArrayList<Item> users = (ArrayList<Item>) retVals[1];
        int moreFlag = ((Integer) retVals[2]);
        if (users == null || moreFlag == 0) {
            noMoreData = true;
        }
        showFooter();

        if (users != null && users.size() > 0) {
            records.addAll(users);
            adapter.notifyDataSetChanged();
        }
        // The page counter advances even when the page came back with no items.
        page++;
    }

    private void showNoSongTip(String hint) {
        LinearLayout noSong = (LinearLayout) findViewById(R.id.no_song);
        noSong.setVisibility(View.VISIBLE);
        TextView noSongTextView = (TextView) findViewById(R.id.noSongTextView);
        noSongTextView.setText(hint);

    }

    private void hideNoSongTip() {
        LinearLayout noSong = (LinearLayout) findViewById(R.id.no_song);
        noSong.setVisibility(View.GONE);
    }

    private Message loadRecordPage() {
        return loadRecordPage(false);
    }

    /**
     * Runs on the background thread. The keyword is captured before the request and compared after
     * it. If a newer search changed it meanwhile, what stays -1000 and no data is attached. The
     * more flag chooses both the page number and which message codes are used.
     */
    private Message loadRecordPage(boolean more) {
        Message resMsg = Message.obtain();
        resMsg.what = -1000;
        String query = keyword;
        try {
            // Requests page for a first load, which search has set to 1, and page + 1 for a next
            // page.
            Object[] results = recordService.querySpaceRecords(userId, "0", more ? page + 1 : page, AppUtils.textSizeSmall, query);
            if (query != null && query.equals(keyword)) {
                resMsg.what = more ? MSG_LOAD_MORE : MSG_LOAD_OK;
                resMsg.obj = results; // 赋值到消息结果
            }
        } catch (NetworkException e) {
            e.printStackTrace();
            if (query != null && query.equals(keyword)) {
                resMsg.what = more ? MSG_FOOTER_NET_ERROR : MSG_NET_ERROR;
            }
        } catch (DataFetchException e) {
            e.printStackTrace();
            if (query != null && query.equals(keyword)) {
                resMsg.what = more ? MSG_FOOTER_FAILED : MSG_LOAD_FAILED;
            }
        } finally {
            // Cleared for success, failure and dropped results alike; a next page's flag is
            // cleared in handleLoadResult. Exceptions other than the two caught ones still
            // propagate.
            if (!more) {
                loading = false;
            }
        }
        return resMsg;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // 滚动松手之后，可能要加载数据了
        hideKeyboard();
        // Every scroll state change hides the keyboard first. Loading stops once the last page is
        // known.
        if (noMoreData) {
            return;
        }
        // getCount includes the footer row, so the last visible position equals getCount() - 1
        // only when the footer is in view.
        if (view.getLastVisiblePosition() == view.getCount() - 1 && footerMoreLayout.getVisibility() == View.VISIBLE) {
            // 加载数据
            loadMore();

        }
    }

}
