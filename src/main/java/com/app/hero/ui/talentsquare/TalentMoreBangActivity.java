/*
 * Shows one paged ranking list in a ListView. The "bang_type" intent extra chooses which loader
 * call feeds it and which of three item lists backs the shared adapter. The first page is fetched
 * on a plain thread and reported to the main-thread handler as message 1. Each later page comes
 * from GetMoreAdditioThread, which reports message 2 with the items, or 3 or 4 on failure; the
 * handler then appends the items, advances pageNumber and redraws through refreshAdapter. Worker
 * threads and the handler share pageNumber, noMoreData, isLoadingMore, errorMessage and the lists,
 * and a further page is requested only by a scroll to the footer or a tap on its retry text.
 */
package com.app.hero.ui.talentsquare;

import app.listener.RankItemListener;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.app.hero.ui.R;
import com.app.hero.ui.account.TalentSelectAreaProvinceActivity;
import com.app.hero.ui.context.ActivityStackManager;
import com.app.hero.ui.context.SwipeBackBaseActivity;
import com.app.hero.ui.onlineplayer.OnlinePlayerActivity;
import com.app.hero.ui.talentspace.UserSpaceInfoActivity;

import java.util.ArrayList;

import app.error.DataFetchException;
import app.error.NetworkException;

import app.ui.adapter4.TalentListAdapter;

import api.TalentBangLoader;

import app.util2.ToastDialogHelper;
import app.util2.AppUtils;

import app.talent.model.TalentCard;
import app.talent.model.RankCard;
import app.talent.model.TopSongCard;

import app.download2.AccountDbManager;

/**
 * Acts as its own RankItemListener for the adapter, as the scroll listener that drives footer
 * paging, and as the click listener for the footer's retry text.
 */
public class TalentMoreBangActivity extends SwipeBackBaseActivity implements RankItemListener, AbsListView.OnScrollListener, View.OnClickListener {

    /**
     * Values for bangType. Each of the first three selects a loader method, a backing list and an
     * adapter setter, while TYPE_FOURTH matches no fetch branch and no redraw branch.
     */
    private final int TYPE_FIRST = 1;
    private final int TYPE_SECOND = 2;
    private final int TYPE_THIRD = 3;
    private final int TYPE_FOURTH =4;
    /**
     * Loader arguments read once in onCreate from the "url" and "title" extras and passed
     * unchanged on every page request.
     */
    private String requestUrl = null;
    /**
     * Written by worker threads when a fetch fails or returns null. Only showEmptyState reads it,
     * and it falls back to the generic failure text when this is null or blank.
     */
    private String errorMessage = null;
    private String pageTitle = null;
    private int bangType = TYPE_FIRST;
    /**
     * Number of the last page merged, starting at 1. The next request asks for pageNumber + 1, and
     * handleResult increments it on the main thread only after that page arrives, so with the
     * counter at 3 the next scroll fetches page 4.
     */
    private int pageNumber = 1;
    /**
     * Set once a page comes back null or shorter than the page-size argument. loadNextPage then
     * refuses to run, and the footer is made invisible, which also stops onScrollStateChanged from
     * firing.
     */
    private boolean noMoreData = false;
    private boolean scrollToTopPending = false;
    private int detailedType = 0;//页面类型，为1时显示切换地区按钮
    
    /**
     * Prevents two next-page threads from overlapping. It is set in loadNextPage and cleared on
     * the main thread by the handler, by showError and by the runnable posted in the thread's
     * finally block.
     */
    private boolean isLoadingMore = false;
    private LinearLayout moreLayout;
    private TextView moreText;
    
    private LinearLayout listViewLayout;
    private View footerView = null;
    private LinearLayout progressLayout = null;
    
    
    private TalentBangLoader repository = null;
    /**
     * One adapter reused for every type; refreshAdapter creates it lazily on the first non-empty
     * redraw and afterwards only swaps its mode and list.
     */
    private TalentListAdapter listAdapter2 = null;
    
    /**
     * Backing lists for TYPE_FIRST, TYPE_SECOND and TYPE_THIRD in that order. Only rankItems is
     * created up front; the other two are created once their first page has items.
     */
    private ArrayList<TopSongCard> rankItems = null;
    private ArrayList<TalentCard> songRankItems = null;
    private ArrayList<RankCard> talentRankItems = null;
    /**
     * Bound to the main looper so every view change and list append happens on the UI thread,
     * whichever worker posted the message. The what codes are 1 for first page done, 2 for next
     * page, 3 for data failure and 4 for network failure.
     */
    private Handler resultHandler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(android.os.Message msg) {
            // Drops any message that arrives after destroyed is set, since workers may post after
            // the activity has been torn down.
            if (destroyed) {
                return;
            }
            switch (msg.what) {
                // First page: hides the spinner, then shows the footer only if more pages may
                // exist. The list itself was already filled by the worker thread, so only a redraw
                // is needed.
                case 1:
                    progressLayout.setVisibility(View.GONE);
                    isLoadingMore = false;
                    moreText.setVisibility(View.GONE);
                    if (noMoreData) {
                        moreText.setVisibility(View.GONE);
                        moreLayout.setVisibility(View.INVISIBLE);
                    } else {
                        moreLayout.setVisibility(View.VISIBLE);
                    }
                    refreshAdapter();
                    break;
                // Next page: items are merged and pageNumber advanced before the redraw.
                // noMoreData is read only after handleResult, so a short last page hides the
                // footer in the same pass.
                case 2:
                    handleResult(msg);
                    refreshAdapter();
                    
                    isLoadingMore = false;
                    moreText.setVisibility(View.GONE);
                    if (noMoreData) {
                        moreText.setVisibility(View.GONE);
                        moreLayout.setVisibility(View.INVISIBLE);
                    } else {
                        moreLayout.setVisibility(View.VISIBLE);
                    }
                    break;
                // A data failure leaves the list as it is and swaps the footer spinner for the
                // tappable error text; no redraw is needed because nothing changed.
                case 3:
                    showError(AppUtils.getStringRes(R.string.get_data_fail));
                    break;
                // A network failure redraws first, so an empty list still shows the empty-state
                // view, and then shows the retry text.
                case 4:
                    refreshAdapter();
                    showError(AppUtils.getStringRes(R.string.net_error));
                    break;
            }
        };
    };
    
    /**
     * Fetches one further page for the type captured at start and posts it as message 2, or posts
     * 3 or 4 on failure.
     */
    class GetMoreAdditioThread extends Thread {
        GetMoreAdditioThread() {
        }

        @Override
        public void run() {
            // Captures the type before the blocking call so the reply can be matched against
            // bangType afterwards. On a mismatch nothing is sent, and only the finally runnable
            // clears the loading flag.
            final int tempType = bangType;
            try {
                ArrayList<TopSongCard> rankItemsTemp = null;
                ArrayList<TalentCard> songRankItemsTemp = null;
                ArrayList<RankCard> talentRankItemsTemp = null;
                if (tempType == TYPE_FIRST) {
                    // Reads pageNumber without changing it; the increment happens later in
                    // handleResult, so with pageNumber at 1 this requests page 2.
                    rankItemsTemp = repository.getRankList(requestUrl, pageTitle, pageNumber + 1, AppUtils.textSizeSmall);
                } else if(tempType == TYPE_SECOND){
                    songRankItemsTemp = repository.getRankPage(requestUrl, pageTitle, pageNumber + 1, AppUtils.textSizeSmall);
                }else if(tempType == TYPE_THIRD){
                    talentRankItemsTemp=repository.getSquareList(requestUrl, pageTitle, pageNumber + 1, AppUtils.textSizeSmall);
                }
                if (bangType == tempType) {
                    if (tempType == TYPE_FIRST) {
                        if (rankItemsTemp == null) {
                            // A null page still goes through message 2, where handleResult treats
                            // it as the end of the data and sets noMoreData.
                            sendEmptyResult(tempType);
                        } else {
                            sendResult(tempType, rankItemsTemp);
                        }
                    } else if(tempType == TYPE_SECOND){
                        if (songRankItemsTemp == null) {
                            sendEmptyResult(tempType);
                        } else {
                            sendResult(tempType,songRankItemsTemp);
                        }
                        
                    }else if(tempType == TYPE_THIRD){
                        if (talentRankItemsTemp == null) {
                            sendEmptyResult(tempType);
                        } else {
                            sendResult(tempType,talentRankItemsTemp);
                        }
                    }
                }
            } catch (NetworkException e) {
                // The message string is stored here, but handler case 4 builds its own text from
                // the resource rather than reading errorMessage.
                e.printStackTrace();
                errorMessage = getString(R.string.net_error);
                resultHandler.sendEmptyMessage(4);
            } catch (DataFetchException e) {
                e.printStackTrace();
                errorMessage=AppUtils.getStringRes(R.string.get_data_fail);
                resultHandler.sendEmptyMessage(3);
            } finally {
                // This always clears the loading flag, even after an exception, so a later scroll
                // or tap can start another request. It is cleared on the main thread after the
                // page's message, so a scroll meanwhile cannot ask for the same page again.
                resultHandler.post(() -> isLoadingMore = false);
            }
        }
    }



    /**
     * Reads the intent extras before anything else, because every fetch and the title bar depend
     * on them. Views must exist before loadFirstPage, since that method and its reply touch
     * listViewLayout, progressLayout and the footer.
     */
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.talent_more_bang_layout);

        requestUrl = getIntent().getStringExtra("url");
        bangType = getIntent().getIntExtra("bang_type", TYPE_FIRST);
        pageTitle = getIntent().getStringExtra("title");
        detailedType = getIntent().getIntExtra("DETAILED_TYPE", 0);
        
        //网络请求
        repository = new TalentBangLoader();
        //初始化界面显示状态标记
        resetState();
        //初始化列表
        initViews();
        // Title bar setup reads pageTitle and detailedType, so it has to follow the extras.
        initTitleBar();
        
        //第一次加载榜单信息
        loadFirstPage();
    }
    
    /**
     * Wraps a null page as message 2 with the type in arg1, so the handler takes the same merge
     * path and marks the end of the data.
     */
    private void sendEmptyResult(int type) {
        Message msg = Message.obtain();
        msg.what = 2;
        msg.obj = null;
        msg.arg1 = type;
        resultHandler.sendMessage(msg);
    }
    
    /**
     * The list travels in obj and its type in arg1. handleResult casts obj according to arg1, so
     * the two must match.
     */
    private void sendResult(int type, Object rankItemsTemp) {
        Message msg = Message.obtain();
        msg.what = 2;
        msg.obj = rankItemsTemp;
        msg.arg1 = type;
        resultHandler.sendMessage(msg);
    }

	/**
	 * Shows the spinner while the first page loads, and builds and attaches the footer before any
	 * adapter is set.
	 */
	private void initViews(){
        //列表
        listViewLayout = (LinearLayout) findViewById(R.id.listViewLayout);
        progressLayout = (LinearLayout) findViewById(R.id.progressLayout);
        progressLayout.setVisibility(View.VISIBLE);
        
        //底部加载更多
        initFooter();
        //列表绑定
        attachFooter();
    }
    
    private  void initFooter() {
    	LayoutInflater inflater = LayoutInflater.from(this);
    	// Inflated without a parent because the ListView takes it over when it is added as a
    	// footer.
    	footerView = inflater.inflate(R.layout.footer_more_view, null);
    	moreLayout = (LinearLayout) footerView.findViewById(R.id.moreLayout);
    	moreLayout.setVisibility(View.VISIBLE);

    	
    	moreText = (TextView) footerView.findViewById(R.id.moreTxt);
    	// This text is the retry control shown after a failed next page; onClick ignores it while
    	// it is hidden.
    	moreText.setOnClickListener(this);
    	
    }
    /**
     * Runs on the main thread for message 2, appending the page to the list chosen by arg1 and
     * deciding whether more pages exist. For example, with a page-size argument of 20, a page of
     * 20 keeps paging open, while a page of 12 items or a null page sets noMoreData. The 12 items
     * are still appended.
     */
    private void handleResult(Message msg){
        //界面显示
        if (null == msg) {
            return;
        }
        switch (msg.arg1) {
        case TYPE_FIRST:
            ArrayList<TopSongCard> rankItemsTemp = (ArrayList<TopSongCard>) msg.obj;
            if (rankItemsTemp == null || rankItemsTemp.size() < AppUtils.textSizeSmall) {
                noMoreData = true;
            }
            if (rankItemsTemp != null && rankItemsTemp.size() > 0) {
                rankItems.addAll(rankItemsTemp);
            }
            break;
        case TYPE_SECOND:
            ArrayList<TalentCard> songRankItemsTemp = (ArrayList<TalentCard>) msg.obj;
            if (songRankItemsTemp == null || songRankItemsTemp.size() < AppUtils.textSizeSmall) {
                noMoreData = true;
            }
            if (songRankItemsTemp != null && songRankItemsTemp.size() > 0) {
                songRankItems.addAll(songRankItemsTemp);
            }
            break;
        case TYPE_THIRD:
            ArrayList<RankCard> talentRankItemsTemp = (ArrayList<RankCard>) msg.obj;
            if (talentRankItemsTemp == null || talentRankItemsTemp.size() < AppUtils.textSizeSmall) {
                noMoreData = true;
            }
            if (talentRankItemsTemp!= null && talentRankItemsTemp.size() > 0) {
                talentRankItems.addAll(talentRankItemsTemp);
            }
            break;
        default:
            break;
        }
        // Advances even for a null or short page, so the counter always names the last page
        // answered, whatever came back.
        pageNumber++;
        
    }
    /**
     * 绑定响应
     */
    private void attachFooter() {
        // addFooterView is called before any adapter is set, which older Android releases require.
        // Passing false keeps the footer from being selectable as a list item.
        noMoreData = false;
        getListView().addFooterView(footerView, null, false);
        getListView().setOnScrollListener(this);
    }
    /**
     * 初始化标题栏
     */
    private void initTitleBar() {
        //标题
        TextView titleTV = (TextView) findViewById(R.id.titleTV);
        titleTV.setText(pageTitle);
        
        //返回按钮
        View topLeftLayout=findViewById(R.id.topLeftLayout);
        topLeftLayout.setVisibility(View.VISIBLE);
        topLeftLayout.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        if(detailedType==1){
            View topRightTVLayout=findViewById(R.id.topRightLayout);
            topRightTVLayout.setVisibility(View.VISIBLE);
            TextView rightBtn = (TextView) findViewById(R.id.topRightTV);
            rightBtn.setVisibility(View.VISIBLE);
            rightBtn.setText(R.string.change_area_str);
            topRightTVLayout.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    // Checks the top of the activity stack so that repeated taps do not stack a
                    // second area picker on one that is already open. The picker is started with
                    // SRC_TYPE_POWER as its source type.
                    if (ActivityStackManager.getInstance().getTopActivity().getClass() != TalentSelectAreaProvinceActivity.class) {
                        Intent intent = new Intent(TalentMoreBangActivity.this, TalentSelectAreaProvinceActivity.class);
                        intent.putExtra(TalentSelectAreaProvinceActivity.INTENT_SRC_TYPE_KEY, TalentSelectAreaProvinceActivity.SRC_TYPE_POWER);
                        startActivity(intent);                        
                    }
                }
            });
            
        }
    }
    
    /**
     * Loads page pageNumber (1 on creation) on a new thread. When the type still matches, it
     * answers with message 1 even after a NetworkException or DataFetchException, so the spinner
     * gets removed.
     */
    private void loadFirstPage() {
    	
	        //展示进度条
	        listViewLayout.setVisibility(View.GONE);
	        // The list stays hidden until refreshAdapter picks either the list or the empty view.
	        progressLayout.setVisibility(View.VISIBLE);
	        
	        //线程加载
	        new Thread(){
	            public void run() {
	                final int tempType = bangType;
	                
	                try {
	                    if (tempType == TYPE_FIRST) {
	                        ArrayList<TopSongCard> rankItemList = repository.getRankList(requestUrl, pageTitle, pageNumber, AppUtils.textSizeSmall);
	                        // A reply for a type that is no longer current is discarded without
	                        // any message, so the spinner stays up.
	                        if (tempType != bangType) {
	                            return;
	                        }
	                        if (rankItemList != null) {
	                            // Writes noMoreData and the list directly from this thread, unlike
	                            // later pages, which are merged in the handler.
	                            if (rankItemList.size() < AppUtils.textSizeSmall) {
	                                noMoreData = true;
	                            }
	                            if (rankItemList.size() > 0) {
	                                if (rankItems == null) {
	                                    rankItems = new ArrayList<>();
	                                }
	                                rankItems.addAll(rankItemList);
	                            }
	                        } else {
	                            // A null reply leaves the list empty, so refreshAdapter shows the
	                            // empty view with this message. An empty but non-null list shows
	                            // the fallback text instead, because errorMessage stays unset.
	                            errorMessage=AppUtils.getStringRes(R.string.get_data_fail);
	                        }
	                    } else if(tempType == TYPE_SECOND) {
	                        ArrayList<TalentCard> songRankList = repository.getRankPage(requestUrl, pageTitle, pageNumber, AppUtils.textSizeSmall);
	                        if (tempType != bangType) {
	                            return;
	                        }
	                        if (songRankList != null) {
	                            if (songRankList.size() < AppUtils.textSizeSmall) {
	                                noMoreData = true;
	                            }
	                            if (songRankList.size() > 0) {
	                                if (songRankItems == null) {
	                                    songRankItems = new ArrayList<>();
	                                }
	                                songRankItems.addAll(songRankList);
	                            }
	                        } else {
	                            errorMessage=AppUtils.getStringRes(R.string.get_data_fail);
	                        }
	                    }else if(tempType == TYPE_THIRD) {
	                        ArrayList<RankCard> talentRankList = repository.getSquareList(requestUrl, pageTitle, pageNumber, AppUtils.textSizeSmall);
	                        if (tempType != bangType) {
	                            return;
	                        }
	                        if (talentRankList != null) {
	                            if (talentRankList.size() < AppUtils.textSizeSmall) {
	                                noMoreData = true;
	                            }
	                            if (talentRankList.size() > 0) {
	                                if (talentRankItems == null) {
	                                    talentRankItems = new ArrayList<>();
	                                }
	                                talentRankItems.addAll(talentRankList);
	                            }
	                        } else {
	                            errorMessage=AppUtils.getStringRes(R.string.get_data_fail);
	                        }
	                    }
	                } catch (NetworkException e) {
	                    e.printStackTrace();
	                    // Failures are not toasted here; the message appears only in the empty
	                    // view, when no items were loaded.
	                    if (tempType == bangType) {
	                        errorMessage = getString(R.string.net_error);
	                    }
	                } catch (DataFetchException e) {
	                    e.printStackTrace();
	                    if (tempType == bangType) {
	                        errorMessage = AppUtils.getStringRes(R.string.get_data_fail);
	                    }
	                }
	                if (tempType == bangType) {
	                    resultHandler.sendEmptyMessage(1);
	                }
	            };
	        }.start();
    }
    /**
     * Order matters: an exhausted list or a fetch already in flight both return before the flag is
     * set. Since callers run on the main thread, at most one next-page thread is started at a
     * time.
     */
    private void loadNextPage() {
        if(noMoreData) {
            return;
        }
        if (isLoadingMore) {
            return;
        }
        isLoadingMore = true;
        new GetMoreAdditioThread().start();
    }
    
    /**
     * Shows a toast and turns the footer into the retry text. Hiding moreLayout also stops scroll
     * events from triggering more requests until the text is tapped.
     */
    private void showError(String msg) {
        ToastDialogHelper.showFailToast(msg);
        isLoadingMore = false;
        moreLayout.setVisibility(View.GONE);
        moreText.setVisibility(View.VISIBLE);
        moreText.setText(msg);
    }
    
    /**
     * Only rankItems is created here; songRankItems and talentRankItems stay null until a first
     * page with items arrives.
     */
    private void resetState() {
        noMoreData = false;
        if(rankItems==null)
            rankItems = new ArrayList<>();
    }
    /**
     * The error text comes from errorMessage when it holds non-blank text, and otherwise from the
     * generic failure string. The list layout is hidden, so its footer is hidden with it.
     */
    private void showEmptyState() { //显示无数据界面
         LinearLayout noSongLayout = (LinearLayout)findViewById(R.id.no_song);
         TextView errorTxt=(TextView)findViewById(R.id.errorMsgTxt);
         
         if(errorMessage != null && errorMessage.trim().length() > 0){
             errorTxt.setText(errorMessage);
         }else{
             errorTxt.setText(AppUtils.getStringRes(R.string.get_data_fail));
         }
         
         listViewLayout.setVisibility(View.GONE);
         noSongLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Reverses showEmptyState by showing the list layout and hiding the no-data view.
     */
    private void showListState() { //显示有数据界面
         LinearLayout noSongLayout = (LinearLayout) findViewById(R.id.no_song);
         
         listViewLayout.setVisibility(View.VISIBLE);
         noSongLayout.setVisibility(View.GONE);
    }
    /**
     * Picks the list for bangType. A null or empty list shows the empty view; otherwise the list
     * view is shown with the adapter fed that list.
     */
    private void refreshAdapter() {
        switch(bangType){
            case TYPE_FIRST:
                if(rankItems == null || rankItems.size() <= 0) {
                    //无数据界面
                    showEmptyState();
                } else {
                    //有数据界面
                    showListState();
                    
                    // The adapter is created and attached once, on the first non-empty redraw, so
                    // the footer is already in place by then.
                    if(listAdapter2 == null) {
                        listAdapter2 = new TalentListAdapter(this, getListView(),this,bangType);
                        setListAdapter(listAdapter2);
                    }
                    // setMode runs on every redraw with the current bangType before the list is
                    // handed over, and notifyDataSetChanged then redraws the rows.
                    listAdapter2.setMode(bangType);
                    listAdapter2.setBangItems(rankItems);
                    listAdapter2.notifyDataSetChanged();
                    // A pending scroll-to-top is applied once after the data is in place, and then
                    // cleared.
                    if (scrollToTopPending) {
                        scrollToTopPending = false;
                        getListView().setSelection(0);
                    }
                }
                break;
            case TYPE_SECOND:
                // Same sequence as above, feeding songRankItems through setUploadItems.
                if(songRankItems == null || songRankItems.size() <= 0) {
                    //无数据界面
                    showEmptyState();
                } else {
                    //有数据界面
                    showListState();
                    
                    if(listAdapter2 == null) {
                        listAdapter2 = new TalentListAdapter(this, getListView(),this,bangType);
                        setListAdapter(listAdapter2);
                    }
                    listAdapter2.setMode(bangType);
                    listAdapter2.setUploadItems(songRankItems);
                    listAdapter2.notifyDataSetChanged();
                    if (scrollToTopPending) {
                        scrollToTopPending = false;
                        getListView().setSelection(0);
                    }
                }
                break;
            case TYPE_THIRD:
                // Same sequence as above, feeding talentRankItems through setMySongs.
                if(talentRankItems == null || talentRankItems.size() <= 0) {
                    //无数据界面
                    showEmptyState();
                } else {
                    //有数据界面
                    showListState();
                    
                    if(listAdapter2 == null) {
                        listAdapter2 = new TalentListAdapter(this, getListView(),this,bangType);
                        setListAdapter(listAdapter2);
                    }
                    listAdapter2.setMode(bangType);
                    listAdapter2.setMySongs(talentRankItems);
                    listAdapter2.notifyDataSetChanged();
                    if (scrollToTopPending) {
                        scrollToTopPending = false;
                        getListView().setSelection(0);
                    }
                }
                break;
            case TYPE_FOURTH:
                break;
        }

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
            int totalItemCount) {
    }

    /**
     * Paging is triggered when the scroll state changes while the last row is visible. getCount
     * includes the footer, so this means the footer is on screen; with 20 items plus the footer,
     * getCount is 21 and position 20 must be visible.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (view.getLastVisiblePosition() == view.getCount() - 1) {
            if (moreLayout == null) {
                return;
            }
            // moreLayout is visible only while further pages may exist and no error text is shown,
            // so a list that is exhausted or has failed does not page on scroll.
            if (moreLayout.getVisibility() == View.VISIBLE) {
                loadNextPage();
            }
        }
    }
    /*
     * onListItemClick 点击条目响应，打开对应用户主页
     * @param listView listview
     * @param listViewItem list view中被点击的view
     * @param position 被点击的条目位置
     * @param id 被点击item id
     */
    @Override
    protected void onListItemClick(ListView listView, View listViewItem,
            int position, long id) {
        // position indexes the backing list directly, which works because no header view is added
        // and the footer is not selectable.
        switch(bangType){
            case TYPE_FIRST:
                // Passes the item's getTitle value to UserSpaceInfoActivity.launch.
                UserSpaceInfoActivity.launch(this, rankItems.get(position).getTitle());
                break;
            case TYPE_SECOND:
                UserSpaceInfoActivity.launch(this, songRankItems.get(position).getTitle());
                break;
            case TYPE_THIRD:
                UserSpaceInfoActivity.launch(this, talentRankItems.get(position).getTitle());
                break;
            case TYPE_FOURTH:
                break;
        }

    }

    /**
     * Cancels the loader and drops the reference before the superclass teardown; the root layout
     * is unbound afterwards.
     */
    protected void onDestroy() {
        if (repository != null) {
            repository.cancel();
            repository = null;
        }
        super.onDestroy();
        AppUtils.unbindLayout(findViewById(R.id.rootLayout));
        
        
    }

    @Override
    public void onClick(View v) {
        if (moreText == v) {
            // Ignores taps while the retry text is hidden. Otherwise it restores the spinner
            // footer and retries the same page, since pageNumber did not advance after the
            // failure.
            if (moreText.getVisibility() != View.VISIBLE) {
                return;
            }
            moreText.setVisibility(View.GONE);
            moreLayout.setVisibility(View.VISIBLE);
            loadNextPage();
        }
        
    }

	@Override
	public void onUserClick(int position) {
        // Both branches launch the same profile from songRankItems at position, whatever bangType
        // is, so the current user id does not change the outcome.
        String userId = AccountDbManager.getInstance().getCurrentUserId();
        if(null != userId && userId.length() > 0) {
            UserSpaceInfoActivity.launch(this, songRankItems.get(position).getTitle());
        } else {
            //未登录
            UserSpaceInfoActivity.launch(this, songRankItems.get(position).getTitle());
        }
        
        
	}

    @Override
    public void onSongClick(int position) {
        // Skips when the list is missing or empty or the entry is null; otherwise opens the player
        // with the entry's getDate value and false.
        if(songRankItems!=null&&songRankItems.size()>0){
            if(songRankItems.get(position)!=null){
                OnlinePlayerActivity.start(this, songRankItems.get(position).getDate(), false);
            }
        }
    }
	

}
