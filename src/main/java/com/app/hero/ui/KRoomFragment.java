/*
 * Builds a song-picking screen. It loads room configuration (rank banners and a row of tabs),
 * loads the first page of songs off the main thread, and shows them in a sticky-header list with a
 * header and a footer. Later pages load when a scroll ends at the bottom or when the footer text
 * is tapped. Paged server tabs and the local tab ids 0, -1 and -2 share one `items` list, driven
 * by `selectedTab`, `page`, `noMore` and `loading`. Startup runs `init`, then `fetchRoomConfig`
 * and `loadSongList` in the background, then `bindAdapter`; manager listeners are set in
 * `onResume` and cleared in `onDestroy`.
 */
package com.app.hero.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import api.SongRepository;
import app.download2.ChorusDownloader;
import app.download2.LocalSongLoader;
import app.download2.SongDownloadManager;
import app.download2.SongListManager;
import app.download2.SongStateListener;
import app.download2.VersionInfoCache;
import app.emoji.bean.ScanOptions;
import app.emoji.bean.SearchResultSet;
import app.emoji.bean.SingerRank;
import app.emoji.bean.SongBuilder;
import app.emoji.bean.SongItem2;
import app.emoji.bean.SongRank;
import app.emoji.bean.TrackDetail;
import app.gift2.RoomDetail;
import app.listener.ItemLongPressListener;
import app.listener.IndexCallback;
import app.listener.ResultCallback;
import app.live2.LiveRoomManager;
import app.model.MediaItem;
import app.pay.PayOrderManager;
import app.pay.SongPayListener;
import app.task.WeakAsyncTask;
import app.talent.HorizontalSongAdapter;
import app.ui.adapter2.SongListAdapter;
import app.ui.dialog.IndexSelectListener;
import app.ui.dialog.IosListDialog;
import app.util2.AppLog;
import app.util2.AppUtils;
import app.util2.PermissionUtils;

import com.app.hero.ui.context.ActivityStackManager;
import com.app.hero.ui.context.BaseFragment;
import com.app.hero.ui.context.HeroApplication;
import com.app.hero.ui.customview.MyHorizontalScrollView1;
import com.app.hero.ui.talentspace.UserSpaceInfoActivity;
import com.app.hero.ui.webview.WebViewController;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Objects;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * Each implemented callback is routed back into this fragment: adapter clicks, long presses and
 * tab changes, scroll events, banner row clicks, download, pay and version-cache events, and the
 * delete dialog choice.
 */
public class KRoomFragment extends BaseFragment implements AbsListView.OnScrollListener, View.OnClickListener,
        MyHorizontalScrollView1.ItemClickListener, SongStateListener, SongPayListener, IndexCallback, ResultCallback, VersionInfoCache.Listener, ItemLongPressListener, IndexSelectListener {
    /**
     * Messages sent to this handler run on the looper of the thread that built the fragment and
     * are passed to `dispatchMessage`.
     */
    private Handler handler = new Handler(new WeakReference<Handler.Callback>(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            dispatchMessage(msg);
            // Returning false lets the plain `Handler.handleMessage` run too, and it is not
            // overridden here.
            return false;
        }
    }).get());
    private Activity activity = null;
    private StickyListHeadersListView listView = null;
    private SongListAdapter adapter = null;
    private WebViewController webViewController = null;
    private View footerView = null;
    private View headerView = null;
    private MyHorizontalScrollView1 topScrollView = null;
    private MyHorizontalScrollView1 bottomScrollView = null;

    private LinearLayout moreLayout;
    private TextView moreTxt;
    /**
     * Read from the launching intent and used only when the web view controller is first created.
     */
    private boolean funLmOn = false;
    /**
     * Read from the launching intent (default true) and forwarded to every activity or controller
     * opened from here.
     */
    private boolean isLiveRoom = true;

    private View progressLayout = null;
    /**
     * Rows handed to the adapter: song, history, download or media objects, or the placeholder
     * strings added by `addPlaceholder`.
     */
    private ArrayList<Object> items = null;
    /**
     * Last page fetched for a paged tab, or the local songs for the local tab; its contents are
     * copied into `items`.
     */
    private ArrayList<SongItem2> songs = null;
    /**
     * Rank entries for the banner rows; click positions index into this list.
     */
    private ArrayList<SongRank> songRanks = null;
    /**
     * Tab entries whose `singerId` is parsed as an int tab id.
     */
    private ArrayList<SingerRank> menuItems = null;
    /**
     * Starts outside the local tab ids, so it counts as a paged tab until `fetchRoomConfig`
     * replaces it with the first menu entry's id.
     */
    private int selectedTab = -100;

    /**
     * Set once a page returns fewer rows than the page size; it blocks all further `loadMore`
     * calls until a tab switch resets it.
     */
    private boolean noMore = false;
    private boolean loading = false;
    /**
     * Last state reported by the list, read by `onSongUpdate`.
     */
    private int scrollState = 0;
    /**
     * One-based number of the last page appended; `loadMore` requests `page + 1` and advances it
     * only when a result list arrives.
     */
    private int page = 1;
    private IosListDialog listDialog = null;
    /**
     * Row captured on long press and consumed by the delete task.
     */
    private Object selectedItem = null;
    private boolean showSearch = true;
    private LinearLayout searchLayout;

    // Tab ids that are served from local data instead of the paged song list
    private final int TAB_HISTORY = 0;
    /**
     * `isSpecialTab` checks these same three values as literals, so a change here must be mirrored
     * there.
     */
    private final int TAB_DOWNLOADED = -1;
    private final int TAB_LOCAL = -2;
    // Handler message codes
    private final int MSG_LOAD_MORE = 1;
    private final int MSG_REFRESH = 2;
    private final int MSG_UPDATE = 3;

    @Override
    public void onSongSelected(String songHash) {
        // The hash is ignored; posting a refresh makes the redraw run on the handler's thread.
        // `onResume` calls this with null.
        handler.sendEmptyMessage(MSG_REFRESH);
    }

    @Override
    public void onSongProgress(String songId, int progress) {
        // Changes the state of the first matching row in place, then redraws the whole list.
        updateSongState(songId, progress);
        if (adapter != null) adapter.notifyDataSetChanged();
    }

    @Override
    public void onSongUpdate(SongItem2 song, int progress) {
        // The adapter's song menu is skipped while the user drags or flings the list; it is shown
        // only when the list is idle.
        if (scrollState != SCROLL_STATE_TOUCH_SCROLL && scrollState != SCROLL_STATE_FLING) {
            if (adapter != null) adapter.showSongMenu(song, progress);
        }
    }

    @Override
    public void onIndexSelected(int index) {
        // The delete entry built by `buildMenuItems` carries id 1, so only that choice with a
        // captured row starts a delete.
        if (index == 1 && selectedItem != null) {
            deleteSelectedItem();
        }
    }

    @Override
    public void onResult(SongItem2 song) {
        if (song == null) return;
        // At status -1 the user space opens only when `sourceId` is non-blank; otherwise nothing
        // happens. Any other status falls back to the song list by album when `sourceId` is blank.
        if (song.getStatus() == -1) {
            if (song.sourceId != null && song.sourceId.trim().length() > 0) {
                UserSpaceInfoActivity.launch(activity, song.sourceId);
            }
        } else {
            if (song.sourceId != null && song.sourceId.trim().length() > 0) {
                UserSpaceInfoActivity.launch(activity, song.sourceId);
            } else {
                SongListActivity.launch(activity, 1, song.getAlbum(), null, isLiveRoom);
            }
        }
    }

    @Override
    public void onItemLongPress(int position) {
        // The position is used directly as an index into `items`.
        this.selectedItem = items.get(position);
        listDialog = new IosListDialog(activity, this);
        listDialog.setItems(buildMenuItems());
        listDialog.show();
    }

    @Override
    public void onIndexChanged(int tabIndex) {
        try {
            // A non-numeric id, a bad index or a null `menuItems` throws into the empty catch
            // below, so the tab stays unchanged.
            int singerId = Integer.parseInt(menuItems.get(tabIndex).singerId);
            // The local tab needs storage permission; if the request returns false the switch is
            // dropped and `selectedTab` keeps its old value.
            if (singerId == TAB_LOCAL) {
                if (!PermissionUtils.requestStoragePermission(PermissionUtils.PermissionScene.PhoneAudio, null))
                    return;
            }
            // Reselecting the current tab does nothing. A new tab resets paging to page 1, clears
            // `noMore` and `loading`, and shows the footer (0 is `View.VISIBLE`) before
            // `switchTab` reloads in the background.
            if (singerId != selectedTab) {
                page = 1;
                noMore = false;
                loading = false;
                moreLayout.setVisibility(0);
                selectedTab = Integer.parseInt(menuItems.get(tabIndex).singerId);
                switchTab();
                if (adapter != null) {
                    adapter.selectedMenuId = selectedTab;
                    adapter.setMenuItems(menuItems);
                    adapter.setClickListener(this);
                    adapter.setActionListener(this);
                    adapter.notifyDataSetChanged();
                }
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onSongAdded(SongItem2 song) {
        if (adapter != null) {
            adapter.resetSongState(song);
        }
    }

    @Override
    public void onSongRemoved(SongItem2 song) {
        if (adapter != null) {
            adapter.removeSong(song);
        }
    }

    private void deleteSelectedItem() {
        // The pre-execute, background and done steps are taken in that order. The done step skips
        // UI work if the fragment was destroyed while the task ran.
        WeakAsyncTask.TaskChain.create(this)
                .setPreExecute(self -> self.showProgress())
                .setAsyncExec(self -> {
                    int tabType = self.selectedTab;
                    // History rows are deleted by hash. On the downloaded tab, a `TrackDetail`
                    // whose `fileSize` is 3 takes the full delete and any other value cancels its
                    // download; `updateSongState` writes status values into that field. Media rows
                    // are removed from the chorus downloader.
                    if (tabType == 0 && self.selectedItem instanceof SongBuilder) {
                        SongListManager.getInstance().deleteSongHistory(((SongBuilder) self.selectedItem).hash);
                    } else if (tabType == -1) {
                        if (self.selectedItem instanceof TrackDetail) {
                            if (((TrackDetail) self.selectedItem).fileSize == 3) {
                                SongDownloadManager.getInstance().deleteSongAll(((TrackDetail) self.selectedItem).title);
                            } else {
                                SongDownloadManager.getInstance().cancelDownload(((TrackDetail) self.selectedItem).title);
                            }
                        } else if (self.selectedItem instanceof MediaItem) {
                            ChorusDownloader.getInstance().removeSong(((MediaItem) self.selectedItem).getTitle());
                        }
                    }
                    return null;
                })
                .setDoneCallback((self, result) -> {
                    if (self.destroyed) return;
                    self.hideProgress();
                    // Runs on every tab, so on paged and local tabs the row leaves the list even
                    // though nothing was deleted in the background.
                    self.removeLoadingItem();
                })
                .launch();
    }

    /**
     * Called after a tab switch. It creates the adapter only if `bindAdapter` never did, then
     * re-applies items, listeners and menu state.
     */
    private void refreshAdapter() {
        loading = false;
        moreTxt.setVisibility(View.GONE);
        if (adapter == null) {
            adapter = new SongListAdapter(activity, items, listView, this, this, false);
        }
        adapter.setItems(items);
        adapter.setLongPressListener(this);
        adapter.setClickListener(this);
        adapter.setActionListener(this);
        adapter.selectedMenuId = this.selectedTab;
        adapter.setMenuItems(menuItems);
        adapter.notifyDataSetChanged();
        listView.setVisibility(View.VISIBLE);
        // A worker thread refreshes the KTV info and, for paged tabs, the first song page; the
        // results are not read here. `isSpecialTab` reads `selectedTab` when the thread runs, not
        // when it is created.
        new Thread(){@Override public void run(){
            new SongRepository().refreshKtvInfo();
            if (!isSpecialTab()) {
                SongListManager.getInstance().refreshSongPage(AppUtils.textSizeSmall, selectedTab);
            }
        }}.start();
    }

    private void removeLoadingItem() {
        // Removes the long-pressed row. If that empties the list, the no-data placeholder is added
        // so the adapter still has rows to show.
        if (items != null) {
            if (selectedItem != null) {
                items.remove(selectedItem);
                selectedItem = null;
            }
            if (items.size() <= 0) {
                addPlaceholder(items, "暂无数据");
            }
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    // Pads the list with empty rows around a status message shown by the adapter
    private void addPlaceholder(ArrayList<Object> list, String msg) {
        // Six entries in all, with the message second: one blank row before it and four after.
        list.add("");
        list.add(msg);
        list.add("");
        list.add("");
        list.add("");
        list.add("");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // These clear the listeners set in `onResume`, so the singletons stop calling back into a
        // destroyed fragment.
        SongDownloadManager.getInstance().setListener(null);
        VersionInfoCache.getInstance().setListener(null);
        PayOrderManager.getInstance().setListener(null);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adapter != null) {
            // The selected tab is pushed again because the adapter may have been redrawn while the
            // fragment was paused.
            adapter.selectedMenuId = this.selectedTab;
            adapter.notifyDataSetChanged();
        }
        SongDownloadManager.getInstance().setListener(this);
        onSongSelected(null);
        // A pending payment shows its verify dialog each time the fragment resumes.
        if (PayOrderManager.getInstance().isPayPending()) {
            PayOrderManager.getInstance().showVerifyDialog();
        }
        // The pay listener is set only once the chat header has loaded, while `onDestroy` always
        // clears it.
        if (AppUtils.chatHeaderLoaded) {
            PayOrderManager.getInstance().setListener(this);
        }
        VersionInfoCache.getInstance().setListener(this);
    }

    /**
     * Runs on a background thread and only builds a message. Paged tabs fetch `page + 1` (page 1
     * asks for page 2). The history tab pages its history. Tabs -1 and -2 leave `what` at 0, which
     * `dispatchMessage` ignores.
     */
    private Message loadMoreSongs() {
        Message msg = Message.obtain();
        if (isSpecialTab()) {
            if (selectedTab == 0) {
                ArrayList<SongBuilder> list = SongListManager.getInstance().querySongHistory(page + 1, AppUtils.textSizeSmall);
                msg.what = MSG_LOAD_MORE;
                msg.obj = list;
            }
        } else {
            try {
                ArrayList<SongItem2> list = SongListManager.getInstance().fetchSongPage(page + 1, AppUtils.textSizeSmall, selectedTab);
                msg.what = MSG_LOAD_MORE;
                msg.obj = list;
            } catch (Exception e) {
                msg.what = MSG_LOAD_MORE;
                msg.obj = null;
                AppLog.logKlog("internalCache--->>> doLoadMoreSong err:" + e.getLocalizedMessage());
            }
        }
        return msg;
    }

    /**
     * Reached from the handler and directly from the `loadMore` done step. A load-more result
     * advances `page` only when it carries a list.
     */
    private void dispatchMessage(Message msg) {
        if (msg == null) return;
        int what = msg.what;
        if (what != MSG_LOAD_MORE) {
            if (what == MSG_REFRESH || what == MSG_UPDATE) {
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        } else if (msg.obj != null) {
            appendResult(msg);
            page++;
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) { }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // The state is stored first so `onSongUpdate` sees it even when paging is finished.
        this.scrollState = scrollState;
        if (noMore) return;
        // Paging starts only on a scroll-state change whose last visible position is the list's
        // final position, and only while the footer is visible.
        if (view.getLastVisiblePosition() == view.getCount() - 1 &&
                moreLayout.getVisibility() == View.VISIBLE) {
            loadMore();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.activity = getActivity();
        init();
    }

    private void loadMore() {
        // `loading` keeps a second page request from starting while one is in flight. The done
        // step clears it before the destroyed check, so the flag is reset even if the UI is gone.
        if (noMore) return;
        if (loading) return;
        loading = true;
        WeakAsyncTask.TaskChain.<KRoomFragment, Message>create(this)
                .setAsyncExec(self -> self.loadMoreSongs())
                .setDoneCallback((self, msg) -> {
                    self.loading = false;
                    if (self.destroyed) return;
                    self.dispatchMessage(msg);
                })
                .launch();
    }

    private void init() {
        // Missing extras default to a live room with the fun flag off.
        isLiveRoom = getActivity().getIntent().getBooleanExtra("IS_LIVE_ROOM", true);
        funLmOn = getActivity().getIntent().getBooleanExtra("IS_FUN_LM_ON", false);
        // Order matters: the header and footer must exist before `initListView` attaches them, and
        // `loadInitialData` needs the list and banner views in place.
        initFooterAndHeader();
        initTitleBar();
        initListView();
        loadInitialData();
    }

    private void initFooterAndHeader() {
        footerView = LayoutInflater.from(activity).inflate(R.layout.footer_more_view, null);
        moreLayout = footerView.findViewById(R.id.moreLayout);
        moreLayout.setVisibility(View.VISIBLE);
        moreTxt = footerView.findViewById(R.id.moreTxt);
        moreTxt.setOnClickListener(this);
        this.headerView = LayoutInflater.from(activity).inflate(R.layout.ktv_fragment_head_layout, null);
        searchLayout = (LinearLayout) this.headerView.findViewById(R.id.search_song_layout);
        // Tapping the search bar opens the song query screen, passing the live-room flag.
        searchLayout.setOnClickListener(this::openSearch);
    }

    private void initTitleBar() {
        ((TextView) requireView().findViewById(R.id.titleTV)).setText("点歌");
        View backBtn = requireView().findViewById(R.id.topLeftLayout);
        backBtn.setVisibility(View.VISIBLE);
        backBtn.setOnClickListener(this::onBackClicked);
    }

    private void openSearch(View view) {
        QuerySongActivity.start(activity, null, isLiveRoom);
    }

    private void initListView() {
        listView = (StickyListHeadersListView) requireView().findViewById(R.id.listView);
        listView.setOnScrollListener(this);
        // The header and footer are added as non-selectable rows, so clicks on them are not
        // reported as list item clicks.
        listView.addHeaderView(this.headerView, null, false);
        listView.addFooterView(footerView, null, false);
        progressLayout = requireView().findViewById(R.id.progressLayout);
        topScrollView = (MyHorizontalScrollView1) this.headerView.findViewById(R.id.myHorizontalScrollView);
        topScrollView.setOnItemClickListener(this);
        bottomScrollView = (MyHorizontalScrollView1) this.headerView.findViewById(R.id.myHorizontalScrollView2);
        bottomScrollView.setOnItemClickListener(this);
        // The bottom banner row shows only when the current room detail is premium and a live
        // activity is on the stack. `bindBannerLists` later uses this visibility to choose one row
        // or two.
        RoomDetail chatBean = LiveRoomManager.getInstance().getCurrentRoomDetail();
        if (chatBean != null && chatBean.premium && ActivityStackManager.getInstance().hasLiveActivity()) {
            bottomScrollView.setVisibility(View.VISIBLE);
        } else {
            bottomScrollView.setVisibility(View.GONE);
        }
    }

    private void loadInitialData() {
        WeakAsyncTask.TaskChain.create(this)
                .setPreExecute(self -> self.showProgress())
                .setAsyncExec(self -> {
                    // Config must load first, because `loadSongList` depends on the `selectedTab`
                    // that `fetchRoomConfig` sets from the first menu entry.
                    self.fetchRoomConfig();
                    self.loadSongList();
                    return null;
                })
                .setDoneCallback((self, result) -> {
                    if (self.destroyed) return;
                    self.bindAdapter();
                })
                .launch();
    }

    /**
     * Always creates a new adapter and attaches it to the list, replacing any earlier one.
     */
    private void bindAdapter() {
        loading = false;
        adapter = new SongListAdapter(activity, items, listView, this, this, false);
        adapter.setLongPressListener(this);
        adapter.setClickListener(this);
        adapter.setActionListener(this);
        adapter.selectedMenuId = this.selectedTab;
        refreshHeaderUi();
        listView.setAdapter(adapter);
        listView.setVisibility(View.VISIBLE);
        hideProgress();
        // Same background refresh as in `refreshAdapter`, started once the first data is on
        // screen.
        new Thread(){@Override public void run(){
            new SongRepository().refreshKtvInfo();
            if (!isSpecialTab()) {
                SongListManager.getInstance().refreshSongPage(AppUtils.textSizeSmall, selectedTab);
            }
        }}.start();
    }

    private void refreshHeaderUi() {
        // Search can only be hidden here; no code path shows it again.
        if (!showSearch) {
            searchLayout.setVisibility(View.GONE);
        }
        bindBannerLists();
        if (adapter != null) {
            adapter.setMenuItems(menuItems);
        }
    }

    private void bindBannerLists() {
        // With the bottom row visible, entries split three and three; with 5 ranks the top row
        // gets entries 0 to 2 and the bottom row 3 and 4, and any entry past the sixth is dropped.
        // With the bottom row hidden, every rank goes into one top row without the three-column
        // layout.
        if (songRanks != null && songRanks.size() > 0) {
            if (bottomScrollView.getVisibility() == View.VISIBLE) {
                // First three entries go to the top row, the next three to the bottom row
                ArrayList<SongRank> top3 = new ArrayList<>();
                ArrayList<SongRank> bottom3 = new ArrayList<>();
                for (int i = 0; i < songRanks.size() && i < 6; i++) {
                    if (i < 3) {
                        top3.add(songRanks.get(i));
                    } else {
                        bottom3.add(songRanks.get(i));
                    }
                }
                topScrollView.setVisibility(View.VISIBLE);
                HorizontalSongAdapter topAdapter = new HorizontalSongAdapter(activity, top3);
                topAdapter.compact = true;
                topAdapter.threeColumns = true;
                topScrollView.setAdapter(topAdapter);
                HorizontalSongAdapter bottomAdapter = new HorizontalSongAdapter(activity, bottom3);
                bottomAdapter.compact = true;
                bottomAdapter.threeColumns = true;
                bottomScrollView.setAdapter(bottomAdapter);
            } else {
                topScrollView.setVisibility(View.VISIBLE);
                HorizontalSongAdapter topAdapter = new HorizontalSongAdapter(activity, songRanks);
                topAdapter.compact = true;
                topScrollView.setAdapter(topAdapter);
            }
        } else {
            // With no ranks, the top row is hidden.
            topScrollView.setVisibility(View.GONE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.kroom_fragment_layout, container, false);
    }

    private void onBackClicked(View view) {
        activity.finish();
    }

    /**
     * Runs in the background. A null result leaves every field as it was, including `selectedTab`
     * at its initial value. `hasMore` from the result decides whether search is shown.
     */
    private void fetchRoomConfig() {
        SongRepository mediaRepository = new SongRepository();
        SearchResultSet result = mediaRepository.loadKtvInfo();
        if (result != null) {
            showSearch = result.hasMore;
            songRanks = result.getSongs();
            menuItems = result.getSingers();
            if (menuItems != null && menuItems.size() > 0) {
                try {
                    selectedTab = Integer.parseInt(menuItems.get(0).singerId);
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * Runs on a background thread from startup and from `switchTab`, and rebuilds `items` for the
     * current tab from scratch.
     */
    private void loadSongList() {
        if (!isSpecialTab()) {
            if (songs != null) {
                songs.clear();
            }
            try {
                // If the fetch throws, `songs` keeps the list cleared above (or stays null), so
                // the failure placeholder is shown instead of stale rows.
                songs = SongListManager.getInstance().fetchSongPage(page, AppUtils.textSizeSmall, selectedTab);
            } catch (Exception e) {
                AppLog.logKlog("internalCache--->>> loadSongList err:" + e.getLocalizedMessage());
            }
            // `AppUtils.textSizeSmall` serves as the page size: with a size of 20, a first page of
            // 12 rows sets `noMore`.
            if (songs == null || songs.size() < AppUtils.textSizeSmall) {
                noMore = true;
            }
            items = new ArrayList<>();
            if (songs == null || songs.size() <= 0) {
                addPlaceholder(items, "加载失败");
            } else {
                items.addAll(songs);
            }
        } else {
            items = new ArrayList<>();
            if (selectedTab == TAB_HISTORY) {
                ArrayList<SongBuilder> list = SongListManager.getInstance().querySongHistory(1, AppUtils.textSizeSmall);
                if (list == null || list.size() < AppUtils.textSizeSmall) {
                    noMore = true;
                }
                if (list == null || list.size() <= 0) {
                    addPlaceholder(items, "暂无数据");
                } else {
                    items.addAll(list);
                }
            } else if (selectedTab == TAB_DOWNLOADED) {
                // The downloaded tab uses the manager's list object itself as `items` and never
                // pages.
                items = SongDownloadManager.getInstance().searchSongs(null);
                if (items == null) {
                    items = new ArrayList<>();
                }
                if (items == null || items.size() <= 0) {
                    addPlaceholder(items, "暂无数据");
                }
                noMore = true;
            } else if (selectedTab == TAB_LOCAL) {
                if (songs != null) {
                    songs.clear();
                }
                songs = LocalSongLoader.getInstance().loadHostSongs(null);
                if (songs == null || songs.size() <= 0) {
                    addPlaceholder(items, "暂无数据");
                } else {
                    items.addAll(songs);
                }
                noMore = true;
            }
        }
        // This method runs off the main thread, so the footer update is posted to the main thread.
        HeroApplication.postToMainThread(() -> hideMoreLayout());
    }

    private void hideMoreLayout() {
        // The footer shows while more pages may exist and hides once `noMore` is set.
        moreLayout.setVisibility(View.VISIBLE);
        if (noMore) {
            moreLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Scans `items` in order and stops at the first match. Song rows match on song id, download
     * rows on title and history rows on hash. The status goes into the source type or, for
     * downloads, `fileSize`. Placeholder strings never match.
     */
    private void updateSongState(String songHash, int status) {
        if (items == null || items.size() <= 0) return;
        for (int i = 0; i < items.size(); i++) {
            Object bean = items.get(i);
            if (bean instanceof SongItem2) {
                SongItem2 song = (SongItem2) bean;
                if (song.getSongId() != null && song.getSongId().equals(songHash)) {
                    song.setSourceType(status);
                    return;
                }
            }
            if (bean instanceof TrackDetail) {
                TrackDetail download = (TrackDetail) bean;
                if (Objects.equals(download.title, songHash)) {
                    download.fileSize = status;
                    return;
                }
            }
            if (bean instanceof SongBuilder) {
                SongBuilder history = (SongBuilder) bean;
                if (Objects.equals(history.hash, songHash)) {
                    history.sourceType = status;
                    return;
                }
            }
        }
    }

    private void appendResult(Message msg) {
        if (msg != null) {
            // The type of list cast here follows the tab selected when the result arrives. Tabs -1
            // and -2 append nothing but still refresh the adapter.
            if (!isSpecialTab()) {
                ArrayList<SongItem2> list = (ArrayList<SongItem2>) msg.obj;
                if (list == null || list.size() < AppUtils.textSizeSmall) {
                    noMore = true;
                }
                if (list != null && list.size() > 0) {
                    items.addAll(list);
                }
            } else if (selectedTab == 0) {
                ArrayList<SongBuilder> list = (ArrayList<SongBuilder>) msg.obj;
                if (list == null || list.size() < AppUtils.textSizeSmall) {
                    noMore = true;
                }
                if (list != null && list.size() > 0) {
                    items.addAll(list);
                }
            }
            // Posted even when already on the main thread, so the footer updates after this method
            // returns.
            HeroApplication.postToMainThread(() -> hideMoreLayout());
            if (adapter != null) {
                // The adapter state is re-applied in full because a tab switch may have swapped
                // its items for the loading placeholder.
                adapter.selectedMenuId = this.selectedTab;
                adapter.setItems(items);
                adapter.setMenuItems(menuItems);
                adapter.setLongPressListener(this);
                adapter.setClickListener(this);
                adapter.setActionListener(this);
                adapter.notifyDataSetChanged();
            }
        }
    }

    private boolean isSpecialTab() {
        // True for the three tabs served from local data: history, downloaded and on-device songs.
        return selectedTab == 0 || selectedTab == -1 || selectedTab == -2;
    }

    private void switchTab() {
        WeakAsyncTask.TaskChain.create(this)
                .setPreExecute(self -> {
                    // Before the background load, the list shows a loading placeholder and jumps
                    // to position 1, just past the header. The footer is made invisible but keeps
                    // its space.
                    ArrayList<Object> temp = new ArrayList<>();
                    self.addPlaceholder(temp, "加载中");
                    if (self.adapter != null) {
                        self.adapter.setItems(temp);
                        self.adapter.notifyDataSetChanged();
                        self.listView.setSelection(1);
                    }
                    self.moreLayout.setVisibility(View.INVISIBLE);
                })
                .setAsyncExec(self -> {
                    self.loadSongList();
                    return null;
                })
                .setDoneCallback((self, result) -> {
                    if (self.destroyed) return;
                    // Skipped if the fragment was destroyed while `loadSongList` ran in the
                    // background.
                    self.refreshAdapter();
                })
                .launch();
    }

    @Override
    public void onItemClick(MyHorizontalScrollView1 v, View middleView, int position) {
        if (v == topScrollView) {
            // Top-row positions index the rank list directly; this holds for both layouts, since
            // the top row always starts at entry 0.
            openSongInfo(songRanks.get(position).getArtist(), songRanks.get(position).getSongId());
        } else if (v == bottomScrollView) {
            // The bottom row starts at the fourth entry
            openSongInfo(songRanks.get(position + 3).getArtist(), songRanks.get(position + 3).getSongId());
        }
    }

    @Override
    public void onClick(View view) {
        // Only the footer's "more" text is registered here; the search bar and back button use
        // their own method references.
        if (view.getId() == R.id.moreTxt) {
            loadMore();
        }
    }

    private void hideProgress() {
        progressLayout.setVisibility(View.GONE);
    }

    private void showProgress() {
        progressLayout.setVisibility(View.VISIBLE);
    }

    private ArrayList<ScanOptions> buildMenuItems() {
        ArrayList<ScanOptions> menus = new ArrayList<>();
        // The dialog has a single delete entry with id 1, which `onIndexSelected` checks for.
        menus.add(new ScanOptions(1, "删除"));
        return menus;
    }

    private void openSongInfo(String url, String songId) {
        // The controller is created once, so the fun flag and live-room flag are read only at that
        // first creation. The rank's artist value is passed as the URL argument.
        if (webViewController == null) {
            webViewController = new WebViewController(activity, funLmOn);
            webViewController.setReady(isLiveRoom);
        }
        webViewController.handleOrder(url, songId);
    }

}
