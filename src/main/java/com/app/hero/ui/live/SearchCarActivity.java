/*
 * Search screen with two tabs, each with its own CustomListView, data list, adapter, paging cursor
 * and end flag. Tab 1 holds results for the typed keyword and tab 2 a list fetched without one.
 * Submitting the search box resets to tab 1 and calls loadData(false); scrolling the shared footer
 * into view calls loadData(true). loadData runs setLoadingIdle, builds a Message in
 * loadFriendsMessage (first page) or loadRecommendMessage (next page), and applyResult hands it to
 * handleMessage, whose what codes choose the list, an error text or the footer retry text.
 * currentTab and searchSerial are captured when a load starts, so results arriving after a tab
 * switch or a new search are dropped.
 */
package com.app.hero.ui.live;

import android.os.Bundle;
import android.os.Message;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.live.adapter.CarListAdapter;

import com.app.hero.ui.R;
import com.app.hero.ui.R;
import com.app.hero.ui.context.SwipeBackActivity;
import com.app.hero.ui.customview.CustomEditText;
import com.app.hero.ui.customview.CustomListView;
import com.app.hero.ui.talentspace.UserSpaceInfoActivity;
import com.app.hero.ui.webview.WebViewOfBrowseActivity;

import java.util.ArrayList;

import app.gift2.UserInfo2;

import api.RoomApi;

import app.download2.OnProgressListener;

import app.util2.AppUtils;
import app.util2.DeviceInfo;
import app.util2.EditTextUtil;
import app.util2.ToastDialogHelper;

import app.task.WeakAsyncTask;

import app.error.DataFetchException;
import app.error.NetworkException;

public class SearchCarActivity extends SwipeBackActivity implements View.OnClickListener, AbsListView.OnScrollListener, OnProgressListener, AdapterView.OnItemClickListener {

    /**
     * Guards paged loads started by scrolling. It is set in onScrollStateChanged and cleared in
     * applyResult on the UI thread, so only one page request runs at a time.
     */
    private boolean loading = false;
    /**
     * Bumped by each submitted search; page results carry the value they started with and are
     * dropped once it has moved on.
     */
    private int searchSerial = 0;
    private boolean recommendEnd = false;
    /**
     * 1 selects the keyword tab (friendsListView, friendsData) and 2 the keyword-free tab
     * (recommendListView, recommendData); every load and display branch keys off it.
     */
    private int currentTab = 1;
    private String keyword = null;
    private CustomEditText searchEdit = null;
    private CustomListView friendsListView = null;
    private CustomListView recommendListView = null;
    private View footerView = null;
    private ArrayList<UserInfo2> friendsData = null;
    private ArrayList<UserInfo2> recommendData = null;
    private RoomApi talentService = null;
    private CarListAdapter friendsAdapter = null;
    private CarListAdapter recommendAdapter = null;
    private LinearLayout progressLayout = null;
    private TextView errorMsgView = null;
    private LinearLayout moreLayout=null;
    private TextView moreTextView=null;
    /**
     * Position applied by the next showCurrentList. It starts at 0, so the first shown list
     * scrolls to the top, and is then set to -1 so later refreshes keep the scroll position.
     */
    private int pendingSelection = 0;
    private int selectionOffset = 0;//选择偏差
    /**
     * Paging cursor passed as idx to searchCars: the stage level of the last loaded entry, from
     * getLastId. setLoadingIdle resets it to 0 before each first-page load.
     */
    private int friendsOffset = 0;
    private int recommendOffset = 0;
    /**
     * When true, the tab stops paging: onScrollStateChanged returns early and the footer is
     * hidden.
     */
    private boolean friendsEnd = false;
    /**
     * Empties both lists in place and notifies the adapters, so they keep the same list objects
     * they were built with.
     */
    private void clearResults(){
        if (friendsData != null) {
            friendsData.clear();
        }
        if (friendsAdapter != null) {
            friendsAdapter.notifyDataSetChanged();
        }
        if (recommendData != null) {
            recommendData.clear();
        }
        if (recommendAdapter != null) {
            recommendAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Loads the first page of whichever tab is current and returns a Message for handleMessage.
     * what stays -1000, which matches no case, when the tab changed during the request.
     */
    private Message loadFriendsMessage() {
        Message msg = Message.obtain();
        msg.what = -1000;
        int startTab = currentTab;
        try {
            ArrayList<UserInfo2> dataset = fetchSearchData();
            if (startTab == currentTab) {
                if (dataset != null) {
                    if (currentTab == 1) {
                        if (friendsData == null) {
                            friendsData = new ArrayList<UserInfo2>();
                        }
                        // Tab 1 appends, relying on startSearch having cleared friendsData before
                        // a new keyword search.
                        if (dataset.size() > 0) {
                            friendsData.addAll(dataset);
                        }
                        friendsOffset = getLastId(friendsData);
                        // The end flag is set when hasMore returns true for the last loaded entry.
                        if (hasMore(friendsData)) {
                            friendsEnd= true;
                        }
                    } else if (currentTab == 2) {
                        if (recommendData == null) {
                            recommendData = new ArrayList<UserInfo2>();
                        }
                        // Tab 2 fills only an empty list, so repeating the first-page load does
                        // not duplicate entries.
                        if (dataset.size() > 0 && recommendData.isEmpty()) {
                            recommendData.addAll(dataset);
                        }
                        recommendOffset = getLastId(recommendData);
                        if (hasMore(recommendData)) {
                            recommendEnd = true;
                        }
                    }
                    msg.what = 0;
                } else {
                    // A null dataset only comes from fetchSearchData on tab 1 with no keyword, and
                    // it shows the no-result text.
                    msg.what = 1;
                }
            }
        } catch (NetworkException e) {
            if (startTab == currentTab) {
                msg.what = 2;
            }
        } catch (DataFetchException e) {
            if (startTab == currentTab) {
                msg.what = 6;
            }
        }

        return msg;
    }

    /**
     * Loads the next page of the current tab without touching the lists. The page goes in obj, the
     * tab in arg1 and the serial in arg2, and appendData adds it on the done side.
     */
    private Message loadRecommendMessage() {
        Message msg = Message.obtain();
        msg.what = -1000;
        int startTab = currentTab;
        int startSerial = searchSerial;
        try {
            ArrayList<UserInfo2> dataset = requestCurrentTab();
            // Both the tab and the search must be unchanged; for example, a search submitted
            // mid-request raises searchSerial from 3 to 4, so what stays -1000 and the page is
            // ignored.
            if (startTab == currentTab && startSerial == searchSerial) {
                if (dataset != null && dataset.size() > 0) {
                    msg.what = 7;
                    msg.arg1=startTab;
                    msg.arg2 = startSerial;
                    msg.obj = dataset;
                } else {
                    msg.what = 5;
                }
            }
        } catch (NetworkException e) {
            // Errors compare only the tab, so an error from an earlier search still shows its
            // toast.
            if (startTab == currentTab) {
                msg.what = 4;
            }
        } catch (DataFetchException e) {
            if (startTab == currentTab) {
                msg.what = 5;
            }
        }
        return msg;
    }

    private void onSearchSubmit() {
        keyword = searchEdit.getText().toString();
        if (null == keyword || keyword.trim().length() <= 0) {
            ToastDialogHelper.showWarningToast(AppUtils.getStringRes(R.string.please_enter_search_content));
            return;
        }
        EditTextUtil.hideSoftInput(SearchCarActivity.this, searchEdit);
        // Raised before startSearch so any page load still running for the old keyword is
        // discarded.
        searchSerial++;
        startSearch();
        loadData(false);
    }

    /**
     * Tab 2 ignores the keyword; on tab 1 a null keyword returns null instead of making a request.
     */
    private ArrayList<UserInfo2> fetchSearchData() throws NetworkException, DataFetchException {
        if (currentTab == 2) {
            return requestList(null, 3, 0);
        } else if (keyword != null) {
            return requestList(keyword, 1, 0);
        }
        return null;
    }
    /**
     * Returns 0 for a null or empty list, which restarts paging from the first page.
     */
    private int getLastId(ArrayList<UserInfo2> tempData) {
        if(tempData != null && tempData.size() > 0) {
            return tempData.get(tempData.size() - 1).getStageLevel();
        }
        return 0;
    }

    /**
     * The text and type sent are chosen from currentTab and requestType is not read, so tab 2
     * always sends no text with type 3.
     */
    private ArrayList<UserInfo2> requestList(String texts, int requestType, int idx) throws NetworkException, DataFetchException {
        if (talentService == null) {
            talentService = new RoomApi();
        }
        if (currentTab == 2) {
            return talentService.searchCars(null, 3, idx);
        } else {
            return talentService.searchCars(texts, 1, idx);
        }
    }

    private ArrayList<UserInfo2> requestCurrentTab() throws NetworkException, DataFetchException {
        ArrayList<UserInfo2> ret = null;
        if (currentTab == 1) {
            ret = requestList(keyword, 1, friendsOffset);
        } else if (currentTab == 2) {
            ret = requestList(null, 2, recommendOffset);
        }
        return ret;
    }
    /**
     * Runs on the done side and turns a load code into view changes; it stops at once after the
     * activity's destroyed flag is set.
     */
    private void handleMessage(Message msg) {
        if (msg == null) {
            return;
        }
        if(destroyed){
            return;
        }
        switch (msg.what) {
            case 0:
                moreTextView.setVisibility(View.GONE);
                // For example, on tab 1 with friendsEnd true, the footer is hidden, and since it
                // is no longer visible at the bottom, scrolling loads nothing more.
                if (currentTab == 1 && friendsEnd|| currentTab == 2 && recommendEnd) {
                    moreLayout.setVisibility(View.GONE);
                }
                showCurrentList();
                updateTabLines();
                break;
            case 1:
                if (currentTab == 2) {
                    errorMsgView.setText(AppUtils.getStringRes(R.string.no_data));
                } else {
                    errorMsgView.setText(AppUtils.getStringRes(R.string.no_search_result));
                }
                // Setting GONE first makes showErrorView, which only acts on a GONE view, switch
                // the text to VISIBLE.
                errorMsgView.setVisibility(View.GONE);
                progressLayout.setVisibility(View.GONE);
                showErrorView();
                break;
            case 2:
                errorMsgView.setText(AppUtils.getStringRes(R.string.net_error));
                progressLayout.setVisibility(View.GONE);
                showErrorView();
                break;
            // Page-load errors keep the current list and swap the footer for the tappable retry
            // text.
            case 4:
                moreLayout.setVisibility(View.GONE);
                moreTextView.setVisibility(View.VISIBLE);
                ToastDialogHelper.showWarningToast(AppUtils.getStringRes(R.string.net_error));
                break;
            case 5:
                moreLayout.setVisibility(View.GONE);
                moreTextView.setVisibility(View.VISIBLE);
                ToastDialogHelper.showFailToast(AppUtils.getStringRes(R.string.loading_fail_str));
                break;
            case 6:
                errorMsgView.setText(AppUtils.getStringRes(R.string.get_data_fail));
                errorMsgView.setVisibility(View.GONE);
                showErrorView();
                break;
            case 7:
                // Checked again on this side because a search can be submitted after the async
                // step built the message.
                if (msg.arg2 != searchSerial) {
                    break;
                }
                appendData(msg);
                moreTextView.setVisibility(View.GONE);
                if (currentTab == 1 && friendsEnd|| currentTab == 2 && recommendEnd) {
                    moreLayout.setVisibility(View.GONE);
                }
                showCurrentList();
                break;
            default:
                break;
        }
    }

    /**
     * The same footer goes on both lists as a non-selectable item, so position getCount() - 1 in
     * onScrollStateChanged is the footer.
     */
    private void bindListViews(){
        initFooter();
        friendsListView = (CustomListView) findViewById(R.id.frendsListView);
        friendsListView.setOnScrollListener(this);
        friendsListView.setOnItemClickListener(this);
        friendsListView.addFooterView(footerView, null, false);

        recommendListView = (CustomListView) findViewById(R.id.recommendListView);
        recommendListView.setOnScrollListener(this);
        recommendListView.setOnItemClickListener(this);
        recommendListView.addFooterView(footerView, null, false);
        LinearLayout frendsLayout = (LinearLayout) findViewById(R.id.frendsLayout);
        frendsLayout.setOnClickListener(this);
        LinearLayout recommandLayout = (LinearLayout) findViewById(R.id.recommandBangLayout);
        recommandLayout.setOnClickListener(this);
        progressLayout = (LinearLayout) findViewById(R.id.progress);
        errorMsgView = (TextView) findViewById(R.id.errorMsgView);
    }

    private void initFooter() {
        LayoutInflater inflater = LayoutInflater.from(this);
        footerView = inflater.inflate(R.layout.footer_more_view, null);
        moreLayout = (LinearLayout) footerView.findViewById(R.id.moreLayout);
        moreLayout.setVisibility(View.VISIBLE);
        moreTextView = (TextView) footerView.findViewById(R.id.moreTxt);
        moreTextView.setOnClickListener(this);
    }

    private void initTopBar() {
        RelativeLayout topBar = (RelativeLayout) findViewById(R.id.topLayout);
        LinearLayout.LayoutParams lparams = (LinearLayout.LayoutParams) topBar.getLayoutParams();
        // Bar height is top_bar_h plus the status bar height, and the top padding equals the
        // status bar height, so the bar's content sits below the status bar.
        lparams.height = AppUtils.getDimensionPixels(R.dimen.top_bar_h) + DeviceInfo.getStatusBarHeight(this);
        int padding = AppUtils.dpToPxWithContext(this, 13F);
        topBar.setPadding(padding, DeviceInfo.getStatusBarHeight(this), padding, 0);
        searchEdit = (CustomEditText) findViewById(R.id.queryEdit);
        TextView cancel = (TextView) findViewById(R.id.tv_cancel);
        cancel.setOnClickListener(this);
        EditTextUtil.setInputType(searchEdit, InputType.TYPE_CLASS_TEXT);
        EditTextUtil.setImeOptions(searchEdit, EditorInfo.IME_ACTION_SEARCH);
        // The IME search key submits the same way as onSearchSubmit's checks require: empty input
        // only shows a warning.
        EditTextUtil.setActionListener(searchEdit, new EditTextUtil.EditTextActionListener() {
            @Override
            public void onAction() {
                onSearchSubmit();
            }
        });
    }
    /**
     * Returns true when the last entry's isBanned() is false, and false for a null or empty list;
     * callers set the tab's end flag on true.
     */
    private boolean hasMore(ArrayList<UserInfo2> tempData) {
        boolean more = false;
        if (tempData != null && tempData.size() > 0) {
            UserInfo2 info = tempData.get(tempData.size() - 1);
            more = !info.isBanned();
        }
        return more;
    }
    /**
     * Only before a first-page load: resets the current tab's paging and shows the progress view.
     * Paged loads keep the list visible.
     */
    private static void setLoadingIdle(boolean isMore, SearchCarActivity act) {
        if (!isMore) {
            if (act.currentTab == 2) {
                act.recommendEnd = false;
                act.recommendOffset = 0;
            } else {
                act.friendsEnd= false;
                act.friendsOffset = 0;
            }
            act.progressLayout.setVisibility(View.VISIBLE);
        }
    }
    /**
     * isMore picks the next-page load, otherwise the first-page load of the current tab.
     */
    private static Message createLoadTask(boolean isMore, SearchCarActivity act) {
        if (isMore) {
            return act.loadRecommendMessage();
        } else {
            return act.loadFriendsMessage();
        }
    }
    private static void applyResult(boolean isMore, SearchCarActivity act, Message result)
    {
        if (isMore) {
            // Cleared for every page result, so a failed request still lets the next scroll load again.
            act.loading = false;
        }
        if (act.isFinishing() || act.destroyed) {
            return;
        }
        // The footer is shown again before handleMessage, which hides it once the tab has ended.
        if (!isMore) {
            act.moreLayout.setVisibility(View.VISIBLE);
            act.progressLayout.setVisibility(View.GONE);
        }
        act.handleMessage(result);
    }
    /**
     * Resets to tab 1 with empty lists; hideEmptyViews also hides the footer until results arrive.
     */
    private void startSearch(){
        clearResults();
        hideAllViews();
        currentTab = 1;
        updateTabLines();
        hideEmptyViews();
    }

    private void hideEmptyViews(){
        if (errorMsgView != null) {
            errorMsgView.setVisibility(View.GONE);
        }
        if (moreLayout!=null){
            moreLayout.setVisibility(View.GONE);
        }
    }

    private void showCurrentList() {
        if (currentTab == 1) {
            if (friendsData != null && friendsData.size() > 0) {
                friendsListView.setVisibility(View.VISIBLE);
                recommendListView.setVisibility(View.GONE);
                // The adapter is created once, bound to the data list; later calls hand it the
                // same list and notify it.
                if (friendsAdapter == null) {
                    friendsAdapter = new CarListAdapter(friendsData, friendsListView,
                            SearchCarActivity.this, currentTab, this);
                    friendsListView.setAdapter(friendsAdapter);
                } else {
                    friendsAdapter.setFilteredList(friendsData);
                    friendsAdapter.notifyDataSetChanged();
                }
                if (friendsListView != null) {
                    // pendingSelection is cleared once here, so it is applied once across both
                    // tabs.
                    if (pendingSelection >= 0) {
                        friendsListView.setSelectionFromTop(pendingSelection, selectionOffset);
                        pendingSelection = -1;
                    }
                }
            } else {
                // An empty list on the current tab shows the no-data text instead of the list.
                errorMsgView.setText(AppUtils.getStringRes(R.string.no_data));
                showErrorView();
            }
        } else if (currentTab == 2) {
            if (recommendData != null && recommendData.size() > 0) {
                friendsListView.setVisibility(View.GONE);
                recommendListView.setVisibility(View.VISIBLE);
                if (recommendAdapter == null) {
                    recommendAdapter = new CarListAdapter(recommendData,
                            recommendListView, SearchCarActivity.this, currentTab, this);
                    recommendListView.setAdapter(recommendAdapter);
                } else {
                    recommendAdapter.setFilteredList(recommendData);
                    recommendAdapter.notifyDataSetChanged();
                }
                if (recommendListView != null) {
                    if (pendingSelection >= 0) {
                        recommendListView.setSelectionFromTop(pendingSelection, selectionOffset);
                        pendingSelection = -1;
                    }
                }
            } else {
                errorMsgView.setText(AppUtils.getStringRes(R.string.no_data));
                showErrorView();
            }
        }
    }
    private void updateTabLines(){
        if (currentTab == 1) {
            View line = findViewById(R.id.frendsLine);
            line.setVisibility(View.VISIBLE);
            line = findViewById(R.id.recommandLine);
            line.setVisibility(View.INVISIBLE);
        } else if (currentTab == 2) {
            View line = findViewById(R.id.frendsLine);
            line.setVisibility(View.INVISIBLE);
            line = findViewById(R.id.recommandLine);
            line.setVisibility(View.VISIBLE);
        }
    }
    private void hideAllViews() {
        friendsListView.setVisibility(View.GONE);
        recommendListView.setVisibility(View.GONE);
        errorMsgView.setVisibility(View.GONE);
        progressLayout.setVisibility(View.GONE);
        moreTextView.setVisibility(View.GONE);
    }
    private void showErrorView() {

        // Only a GONE text is made visible; a text that is already visible or INVISIBLE is left as
        // it is.
        if (errorMsgView != null && errorMsgView.getVisibility() == View.GONE) {
            errorMsgView.setVisibility(View.VISIBLE);
        }
        if (currentTab == 1 && friendsListView.getVisibility() == View.VISIBLE) {
            friendsListView.setVisibility(View.GONE);
        }
        if (currentTab == 2 && recommendListView.getVisibility() == View.VISIBLE) {
            recommendListView.setVisibility(View.GONE);
        }
    }
    /**
     * The three steps share isMore; the task factory gets this activity and hands it back as act,
     * so the static helpers reach all state through act.
     */
    private void loadData(final boolean isMore) {
        WeakAsyncTask.factory.<SearchCarActivity, Message>create(SearchCarActivity.this)
                .setPreExecute(act -> setLoadingIdle(isMore, act))
                .setAsyncExec(act -> createLoadTask(isMore, act))
                .setDoneCallback((act, result) -> applyResult(isMore, act, result))
                .start();
    }
    private void appendData(Message msg) {
        int topic = msg.arg1;
        ArrayList<UserInfo2> dataset = (ArrayList<UserInfo2>) msg.obj;
        // The cursor advances only when hasMore is false; when it is true the tab is marked ended
        // and the cursor stays. Either way the page is appended.
        if(topic==1){
            if (hasMore(dataset)) {
                friendsEnd= true;
            } else {
                friendsOffset = getLastId(dataset);
            }
            if (dataset != null && dataset.size() > 0) {
                friendsData.addAll(dataset);
            }
        }else if(topic==2){
            if (hasMore(dataset)) {
                recommendEnd = true;
            } else {
                recommendOffset = getLastId(dataset);
            }
            if (dataset != null && dataset.size() > 0) {
                recommendData.addAll(dataset);
            }
        }
    }

    private void initViews() {
        initTopBar();
        bindListViews();
    }

    @Override
    public void onProgress(int message) {
        // The int is used as an index into the current tab's list and opens that entry's user
        // space.
        UserInfo2 info = null;
        if (currentTab == 1 && friendsData != null) {
            info = friendsData.get(message);
        } else if (currentTab == 2 && recommendData != null) {
            info = recommendData.get(message);
        }

        if (info != null) {
            /* 跳转至个人资料 */
            UserSpaceInfoActivity.launch(this, info.getUserId());
        }
    }
    @Override
    public void onClick(View v) {
        // Tapping the retry text brings back the footer, so the next scroll-state change at the
        // list end loads the page again.
        if (moreTextView == v) {
            if (moreTextView.getVisibility() == View.VISIBLE) {
                moreLayout.setVisibility(View.VISIBLE);
                moreTextView.setVisibility(View.GONE);
            }
        }else{
            if(v.getId() == R.id.frendsLayout) {
                hideAllViews();
                currentTab = 1;
                // The footer follows the new tab's end flag, since both lists share it.
                if (friendsEnd) {
                    moreLayout.setVisibility(View.GONE);
                }else{
                    moreLayout.setVisibility(View.VISIBLE);
                }
                // Tab 1 loads only when a keyword was submitted; otherwise the tab stays blank.
                if (friendsData == null || friendsData.size() <= 0) {
                    if (keyword != null) {
                        loadData(false);
                    }
                } else {
                    showCurrentList();
                }
                updateTabLines();
            }else if(v.getId() == R.id.recommandBangLayout) {
                hideAllViews();
                currentTab = 2;
                if (recommendEnd) {
                    moreLayout.setVisibility(View.GONE);
                }else{
                    moreLayout.setVisibility(View.VISIBLE);
                }
                // Tab 2 needs no keyword, so an empty list always triggers a first-page load.
                if (recommendData == null || recommendData.size() <= 0) {
                    loadData(false);
                } else {
                    showCurrentList();
                }
                updateTabLines();
            }else if(v.getId() == R.id.tv_cancel) {
                finish();
            }
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_car_layout);
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Adapters exist only after a list was first shown, hence the null checks.
        if(friendsAdapter!=null) {
            friendsAdapter.release();
        }
        if(recommendAdapter!=null) {
            recommendAdapter.release();
        }
    }


    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
        UserInfo2 info = null;
        // arg2 is used directly as an index into the current tab's list.
        if (currentTab == 1 && friendsData != null) {
            info = friendsData.get(arg2);
        } else if (currentTab == 2 && recommendData != null) {
            info = recommendData.get(arg2);
        }

        WebViewOfBrowseActivity.openWebView(this, info.getCarModel(), 0);
    }


    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

        // The scroll state goes to the matching list's adapter before any paging checks.
        if (view == friendsListView) {
            if (friendsAdapter != null) {
                friendsAdapter.onScrollStateChange(scrollState);
            }
        } else if (view == recommendListView) {
            if (recommendAdapter != null) {
                recommendAdapter.onScrollStateChange(scrollState);
            }
        }


        if(view == friendsListView) {
            if (currentTab == 1 && friendsEnd) {
                return;
            }
        }else if(view == recommendListView){
            if (currentTab == 2 && recommendEnd) {
                return;
            }
        }

        // The last position is the footer, because getCount() counts it; a page loads only while
        // the footer is visible there.
        if (view.getLastVisiblePosition() == (view.getCount() - 1) &&
                moreLayout.getVisibility() == View.VISIBLE) {
            //是否正在加载数据
            if (!loading) {
                loading = true;
                loadData(true);
            }
        }

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
