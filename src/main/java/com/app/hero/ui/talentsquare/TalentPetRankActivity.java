/*
 * Shows four pet ranking tabs (tabType 1 to 4), each with its own ListView, adapter, item list,
 * page counter and no-more flag, and fills them page by page from TalentBangLoader. A first-page
 * load runs off the UI thread through WeakAsyncTask and resets that tab's page to 1. It returns a
 * Message whose what code handleResult turns into list, error or toast updates. Scrolling onto the
 * shared footer requests page+1, and appendResult adds those items and advances the counter.
 * Background loads snapshot tabType and return what=-1000 when the tab changed meanwhile, so stale
 * replies are dropped.
 */
package com.app.hero.ui.talentsquare;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.app.hero.ui.R;
import com.app.hero.ui.context.SwipeBackActivity;
import com.app.hero.ui.onlineplayer.OnlinePlayerActivity;
import com.app.hero.ui.talentspace.UserSpaceInfoActivity;

import java.util.ArrayList;
import java.util.List;

import api.TalentBangLoader;

import app.talent.PetRankAdapter;

import app.download2.OnProgressListener;

import app.util2.ToastDialogHelper;
import app.util2.AppUtils;
import app.util2.AppLog;

import app.order.Summary;

import app.error.NetworkException;
import app.error.DataFetchException;

import app.task.WeakAsyncTask;

/**
 * 萌宠排行榜
 */
public class TalentPetRankActivity extends SwipeBackActivity implements View.OnClickListener,
        AbsListView.OnScrollListener, AdapterView.OnItemClickListener, OnProgressListener {

    /**
     * One ListView per tab; showList keeps only the current tab's list VISIBLE and the other three
     * GONE.
     */
    private ListView weekPetListView;
    private ListView monPetListView;
    private ListView totePetListView;
    private ListView userBangListView;
    /**
     * Spinner shown while a first-page load runs; hidden afterwards unless the reply was
     * discarded.
     */
    private LinearLayout progressLayout;
    /**
     * Single message area shared by the empty, fetch-failure and network-error states of every
     * tab.
     */
    private TextView errorTipView;

    /**
     * Tab buttons; updateTabIcons gives the current tab its _sel drawable.
     */
    private ImageView weekRankIv, monRankIv, toteRankIv, userRankIv;

    /**
     * Loading row inside the shared footer, and the gate for paging: onScrollStateChanged loads
     * only while it is VISIBLE. INVISIBLE marks an exhausted tab and GONE a failed load awaiting
     * retry.
     */
    private LinearLayout moreLayout;

    /**
     * Retry text in the footer, shown after a next-page failure; tapping it re-arms moreLayout
     * rather than loading directly.
     */
    private TextView moreTxt;
    /**
     * Adapters are created lazily by showList the first time their tab has items, then repointed
     * with setItems on later refreshes.
     */
    private PetRankAdapter weekAdapter;
    private PetRankAdapter monAdapter;
    private PetRankAdapter toteAdapter;
    private PetRankAdapter userAdapter;
    /**
     * Per-tab items: loadFirstPage replaces the object with a fresh copy, appendResult grows it in
     * place.
     */
    private ArrayList<Summary> weekList;
    private ArrayList<Summary> monList;
    private ArrayList<Summary> toteList;
    private ArrayList<Summary> userList;

    /**
     * True while a next-page task is in flight, so a second scroll event cannot start another.
     */
    private boolean loading = false;
    /**
     * Each flag is set once a reply for that tab is shorter than a page; nothing in this class
     * sets one back to false.
     */
    private boolean weekNoMore = false,monNoMore = false,toteNoMore = false,userNoMore = false;
    /**
     * Last page merged for each tab: fetchFirstPage resets it to 1, fetchNextPage asks for page+1,
     * and appendResult increments it only after the reply is applied.
     */
    private int weekPage = 1,monPage = 1,totePage = 1,userPage = 1;

    // 列表要恢复到的位置
    private int savedPosition = 0;
    /**
     * Pairs with savedPosition. savedPosition starts at 0 and showList sets it to -1 after the
     * first restore, so only the first list ever displayed is placed at position 0, offset 0;
     * later refreshes keep the user's scroll.
     */
    private int savedOffset = 0;

    /** 1-周榜 2-月榜 3-总榜 4-用户榜 */
    private int tabType = 1;

    /**
     * One footer instance is added to all four lists, so moreLayout and moreTxt state is shared
     * and onClick resets it on every tab switch.
     */
    private View footerView = null;
    /**
     * Source of rank pages; requestPage calls it from background threads.
     */
    private TalentBangLoader dataSource = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.talent_square_pet_rank_layout);
        // initFooter must run before initViews, which attaches footerView to each list; initViews
        // also creates dataSource before startFirstLoad needs it. The first load is for the week
        // tab because tabType starts at 1.
        initFooter();
        initViews();
        initTitleBar();
        startFirstLoad();
    }

    @SuppressLint("InflateParams")
    private void initFooter() {
        // Inflated with no parent, because addFooterView supplies the container later; moreLayout
        // starts VISIBLE so the first scroll to the bottom can page.
        footerView = LayoutInflater.from(this).inflate(R.layout.footer_more_view, null);
        moreLayout = (LinearLayout) footerView.findViewById(R.id.moreLayout);
        moreLayout.setVisibility(View.VISIBLE);
        moreTxt = (TextView) footerView.findViewById(R.id.moreTxt);
        moreTxt.setOnClickListener(this);
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        weekRankIv = (ImageView) findViewById(R.id.iv_weekRank);
        monRankIv = (ImageView) findViewById(R.id.iv_monRank);
        toteRankIv = (ImageView) findViewById(R.id.iv_toteRank);
        userRankIv = (ImageView) findViewById(R.id.iv_userBang);
        weekRankIv.setOnClickListener(this);
        monRankIv.setOnClickListener(this);
        toteRankIv.setOnClickListener(this);
        userRankIv.setOnClickListener(this);
        errorTipView = (TextView) findViewById(R.id.errorTipView);
        weekPetListView = (ListView) findViewById(R.id.weekPetListView);
        weekPetListView.setOnScrollListener(this);
        weekPetListView.setOnItemClickListener(this);

        // isSelectable=false keeps the footer row disabled, so tapping it never reaches
        // onItemClick and click positions index the data list.
        weekPetListView.addFooterView(footerView, null, false);
        monPetListView = (ListView) findViewById(R.id.monPetListView);
        monPetListView.setOnScrollListener(this);
        monPetListView.setOnItemClickListener(this);

        monPetListView.addFooterView(footerView, null, false);
        totePetListView = (ListView) findViewById(R.id.totePetListView);
        totePetListView.setOnScrollListener(this);
        totePetListView.setOnItemClickListener(this);

        totePetListView.addFooterView(footerView, null, false);
        userBangListView = (ListView) findViewById(R.id.userBangListView);
        userBangListView.setOnScrollListener(this);
        userBangListView.setOnItemClickListener(this);

        userBangListView.addFooterView(footerView, null, false);

        progressLayout = (LinearLayout) findViewById(R.id.progressLayout);
        dataSource = new TalentBangLoader();
    }

    /**
     * Sets the title and shows the back area, whose tap only finishes the activity.
     */
    private void initTitleBar(){
        TextView titleTV = (TextView) findViewById(R.id.titleTV);
        titleTV.setText(AppUtils.getStringRes(R.string.talent_square_pet_rank_bang));
        View topLeftLayout = findViewById(R.id.topLeftLayout);
        topLeftLayout.setVisibility(View.VISIBLE);
        topLeftLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void startFirstLoad() {

        // Loads page 1 of the current tab. The callbacks receive the activity as a parameter
        // instead of capturing it.
        WeakAsyncTask.Companion.<TalentPetRankActivity, Message>with(this).onPreExecute(activity -> activity.showProgress())
                .doInBackground(activity -> activity.loadFirstPage())
                .onPostExecute((activity, result) -> {
                    // Results arriving after the activity is finishing or destroyed are ignored
                    // entirely.
                    if (!activity.isFinishing() && !activity.destroyed) {
                        // A -1000 reply means a tab switch started another first load that still
                        // needs the spinner, so it stays visible; handleResult then treats -1000
                        // as a no-op.
                        if (result == null || result.what != -1000) {
                            activity.progressLayout.setVisibility(View.GONE);
                        }
                        activity.handleResult(result);
                    }
                }).execute();
    }

    private void showProgress() {
        progressLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Runs on the background thread. Codes: 1 reply received (even empty), 2 null reply, 3
     * NetworkException, 6 DataFetchException, -1000 the tab changed during the request. tabType is
     * read on entry and compared after the fetch, so a reply for a tab no longer shown is dropped
     * before it touches any list.
     */
    private Message loadFirstPage(){
        Message msg = Message.obtain();
        msg.what = -1000;
        int lastTabType = tabType;
        try {
            List<Summary> result = fetchFirstPage();
            if (lastTabType != tabType) {
                return msg;
            }
            if (result != null) {
                if (tabType == 1){
                    if (weekList == null)
                        weekList = new ArrayList<Summary>();
                    // Worked case: if textSizeSmall were 20, a 12-item reply sets weekNoMore,
                    // while exactly 20 items leave paging open even if page 2 later comes back
                    // empty.
                    if (result.size() < AppUtils.textSizeSmall) {
                        weekNoMore = true;
                    }
                    // An empty reply keeps the existing or new empty list, so showList shows
                    // no_rank; a non-empty reply replaces the list with a copy, dropping pages
                    // appended earlier.
                    if (result.size() > 0)
                        weekList = new ArrayList<Summary>(result);
                }else if (tabType == 2){
                    if (monList == null)
                        monList = new ArrayList<Summary>();
                    if (result.size() < AppUtils.textSizeSmall) {
                        monNoMore = true;
                    }
                    if (result.size() > 0)
                        monList = new ArrayList<Summary>(result);
                }else if (tabType == 3){
                    if (toteList == null)
                        toteList = new ArrayList<Summary>();
                    if (result.size() < AppUtils.textSizeSmall) {
                        toteNoMore = true;
                    }
                    if (result.size() > 0)
                        toteList = new ArrayList<Summary>(result);
                }else{
                    if (userList == null)
                        userList = new ArrayList<Summary>();
                    if (result.size() < AppUtils.textSizeSmall) {
                        userNoMore = true;
                    }
                    if (result.size() > 0)
                        userList = new ArrayList<Summary>(result);
                }
                // Sent for empty replies too; showList decides between the list and the empty tip.
                msg.what = 1;
            } else {
                msg.what = 2;
            }
        } catch (NetworkException e) {
            if (lastTabType != tabType) {
                return msg;
            }
            msg.what = 3;
        } catch (DataFetchException e) {
            if (lastTabType != tabType) {
                return msg;
            }
            msg.what = 6;
        }

        return msg;
    }

    private ArrayList<Summary> fetchFirstPage() throws NetworkException, DataFetchException {
        ArrayList<Summary> result = null;
        // Resets only the current tab's counter to 1, so a refreshed tab restarts paging while the
        // other tabs keep theirs.
        if (tabType == 1){
            weekPage = 1;
            result = requestPage(tabType, weekPage, AppUtils.textSizeSmall);
        }else if (tabType == 2){
            monPage = 1;
            result = requestPage(tabType, monPage, AppUtils.textSizeSmall);
        }else if (tabType == 3){
            totePage = 1;
            result = requestPage(tabType, totePage, AppUtils.textSizeSmall);
        }else{
            userPage = 1;
            result = requestPage(tabType, userPage, AppUtils.textSizeSmall);
        }
        return result;
    }

    private ArrayList<Summary> fetchNextPage() throws NetworkException, DataFetchException {
        // Requests the page after the stored counter without changing it; since appendResult alone
        // advances it, a failed or discarded request retries the same page next time.
        if (tabType == 1){
            return requestPage(tabType, weekPage + 1, AppUtils.textSizeSmall);
        }else if (tabType == 2){
            return requestPage(tabType,monPage + 1, AppUtils.textSizeSmall);
        }else if (tabType == 3){
            return requestPage(tabType, totePage + 1, AppUtils.textSizeSmall);
        }else{
            return requestPage(tabType, userPage + 1, AppUtils.textSizeSmall);
        }
    }

    /**
     * Every page request passes through here; exceptions propagate to the load methods, which map
     * them to what codes.
     */
    private ArrayList<Summary> requestPage(int type, int page, int size) throws NetworkException, DataFetchException{
        AppLog.getInstance().logDebug("***Talentpet:page::type"+page+"\\"+size);
        return dataSource.getPetRankList(type,page,size);
    }

    private void startNextLoad() {
        // A scroll event while a page is in flight is dropped, not queued.
        if (loading)
            return;

        loading = true;

        WeakAsyncTask.Companion.<TalentPetRankActivity, Message>with(this)
                .doInBackground(activity -> activity.loadNextPage())
                .onPostExecute((activity, result) -> {
                    if (!activity.isFinishing() && !activity.destroyed) {
                        activity.handleResult(result);
                    }
                    // Cleared on every path, including a tab switch and a failure, once the
                    // result has been applied on the UI thread. A failed or discarded request
                    // therefore never blocks the next scroll-triggered load.
                    activity.loading = false;
                })
                .execute();
    }

    /**
     * Background paging counterpart of loadFirstPage: 7 carries the page in obj, 5 means a null
     * reply or DataFetchException, 4 a NetworkException, -1000 a tab switch during the request.
     * Unlike the first load it changes no list itself; appendResult does that on the UI thread.
     */
    private Message loadNextPage(){
        Message msg = Message.obtain();
        msg.what = -1000;
        int lastTabType = tabType;
        try {
            ArrayList<Summary> result = fetchNextPage();
            if (lastTabType != tabType) {
                return msg;
            }

            if (result == null) {
                msg.what = 5;
            } else {
                msg.what = 7;
                // arg1 records the requesting tab, so appendResult updates that tab's list and
                // counter even if tabType differs by the time it runs.
                msg.arg1 = lastTabType;
                msg.obj = result;
            }
        } catch (NetworkException e) {
            if (lastTabType != tabType) {
                return msg;
            }

            msg.what = 4;
        } catch (DataFetchException e) {
            if (lastTabType != tabType) {
                return msg;
            }

            msg.what = 5;
        }

        return msg;
    }

    /**
     * Applies a next page to the tab in arg1. Example: weekPage is 2, a full page 3 arrives, its
     * items are appended and weekPage becomes 3; a shorter or null reply also sets weekNoMore. The
     * counter advances even for an empty reply.
     */
    private void appendResult(Message msg) {
        int type = msg.arg1;
        List<Summary> result = (List<Summary>) msg.obj;
        if (type == 1){
            if (result == null || result.size() < AppUtils.textSizeSmall) {
                weekNoMore = true;
            }
            if (result != null && result.size() > 0)
                weekList.addAll(result);
            weekPage++;
        }else if (type == 2){
            if (result == null || result.size() < AppUtils.textSizeSmall) {
                monNoMore = true;
            }
            if (result != null && result.size() > 0)
                monList.addAll(result);
            monPage++;
        }else if (type == 3){
            if (result == null || result.size() < AppUtils.textSizeSmall) {
                toteNoMore = true;
            }
            if (result != null && result.size() > 0)
                toteList.addAll(result);
            totePage++;
        }else{
            if (result == null || result.size() < AppUtils.textSizeSmall) {
                userNoMore = true;
            }
            if (result != null && result.size() > 0)
                userList.addAll(result);
            userPage++;
        }
    }

    /**
     * UI-thread sink for both loaders; null messages and calls after destroyed is set are ignored.
     */
    private void handleResult(Message msg){
        if (msg == null) {
            return;
        }
        if (destroyed)
            return;

        // 1: 首页成功 7: 下一页成功 2/6: 首页数据失败 3: 首页网络错误 4: 下一页网络错误 5: 下一页失败
        switch (msg.what)
        {
            case 1:
                // On success the retry text is hidden; an exhausted tab makes the loading row
                // INVISIBLE, which keeps the footer height but stops onScrollStateChanged from
                // paging.
                moreTxt.setVisibility(View.GONE);
                if ((tabType == 1 && weekNoMore) || (tabType == 2 && monNoMore) || (tabType == 3 && toteNoMore) || (tabType == 4 && userNoMore)){
                    moreLayout.setVisibility(View.INVISIBLE);
                }
                showList();
                updateTabIcons();
                break;
            case 2:
                errorTipView.setText(AppUtils.getStringRes(R.string.get_data_fail));
                // First-page failures hide the spinner, show the message and hide the current
                // list.
                progressLayout.setVisibility(View.GONE);
                showErrorTip();
                break;
            case 3:
                errorTipView.setText(AppUtils.getStringRes(R.string.net_error));
                progressLayout.setVisibility(View.GONE);
                showErrorTip();
                break;
            case 4:
                // A failed next page hides the loading row, which disables scroll paging, and
                // shows the retry text until it is tapped.
                moreLayout.setVisibility(View.GONE);
                moreTxt.setVisibility(View.VISIBLE);
                ToastDialogHelper.showWarningToast(AppUtils.getStringRes(R.string.net_error));
                break;
            case 5:
                moreLayout.setVisibility(View.GONE);
                moreTxt.setVisibility(View.VISIBLE);
                ToastDialogHelper.showFailToast(AppUtils.getStringRes(R.string.loading_fail_str));
                break;
            case 6:
                // No spinner change here: only the first load sends 6, and startFirstLoad's
                // callback has already hidden the spinner for any code other than -1000.
                errorTipView.setText(AppUtils.getStringRes(R.string.get_data_fail));
                showErrorTip();
                break;
            case 7:
                // appendResult must come before the noMore check, because it is what sets the flag
                // for a short last page.
                appendResult(msg);
                moreTxt.setVisibility(View.GONE);
                if ((tabType == 1 && weekNoMore) || (tabType == 2 && monNoMore) || (tabType == 3 && toteNoMore) || (tabType == 4 && userNoMore)){
                    moreLayout.setVisibility(View.INVISIBLE);
                }
                showList();
                break;
            default:
                break;
        }
    }

    /**
     * Shows the current tab's list and hides the other three, or the no_rank tip when it has no
     * items. Because loadFirstPage swaps in a new list object, an existing adapter is repointed
     * with setItems before notifyDataSetChanged.
     */
    private void showList(){
        if (tabType == 1){
            if (weekList != null && weekList.size() > 0){
                weekPetListView.setVisibility(View.VISIBLE);
                monPetListView.setVisibility(View.GONE);
                totePetListView.setVisibility(View.GONE);
                userBangListView.setVisibility(View.GONE);
                if (weekAdapter == null){
                    weekAdapter = new PetRankAdapter(weekList,this,weekPetListView,this,tabType);
                    weekPetListView.setAdapter(weekAdapter);
                } else {
                    weekAdapter.setItems(weekList);
                    weekAdapter.notifyDataSetChanged();
                }
                // savedPosition is shared by all tabs; once it is -1, later refreshes and returns
                // to a tab keep whatever scroll the ListView already has.
                if (weekPetListView != null && savedPosition >= 0) {
                    weekPetListView.setSelectionFromTop(savedPosition, savedOffset);
                    savedPosition = -1;
                }
            }else{
                errorTipView.setText(AppUtils.getStringRes(R.string.no_rank));
                showErrorTip();
            }
        }else if (tabType == 2){
            if (monList != null && monList.size() > 0){
                weekPetListView.setVisibility(View.GONE);
                monPetListView.setVisibility(View.VISIBLE);
                totePetListView.setVisibility(View.GONE);
                userBangListView.setVisibility(View.GONE);
                if (monAdapter == null){
                    monAdapter = new PetRankAdapter(monList,this,monPetListView,this,tabType);
                    monPetListView.setAdapter(monAdapter);
                } else {
                    monAdapter.setItems(monList);
                    monAdapter.notifyDataSetChanged();
                }
                if (monPetListView != null && savedPosition >= 0) {
                    monPetListView.setSelectionFromTop(savedPosition, savedOffset);
                    savedPosition = -1;
                }
            }else{
                errorTipView.setText(AppUtils.getStringRes(R.string.no_rank));
                showErrorTip();
            }
        }else if (tabType == 3){
            if (toteList != null && toteList.size() > 0){
                weekPetListView.setVisibility(View.GONE);
                monPetListView.setVisibility(View.GONE);
                totePetListView.setVisibility(View.VISIBLE);
                userBangListView.setVisibility(View.GONE);
                if (toteAdapter == null){
                    toteAdapter = new PetRankAdapter(toteList,this,totePetListView,this,tabType);
                    totePetListView.setAdapter(toteAdapter);
                } else {
                    toteAdapter.setItems(toteList);
                    toteAdapter.notifyDataSetChanged();
                }
                if (totePetListView != null && savedPosition >= 0) {
                    totePetListView.setSelectionFromTop(savedPosition, savedOffset);
                    savedPosition = -1;
                }
            }else{
                errorTipView.setText(AppUtils.getStringRes(R.string.no_rank));
                showErrorTip();
            }
        }else{
            if (userList != null && userList.size() > 0){
                weekPetListView.setVisibility(View.GONE);
                totePetListView.setVisibility(View.GONE);
                monPetListView.setVisibility(View.GONE);
                userBangListView.setVisibility(View.VISIBLE);
                if (userAdapter == null){
                    userAdapter = new PetRankAdapter(userList,this,userBangListView,this,tabType);
                    userBangListView.setAdapter(userAdapter);
                } else {
                    userAdapter.setItems(userList);
                    userAdapter.notifyDataSetChanged();
                }
                if (userBangListView != null && savedPosition >= 0) {
                    userBangListView.setSelectionFromTop(savedPosition, savedOffset);
                    savedPosition = -1;
                }
            }else{
                errorTipView.setText(AppUtils.getStringRes(R.string.no_rank));
                showErrorTip();
            }
        }
    }

    /**
     * A tabType outside 1 to 4 changes no icon.
     */
    private void updateTabIcons(){
        if (tabType == 1){
            weekRankIv.setImageResource(R.drawable.week_rank_bang_sel);
            monRankIv.setImageResource(R.drawable.month_rank_bang);
            toteRankIv.setImageResource(R.drawable.tote_rank_bang);
            userRankIv.setImageResource(R.drawable.user_rank_bang);
        }else if (tabType == 2){
            weekRankIv.setImageResource(R.drawable.week_rank_bang);
            monRankIv.setImageResource(R.drawable.month_rank_bang_sel);
            toteRankIv.setImageResource(R.drawable.tote_rank_bang);
            userRankIv.setImageResource(R.drawable.user_rank_bang);
        } else if(tabType == 3){
            weekRankIv.setImageResource(R.drawable.week_rank_bang);
            monRankIv.setImageResource(R.drawable.month_rank_bang);
            toteRankIv.setImageResource(R.drawable.tote_rank_bang_sel);
            userRankIv.setImageResource(R.drawable.user_rank_bang);
        }else if (tabType == 4){
            weekRankIv.setImageResource(R.drawable.week_rank_bang);
            monRankIv.setImageResource(R.drawable.month_rank_bang);
            toteRankIv.setImageResource(R.drawable.tote_rank_bang);
            userRankIv.setImageResource(R.drawable.user_rank_bang_sel);
        }
    }

    /**
     * Clears the screen before a tab switch; moreLayout is left alone because onClick sets it
     * right after from the new tab's noMore flag.
     */
    private void hideAllViews(){
        weekPetListView.setVisibility(View.GONE);
        monPetListView.setVisibility(View.GONE);
        totePetListView.setVisibility(View.GONE);
        userBangListView.setVisibility(View.GONE);
        errorTipView.setVisibility(View.GONE);
        progressLayout.setVisibility(View.GONE);
        moreTxt.setVisibility(View.GONE);
    }

    /** 显示错误提示 */
    private void showErrorTip() {
        // Shows the message and hides only the current tab's list; the other lists are not touched
        // here.
        if (errorTipView != null) {
            if (errorTipView.getVisibility() == View.GONE) {
                errorTipView.setVisibility(View.VISIBLE);
            }
        }
        if (tabType == 1 && weekPetListView.getVisibility() == View.VISIBLE){
            weekPetListView.setVisibility(View.GONE);
        }
        if ( tabType == 2 && monPetListView.getVisibility() == View.VISIBLE){
            monPetListView.setVisibility(View.GONE);
        }
        if (tabType == 3 && totePetListView.getVisibility() == View.VISIBLE){
            totePetListView.setVisibility(View.GONE);
        }
        if (tabType == 4 && userBangListView.getVisibility() == View.VISIBLE){
            userBangListView.setVisibility(View.GONE);
        }
    }

    /**
     * Paging is triggered from onScrollStateChanged, not from here.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Runs on each scroll-state change, including the return to idle. A list belonging to the
        // current, exhausted tab stops here.
        if (view == weekPetListView){
            if (tabType == 1 && weekNoMore){
                return;
            }
        }else if (view == monPetListView){
            if (tabType == 2 && monNoMore){
                return;
            }
        }else if (view == totePetListView){
            if (tabType == 3 && toteNoMore){
                return;
            }
        }else if (view == userBangListView){
            if (tabType == 4 && userNoMore){
                return;
            }
        }

        // getCount includes the footer, so this is true when the footer row is on screen: 20 items
        // plus the footer give count 21 and last visible position 20. startNextLoad pages the
        // current tab, whichever list reported.
        if (view.getLastVisiblePosition() == (view.getCount() - 1)
                && (moreLayout.getVisibility() == View.VISIBLE)) {
            startNextLoad();
        }
    }

    /**
     * Starts this screen with no extras, so it always opens on the week tab.
     */
    public static void launch(Activity activity){
        Intent intent = new Intent(activity,TalentPetRankActivity.class);
        activity.startActivity(intent);
    }

    @Override
    public void onProgress(int position){
        // position indexes the current tab's list directly; tabs 1 to 3 open that entry's user
        // space, and tab 4 has no branch.
        if (tabType == 1){
             Summary summary = weekList.get(position);
             if (summary != null){
                openUserSpace(this, summary);
             }
        }else if (tabType == 2){
            Summary summary = monList.get(position);
            if (summary != null){
                openUserSpace(this, summary);
            }
        }else if (tabType == 3){
            Summary summary = toteList.get(position);
            if (summary != null){
                openUserSpace(this, summary);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Tapping the retry text re-shows the loading row, which re-enables paging; the request
        // itself starts on the next scroll-state change at the bottom.
        if (moreTxt == v && moreTxt.getVisibility() == View.VISIBLE){
            moreLayout.setVisibility(View.VISIBLE);
            moreTxt.setVisibility(View.GONE);
        }else if (v == weekRankIv){
            // Every tab branch follows the same order: clear the screen, switch tabType, set the
            // shared loading row from that tab's noMore flag, then show cached items or start a
            // first load. Changing tabType also makes any in-flight load for the old tab return
            // -1000.
            hideAllViews();
            tabType = 1;

            if (weekNoMore){
                moreLayout.setVisibility(View.INVISIBLE);
            }else{
                moreLayout.setVisibility(View.VISIBLE);
            }

            // Cached items are shown without refetching, so a tab is only reloaded while its list
            // is empty or null.
            if (weekList != null && weekList.size() > 0){
                showList();
            }else{
                startFirstLoad();
            }

            updateTabIcons();
        }else if (v == monRankIv){
            hideAllViews();
            tabType = 2;

            if (monNoMore){
                moreLayout.setVisibility(View.INVISIBLE);
            }else{
                moreLayout.setVisibility(View.VISIBLE);
            }

            if (monList != null && monList.size() > 0){
                showList();
            }else{
                startFirstLoad();
            }

            updateTabIcons();
        }else if (v == toteRankIv){
            hideAllViews();
            tabType = 3;

            if (toteNoMore){
                moreLayout.setVisibility(View.INVISIBLE);
            }else{
                moreLayout.setVisibility(View.VISIBLE);
            }

            if (toteList != null && toteList.size() > 0){
                showList();
            }else{
                startFirstLoad();
            }

            updateTabIcons();
        }else if (v == userRankIv){
            hideAllViews();
            tabType = 4;

            if (userNoMore){
                moreLayout.setVisibility(View.INVISIBLE);
            }else{
                moreLayout.setVisibility(View.VISIBLE);
            }

            if (userList != null && userList.size() > 0){
                showList();
            }else{
                startFirstLoad();
            }

            updateTabIcons();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // Tabs 1 to 3 open the player for the row's username; tab 4 opens that row's user space.
        // The footer never reaches here, so position stays within the list.
        if (tabType == 1){
            if (weekList != null){
                Summary summary = weekList.get(position);
                if (summary != null){
                    openPlayer(this, summary.getUsername());
                }
            }
        }else if (tabType == 2){
            if (monList != null){
                Summary summary = monList.get(position);
                if (summary != null){
                    openPlayer(this, summary.getUsername());
                }
            }
        }else if (tabType == 3){
            if (toteList != null){
                Summary summary = toteList.get(position);
                if (summary != null){
                    openPlayer(this, summary.getUsername());
                }
            }
        }else {
            if (userList != null){
                Summary summary = userList.get(position);
                if (summary != null){
                    openUserSpace(this, summary);
                }
            }
        }
    }

    public void openPlayer(Activity activity, String id) {
        // The player is opened with false as its third argument for every rank row.
        OnlinePlayerActivity.start(activity, id, false);
    }

    public void openUserSpace(Activity activity, Summary info) {
        // The summary's phone is the key for the user space screen; both callers skip null
        // summaries.
        UserSpaceInfoActivity.launch(activity, info.getPhone());
    }
}
