/*
 * Shows the current user's favourite albums in a paged list, with a search over them, batch
 * selection and deletion, sharing, and a detail screen whose reply can remove an album. onCreate
 * builds the views and starts a background load. Each background step returns a Message, and
 * handleResult switches on its what code on the UI thread to update the views. Browse and search
 * share one adapter and one set of paging and selection fields, and the searching flag decides
 * which list, page counter and end-of-data flag most handlers use. Selection is kept in each
 * LocalSong's downloaded flag, and deletion sends the flagged titles, joined with '|', to AlbumApi
 * before dropping those items locally.
 */
package com.app.hero.ui.me;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.hero.ui.R;
import com.app.hero.ui.album.song.AlbumDetailActivity;
import com.app.hero.ui.context.BaseActivity;
import com.app.hero.ui.customview.CustomEditText;
import com.app.hero.ui.customview.CustomListView;
import com.app.hero.ui.customview.DrawableClickListener;

import app.ui.adapter2.SongItemCallback;

import app.emoji.bean.LocalSong;
import app.emoji.bean.TrackList;
import app.emoji.bean.ScanOptions;

import app.ui.dialog.IndexSelectListener;
import app.ui.dialog.IosListDialog;
import app.ui.dialog.RecordDialog;

import app.ui.adapter.AlbumListAdapter;

import java.util.ArrayList;

import app.download2.ShareController;
import app.download2.AccountDbManager;

import app.net.UrlConfig;

import app.util2.AppUtils;
import app.util2.ToastDialogHelper;
import app.util2.EditTextUtil;

import app.task.WeakAsyncTask;

import app.error.NetworkException;

import api.AlbumApi;

import oauth.WeiboConfig;

/**
 * The activity is its own listener for list item clicks, long clicks and scrolling, for the edit
 * and batch buttons, and for the adapter's row callbacks through SongItemCallback, where
 * onRowClick starts sharing.
 */
public class MyFavoriteAlbumActivity extends BaseActivity implements SongItemCallback,
        AdapterView.OnItemClickListener, AbsListView.OnScrollListener, View.OnClickListener,
        AdapterView.OnItemLongClickListener {

    /**
     * These static helpers take the activity as an argument instead of capturing it, and are
     * handed to WeakAsyncTask as the pre-execute, background and done steps.
     */
    private static void beginLoading(MyFavoriteAlbumActivity activity) {
        activity.showProgress();
    }

    private static void beginSearchLoading(MyFavoriteAlbumActivity activity) {
        activity.showProgress();
    }

    /**
     * Does no UI work once the activity is finishing or the inherited destroyed flag is set, so a
     * late result never touches views. The first-page and search variants also hide the spinner
     * that their pre-execute step showed.
     */
    private static void dispatchAlbumResult(MyFavoriteAlbumActivity activity,
            Message result) {

        if (!activity.isFinishing() && !activity.destroyed) {
            activity.hideProgress();
            activity.handleResult(result);
        }
    }

    /**
     * Load-more results show no spinner, so only the result is forwarded; the loadingMore flag is
     * cleared in handleResult, not here.
     */
    private static void dispatchMoreResult(MyFavoriteAlbumActivity activity,
            Message result) {

        if (!activity.isFinishing() && !activity.destroyed) {
            activity.handleResult(result);
        }
    }

    private static void dispatchMoreSearchResult(
            MyFavoriteAlbumActivity activity, Message result) {

        if (!activity.isFinishing() && !activity.destroyed) {
            activity.handleResult(result);
        }
    }

    private static void dispatchSearchResult(MyFavoriteAlbumActivity activity,
            Message result) {

        if (!activity.isFinishing() && !activity.destroyed) {
            activity.hideProgress();
            activity.handleResult(result);
        }
    }

    /**
     * Each background step only calls the matching fetch method, which stores the response in
     * fields and returns the Message for the done step.
     */
    private static Message loadAlbumsTask(MyFavoriteAlbumActivity activity) {
        return activity.loadAlbumPage();
    }

    private static Message loadMoreSearchTask(MyFavoriteAlbumActivity activity) {
        return activity.searchNextPage();
    }

    private static Message loadMoreTask(MyFavoriteAlbumActivity activity) {
        return activity.loadNextAlbumPage();
    }

    private static Message searchAlbumsTask(MyFavoriteAlbumActivity activity) {
        return activity.searchFirstPage();
    }

    // Message codes passed from the background tasks to handleResult
    private final int msgLoadSuccess;
    /**
     * Failure codes are paired with the success code above them, and all are compared in
     * handleResult as the literals 1 to 10.
     */
    private final int msgLoadFailed;

    private final int msgLoadMoreSuccess;
    private final int msgLoadMoreFailed;

    private final int msgSearchSuccess;
    private final int msgSearchFailed;

    private final int msgSearchMoreSuccess;
    private final int msgSearchMoreFailed;

    private final int msgDeleteSuccess;
    private final int msgDeleteFailed;
    /**
     * Latest page response for browsing: the first page from loadAlbumPage, then each later page
     * from loadNextAlbumPage. Its count feeds the count label and its isEnabled flag ends paging.
     */
    private TrackList favoriteList;
    /**
     * Latest search page response, set by searchFirstPage and searchNextPage; its count is shown
     * while searching and lowered after deletions.
     */
    private TrackList searchList;
    private AlbumApi albumApi;
    /**
     * Last browse page merged so far; it starts at 1 and the next request asks for page + 1.
     */
    private int page;
    private String userId;
    private LinearLayout infoLayout;

    private LinearLayout listViewLayout;

    private CustomEditText queryEdit;
    private LinearLayout progressLayout;
    private TextView albumCountText;
    private CustomListView listView;
    private TextView errorText;
    private TextView noSearchText;
    private AlbumListAdapter adapter;
    /**
     * Accumulated favourites: the first page's track list, with later pages appended by
     * appendAlbums and deleted items removed in place.
     */
    private ArrayList<LocalSong> albums;
    /**
     * Prefix for cover URLs that are not absolute, taken from the first page's title in
     * loadAlbumPage.
     */
    private String baseUrl;
    private View topRightLayout;
    private TextView topRightText;
    /**
     * True while the batch bar is shown; item taps then toggle selection instead of opening
     * details, and long clicks and load-more are ignored.
     */
    private boolean batchMode;
    private LinearLayout batchEditLayout;
    private Button deleteButton;

    private Button selectAllButton;
    private boolean allSelected;
    /**
     * Number shown on the delete button; onItemClick moves it by one per tap and toggleSelectAll
     * sets it to the list size or 0.
     */
    private int selectedCount;
    private RecordDialog deleteDialog;
    private View footerView;
    /**
     * Guards against a second browse load-more request while one is in flight.
     */
    private boolean loadingMore;

    /**
     * Set when the last browse page is known; it hides the footer and stops further load-more
     * requests.
     */
    private boolean noMoreAlbums;

    private ShareController shareController;

    /**
     * Items of the current search, replaced by the first search page and extended by later pages.
     */
    private ArrayList<LocalSong> searchResults;

    /**
     * True from startSearch until the query box is cleared; it chooses between searchResults and
     * albums everywhere.
     */
    private boolean searching;

    private boolean searchingMore;

    private boolean noMoreSearchResults;

    private int searchPage;

    /**
     * Index of the long-pressed row, or -1 when no long-click deletion is pending.
     */
    private int longClickIndex;

    /**
     * Restores the browse view when the query box is emptied.
     */
    TextWatcher queryWatcher;

    private LinearLayout footerLayout;

    private TextView footerTextView;

    public MyFavoriteAlbumActivity() {
        super();
        // These values must stay equal to the literal case labels in handleResult, which switches
        // on 1 to 10 rather than on these fields.
        this.msgLoadSuccess = 1;
        this.msgLoadFailed = 2;
        this.msgLoadMoreSuccess = 3;
        this.msgLoadMoreFailed = 4;
        this.msgSearchSuccess = 5;
        this.msgSearchFailed = 6;
        this.msgSearchMoreSuccess = 7;
        this.msgSearchMoreFailed = 8;
        this.msgDeleteSuccess = 9;
        this.msgDeleteFailed = 10;
        this.favoriteList = null;
        this.searchList = null;
        this.albumApi = null;
        // Paging starts at page 1 for both browse and search.
        this.page = 1;
        this.userId = null;
        this.infoLayout = null;
        this.listViewLayout = null;
        this.queryEdit = null;
        this.progressLayout = null;
        this.albumCountText = null;
        this.listView = null;
        this.errorText = null;
        this.noSearchText = null;
        this.adapter = null;
        this.albums = null;
        this.baseUrl = null;
        this.topRightLayout = null;
        this.topRightText = null;
        this.batchMode = false;
        this.batchEditLayout = null;
        this.deleteButton = null;
        this.selectAllButton = null;
        this.allSelected = false;
        this.selectedCount = 0;
        this.deleteDialog = null;
        this.footerView = null;
        this.loadingMore = false;
        this.noMoreAlbums = false;
        this.shareController = null;
        this.searchResults = null;
        this.searching = false;
        this.searchingMore = false;
        this.noMoreSearchResults = false;
        this.searchPage = 1;
        // -1 means no long-pressed row is waiting for the delete dialog.
        this.longClickIndex = -1;
        this.queryWatcher = new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                    int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
                // Acts only when the box has been emptied; typing text starts no search, which
                // waits for the keyboard action or the drawable tap.
                if (s.toString().trim() == null || s.length() == 0) {
                    MyFavoriteAlbumActivity.this.searching = false;
                    MyFavoriteAlbumActivity.this.searchPage = 1;
                    MyFavoriteAlbumActivity.this.noMoreSearchResults = false;
                    // Setting allSelected to true before toggleSelectAll makes the toggle flip it
                    // to false, which clears every item's flag and zeroes selectedCount; searching
                    // is already false, so the favourites list is the one cleared.
                    MyFavoriteAlbumActivity.this.allSelected = true;
                    MyFavoriteAlbumActivity.this.toggleSelectAll();

                    if (MyFavoriteAlbumActivity.this.searchList != null) {
                        MyFavoriteAlbumActivity.this.searchList = null;
                    }
                    if (MyFavoriteAlbumActivity.this.searchResults != null) {
                        MyFavoriteAlbumActivity.this.searchResults.clear();
                        MyFavoriteAlbumActivity.this.searchResults = null;
                    }

                    // The label goes back to the total of the latest browse response.
                    MyFavoriteAlbumActivity.this.albumCountText.setText(new StringBuilder(
                            "共").append(
                            MyFavoriteAlbumActivity.this.favoriteList.getCount()).append(
                            "张专辑").toString());

                    if (MyFavoriteAlbumActivity.this.adapter != null) {
                        // The favourites are put back into the shared adapter only when there are
                        // any; otherwise the views are left as they were.
                        if (MyFavoriteAlbumActivity.this.albums != null
                                && MyFavoriteAlbumActivity.this.albums.size() > 0) {
                            MyFavoriteAlbumActivity.this.noSearchText.setVisibility(8);
                            MyFavoriteAlbumActivity.this.albumCountText.setVisibility(0);
                            MyFavoriteAlbumActivity.this.listViewLayout.setVisibility(0);
                            MyFavoriteAlbumActivity.this.adapter
                                    .setData(MyFavoriteAlbumActivity.this.albums);
                            MyFavoriteAlbumActivity.this.adapter
                                    .notifyDataSetChanged();
                            MyFavoriteAlbumActivity.this.updateFooter();
                        }
                    }
                }
            }
        };
    }

    @Override
    public void onClick(View v) {
        // Edit opens batch mode; the three batch buttons select or clear all, ask to delete, or
        // leave batch mode.
        switch (v.getId()) {
        case R.id.topRightLayout:
            enterBatchMode();
            break;
        case R.id.select_all_btn:
            toggleSelectAll();
            break;
        case R.id.delete_btn:
            confirmDelete();
            break;
        case R.id.finish_btn:
            exitBatchMode();
            break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The detail screen may return the album id and whether it is still collected; the album
        // is dropped only when isCollectAlbum is false, and a missing extra defaults to true, so
        // nothing is removed.
        if (data != null) {
            removeAlbumById(data.getStringExtra("albumId"),
                    data.getBooleanExtra("isCollectAlbum", true));
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_favorite_album_activity_layout);
        // userId and albumApi must be set before loadData, because the first background load reads
        // both.
        this.userId = AccountDbManager.getInstance().getCurrentUserId();
        this.albumApi = new AlbumApi();
        loadData();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // In batch mode a tap flips the item's selection flag and moves selectedCount up or down
        // by one; any exception, such as an index past the list, is swallowed and the tap does
        // nothing.
        if (this.batchMode) {
            try {
                if (this.searching) {
                    LocalSong song = this.searchResults.get(position);
                    song.setDownloaded(!song.isDownloaded());
                    if (song.isDownloaded()) {
                        this.selectedCount++;
                    } else {
                        this.selectedCount--;
                    }
                } else {
                    LocalSong song = this.albums.get(position);
                    song.setDownloaded(!song.isDownloaded());
                    if (song.isDownloaded()) {
                        this.selectedCount++;
                    } else {
                        this.selectedCount--;
                    }
                }
                // Refreshes the select-all and delete labels after the count changed.
                updateSelectionState();
            } catch (Exception e) {
            }
        } else {
            try {
                // The position indexes whichever list the adapter shows at the moment.
                LocalSong album = this.searching ? this.searchResults.get(position) : this.albums
                        .get(position);
                if (album != null) {
                    Intent intent = new Intent(this,
                            AlbumDetailActivity.class);
                    // The item's title goes out as the album id and its file type as the user id;
                    // request code 1 brings the reply back to onActivityResult.
                    intent.putExtra("albumId", album.getTitle());
                    intent.putExtra("userId", album.getFileType());
                    startActivityForResult(intent, 1);
                }
            } catch (Exception e) {
            }
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view,
            int position, long id) {
        // Returns false in batch mode so the long click is not consumed and no menu opens.
        if (this.batchMode) {
            return false;
        }
        showItemMenu(position);
        return true;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Intents that reach this running activity are passed to the Weibo configuration singleton
        // for processing.
        WeiboConfig.getInstance().handleResponse(intent);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Each mode has its own end-of-data flag, so browse paging can be finished while search
        // paging is not, and the reverse.
        boolean canLoadMore;
        if (this.searching) {
            canLoadMore = !this.noMoreSearchResults;
        } else {
            canLoadMore = !this.noMoreAlbums;
        }
        // More is requested only when the current mode has pages left, batch mode is off, the last
        // row (the footer, counted by getCount) is visible, and the footer is VISIBLE, which it is
        // not before the first updateFooter.
        if (canLoadMore && !this.batchMode
                && view.getLastVisiblePosition() == view.getCount() - 1
                && this.footerLayout.getVisibility() == 0) {
            if (this.searching) {
                // searchingMore blocks a second search page request until handleResult clears it
                // in case 7 or 8.
                if (!this.searchingMore) {
                    this.searchingMore = true;
                    WeakAsyncTask
                            .factory
                            .<MyFavoriteAlbumActivity, Message>create(this)
                            .setAsyncExec(MyFavoriteAlbumActivity::loadMoreSearchTask)
                            .onDone(MyFavoriteAlbumActivity::dispatchMoreSearchResult)
                            .execute();
                }
            } else if (!this.loadingMore) {
                // loadingMore is cleared in case 3 or 4 of handleResult.
                this.loadingMore = true;
                WeakAsyncTask
                        .factory
                        .<MyFavoriteAlbumActivity, Message>create(this)
                        .setAsyncExec(MyFavoriteAlbumActivity::loadMoreTask)
                        .onDone(MyFavoriteAlbumActivity::dispatchMoreResult)
                        .execute();
            }
        }
    }

    @Override
    public void onRowClick(int position) {
        // The share controller is created on the first share and reused after that.
        if (this.shareController == null) {
            this.shareController = new ShareController(this);
        }
        try {
            LocalSong song = null;
            if (this.searching) {
                song = this.searchResults.get(position);
            } else {
                song = this.albums.get(position);
            }
            if (song != null) {
                String cover = song.getCoverUrl();
                // Relative cover paths get baseUrl prepended, and the result is written back into
                // the item, so a later share of the same item already sees an absolute URL.
                if (!UrlConfig.isAbsoluteUrl(cover)) {
                    cover = this.baseUrl + cover;
                    song.setCoverUrl(cover);
                }
                this.shareController.setShowPublishOptions(false);
                this.shareController.shareAlbum(song);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onRowLongClick(int position) {
    }

    private void loadData() {
        // The views must exist before execute, because the pre-execute step shows progressLayout,
        // which initViews looks up.
        initTitleBar();
        initViews();
        WeakAsyncTask
                .factory
                .<MyFavoriteAlbumActivity, Message>create(this)
                .onPreExecute(MyFavoriteAlbumActivity::beginLoading)
                .setAsyncExec(MyFavoriteAlbumActivity::loadAlbumsTask)
                .onDone(MyFavoriteAlbumActivity::dispatchAlbumResult)
                .execute();
    }

    private void initViews() {
        // The footer is inflated first because addFooterView below needs footerView.
        initFooter();

        this.infoLayout = (LinearLayout) findViewById(R.id.llInfo);
        this.listViewLayout = (LinearLayout) findViewById(R.id.listViewLayout);
        this.errorText = (TextView) findViewById(R.id.tvError);
        this.noSearchText = (TextView) findViewById(R.id.noSearch_tv);
        this.batchEditLayout = (LinearLayout) findViewById(R.id.batch_edit_layout);
        this.selectAllButton = (Button) findViewById(R.id.select_all_btn);
        this.deleteButton = (Button) findViewById(R.id.delete_btn);

        this.selectAllButton.setOnClickListener(this);
        this.deleteButton.setOnClickListener(this);
        findViewById(R.id.finish_btn).setOnClickListener(this);

        this.queryEdit = (CustomEditText) findViewById(R.id.queryEdit);
        // Clearing the box through this watcher returns the list to browse mode.
        this.queryEdit.addTextChangedListener(this.queryWatcher);

        // Tapping the box's drawable and the keyboard action both run startSearch.
        this.queryEdit.setDrawableClickListener(new DrawableClickListener() {

            @Override
            public void onDrawableClick(DrawableClickListener.DrawableClickEvent event) {
                startSearch();
            }
        });

        EditTextUtil.setInputType(this.queryEdit, 1);
        EditTextUtil.setImeOptions(this.queryEdit, 3);
        EditTextUtil.setActionListener(this.queryEdit,
                new EditTextUtil.EditTextActionListener() {

                    @Override
                    public void onAction() {
                        startSearch();
                    }
                });

        this.progressLayout = (LinearLayout) findViewById(R.id.progress);
        this.albumCountText = (TextView) findViewById(R.id.album_count_tv);
        this.listView = (CustomListView) findViewById(R.id.lvContent);
        // The footer is added here as a non-selectable row, before showAlbums sets the adapter.
        this.listView.addFooterView(this.footerView, null, false);
        this.listView.setOnItemClickListener(this);
        this.listView.setOnItemLongClickListener(this);
        this.listView.setOnScrollListener(this);
    }

    private void initTitleBar() {
        ((TextView) findViewById(R.id.titleTV)).setText("收藏的专辑");
        View backButton = findViewById(R.id.topLeftLayout);
        // Visibility 0 is View.VISIBLE, so the back button is shown and simply finishes the
        // activity.
        backButton.setVisibility(0);
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        this.topRightLayout = findViewById(R.id.topRightLayout);
        // Edit stays GONE until the first page loads and case 1 of handleResult shows it.
        this.topRightLayout.setVisibility(8);
        this.topRightText = (TextView) findViewById(R.id.topRightTV);
        this.topRightText.setVisibility(0);
        this.topRightText.setText("编辑");
        this.topRightLayout.setOnClickListener(this);
    }

    private void initFooter() {
        this.footerView = LayoutInflater.from(this).inflate(
                R.layout.footer_more_view, null);
        this.footerLayout = (LinearLayout) this.footerView
                .findViewById(R.id.moreLayout);
        // Starts INVISIBLE, which keeps onScrollStateChanged from requesting more before
        // updateFooter first runs.
        this.footerLayout.setVisibility(4);
        this.footerTextView = (TextView) this.footerView
                .findViewById(R.id.moreTxt);
        this.footerTextView.setOnClickListener(this);
    }

    private void showProgress() {
        this.progressLayout.setVisibility(View.VISIBLE);
    }

    private void hideProgress() {
        this.progressLayout.setVisibility(View.GONE);
    }

    /**
     * Fetches browse page page for the user; on success it keeps the response, its title as
     * baseUrl and its tracks as albums. A null response and a NetworkException both give
     * msgLoadFailed. obj stays empty, since handleResult reads the fields.
     */
    private Message loadAlbumPage() {
        Message result = Message.obtain();
        try {
            this.favoriteList = this.albumApi.getUserFavoriteAlbums(this.userId,
                    this.page);
            if (this.favoriteList != null) {
                this.baseUrl = this.favoriteList.getTitle();
                this.albums = this.favoriteList.getTracks();
                result.what = this.msgLoadSuccess;
            } else {
                result.what = this.msgLoadFailed;
            }
        } catch (NetworkException e) {
            result.what = this.msgLoadFailed;
        }
        return result;
    }

    private void showAlbums() {
        // A response whose isEnabled is false marks the last page, even when this is the first
        // page.
        if (this.favoriteList != null && !this.favoriteList.isEnabled()) {
            this.noMoreAlbums = true;
        }
        // An empty first page shows the empty state; the adapter is built on the first non-empty
        // page and only refreshed after that.
        if (this.albums == null || this.albums.size() <= 0) {
            showEmptyState();
        } else if (this.adapter == null) {
            this.adapter = new AlbumListAdapter(this, this.albums,
                    this.listView, this, this.baseUrl, 3);
            this.listView.setAdapter(this.adapter);
        } else {
            this.adapter.notifyDataSetChanged();
        }
        updateFooter();
    }

    /**
     * Hides the edit button, batch bar and info area so nothing can be selected, and shows the
     * empty message instead.
     */
    private void showEmptyState() {
        this.topRightLayout.setVisibility(8);
        this.batchEditLayout.setVisibility(8);
        this.infoLayout.setVisibility(View.GONE);
        this.errorText.setVisibility(View.VISIBLE);
        this.errorText.setText("暂无收藏专辑");
    }

    private void updateFooter() {
        // Shows the footer, then hides it again when the current mode has reached its last page.
        // Example: while searching with noMoreSearchResults true it is hidden even though
        // noMoreAlbums is false.
        this.footerLayout.setVisibility(View.VISIBLE);
        this.footerTextView.setVisibility(View.VISIBLE);
        boolean complete = false;
        if (this.searching) {
            if (this.noMoreSearchResults) {
                complete = true;
            }
        } else if (this.noMoreAlbums) {
            complete = true;
        }

        if (complete) {
            this.footerLayout.setVisibility(8);
            this.footerTextView.setVisibility(8);
        }
    }

    private void handleResult(Message msg) {
        // Nothing happens after destroy or for a null message; the switch itself runs through
        // runOnUiThread.
        if (this.destroyed || msg == null) {
            return;
        }
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // Case labels 1 to 10 are the msg field values set in the constructor.
                switch (msg.what) {
                case 1:
                    // First page loaded: the info area and edit button appear, the total comes
                    // from favoriteList, then showAlbums fills the list.
                    MyFavoriteAlbumActivity.this.infoLayout.setVisibility(View.VISIBLE);
                    MyFavoriteAlbumActivity.this.topRightLayout.setVisibility(View.VISIBLE);
                    MyFavoriteAlbumActivity.this.albumCountText
                            .setText(new StringBuilder("共").append(
                                    MyFavoriteAlbumActivity.this.favoriteList.getCount())
                                    .append("张专辑").toString());
                    MyFavoriteAlbumActivity.this.showAlbums();
                    break;
                case 2:
                    // A failed first load is shown the same way as an empty favourites list.
                    MyFavoriteAlbumActivity.this.showEmptyState();
                    break;
                case 3:
                    // Clearing loadingMore lets the next scroll to the bottom request another
                    // page.
                    MyFavoriteAlbumActivity.this.loadingMore = false;
                    MyFavoriteAlbumActivity.this.appendAlbums(msg);
                    break;
                case 4:
                    MyFavoriteAlbumActivity.this.loadingMore = false;
                    // A failed next page ends browse paging, so the footer hides and no more
                    // browse requests are made.
                    MyFavoriteAlbumActivity.this.noMoreAlbums = true;
                    MyFavoriteAlbumActivity.this.updateFooter();
                    break;
                case 5:
                    // The first search page replaces any earlier results; the count shown comes
                    // from searchList.
                    MyFavoriteAlbumActivity.this.searchResults = (ArrayList<LocalSong>) msg.obj;
                    MyFavoriteAlbumActivity.this.albumCountText
                            .setText(new StringBuilder("共").append(
                                    MyFavoriteAlbumActivity.this.searchList.getCount())
                                    .append("张专辑").toString());
                    MyFavoriteAlbumActivity.this.showSearchResults();
                    break;
                case 6:
                    MyFavoriteAlbumActivity.this.showNoSearchResult();
                    break;
                case 7:
                    // Clearing searchingMore allows the next search page request.
                    MyFavoriteAlbumActivity.this.searchingMore = false;
                    MyFavoriteAlbumActivity.this.appendSearchResults(msg);
                    break;
                case 8:
                    MyFavoriteAlbumActivity.this.searchingMore = false;
                    MyFavoriteAlbumActivity.this.noMoreSearchResults = true;
                    MyFavoriteAlbumActivity.this.updateFooter();
                    break;
                case 9:
                    // The server accepted the delete, so the flagged items are removed locally.
                    MyFavoriteAlbumActivity.this.removeSelectedAlbums();
                    break;
                case 10:
                    // obj holds the server's reply other than "0", or stays null after a
                    // NetworkException, in which case the fixed failure text is shown.
                    String errorMessage = (String) msg.obj;
                    if (errorMessage == null || errorMessage.trim().length() == 0) {
                        errorMessage = "删除专辑失败";
                    }
                    ToastDialogHelper.showFailToast(errorMessage);
                    break;
                }
            }
        });
    }

    /**
     * Merges a load-more page into albums; msg.obj is that page's track list.
     */
    private void appendAlbums(Message msg) {
        if (msg == null) {
            return;
        }
        // favoriteList is now the page just fetched, so its isEnabled flag tells whether more
        // pages exist.
        if (this.favoriteList != null && !this.favoriteList.isEnabled()) {
            this.noMoreAlbums = true;
        }

        ArrayList<LocalSong> newAlbums = (ArrayList<LocalSong>) msg.obj;
        // An empty page also ends paging.
        if (newAlbums != null && newAlbums.size() > 0) {
            this.albums.addAll(newAlbums);
            if (this.adapter != null) {
                this.adapter.notifyDataSetChanged();
            }
        } else {
            this.noMoreAlbums = true;
        }
        // page advances even for an empty page. Example: after the first load page is 1, the
        // scroll requests page 2, and this line makes page 2 so the next request asks for 3.
        this.page++;
        updateFooter();
    }

    private void showNoSearchResult() {
        // Hides the count and list and shows the no-match message.
        this.albumCountText.setVisibility(8);
        this.listViewLayout.setVisibility(8);
        this.noSearchText.setVisibility(View.VISIBLE);
        this.noSearchText.setText("未找到相关专辑");
        // Batch mode is left because no items are shown to select.
        exitBatchMode();
    }

    private void showSearchResults() {
        // The first search page may already be the last one.
        if (this.searchList != null && !this.searchList.isEnabled()) {
            this.noMoreSearchResults = true;
        }
        // An empty first search page is shown as no match.
        if (this.searchResults == null || this.searchResults.size() <= 0) {
            showNoSearchResult();
        } else {
            this.albumCountText.setVisibility(View.VISIBLE);
            this.listViewLayout.setVisibility(View.VISIBLE);
            // The adapter is created only in showAlbums, so search results reach the list only
            // after a non-empty favourites page created it.
            if (this.adapter != null) {
                this.adapter.setData(this.searchResults);
                this.adapter.notifyDataSetChanged();
            }
        }
        updateFooter();
    }

    private void appendSearchResults(Message msg) {
        if (msg == null) {
            return;
        }
        // searchList is now the page just fetched, so its isEnabled flag tells whether more pages
        // exist.
        if (this.searchList != null && !this.searchList.isEnabled()) {
            this.noMoreSearchResults = true;
        }

        ArrayList<LocalSong> newAlbums = (ArrayList<LocalSong>) msg.obj;
        if (newAlbums != null && newAlbums.size() > 0) {
            // searchResults is the list the adapter holds while searching, so appending here plus
            // the notify shows the new rows.
            this.searchResults.addAll(newAlbums);
            if (this.adapter != null) {
                this.adapter.notifyDataSetChanged();
            }
        } else {
            this.noMoreSearchResults = true;
        }
        // searchPage advances even for an empty page, matching the browse paging in appendAlbums.
        this.searchPage++;
        updateFooter();
    }

    /**
     * Runs after the server confirms a delete; it removes every flagged item from the list in view
     * and lowers the stored totals.
     */
    private void removeSelectedAlbums() {
        int removedCount = 0;
        if (this.searching) {
            if (this.searchResults != null) {
                ArrayList<String> removedTitles = new ArrayList<String>();

                // Walking from the end keeps the indexes still to visit unchanged after each
                // remove.
                for (int i = this.searchResults.size() - 1; i >= 0; --i) {
                    try {
                        LocalSong album = this.searchResults.get(i);
                        if (this.searchResults.get(i).isDownloaded()) {
                            this.searchResults.remove(i);
                            // Titles are kept so the same albums can also be dropped from the
                            // favourites list.
                            removedTitles.add(album.getTitle());
                            ++removedCount;
                        }
                    } catch (Exception e) {
                    }
                }

                // The total is lowered by the number removed and floored at 0. Example: a count of
                // 5 with 2 removed gives 3.
                int remaining = this.searchList.getCount() - removedCount;
                if (remaining < 0) {
                    remaining = 0;
                }
                this.searchList.setCount(remaining);
                this.albumCountText.setText(new StringBuilder("共").append(
                        this.searchList.getCount()).append("张专辑").toString());

                if (this.albums != null && removedTitles.size() > 0) {
                    // removedCount restarts so favoriteList's total drops only by the matches
                    // actually found in albums.
                    removedCount = 0;
                    for (int i = this.albums.size() - 1; i >= 0; --i) {
                        try {
                            if (removedTitles.contains(this.albums
                                    .get(i).getTitle())) {
                                this.albums.remove(i);
                                ++removedCount;
                            }
                        } catch (Exception e) {
                        }
                    }

                    remaining = this.favoriteList.getCount() - removedCount;
                    if (remaining < 0) {
                        remaining = 0;
                    }
                    this.favoriteList.setCount(remaining);
                }

                // The no-match view and the empty state are both shown when their lists ran out.
                if (this.searchResults.size() <= 0) {
                    showNoSearchResult();
                }
                if (this.albums != null && this.albums.size() <= 0) {
                    showEmptyState();
                }
            }
        } else {
            if (this.albums != null) {
                for (int i = this.albums.size() - 1; i >= 0; --i) {
                    try {
                        // A flagged item is one selected in batch mode or marked through the
                        // long-click menu.
                        if (this.albums.get(i).isDownloaded()) {
                            this.albums.remove(i);
                            ++removedCount;
                        }
                    } catch (Exception e) {
                    }
                }
                if (this.albums.size() <= 0) {
                    showEmptyState();
                }
            }

            int remaining = this.favoriteList.getCount() - removedCount;
            if (remaining < 0) {
                remaining = 0;
            }
            this.favoriteList.setCount(remaining);
            this.albumCountText.setText(new StringBuilder("共").append(
                    this.favoriteList.getCount()).append("张专辑").toString());
        }

        // Clears every remaining flag and resets selectedCount, as exitBatchMode does.
        this.allSelected = true;
        toggleSelectAll();
        if (this.adapter != null) {
            this.adapter.notifyDataSetChanged();
        }
    }

    private void enterBatchMode() {
        // Repeat taps are ignored, and the edit click listener is removed until exitBatchMode
        // restores it.
        if (!this.batchMode) {
            // The count restarts at 0, which assumes no item is flagged on entry; the clear-all
            // paths keep it so.
            this.selectedCount = 0;
            this.batchMode = true;
            this.topRightText.setTextColor(0x77FB5976);
            this.batchEditLayout.setVisibility(View.VISIBLE);
            this.topRightLayout.setOnClickListener(null);

            // Hides the soft keyboard so it does not cover the batch bar.
            InputMethodManager inputManager = (InputMethodManager) getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(
                    this.queryEdit.getWindowToken(), 0);

            if (this.adapter != null) {
                this.adapter.setEditMode(this.batchMode);
                this.adapter.setSelectable(false);
                this.adapter.notifyDataSetChanged();
            }
        }
    }

    private void exitBatchMode() {
        // Restores the edit button's colour and listener, then uses the allSelected = true plus
        // toggle pair to clear every selection flag.
        this.topRightText.setTextColor(AppUtils.getColorCompat(
                R.color.TextColorred1));
        this.batchEditLayout.setVisibility(View.GONE);
        this.topRightLayout.setOnClickListener(this);
        this.batchMode = false;
        this.allSelected = true;
        toggleSelectAll();

        if (this.adapter != null) {
            this.adapter.setEditMode(this.batchMode);
            this.adapter.setSelectable(true);
            this.adapter.notifyDataSetChanged();
        }
    }

    /**
     * Recounts the flagged items only to decide whether all are selected, which picks the button
     * label; the delete label uses the running selectedCount. Example: 3 items with all 3 flagged
     * makes allSelected true.
     */
    private void updateSelectionState() {
        try {
            if (this.searching) {
                if (this.searchResults != null) {
                    int checkedCount = 0;
                    for (int i = 0; i < this.searchResults.size(); ++i) {
                        if (this.searchResults.get(i).isDownloaded()) {
                            ++checkedCount;
                        }
                    }
                    // An empty list gives 0 == 0, so allSelected is true.
                    this.allSelected = checkedCount == this.searchResults.size();
                }
            } else if (this.albums != null) {
                int checkedCount = 0;
                for (int i = 0; i < this.albums.size(); ++i) {
                    if (this.albums.get(i).isDownloaded()) {
                        ++checkedCount;
                    }
                }
                this.allSelected = checkedCount == this.albums.size();
            }
        } catch (Exception e) {
        }

        if (this.allSelected) {
            this.selectAllButton.setText("反选");
        } else {
            this.selectAllButton.setText("全选");
        }
        // The delete button shows the running selection count.
        this.deleteButton.setText(new StringBuilder("删除（").append(
                this.selectedCount).append("）").toString());
        if (this.adapter != null) {
            this.adapter.notifyDataSetChanged();
        }
    }

    private void confirmDelete() {
        // With nothing selected a toast asks for a choice and no dialog opens.
        if (this.selectedCount == 0) {
            ToastDialogHelper.showFailToast("请选择要删除的专辑");
        } else {
            showDeleteConfirm();
        }
    }

    /**
     * Flips allSelected and applies it to every item of the list in view; selectedCount becomes
     * the list size or 0. Callers that want everything cleared set allSelected to true first.
     * Example: 4 albums with allSelected false flags all 4 and sets the count to 4.
     */
    private void toggleSelectAll() {
        if (this.allSelected) {
            this.allSelected = false;
        } else {
            this.allSelected = true;
        }

        try {
            if (this.searching) {
                if (this.searchResults != null) {
                    if (this.allSelected) {
                        this.selectedCount = this.searchResults.size();
                    } else {
                        this.selectedCount = 0;
                    }
                    for (int i = 0; i < this.searchResults.size(); ++i) {
                        if (this.allSelected) {
                            this.searchResults.get(i).setDownloaded(true);
                        } else {
                            this.searchResults.get(i).setDownloaded(false);
                        }
                    }
                }
            } else if (this.albums != null) {
                if (this.allSelected) {
                    this.selectedCount = this.albums.size();
                } else {
                    this.selectedCount = 0;
                }
                for (int i = 0; i < this.albums.size(); ++i) {
                    if (this.allSelected) {
                        this.albums.get(i).setDownloaded(true);
                    } else {
                        this.albums.get(i).setDownloaded(false);
                    }
                }
            }
        } catch (Exception e) {
        }

        if (this.allSelected) {
            this.selectAllButton.setText("反选");
        } else {
            this.selectAllButton.setText("全选");
        }
        this.deleteButton.setText(new StringBuilder("删除（").append(
                this.selectedCount).append("）").toString());
        if (this.adapter != null) {
            this.adapter.notifyDataSetChanged();
        }
    }

    /**
     * ids is the '|'-joined title list from collectSelectedIds. A reply of "0" counts as success;
     * any other reply goes back in obj as the error text.
     */
    private Message deleteAlbumRequest(String ids) {
        Message result = Message.obtain();
        try {
            String response = this.albumApi.deleteUserFavoriteAlbum(
                    this.userId, ids);
            if (response != null && response.equals("0")) {
                result.what = this.msgDeleteSuccess;
            } else {
                result.what = this.msgDeleteFailed;
                result.obj = response;
            }
        } catch (NetworkException e) {
            // obj stays null here, so handleResult shows its fixed failure text.
            result.what = this.msgDeleteFailed;
        }
        return result;
    }

    private void startSearch() {
        // The no-match message is hidden before each new search.
        this.noSearchText.setVisibility(8);
        String query = this.queryEdit.getText().toString();
        // A blank query shows a toast and starts no request.
        if (query == null || query.trim().length() == 0) {
            ToastDialogHelper.showFailToast("请输入专辑名称！");
            return;
        }

        // Batch mode and its selections are cleared before the list switches to search results.
        exitBatchMode();
        // searchPage and noMoreSearchResults restart, so a new query always pages from 1.
        this.searchPage = 1;
        this.noMoreSearchResults = false;
        this.searching = true;
        WeakAsyncTask
                .factory
                .<MyFavoriteAlbumActivity, Message>create(this)
                .onPreExecute(MyFavoriteAlbumActivity::beginSearchLoading)
                .setAsyncExec(MyFavoriteAlbumActivity::searchAlbumsTask)
                .onDone(MyFavoriteAlbumActivity::dispatchSearchResult)
                .execute();
    }

    /**
     * Fetches page searchPage, which startSearch resets to 1. handleResult replaces searchResults
     * with that page's items.
     */
    protected Message searchFirstPage() {
        // The query is read from the box at fetch time; the track list goes out in obj, and
        // searchList keeps the response for the count and the paging flag.
        Message result = Message.obtain();
        try {
            this.searchList = this.albumApi.searchFavoriteAlbums(
                    this.userId, this.searchPage, this.queryEdit.getText()
                            .toString());
            if (this.searchList != null) {
                result.obj = this.searchList.getTracks();
                result.what = this.msgSearchSuccess;
            } else {
                result.what = this.msgSearchFailed;
            }
        } catch (NetworkException e) {
            result.what = this.msgSearchFailed;
        }
        return result;
    }

    private Message searchNextPage() {
        Message result = Message.obtain();
        try {
            // Asks for searchPage + 1; searchPage itself advances in appendSearchResults.
            // searchList is replaced only when a page arrives.
            TrackList nextList = this.albumApi.searchFavoriteAlbums(
                    this.userId, this.searchPage + 1, this.queryEdit
                            .getText().toString());
            if (nextList != null) {
                this.searchList = nextList;
                result.obj = this.searchList.getTracks();
                result.what = this.msgSearchMoreSuccess;
            } else {
                result.what = this.msgSearchMoreFailed;
            }
        } catch (NetworkException e) {
            result.what = this.msgSearchMoreFailed;
        }
        return result;
    }

    /**
     * Requests page + 1; page advances in appendAlbums. favoriteList is replaced by this page's
     * list when one arrives, so hasMore and the total now come from it.
     */
    private Message loadNextAlbumPage() {
        Message result = Message.obtain();
        try {
            TrackList nextList = this.albumApi.getUserFavoriteAlbums(this.userId,
                    this.page + 1);
            if (nextList != null) {
                this.favoriteList = nextList;
                result.obj = this.favoriteList.getTracks();
                result.what = this.msgLoadMoreSuccess;
            } else {
                // A null response and a NetworkException both end browse paging through case 4.
                result.what = this.msgLoadMoreFailed;
            }
        } catch (NetworkException e) {
            result.what = this.msgLoadMoreFailed;
        }
        return result;
    }

    /**
     * Joins the titles of flagged items in the list in view with '|' and drops the trailing
     * separator. Example: flagged titles a and b give "a|b". Returns null when nothing is flagged.
     */
    private String collectSelectedIds() {
        StringBuffer selection = new StringBuffer();
        if (this.searching) {
            if (this.searchResults != null) {
                for (int i = 0; i < this.searchResults.size(); ++i) {
                    try {
                        LocalSong album = this.searchResults.get(i);
                        if (album != null && album.isDownloaded()) {
                            selection.append(album.getTitle())
                                    .append("|");
                        }
                    } catch (Exception e) {
                    }
                }
            }
        } else if (this.albums != null) {
            for (int i = 0; i < this.albums.size(); ++i) {
                try {
                    LocalSong album = this.albums.get(i);
                    if (album != null && album.isDownloaded()) {
                        selection.append(album.getTitle())
                                .append("|");
                    }
                } catch (Exception e) {
                }
            }
        }

        String result = selection.toString();
        if (result != null && !result.trim().equals("")) {
            // Cuts the one trailing '|' left by the loops above.
            result = selection.toString().substring(0,
                    selection.toString().length() - 1);
        } else {
            result = null;
        }
        return result;
    }

    /**
     * Drops every item whose title equals albumId, but only when the detail screen reported it as
     * not collected; a null id matches nothing.
     */
    private void removeAlbumById(String albumId, boolean isCollected) {
        if (this.searching) {
            if (this.searchResults != null) {
                for (int i = this.searchResults.size() - 1; i >= 0; --i) {
                    try {
                        LocalSong album = this.searchResults.get(i);
                        if (albumId != null && albumId.equals(album.getTitle())
                                && !isCollected) {
                            this.searchResults.remove(i);
                        }
                    } catch (Exception e) {
                    }
                }

                // While searching, the same album is also dropped from the favourites list so
                // browse mode stays in step.
                if (this.albums != null) {
                    for (int i = this.albums.size() - 1; i >= 0; --i) {
                        try {
                            LocalSong album = this.albums.get(i);
                            if (albumId != null && albumId.equals(album.getTitle())
                                    && !isCollected) {
                                this.albums.remove(i);
                            }
                        } catch (Exception e) {
                        }
                    }
                }

                if (this.searchResults.size() <= 0) {
                    showNoSearchResult();
                }
                if (this.albums != null && this.albums.size() <= 0) {
                    showEmptyState();
                }
            }
        } else if (this.albums != null) {
            for (int i = this.albums.size() - 1; i >= 0; --i) {
                try {
                    LocalSong album = this.albums.get(i);
                    if (albumId != null && albumId.equals(album.getTitle())
                            && !isCollected) {
                        this.albums.remove(i);
                    }
                } catch (Exception e) {
                }
            }
            // Removing the last favourite shows the empty state.
            if (this.albums.size() <= 0) {
                showEmptyState();
            }
        }

        // The adapter is refreshed in every case, even when nothing was removed.
        if (this.adapter != null) {
            this.adapter.notifyDataSetChanged();
        }
    }

    private void showItemMenu(int index) {
        // Remembers the long-pressed row so the menu callback and the dialog's cancel can find it.
        this.longClickIndex = index;
        IndexSelectListener listener = new IndexSelectListener() {

            @Override
            public void onIndexSelected(int selectedIndex) {
                // The only menu entry has index 0: it flags the pressed item and asks for
                // confirmation; selectedCount is not changed on this path.
                if (selectedIndex == 0) {
                    if (MyFavoriteAlbumActivity.this.searching) {
                        MyFavoriteAlbumActivity.this.searchResults
                                .get(MyFavoriteAlbumActivity.this.longClickIndex)
                                .setDownloaded(true);
                    } else {
                        MyFavoriteAlbumActivity.this.albums
                                .get(MyFavoriteAlbumActivity.this.longClickIndex)
                                .setDownloaded(true);
                    }
                    MyFavoriteAlbumActivity.this.showDeleteConfirm();
                }
            }
        };
        IosListDialog menu = new IosListDialog(this, listener);
        menu.setItems(buildMenuItems());
        menu.show();
    }

    private ArrayList<ScanOptions> buildMenuItems() {
        // One entry, id 0, for removing the album from favourites.
        ArrayList<ScanOptions> menuItems = new ArrayList<ScanOptions>();
        menuItems.add(new ScanOptions(0,
                AppUtils
                        .getStringRes(R.string.home_remove_favorite)));
        return menuItems;
    }

    /**
     * Builds the confirm listener; on confirm the flagged ids are sent to the server in the
     * background and the reply goes through handleResult.
     */
    private void showDeleteConfirm() {
        RecordDialog.RecordDialogListener listener = new RecordDialog.RecordDialogListener() {

            private static void dispatchResult(
                    MyFavoriteAlbumActivity activity, Message message) {
                if (!activity.isFinishing() && !activity.destroyed) {
                    activity.hideProgress();
                    activity.handleResult(message);
                }
            }

            private static void showProgressTask(
                    MyFavoriteAlbumActivity activity) {
                activity.showProgress();
            }

            // Collects the ids when the background step runs, so they match the flags at confirm
            // time.
            private Message deleteAlbumTask(MyFavoriteAlbumActivity activity) {
                return activity
                        .deleteAlbumRequest(MyFavoriteAlbumActivity.this
                                .collectSelectedIds());
            }

            @Override
            public void onCancel(boolean isSelect) {
                // Cancelling undoes the flag set by the long-click menu, only when a long-pressed
                // row is pending; batch selections are left as they are.
                MyFavoriteAlbumActivity.this.deleteDialog.dismiss();
                if (MyFavoriteAlbumActivity.this.longClickIndex != -1) {
                    if (MyFavoriteAlbumActivity.this.searching) {
                        MyFavoriteAlbumActivity.this.searchResults
                                .get(MyFavoriteAlbumActivity.this.longClickIndex)
                                .setDownloaded(false);
                    } else {
                        MyFavoriteAlbumActivity.this.albums
                                .get(MyFavoriteAlbumActivity.this.longClickIndex)
                                .setDownloaded(false);
                    }
                    MyFavoriteAlbumActivity.this.longClickIndex = -1;
                }
            }

            @Override
            public void onConfirm() {
                MyFavoriteAlbumActivity.this.deleteDialog.dismiss();
                // The index is reset so a later cancel leaves the flags alone.
                MyFavoriteAlbumActivity.this.longClickIndex = -1;
                WeakAsyncTask
                        .factory
                        .<MyFavoriteAlbumActivity, Message>create(MyFavoriteAlbumActivity.this)
                        .onPreExecute(activity -> showProgressTask(activity))
                        .setAsyncExec(activity -> deleteAlbumTask(activity))
                        .onDone((activity, message) -> dispatchResult(activity, message))
                        .execute();
            }
        };

        // The dialog is built once and keeps the listener from that first call; as that listener
        // reads the activity's current fields, later calls only show it again.
        if (this.deleteDialog == null) {
            this.deleteDialog = new RecordDialog(this, listener, 1);
            this.deleteDialog.setEnsureText("确定");
            this.deleteDialog.setTipText("您确定要删除所选的专辑吗？");
            this.deleteDialog.show();
        } else {
            this.deleteDialog.show();
        }
    }
}
