/*
 * Shows a song list with sticky headers that draws on two paged sources: category songs from
 * SongListManager, and a weekly task list from SongRepository, which is shown when category is 11.
 * On the first onStart, setupViews inflates the header and footer and binds the list, then loads
 * tabs and the first category page on a plain thread. createAdapter then runs on the UI thread and
 * starts the week page, banner and cache-refresh jobs. Background results come back as Message
 * objects, through WeakAsyncTask done callbacks or the Handler, and handleLoadMessage applies
 * them. Both lists share one loading flag, and category decides which list is shown and which
 * paging path scrolling and footer clicks use.
 */
package com.app.hero.ui;

import app.listener.IndexCallback;
import app.listener.ResultCallback;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.download2.AccountDbManager;
import app.download2.SongDownloadManager;
import app.download2.SongListManager;
import app.download2.SongStateListener;
import app.download2.UpdateStateListener;
import app.download2.VersionInfoCache;
import app.emoji.bean.PlaylistInfo;
import app.emoji.bean.SearchResultSet;
import app.emoji.bean.SingerRank;
import app.emoji.bean.SongItem2;
import app.emoji.bean.SongRank;
import app.emoji.bean.TrackPage;
import app.error.DataFetchException;
import app.error.NetworkException;
import app.image.ImageLoader;
import app.pay.PayOrderManager;
import app.pay.SongPayListener;
import app.report.PageSource;
import app.report.SongLogManager;
import app.room.callback.SongRowClickListener;
import app.task.WeakAsyncTask;
import app.talent.HorizontalSongAdapter;
import app.ui.adapter2.KtvSongListAdapter;
import app.util2.AppLog;
import app.util2.AppUtils;
import app.util2.DataCacheUtil;
import app.util2.PrefsHelper;
import app.util2.SongFileUtils;
import app.util2.ToastDialogHelper;

import api.SongRepository;

import com.app.hero.ui.context.BaseFragment;
import com.app.hero.ui.customview.MyHorizontalScrollView1;
import com.app.hero.ui.webview.WebViewController;
import com.app.hero.ui.webview.WebViewOfBrowseActivity;
import com.welrafen.kcrypt.KCryptor;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class KTVFragment extends BaseFragment implements OnScrollListener,
        OnClickListener, SongRowClickListener, SongStateListener,
        SongPayListener,VersionInfoCache.Listener, UpdateStateListener,
        MyHorizontalScrollView1.ItemClickListener, IndexCallback, ResultCallback
{
    /**
     * Set only in onStart, and its null state marks whether the views are built, so setupViews
     * runs once. Callers check both the reference and get(), because the activity may already be
     * gone.
     */
    private WeakReference<Activity> activityRef = null;

    private StickyListHeadersListView listView = null;
    private KtvSongListAdapter adapter = null;

    /** 浏览器 */
    private WebViewController browserDialog = null;

    /**
     * Inflated without a parent in inflateHeaderAndFooter; both must exist before bindListViews
     * adds them to the list and searches headerView for the tab strip.
     */
    private View footerView = null;
    private View headerView = null;

    /**
     * Its visibility acts as a paging gate: onScrollStateChanged loads only while it is VISIBLE,
     * INVISIBLE marks the end of data, and GONE goes with loadMoreText showing an error that can
     * be tapped to retry.
     */
    private LinearLayout loadMoreLayout = null;
    private TextView loadMoreText = null;

    /**
     * Looked up inside headerView by bindListViews, and hidden by updateTabList when there are no
     * tabs.
     */
    private MyHorizontalScrollView1 tabScrollView = null;

    /**
     * Pages of the current category, appended one page at a time; replaced by placeholder rows
     * when the first fetch yields nothing.
     */
    private ArrayList<SongItem2> songs = null;
    /**
     * Taken from the cached or bundled info, with one fixed entry inserted at index 0 by
     * loadTabsFromCache.
     */
    private ArrayList<SongRank> tabs = null;
    /**
     * Menu entries whose singerId strings parse to category numbers; an entry with id 11 is
     * inserted at index 0 the first time week songs arrive.
     */
    private ArrayList<SingerRank> categories = null;

    /**
     * Set when a category page returns fewer than AppUtils.textSizeSmall items or none; only
     * onIndexChanged resets it, when it switches to another category.
     */
    private boolean noMoreData = false;
    /**
     * One flag serves both paging paths, so a category load in flight also blocks week loads past
     * page 1, and the reverse. Done callbacks clear it on the UI thread.
     */
    private boolean loading = false;
    /**
     * Written by onScrollStateChanged; onSongUpdate drops per-row progress updates while the list
     * is touch-scrolling or flinging.
     */
    private int scrollState = OnScrollListener.SCROLL_STATE_IDLE;

    /**
     * Last loaded category page. fetchMoreMessage asks for page + 1, and appendPageSongs
     * increments it only after a result arrives, so a failed fetch retries the same page.
     */
    private int page = 1;

    /**
     * Both codes only refresh the adapter; onSongSelected posts msgReload.
     */
    private final int msgReload = 2;
    private final int msgReloadAgain = 3;

    /**
     * Codes 5 to 7 come from fetchMoreMessage; codes 8 to 10 are passed to fetchPageMessage as
     * msgWhat. handleLoadMessage switches on all of them.
     */
    private final int msgNetError = 5;
    private final int msgLoadFail = 6;
    private final int msgPageLoaded = 7;
    private final int msgSongsLoaded = 8;
    private final int msgMoreLoaded = 9;
    private final int msgSongsRefreshed = 10;

    /**
     * Bound to the looper of the thread that constructs the fragment; its callback forwards every
     * message to handleLoadMessage.
     */
    private Handler handler;


    private View progressView = null;

    /**
     * Starts at 5 and is replaced by the first category's parsed singerId when it parses. The
     * value 11 selects the week list for display, paging, row clicks and progress updates.
     */
    private int category = 5;

    private ImageView dynamicImage = null;
    /**
     * Fetched on a worker thread by loadDynamicInfo; desc is the banner image source and cover is
     * the page opened when the banner is tapped.
     */
    private PlaylistInfo dynamicInfo = null;

    /**
     * Week list state: weekPage starts at 1 and grows only after a non-empty result;
     * weekNoMoreData is set when the server reports no more, or when a request fails.
     */
    private ArrayList<SongItem2> weekSongs = null;
    private int weekPage = 1;
    private boolean weekNoMoreData = false;

    public KTVFragment() {
        // The callback returns false, so the Handler's own handleMessage also runs after
        // handleLoadMessage.
        handler = new Handler(new WeakReference<Handler.Callback>(
                new Handler.Callback() {
                    public boolean handleMessage(Message msg) {
                        handleLoadMessage(msg);
                        return false;
                    }
                }).get());
    }

    /**
     * Runs on a worker thread. The done callback clears loading on the UI thread, so the flag stays
     * set until the message is handled. A failed or empty request still returns msgWhat with a
     * null obj, and it also marks the week list as finished.
     */
    private Message fetchPageMessage(int pageNo, int msgWhat) {
        Message msg = Message.obtain();
        SongRepository repository = new SongRepository();
        String accountId = AccountDbManager.getInstance().getCurrentUserId();
        try {
            // result.tracks goes straight into msg.obj, and handleLoadMessage later casts it to
            // ArrayList<SongItem2>.
            TrackPage result = repository.fetchWeekTaskList(accountId, pageNo);
            msg.what = msgWhat;
            if (result != null) {
                if (!result.hasMore) {
                    weekNoMoreData = true;
                }
                msg.obj = result.tracks;
            }
        } catch (Exception e) {
            weekNoMoreData = true; // 数据请求失败 则 不再加载更多
            msg.what = msgWhat;
        }
        return msg;
    }

    /**
     * 跳转 浏览器
     * @param url
     * @param title
     */
    private void openBrowser(String url , String title){
        // The controller is built once and reused for each tab click; if the activity has been
        // collected, it is built with a null activity.
        if(browserDialog == null) {
            // 浏览器
            Activity activity = activityRef != null ? activityRef.get() : null;
            browserDialog = new WebViewController(activity);
            browserDialog.setReady(false);
        }

        browserDialog.handleOrder(url, title);
    }

    /**
     * Runs on the UI thread, reached either through the Handler or through the done callbacks,
     * which clear loading before calling it.
     */
    private void handleLoadMessage(Message msg) {
        if (msg == null) {
            return;
        }

        // Once the fragment is destroyed its views may be gone, so late results are dropped.
        if (destroyed) {
            return;
        }

        switch (msg.what) {
            // 刷新列表
            case msgReload:
            case msgReloadAgain:
                notifyAdapterChanged();
                break;
            // A network failure swaps the loading row for retry text; tapping it calls onClick,
            // which loads the same page again.
            case msgNetError:
                // 显示 获取失败
                loadMoreLayout.setVisibility(View.GONE);
                loadMoreText.setVisibility(View.VISIBLE);
                loadMoreText.setText(AppUtils.getStringRes(R.string.net_error_str));
                ToastDialogHelper.showWarningToast(AppUtils.getStringRes(R.string.net_error));
                break;
            case msgLoadFail:
                // 显示 加载失败
                loadMoreLayout.setVisibility(View.GONE);
                loadMoreText.setVisibility(View.VISIBLE);
                loadMoreText.setText(AppUtils.getStringRes(R.string.load_data_fail_again_try));
                ToastDialogHelper.showFailToast(AppUtils.getStringRes(R.string.get_data_fail));
                break;
            // appendPageSongs updates noMoreData before the footer is set, so a short last page
            // shows the footer as INVISIBLE and scroll paging stops.
            case msgPageLoaded:
                // 加载更多
                appendPageSongs(msg);
                loadMoreText.setVisibility(View.GONE);
                loadMoreLayout.setVisibility(View.VISIBLE);
                if (noMoreData) {
                    loadMoreLayout.setVisibility(View.INVISIBLE);
                }
                adapter.notifyDataSetChanged();
                break;
            // Both codes replace the week list. Only the first load inserts the week entry,
            // because a refresh from onResume would otherwise add a duplicate. For example, if
            // page 1 brings 3 tracks with hasMore false, the footer turns INVISIBLE, weekSongs
            // holds 3 items, category becomes 11 and weekPage goes from 1 to 2.
            case msgSongsLoaded:
            case msgSongsRefreshed:
                loadMoreText.setVisibility(View.GONE);
                loadMoreLayout.setVisibility(View.VISIBLE);
                if (weekNoMoreData) {
                    loadMoreLayout.setVisibility(View.INVISIBLE);
                }
                ArrayList<SongItem2> songArray = (ArrayList<SongItem2>) msg.obj;
                // An empty or failed result leaves weekSongs, category and weekPage unchanged, so
                // the category list stays on screen.
                if (songArray != null && songArray.size() > 0) {
                    if (weekSongs == null)
                        weekSongs = new ArrayList<SongItem2>();

                    weekSongs.clear();
                    weekSongs.addAll(songArray);
                    if (msg.what != msgSongsRefreshed) {
                        if (categories != null && categories.size() > 0) {
                            SingerRank weekCategory = new SingerRank();
                            weekCategory.singerId = "11";
                            weekCategory.singerName = "K歌周任务";
                            categories.add(0, weekCategory);
                        }
                    }

                    switchToWeekSongs();
                    weekPage++;
                }

                break;
            case msgMoreLoaded:
                loadMoreText.setVisibility(View.GONE);
                loadMoreLayout.setVisibility(View.VISIBLE);
                if (weekNoMoreData) {
                    loadMoreLayout.setVisibility(View.INVISIBLE);
                }
                ArrayList<SongItem2> songArrayAdd = (ArrayList<SongItem2>) msg.obj;
                // An empty append brings back the retry text rather than the loading row.
                if (songArrayAdd != null && songArrayAdd.size() > 0) {
                    if (weekSongs == null)
                        weekSongs = new ArrayList<SongItem2>();

                    weekSongs.addAll(songArrayAdd);
                    switchToWeekSongs();
                    weekPage++;
                } else {
                    loadMoreLayout.setVisibility(View.GONE);
                    loadMoreText.setVisibility(View.VISIBLE);
                    loadMoreText.setText(AppUtils.getStringRes(R.string.load_data_fail_again_try));
                }
                break;
        }
    }

    /**
     * Order matters: the header and footer must be inflated before bindListViews adds them and
     * finds the tab strip in the header, and progressView must be found before startLocalLoad
     * shows it.
     */
    private void setupViews() {
        inflateHeaderAndFooter();
        bindListViews();
        startLocalLoad();
    }

    private void inflateHeaderAndFooter() {
        if (activityRef == null) {
            return;
        }
        Activity activity = activityRef.get();
        if (activity == null) {
            return;
        }

        footerView = LayoutInflater.from(activity).inflate(R.layout.footer_more_view, null);
        loadMoreLayout = (LinearLayout) footerView.findViewById(R.id.moreLayout);
        loadMoreLayout.setVisibility(View.VISIBLE);
        loadMoreText = (TextView) footerView.findViewById(R.id.moreTxt);
        loadMoreText.setOnClickListener(this);

        headerView = LayoutInflater.from(activity).inflate(
                R.layout.ktv_fragment_head_layout, null);
        dynamicImage = (ImageView) headerView
                .findViewById(R.id.dynamic_Iv);
        dynamicImage.setOnClickListener(this);
        // The lambda captures the activity taken when the header was inflated.
        headerView.findViewById(R.id.search_song_layout).setOnClickListener(v -> {
            openSearchSong(activity, v);
        });
    }

    /**
     * Refreshes the tab strip and hands the adapter the current categories; createAdapter calls it
     * before setAdapter.
     */
    private void refreshAdapterData() {
        updateTabList();

        if (adapter != null) {
            adapter.setMenuItems(categories);
        }
    }

    private void updateTabList() {
        // tabs holds the inserted fixed entry whenever cached info loaded, so the strip is hidden
        // only when no info could be read.
        if (tabs != null && tabs.size() > 0 && activityRef != null) {
            Activity activity = activityRef.get();
            if (activity != null) {
                tabScrollView.setVisibility(View.VISIBLE);
                HorizontalSongAdapter tabAdapter = new HorizontalSongAdapter(
                        activity, tabs);
                tabScrollView.setAdapter(tabAdapter);
            }
        } else {
            tabScrollView.setVisibility(View.GONE);
        }
    }

    private void bindListViews() {
        // Needs getView() to be non-null, which holds because it is reached from onStart after
        // onCreateView.
        listView = (StickyListHeadersListView) getView().findViewById(
                R.id.listView);
        listView.setOnScrollListener(this);

        /** 头部 */
        listView.addHeaderView(headerView);
        listView.addFooterView(footerView);

        progressView = getView().findViewById(R.id.progressLayout);

        // click
        tabScrollView = headerView
                .findViewById(R.id.myHorizontalScrollView);
        tabScrollView.setOnItemClickListener(this);
    }

    /**
     * Runs on the UI thread once loadLocalData finishes. After binding the adapter it starts three
     * jobs: week page 1, which switches the display to the week list if it returns songs; the
     * banner info; and a cache refresh.
     */
    private void createAdapter(Activity activity) {
        if (destroyed) {
            return;
        }
        hideProgress();

        // Cleared here because the week load below sets it again, and page 1 skips the loading
        // guard anyway.
        loading = false;
        loadMoreText.setVisibility(View.GONE);
        if (noMoreData) {
            loadMoreText.setVisibility(View.GONE);
            loadMoreLayout.setVisibility(View.INVISIBLE);
        }
        adapter = new KtvSongListAdapter(activity, songs, this.listView, this,
                false, this);
        adapter.setClickListener(this);
        adapter.setActionListener(this);
        adapter.setSortMode(category);
        refreshAdapterData();
        listView.setAdapter(adapter);

        listView.setVisibility(View.VISIBLE);
        notifyAdapterChanged();

        loadPage(weekPage, msgSongsLoaded);

        loadDynamicInfoAsync();

        preloadSongs();
    }

    /**
     * Runs on a worker thread. Tabs load first because they set category, which loadSongList then
     * uses for its fetch. The adapter is built through runOnUiThread because it touches views.
     */
    private void loadLocalData() {
        loadTabsFromCache(); // tab 数据优先从缓存中获取

        // 获取歌曲
        loadSongList();

        Activity activity = activityRef != null ? activityRef.get() : null;
        if (activity != null) {
            activity.runOnUiThread(() -> createAdapter(activity));
        }
    }

    private void startLocalLoad() {
        showProgress();
        // The progress view is shown on the calling thread before the worker starts; createAdapter
        // hides it again.
        new Thread(() -> loadLocalData()).start();
    }

    private void loadDynamicInfoAsync() {
        WeakAsyncTask.factory.<KTVFragment, Void>create(this)
            .setAsyncExec(KTVFragment::loadDynamicInfoTask)
            .setDoneCallback(KTVFragment::refreshDynamicIconTask)
            .start();
    }

    /**
     * Reads the repository cache; when that is empty it decrypts and parses the bundled asset
     * instead. Any failure is swallowed, leaving tabs and categories null, which hides the tab
     * strip.
     */
    private void loadTabsFromCache() {
        SongRepository repository = new SongRepository();
        SearchResultSet cache = repository.getCachedKtvInfo();
        if (cache == null && activityRef != null) {
            try {
                Activity activity = activityRef.get();
                if (activity != null) {
                    InputStream file = activity.getAssets().open("KTV_info1");
                    if (file != null) {
                        byte[] data;
                        try {
                            data = KCryptor.decrypt(SongFileUtils.readStreamBytes(file));
                        } finally {
                            // The stream is closed even when reading or decryption throws.
                            file.close();
                        }
                        cache = repository.parseKtvSongs(new String(data));
                    }
                }
            } catch (Exception e) {
            }
        }

        if (cache != null) {
            tabs = cache.getSongs();
            // The fixed first tab keeps its title in songId and its target in artist, because
            // onItemClick passes getArtist() as the URL and getSongId() as the title.
            SongRank defaultTab = new SongRank();
            defaultTab.setSongId("已点唱");
            defaultTab.setTitle("");
            defaultTab.setArtist("http://go_been_sing");
            defaultTab.setRank(0);
            tabs.add(0, defaultTab);

            categories = cache.getSingers();
            if (categories != null && categories.size() > 0) {
                try {
                    // An id that does not parse leaves category at its earlier value, 5 at first.
                    category = Integer.parseInt(categories.get(0).singerId);
                } catch (Exception e) {
                }
            }
        }
    }

    private void loadMoreSongs() {
        // Stops overlapping requests and paging past the last page; handleLoadTask clears loading
        // when the result comes back.
        if (noMoreData || loading) {
            return;
        }

        loading = true;
        WeakAsyncTask.factory.<KTVFragment, Message>create(this)
                .setAsyncExec(KTVFragment::fetchMoreTask)
                .setDoneCallback(KTVFragment::handleLoadTask)
                .start();
    }

    /**
     * The pre-execute step swaps in "loading" placeholder rows, the async step refetches page
     * (onIndexChanged reset it to 1), and the done step rebinds the real list.
     */
    private void reloadSongsAsync() {
        WeakAsyncTask.factory.<KTVFragment, Void>create(this)
                .setPreExecute(KTVFragment::showLoadingTask)
                .setAsyncExec(KTVFragment::reloadLocalTask)
                .setDoneCallback(KTVFragment::refreshAdapterTask)
                .start();
    }

    /**
     * Rebinds the adapter to the newly fetched songs, and builds one if createAdapter never ran.
     * It then refreshes the caches in the background, as preloadSongs does.
     */
    private void applyLocalSongs() {
        loading = false;

        loadMoreText.setVisibility(View.GONE);
        if (noMoreData) {
            loadMoreText.setVisibility(View.GONE);
            loadMoreLayout.setVisibility(View.INVISIBLE);
        }

        Activity activity = activityRef != null ? activityRef.get() : null;
        if (adapter == null && activity != null) {
            adapter = new KtvSongListAdapter(activity, songs, listView, this, false, this);
        }
        if (adapter != null) {
            adapter.setItems(songs);
            adapter.setClickListener(this);
            adapter.setActionListener(this);
            adapter.setSortMode(category);
            adapter.setMenuItems(categories);
            adapter.notifyDataSetChanged();

            listView.setVisibility(View.VISIBLE);
            if (!noMoreData) {
                loadMoreLayout.setVisibility(View.VISIBLE);
            }
        }

        new Thread() {
            @Override
            public void run() {
                SongRepository repository = new SongRepository();
                repository.refreshKtvInfoCache();
                SongListManager.getInstance().refreshSongPage(AppUtils.textSizeSmall,
                        category);
            }
        }.start();
    }

    private void updateDynamicIcon() {
        // The banner is shown only when both fields exist: desc is loaded through ImageLoader with
        // a local cache path, with a default drawable as placeholder.
        if (dynamicInfo != null && dynamicInfo.cover != null && dynamicInfo.desc != null) {
            dynamicImage.setVisibility(View.VISIBLE);

            ImageLoader.loadWithPlaceholder(dynamicImage, dynamicInfo.desc,
                    DataCacheUtil.INSTANCE.getDataDirPath(dynamicInfo.desc), R.drawable.kuro_challenge_default);
        } else {
            dynamicImage.setVisibility(View.GONE);
        }
    }

    /**
     * Fetches page `page` of the current category with a page size of AppUtils.textSizeSmall. A
     * short page ends paging: with a size of 20, a result of 12 sets noMoreData.
     */
    private void loadSongList() {
        try {
            songs = SongListManager.getInstance().fetchSongPage(page,
                    AppUtils.textSizeSmall, category);

        } catch (Exception e) {
            AppLog.logKlog("internalCache--->>> KTVFragment loadSongList err:" + e.getLocalizedMessage());
        }

        if (songs == null || songs.size() < AppUtils.textSizeSmall) {
            noMoreData = true;
        }

        // On an empty or failed fetch the list becomes six placeholder rows, the second carrying
        // the failure text, and noMoreData is already true, so no paging follows.
        if (songs == null || songs.size() <= 0) {
            // 加载失败时显示占位项
            songs = new ArrayList<SongItem2>();
            addLoadingPlaceholder(songs, "加载失败");
        }
    }

    private void loadPage(int pageNo, int msgWhat) {
        // Page 1 skips the guard, so the first load and the refresh in onResume always run; later
        // pages respect weekNoMoreData and loading.
        if (pageNo != 1) {
            if (weekNoMoreData || loading) {
                return;
            }
        }

        loading = true;
        WeakAsyncTask.factory.<KTVFragment, Message>create(this)
                .setAsyncExec(f -> fetchPageTask(pageNo, msgWhat, f))
                .setDoneCallback(KTVFragment::handlePageTask)
                .start();
    }

    private static void openSearchSong(Activity activity, View view) {
        QuerySongActivity.start(activity, null, false);
    }

    /**
     * These static bridges let WeakAsyncTask call instance members on the fragment it holds; each
     * done callback first checks destroyed.
     */
    private static Void loadDynamicInfoTask(KTVFragment f) {
        return f.loadDynamicInfo();
    }

    private static void refreshDynamicIconTask(KTVFragment f, Void v) {
        if (f.destroyed) {
            return;
        }
        f.updateDynamicIcon();
    }

    private static void handleLoadTask(KTVFragment f, Message msg) {
        if (f.destroyed) {
            return;
        }
        f.loading = false;
        f.handleLoadMessage(msg);
    }

    private static Message fetchMoreTask(KTVFragment f) {
        return f.fetchMoreMessage();
    }

    private static void showLoadingTask(KTVFragment f) {
        // Shows six placeholder rows with the loading text and hides the footer so scroll paging
        // cannot fire during the reload. setSelection(1) targets the first row after the header
        // view, which sits at position 0.
        ArrayList<SongItem2> loadingList = new ArrayList<SongItem2>();
        String strLoading = "加载中...";
        f.addLoadingPlaceholder(loadingList, strLoading);

        f.loadMoreLayout.setVisibility(View.INVISIBLE);
        if (f.adapter != null) {
            f.adapter.setItems(loadingList);
            f.adapter.notifyDataSetChanged();
            f.listView.setSelection(1);
        }
    }

    private static Void reloadLocalTask(KTVFragment f) {
        f.loadSongList();
        return null;
    }

    private static void refreshAdapterTask(KTVFragment f, Void v) {
        if (f.destroyed) {
            return;
        }
        f.applyLocalSongs();
    }

    private static void handlePageTask(KTVFragment f, Message msg) {
        if (f.destroyed) {
            return;
        }
        f.loading = false;
        f.handleLoadMessage(msg);
    }

    private static Message fetchPageTask(int pageNo, int msgWhat, KTVFragment f) {
        return f.fetchPageMessage(pageNo, msgWhat);
    }

    /**
     * These callbacks are required by implemented interfaces and need no action here.
     */
    @Override
    public void onShareRunEnded() {

    }

    @Override
    public void onRecordsChanged() {

    }

    @Override
    public void onShareRunStarted() {

    }

    @Override
    public void onSongRowClick(int vol) {
        // vol is a position in whichever list category makes active.
        openSongRank(vol);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ktv_fragment_layout, container,
                false);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
    }

    @Override
    public void onSongSelected(String song) {
        // Ignores its argument; posting lets the refresh run on the handler's looper. onResume
        // calls it with null.
        handler.sendEmptyMessage(msgReload);
    }

    private void showProgress() {
        if (progressView != null) {
            progressView.setVisibility(View.VISIBLE);
        }
    }

    private void hideProgress() {
        if (progressView != null) {
            progressView.setVisibility(View.GONE);
        }
    }

    /**
     * The second row carries the message in sourceTag, and the other five are empty SongItem2
     * rows.
     */
    private void addLoadingPlaceholder(ArrayList<SongItem2> songList, String message) {
        SongItem2 loadingSong = new SongItem2();
        loadingSong.sourceTag = message;
        songList.add(new SongItem2());
        songList.add(loadingSong);
        songList.add(new SongItem2());
        songList.add(new SongItem2());
        songList.add(new SongItem2());
        songList.add(new SongItem2());
    }

    private void openSongRank(int position) {
        SongItem2 item = null;
        // A row position is looked up in weekSongs when category is 11 and in songs otherwise.
        // Positions out of range are ignored, and a null item shows a warning toast.
        if (category == 11) {
            if (position < 0 || weekSongs == null || position >= weekSongs.size()) {
                return;
            }
            item = weekSongs.get(position);
            if (item == null) {
                ToastDialogHelper
                        .showWarningToast(AppUtils.getStringRes(R.string.song_no_exit));
                return;
            }
        } else {
            if (position < 0 || songs == null || position >= songs.size()) {
                return;
            }
            item = songs.get(position);
            if (item == null) {
                ToastDialogHelper
                        .showWarningToast(AppUtils.getStringRes(R.string.song_no_exit));
                return;
            }
        }

        Activity activity = activityRef != null ? activityRef.get() : null;
        if (activity != null) {
            SongRankActivity.launch(activity, item.getSongId(), item, item.getSinger());
        }
    }

    private void updateSongRating(String songTitle, int value) {
        // The first item whose songId equals songTitle gets value as its sourceType; later matches
        // are untouched.
        ArrayList<SongItem2> items = category == 11 ? weekSongs : songs;
        if (items == null || items.size() <= 0) {
            return;
        }

        for (int i = 0; i < items.size(); i++) {
            if (items.get(i) instanceof SongItem2) {
                String songId = items.get(i).getSongId();
                if (songId != null && songId.equals(songTitle)) {
                    items.get(i).setSourceType(value);
                    break;
                }
            }
        }
    }

    private void notifyAdapterChanged() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private void appendPageSongs(Message msg) {
        if (msg == null) {
            return;
        }

        // Pages are appended in place and page always advances. With a page size of 20, a 20-item
        // result keeps paging open, while 7 items or null sets noMoreData.
        ArrayList<SongItem2> songArray = (ArrayList<SongItem2>) msg.obj;
        if (songArray == null || songArray.size() < AppUtils.textSizeSmall) {
            noMoreData = true;
        }

        if (songs == null) {
            songs = new ArrayList<SongItem2>();
        }

        if (songArray != null) {
            songs.addAll(songArray);
        }
        page++;
    }

    /**
     * Refreshes the cached info and the current category page off the UI thread; the results are
     * not applied to the visible list here.
     */
    private void preloadSongs() {
        new Thread() {
            @Override
            public void run() {
                SongRepository repository = new SongRepository();
                repository.refreshKtvInfoCache();
                SongListManager.getInstance().refreshSongPage(AppUtils.textSizeSmall,
                        category);
            }
        }.start();
    }

    private void switchToWeekSongs() {
        // Does nothing before the adapter exists, and then category stays as it was. Otherwise
        // setting 11 sends paging, row clicks and progress updates to weekSongs.
        if (adapter == null) {
            return;
        }
        SongListManager.getInstance().attachSongMetadata(weekSongs);
        category = 11;

        adapter.setItems(weekSongs);
        adapter.setMenuItems(categories);
        adapter.setSortMode(category);
        adapter.notifyDataSetChanged();
    }



    /**
     * Runs on a worker thread. A null page maps to msgLoadFail, NetworkException to msgNetError
     * and DataFetchException to msgLoadFail; page itself is advanced only by appendPageSongs.
     */
    private Message fetchMoreMessage() {
        Message msg = Message.obtain();
        msg.what = -1000;
        try {
            ArrayList<SongItem2> songArray = SongListManager.getInstance().fetchSongPage(page + 1, AppUtils.textSizeSmall, category);
            if (songArray == null) {
                msg.what = msgLoadFail;
            } else {
                msg.what = msgPageLoaded;
                msg.obj = songArray;
            }
        } catch (NetworkException e) {
            e.printStackTrace();
            msg.what = msgNetError;
            AppLog.logKlog("internalCache--->>> KTVFragment doLoadMore netErr:" + e.getLocalizedMessage());
        } catch (DataFetchException e) {
            e.printStackTrace();
            AppLog.logKlog("internalCache--->>> KTVFragment doLoadMore err:" + e.getLocalizedMessage());
            msg.what = msgLoadFail;
        }
        return msg;
    }

    private Void loadDynamicInfo() {
        SongRepository repository = new SongRepository();

        try {
            // On a NetworkException dynamicInfo keeps its earlier value, null at first, which
            // keeps the banner hidden.
            dynamicInfo = repository.fetchKsongRank();
        } catch (NetworkException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void onSongProgress(String title, int progress) {
        updateSongRating(title, progress);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onSongUpdate(SongItem2 itemSong, int progress) {
        // Updates that arrive while the list is moving are dropped, not queued.
        if (scrollState != OnScrollListener.SCROLL_STATE_TOUCH_SCROLL && scrollState != OnScrollListener.SCROLL_STATE_FLING) {
            if (adapter != null) {
                adapter.updateProgress(itemSong, progress);
            }
        }
    }

    @Override
    public void onResult(SongItem2 result) {
        if (result != null
                && activityRef != null) {
            Activity activity = activityRef.get();
            if (activity == null)
                return;

            // Opens the list screen for the result using its track number and album.
            SongListActivity.launch(activity,result.getTrackNo(), result.getAlbum(),
                    null, false);
        }
    }

    @Override
    public void onIndexChanged(int index) {
        try {
            // index points into categories. A null list, an index out of range or an id that does
            // not parse is swallowed and nothing changes.
            int targetCategory = Integer.parseInt(categories.get(index).singerId);
            // Choosing the current category, or the week entry again, keeps the data and only
            // resets the footer; choosing the week entry also switches the adapter to weekSongs.
            if (targetCategory == category || targetCategory == 11) {
                loading = false;

                loadMoreText.setVisibility(View.GONE);
                loadMoreLayout.setVisibility(View.VISIBLE);
                if (weekNoMoreData) {
                    loadMoreLayout.setVisibility(View.INVISIBLE);
                }

                if (targetCategory == 11) {
                    switchToWeekSongs();
                }

            } else {
                // Any other category restarts its paging from page 1 and reloads. For example,
                // with categories holding the week entry then "5", tapping index 1 while on 11
                // sets category to 5, page to 1 and noMoreData to false, then runs
                // reloadSongsAsync.
                category = targetCategory;
                page = 1;
                noMoreData = false;
                loading = false;
                loadMoreLayout.setVisibility(View.VISIBLE);

                if (songs != null) {
                    songs.clear();
                }
                reloadSongsAsync();

                if (adapter != null) {
                    adapter.setSortMode(category);
                    adapter.setMenuItems(categories);
                    adapter.notifyDataSetChanged();
                }
            }
        } catch (Exception e) {

        }
    }

    @Override
    public void onSongAdded(SongItem2 item) {
        if (adapter != null) {
            adapter.hideSongRow(item);
        }
    }

    @Override
    public void onSongRemoved(SongItem2 item) {
        if (adapter != null) {
            adapter.refreshSongRow(item);
        }
    }

    @Override
    public void onClick(View v) {
        // The retry text pages whichever list is active; the banner opens its cover page in the
        // browse activity.
        if (v.getId() == R.id.moreTxt) {
            if (category == 11) {
                loadPage(weekPage, msgMoreLoaded);
            } else {
                loadMoreSongs();
            }
        } else if (v.getId() == R.id.dynamic_Iv) {
            if (dynamicInfo != null && dynamicInfo.cover != null
                    && activityRef != null) {
                Activity activity = activityRef.get();
                if (activity == null)
                    return;
                Intent i = new Intent(activity, WebViewOfBrowseActivity.class);
                i.putExtra("key_url", dynamicInfo.cover);
                i.putExtra("key_ui_type", 0);
                activity.startActivity(i);
            }
        }
    }

    @Override
    public void onDestroy() {
        hideProgress();
        // Detaches from the singleton managers so they stop calling into the destroyed fragment.
        SongDownloadManager.getInstance().clearListener();
        VersionInfoCache.getInstance().setListener(null);
        PayOrderManager.getInstance().setListener(null);
        AppLog.logKlog("KTVFragment destroy");
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        SongLogManager.INSTANCE.setMode(PageSource.SINGSONG);
        // Reattaches song metadata to the items the adapter shows, and to songs, before redrawing.
        if (adapter != null) {
            List<?> items = adapter.getItems();
            SongListManager.getInstance().attachSongMetadata(items);
            adapter.setItems(items);
            adapter.notifyDataSetChanged();
        }

        // 监听下载信息
        SongDownloadManager.getInstance().setListener(this);

        SongListManager.getInstance().attachSongMetadata(songs);
        onSongSelected(null);

        boolean payPending = PayOrderManager.getInstance().isPayPending();
        if(payPending){
            PayOrderManager.getInstance().showVerifyDialog();
        }
        // The payment listener is registered only when AppUtils.chatHeaderLoaded is set.
        if(AppUtils.chatHeaderLoaded){
            PayOrderManager.getInstance().setListener(this);
        }

        VersionInfoCache.getInstance().setListener(this);

        //查询周任务的任务是否完成(完成时更新周任务列表)
        boolean weekTaskFinished = PrefsHelper.getBooleanPref(
                AppUtils.getStringRes(R.string.SP_KEY_WEEK_TASK_FINISH),
                false);
        // The finish flag is consumed once: while on the week list it restarts week paging at page
        // 1 with msgSongsRefreshed, which replaces the list without adding another week entry.
        if (category == 11 && weekTaskFinished && activityRef != null) {
            weekPage = 1;
            weekNoMoreData = false;
            PrefsHelper.removePref(AppUtils.getStringRes(R.string.SP_KEY_WEEK_TASK_FINISH));
            loadPage(weekPage, msgSongsRefreshed);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // The last item is the footer, so loading starts once the footer is fully in view and
        // VISIBLE; the end flag of the active list is checked first.
        this.scrollState = scrollState;
        if (category == 11) {
            if (weekNoMoreData) {
                return;
            }

            if (view.getLastVisiblePosition() == view.getCount() - 1
                    && loadMoreLayout.getVisibility() == View.VISIBLE) {
                loadPage(weekPage, msgMoreLoaded);
            }
        } else {
            if (noMoreData) {
                return;
            }
            if (view.getLastVisiblePosition() == view.getCount() - 1
                    && loadMoreLayout.getVisibility() == View.VISIBLE) {
                loadMoreSongs();
            }
        }

    }

    @Override
    public void onStart() {
        super.onStart();
        // Views are built only on the first start; later starts reuse them.
        if (activityRef == null) {
            activityRef = new WeakReference<Activity>(getActivity());
            setupViews();
        }
    }

    @Override
    public void onItemClick(MyHorizontalScrollView1 parent, View view, int itemIndex) {
        // Index 0 is the fixed tab inserted by loadTabsFromCache; the other entries come from the
        // cached info.
        openBrowser(tabs.get(itemIndex).getArtist(), tabs.get(itemIndex).getSongId());
    }


}
