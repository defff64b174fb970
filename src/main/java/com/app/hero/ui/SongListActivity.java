/*
 * Displays one pageable list of songs or chorus records for a category picked by an integer type
 * from the launching Intent. onCreate reads the extras and initViews adds the footer and starts a
 * background load. loadSongs then picks a loader by type, and the loader fills songs and returns a
 * Message whose code handleLoadMessage turns into an adapter, an empty view or an error text.
 * Scrolling onto the visible footer, or tapping it after an error, runs loadMore, which fetches
 * page + 1 and appends it. Download, list and pay events from the singleton managers, registered
 * in onResume and removed in onDestroy, refresh rows through the same handler.
 */
package com.app.hero.ui;

import app.listener.ResultCallback;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.app.hero.ui.chorus.ChorusDetailsActivity;
import com.app.hero.ui.context.SwipeBackBaseActivity;
import com.app.hero.ui.talentspace.UserSpaceInfoActivity;

import app.ui.adapter2.SongListAdapter4;

import app.emoji.bean.SongItem2;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import app.error.NetworkException;

import api.SongRepository;

import app.status.StatusCode;

import app.download2.VersionInfoCache;
import app.download2.SongListManager;
import app.download2.SongStateListener;
import app.download2.SongDownloadManager;

import app.util2.ToastDialogHelper;
import app.util2.AppUtils;
import app.util2.AppLog;

import app.pay.PayOrderManager;
import app.pay.SongPayListener;

import app.room.callback.SongRowClickListener;

import app.status.StateHolder;

import app.error.DataFetchException;

import app.model.Record;

import app.task.WeakAsyncTask;

/**
 * The listener interfaces let the singleton managers push download progress, added or removed
 * songs, selection and pay events back into this screen, and let the adapter report row taps and
 * result items.
 */
public class SongListActivity extends SwipeBackBaseActivity implements SongPayListener,
        AbsListView.OnScrollListener, SongStateListener, View.OnClickListener, SongListManager.SongListListener, VersionInfoCache.Listener, SongRowClickListener, ResultCallback {
    /**
     * Type codes fall into groups that the predicates below test: singer types 1 to 3, rank types
     * 4 to 8 plus 111, system types 14 to 16, 18 and 19, and the single actor type 0x3e8, which is
     * 1000.
     */
    private final int TYPE_MALE = 0x1;
    private final int TYPE_FEMALE = 0x2;
    private final int typeGroup = 3;
    private final int typeEasySong = 4;
    private final int typePopKBang = 5;
    private final int typeMostSing = 6;
    private final int typeKBang = 7;
    private final int typeBestPower = 8;
    private final int typeAuctionSong = 111;

    private final int typeSystem = 14;
    private final int typeNet = 15;
    private final int typeChores = 16;
    private final int typeDownload = 18;
    private final int typeMp = 19;

    private final int typeActor = 0x3e8;

    // handler message codes
    private final int WHAT_TYPE_LOAD_SUC = 1;
    /**
     * Loaders start every Message at -1000, which matches none of these codes, so an outcome never
     * assigned falls through to the default branch of handleLoadMessage and changes nothing.
     */
    private final int WHAT_TYPE_ERROR_LOAD_NO_ANY_SONG = 2;
    private final int WHAT_TYPE_REFRESH = 4;
    private final int WHAT_TYPE_LOAD_SUC_REFRESH = 5;
    private final int WHAT_TYPE_LOAD_ALL_DATA_SUC = 6;
    private final int WHAT_TYPE_ERROR_NET = 7;
    private final int WHAT_TYPE_MORE_ERROR_NET = 8;
    private final int WHAT_TYPE_MORE_FAIL = 9;
    private final int WHAT_TYPE_MORE_SUC = 10;
    private final int WHAT_TYPE_DWN_SELECT = 11;

    /**
     * Holds the category for the whole screen and picks the loader, the title, the paging rules
     * and the shared source state; onCreate overwrites it from the Intent, with the pop rank list
     * as the default.
     */
    private int type = typePopKBang;
    /**
     * Last scroll state reported by the list; onSongUpdate reads it to drop per-row progress
     * updates while the list is moving.
     */
    private int scrollState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;
    private String keyWord = null;

    /**
     * Raw list shared with the adapter; it may hold SongItem2 and Record entries together, so
     * every reader checks the element type before casting.
     */
    private List songs = null;

    private View progressLayout = null;
    private LinearLayout noSongLayout = null;
    private TextView noSongText = null;
    private SongListAdapter4 adapter = null;
    private boolean isLiveRoom = false;
    /**
     * Set once the source has no further pages; it blocks loadMore and onScrollStateChanged, and
     * only the loaders reset it, when a fresh first page is fetched.
     */
    private boolean noMoreData = false;
    /**
     * True while a next-page request is in flight, so repeated scroll events or footer taps start
     * only one request at a time.
     */
    private boolean loading = false;
    /**
     * Number of the last page merged into songs; next-page requests ask for page + 1 and
     * appendSongs increments it after a merge.
     */
    private int page = 1;

    private View footerView = null;
    private LinearLayout footerMoreLayout = null;
    private TextView footerMoreText = null;
    /**
     * Comes from the isSingerListActivity extra; when true, finish hands back RESULT_OK and
     * updateSourceType records the singer-list source.
     */
    private boolean fromSinger = false;
    private SongRepository songRepository = null;

    /**
     * Starts the screen without expecting a result; the extra keys here must match those onCreate
     * reads.
     */
    public static void launch(Activity activity, int type, String keyWord, String title, boolean isLiveRoom) {
        Intent intent = new Intent(activity, SongListActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("key_word", keyWord);
        intent.putExtra("title", title);
        intent.putExtra("IS_LIVE_ROOM", isLiveRoom);
        activity.startActivity(intent);
    }

    /**
     * Same extras as launch plus isSingerListActivity, so finish returns RESULT_OK to the caller's
     * onActivityResult with this requestCode.
     */
    public static void launchForResult(Activity activity, int type, String keyWord, String title, boolean isLiveRoom,
                                       boolean isSingerListActivity,int requestCode) {
        Intent intent = new Intent(activity, SongListActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("key_word", keyWord);
        intent.putExtra("title", title);
        intent.putExtra("IS_LIVE_ROOM", isLiveRoom);
        intent.putExtra("isSingerListActivity",isSingerListActivity);
        activity.startActivityForResult(intent,requestCode);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An unknown or missing type becomes the pop rank list; keyWord is read only for singer
        // and system types and stays null for rank and actor lists.
        type = getIntent().getIntExtra("type", typePopKBang);
        if (isSingerType() || isSystemType()) {
            keyWord = getIntent().getStringExtra("key_word");
        }
        isLiveRoom = getIntent().getBooleanExtra("IS_LIVE_ROOM", false);
        fromSinger = getIntent().getBooleanExtra("isSingerListActivity",false);
        // Runs before the layout is set because it depends only on type, keyWord and fromSinger,
        // all read just above.
        updateSourceType();
        String title = getIntent().getStringExtra("title");
        setContentView(R.layout.song_list);
        initViews(title);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unbinding runs after super.onDestroy, so the destroyed flag checked in handleLoadMessage
        // and onLoadFinished stops late task results from touching these views.
        AppUtils.unbindLayout(findViewById(R.id.rootLayout));
        // The manager listeners are cleared here. songs is emptied and dropped after the
        // views are unbound.
        VersionInfoCache.getInstance().setListener(null);
        SongListManager.getInstance().removeListener(this);
        SongDownloadManager.getInstance().removeListener(this);
        PayOrderManager.getInstance().removeListener(this);
        adapter = null;
        if (songs != null) {
            songs.clear();
            songs = null;
        }
    }

    /**
     * Includes the auction type 111, so auction songs page like the rank lists; the actor type is
     * handled apart by loadSongs.
     */
    private boolean isRankType() {
        return type == typePopKBang || type == typeMostSing || type == typeKBang || type == typeBestPower || type == typeEasySong || type == typeAuctionSong;
    }

    private boolean isSystemType() {
        return type == typeSystem || type == typeNet || type == typeChores || type == typeDownload || type == typeMp;
    }

    private boolean isSingerType() {
        return type == TYPE_MALE || type == TYPE_FEMALE || type == typeGroup;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is swallowed while a payment is pending, matching the top-left button in initTitle,
        // so the screen cannot close during payment.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (PayOrderManager.getInstance().isPayPending()) {
                return true;
            } else {
                return super.onKeyDown(keyCode, event);
            }
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Redraws the rows when leaving, so state changed by progress callbacks is drawn when the
        // screen is seen again.
        refreshAdapter();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-applies the shared source state on every return, since the screen may have been
        // covered by another that wrote a different value.
        updateSourceType();
        SongListManager.getInstance().setListener(this);
        SongListManager.getInstance().attachSongMetadata(songs);
        // Passing null just posts WHAT_TYPE_REFRESH, so rows redraw with any selection changes
        // made while the screen was paused.
        onSongSelected(null);
        if (PayOrderManager.getInstance().isPayPending()) {
            PayOrderManager.getInstance().showVerifyDialog();
        }
        SongDownloadManager.getInstance().setListener(this);
        if (AppUtils.chatHeaderLoaded) {
            PayOrderManager.getInstance().setListener(this);
        }
        VersionInfoCache.getInstance().setListener(this);
    }

    @Override
    public void onScroll(AbsListView absListView, int i, int i1, int i2) {
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int state) {
        this.scrollState = state;
        if (noMoreData) {
            return;
        }
        // getCount includes the footer row, so this fires when the footer itself is the last
        // visible row; the footer layout is only VISIBLE after a successful first load or page,
        // and errors hide it in favour of the tap-to-retry text.
        if (absListView.getLastVisiblePosition() == absListView.getCount() - 1 && footerMoreLayout.getVisibility() == View.VISIBLE) {
            loadMore();
        }
    }

    @Override
    public void onSongSelected(String id) {
        handler.sendEmptyMessage(WHAT_TYPE_REFRESH);
    }

    @Override
    public void onSongUpdate(SongItem2 song, int updateType) {
        // Updates that arrive while the list is being dragged or flung are dropped, not queued;
        // rows catch up on the next full notifyDataSetChanged, such as the one onSongProgress
        // posts.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL || scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
            return;
        }
        if (adapter != null) {
            adapter.updateSongProgress(song, updateType);
        }
    }

    @Override
    public void onUpdate() {

    }

    @Override
    public void onSongProgress(String songId, int percent) {
        // The percent is written into the matching in-memory item first, then a handler message
        // calls notifyDataSetChanged on the main thread, so this callback may arrive on any thread
        // that has the handler.
        updateSongPercent(songId, percent);
        postRefreshAdapter();
    }

    public SongRepository getSongRepository() {
        // Created lazily and reused by every loader, including the background ones; the first call
        // may come from a worker thread.
        if (songRepository == null) {
            songRepository = new SongRepository();
        }
        return songRepository;
    }

    @Override
    public void onResult(SongItem2 songItem2) {
        if (songItem2 != null) {
            int status = songItem2.getStatus();
            // Status -1 opens the user space of sourceId only when that id is not blank; every
            // other status reopens this screen with type 1.
            if (status == -1) {
                String sourceId = songItem2.sourceId;
                if (sourceId != null && sourceId.trim().length() > 0) {
                    UserSpaceInfoActivity.launch(this, songItem2.sourceId);
                }
            } else {
                // Type 1 equals TYPE_MALE, a singer type, so the new screen reads the album as its
                // keyword; unless it equals one of the three all-category strings,
                // loadSingerSongMessage searches by artist with it, and with no title the keyword
                // becomes the heading.
                launch(this, 1, songItem2.getAlbum(), null, false);
            }
        }
    }

    @Override
    public void onSongRowClick(int position) {
        // Live-room lists show songs without opening detail screens, so row taps end here.
        if (this.isLiveRoom == true) return;
        if (songs.get(position) instanceof SongItem2) {
            SongItem2 songItem = (SongItem2) songs.get(position);
            if (songItem == null) {
                ToastDialogHelper.showWarningToast(AppUtils.getStringRes(R.string.song_no_exit));
                return;
            }
            int status = songItem.getStatus();
            switch (status) {
                case 1:
                    return;
                case -1:
                    return;
            }
            
            // Reached only for statuses other than 1 and -1; the singer is passed along with the
            // id and the full item.
            SongRankActivity.launch(this, songItem.getSongId(), songItem, songItem.getSinger());
        } else if (songs.get(position) instanceof Record) {
            // 合唱歌曲
            Record record = (Record) songs.get(position);
            if (record == null) {
                ToastDialogHelper.showWarningToast(AppUtils.getStringRes(R.string.song_no_exit));
                return;
            }
            // Record rows are chorus entries and open the chorus screen with their title, lyric
            // URL and artist instead of the rank screen.
            ChorusDetailsActivity.start(this, record.title, record.lyricUrl, record.artist);
        }
    }

    @Override
    public void onSongAdded(SongItem2 song) {
        if (adapter != null) {
            adapter.refreshSongStatus(song);
        }
    }

    @Override
    public void finish() {
        // Every closing path goes through finish, so a caller that passed the singer-list flag
        // gets RESULT_OK whether the user used back or the top-left button.
        if (fromSinger) {
            setResult(RESULT_OK,new Intent());
        }
        super.finish();
    }

    @Override
    public void onSongRemoved(SongItem2 song) {
        if (adapter != null) {
            adapter.showSongBusy(song);
        }
    }

    @Override
    protected void onListItemClick(ListView l, View v, final int position, long id) {
        if (this.isLiveRoom == true) {
            return;
        }
        // The size check keeps the log line from reading past the end, since the position may fall
        // on the footer row.
        if (isSingerType() && songs != null && songs.size() > position) {
            AppLog.logKlog("Ktv--->>> onListItemClick: pos:" + position + ", song:" + ((SongItem2) songs.get(position)).getSinger());
        }
        if (songs.get(position) instanceof SongItem2) {
            SongItem2 songItem = (SongItem2) songs.get(position);
            if (songItem == null) {
                ToastDialogHelper.showWarningToast(AppUtils.getStringRes(R.string.song_no_exit));
                return;
            }
            int status = songItem.getStatus();
            // Items with status 1 do not open. onSongRowClick also ignores status -1.
            switch (status) {
                case 1:
                    return;
            }

            // Status -1 still opens the rank screen on this path; only status 1 returns early.
            SongRankActivity.launch(this, songItem.getSongId(), songItem, songItem.getSinger());
        } else if (songs.get(position) instanceof Record) {
            // 合唱歌曲
            Record record = (Record) songs.get(position);
            if (record == null) {
                ToastDialogHelper.showWarningToast(AppUtils.getStringRes(R.string.song_no_exit));
                return;
            }
            ChorusDetailsActivity.start(this, record.title, record.lyricUrl, record.artist);
        }
    }

    @Override
    public void onClick(View v) {
        // The footer text is visible only after showErrorText, so a tap on the footer acts as a
        // retry: it swaps back to the progress layout and requests the next page again.
        if (footerView == v) {
            if (footerMoreText.getVisibility() == View.VISIBLE) {
                footerMoreLayout.setVisibility(View.VISIBLE);
                footerMoreText.setVisibility(View.GONE);
                loadMore();
            }
        }
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////////
    ///////////                A U C T I O N                                       /////////////////////
    ////////////////////////////////////////////////////////////////////////////////////////////////////
    private Message loadActorListMessage() {
        // Runs on the worker thread, so it only fills songs and flags and leaves every view change
        // to handleLoadMessage.
        final Message message = Message.obtain();
        message.what = -1000;
        // The actor list comes in one batch with no paging, so more-loading is switched off before
        // the fetch.
        noMoreData = true;
        loading = false;
        page = 1;

        try {
            songs = SongListManager.getInstance().fetchAuctionSongs();
            if (songs != null && songs.size() > 0) {
                message.what = WHAT_TYPE_LOAD_SUC;
            } else {
                // An empty fetch result falls back to the cached list; only when both are empty
                // does the screen show its no-song view.
                songs = SongListManager.getInstance().loadAuctionSongsCache();
                if (songs != null && songs.size() > 0) {
                    message.what = WHAT_TYPE_LOAD_SUC;
                } else {
                    message.what = WHAT_TYPE_ERROR_LOAD_NO_ANY_SONG;
                }
            }
        } catch (NetworkException e) {
                // A network failure also tries the cache and reports a network error only if the
                // cache is empty too, so offline users still see the last list.
                songs = SongListManager.getInstance().loadAuctionSongsCache();
                if (songs != null && songs.size() > 0) {
                    message.what = WHAT_TYPE_LOAD_SUC;
                } else {
                    message.what = WHAT_TYPE_ERROR_NET;
                }
            e.printStackTrace();
        } catch (DataFetchException e) {
            // Any other fetch failure uses the same cache fallback but ends with the no-song view
            // instead of the network error.
            songs = SongListManager.getInstance().loadAuctionSongsCache();
            if (songs != null && songs.size() > 0) {
                message.what = WHAT_TYPE_LOAD_SUC;
            } else {
                message.what = WHAT_TYPE_ERROR_LOAD_NO_ANY_SONG;
            }
            e.printStackTrace();
        }
        return message;
    }

    private Message loadRankListMessage() {
        final Message message = Message.obtain();
        // Resets paging for a fresh first page; noMoreData is cleared here and set again by
        // updateEndFlag if the first page comes back short.
        message.what = -1000;
        noMoreData = false;
        loading = false;
        page = 1;

        try {
            switch (type) {
                case typePopKBang:
                    songs = SongListManager.getInstance().getPopRankSongs(page, AppUtils.textSizeSmall);
                    break;
                case typeKBang:
                    songs = SongListManager.getInstance().getKtvRankSongs(page, AppUtils.textSizeSmall);
                    break;
                case typeMostSing:
                    songs = SongListManager.getInstance().getMostSungSongs(page, AppUtils.textSizeSmall);
                    break;
                case typeEasySong:
                    songs = SongListManager.getInstance().getEasySongs(page, AppUtils.textSizeSmall);
                    break;
                case typeBestPower:
                    songs = SongListManager.getInstance().getBestPowerSongs(page, AppUtils.textSizeSmall);
                    break;
                case typeAuctionSong:
                    songs = SongListManager.getInstance().getAuctionSongs(page, AppUtils.textSizeSmall);
                    break;
                default:
                    break;
            }
            if (songs != null && songs.size() > 0) {
                message.what = WHAT_TYPE_LOAD_SUC;
            } else {
                // An empty server page is treated like a failure, and the cached list for the same
                // rank type is tried before giving up.
                loadFallbackList();
                if (songs != null && songs.size() > 0) {
                    message.what = WHAT_TYPE_LOAD_SUC;
                } else {
                    message.what = WHAT_TYPE_ERROR_LOAD_NO_ANY_SONG;
                }
            }
        } catch (NetworkException e) {
                loadFallbackList();
                if (songs != null && songs.size() > 0) {
                    message.what = WHAT_TYPE_LOAD_SUC;
                } else {
                    message.what = WHAT_TYPE_ERROR_NET;
                }
            e.printStackTrace();
        } catch (DataFetchException e) {
            loadFallbackList();
            if (songs != null && songs.size() > 0) {
                message.what = WHAT_TYPE_LOAD_SUC;
            } else {
                message.what = WHAT_TYPE_ERROR_LOAD_NO_ANY_SONG;
            }
            e.printStackTrace();
        }

        return message;
    }

    private void loadFallbackList(){
        switch (type) {
            case typePopKBang:
                songs = SongListManager.getInstance().getCachedPopRankSongs(AppUtils.textSizeSmall);
                break;
            case typeKBang:
                songs = SongListManager.getInstance().getCachedKtvRankSongs(AppUtils.textSizeSmall);
                break;
            case typeMostSing:
                songs = SongListManager.getInstance().getCachedMostSungSongs(AppUtils.textSizeSmall);
                break;
            case typeEasySong:
                songs = SongListManager.getInstance().getCachedEasySongs(AppUtils.textSizeSmall);
                break;
            case typeBestPower:
                songs = SongListManager.getInstance().getCachedBestPowerSongs(AppUtils.textSizeSmall);
                break;
            case typeAuctionSong:
                // The auction type has no cached list, so after a failed or empty fetch songs
                // keeps whatever it already held.
                break;
            default:
                break;
        }
    }

    private Message loadSingerSongMessage() {
        final Message message = Message.obtain();
        message.what = -1000;
        noMoreData = false;
        loading = false;
        page = 1;

        try {
            // The three all-category strings come from resources and select the whole male, female
            // or group lists; any other keyword is a singer name searched by artist.
            if (AppUtils.getStringRes(R.string.AS_all_man_song).equals(keyWord)) {
                songs = SongListManager.getInstance().getMaleSingerSongs(page, AppUtils.textSizeSmall);
            } else if (AppUtils.getStringRes(R.string.AS_all_woman_song).equals(keyWord)) {
                songs = SongListManager.getInstance().getFemaleSingerSongs(page, AppUtils.textSizeSmall);
            } else if (AppUtils.getStringRes(R.string.AS_all_group).equals(keyWord)) {
                songs = SongListManager.getInstance().getGroupSongs(page, AppUtils.textSizeSmall);
            } else {
                // Unlike the rank loader, singer results have no cache fallback, so a network
                // error always shows the network message.
                songs = getSongRepository().fetchSongsByArtist(page, AppUtils.textSizeSmall, keyWord);
            }
            if (songs != null && songs.size() > 0) {
                message.what = WHAT_TYPE_LOAD_SUC;
            } else {
                message.what = WHAT_TYPE_ERROR_LOAD_NO_ANY_SONG;
            }
        } catch (NetworkException e) {
            message.what = WHAT_TYPE_ERROR_NET;
            e.printStackTrace();
        } catch (DataFetchException e) {
            message.what = WHAT_TYPE_ERROR_LOAD_NO_ANY_SONG;
            e.printStackTrace();
        }

        return message;
    }

    private Message loadSystemSongMessage() {
        final Message message = Message.obtain();
        message.what = -1000;
        noMoreData = false;
        loading = false;
        page = 1;

        try {
            if (type == typeSystem) {
                songs = getSongRepository().querySystemSongs(keyWord, page, AppUtils.textSizeSmall);
            } else if (type == typeNet) {
                songs = getSongRepository().queryNetSongs(keyWord, page, AppUtils.textSizeSmall);
            } else if (type == typeChores) {
                songs = getSongRepository().queryChorusSongs(keyWord, page, AppUtils.textSizeSmall);
            } else if (type == 18) {
                songs = getSongRepository().collectDownloadsAndCached(keyWord);
            } else if (type == typeMp) {
                // This search takes a page number but no page size, unlike the other system
                // queries.
                songs = getSongRepository().searchYoutubeSongs(keyWord, page);
            }
            if (songs != null && songs.size() > 0) {
                message.what = WHAT_TYPE_LOAD_SUC;
            } else {
                message.what = WHAT_TYPE_ERROR_LOAD_NO_ANY_SONG;
            }
        } catch (NetworkException e) {
            message.what = WHAT_TYPE_ERROR_NET;
            e.printStackTrace();
        } catch (DataFetchException e) {
            message.what = WHAT_TYPE_ERROR_LOAD_NO_ANY_SONG;
            e.printStackTrace();
        }

        return message;
    }

    private void startLoadingChain() {
        // Each stage receives the activity from the task as a parameter and calls only static
        // helpers, so none of the lambdas capture this; the progress layout shows before the
        // background load and hides when it ends.
        WeakAsyncTask.factory.<SongListActivity, Message>create(this)
                .setPreExecute(activity -> showProgress(activity, null))
                .setAsyncExec(activity -> loadSongsInBackground(activity))
                .setDoneCallback((activity, message) -> onLoadFinished(activity, message))
                .start();
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////////
    ///////////                M E S S A G E                                        /////////////////////
    ////////////////////////////////////////////////////////////////////////////////////////////////////
    private Handler handler = new Handler((Handler.Callback) new WeakReference(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Every message sent to handler, from background results or manager callbacks, ends in
            // handleLoadMessage on the thread that created the handler; returning false still lets
            // Handler.handleMessage run, which does nothing by default.
            handleLoadMessage(msg);
            return false;
        }
    }).get());

    /**
     * The actor check must come first because isRankType does not cover it, and the order of the
     * other checks matters little since the type groups do not overlap.
     */
    private Message loadSongs() {
        if (type == typeActor) {
            return loadActorListMessage();
        } else if (isRankType()) {
            return loadRankListMessage();
        } else if (isSingerType()) {
            return loadSingerSongMessage();
        } else if (isSystemType()) {
            return loadSystemSongMessage();
        }
        // An unmatched type yields null, which handleLoadMessage ignores, so the screen shows
        // neither a list nor an empty view.
        return null;
    }

    private void handleLoadMessage(Message message) {
        if (message == null) {
            return;
        }

        // destroyed comes from the base activity; messages that arrive after teardown are dropped
        // so they never touch unbound views or a null adapter.
        if (destroyed) {
            return;
        }

        switch (message.what) {
            case WHAT_TYPE_LOAD_ALL_DATA_SUC:
                refreshAdapter();
                break;
            case WHAT_TYPE_LOAD_SUC:
                // Must run before the footer setup below, because it decides from the first page
                // size whether the footer stays visible.
                updateEndFlag();
                // A new adapter is built on every first-page success; the flag argument is true
                // only for the actor type, since 0x3e8 is 1000.
                adapter = new SongListAdapter4(this, songs, getListView(), this, this, isLiveRoom, type == 1000, this);
                // All-category singer lists and rank lists switch the adapter into singer search
                // mode and route its result items to onResult.
                if (isAllSingerCategory() || isRankType()) {
                    adapter.singerSearchMode = true;
                    adapter.setResultCallback(this);
                }
                setListAdapter(adapter);
                // The footer shows its progress layout, which is what onScrollStateChanged checks
                // before loading more; it is made INVISIBLE rather than GONE when there are no
                // further pages.
                footerMoreText.setVisibility(View.GONE);
                footerMoreLayout.setVisibility(View.VISIBLE);
                if (noMoreData) {
                    footerMoreLayout.setVisibility(View.INVISIBLE);
                }
                break;
            case WHAT_TYPE_ERROR_LOAD_NO_ANY_SONG:
                noSongText.setVisibility(View.VISIBLE);
                noSongLayout.setVisibility(View.VISIBLE);
                noSongText.setText("暂未搜索到歌曲");
                break;
            case WHAT_TYPE_ERROR_NET:
                noSongText.setText(AppUtils.getStringRes(R.string.net_error));
                noSongLayout.setVisibility(View.VISIBLE);
                break;
            case WHAT_TYPE_MORE_SUC:
                appendSongs(message);
                footerMoreText.setVisibility(View.GONE);
                footerMoreLayout.setVisibility(View.VISIBLE);
                if (noMoreData) {
                    footerMoreLayout.setVisibility(View.INVISIBLE);
                }
                break;
            case WHAT_TYPE_MORE_ERROR_NET:
                // A failed next page keeps the rows already shown and turns the footer into a
                // retry text; network errors also raise a toast.
                showErrorText(AppUtils.getStringRes(R.string.net_error_str));
                ToastDialogHelper.showWarningToast(AppUtils.getStringRes(R.string.net_error));
                break;
            case WHAT_TYPE_MORE_FAIL:
                showErrorText(AppUtils.getStringRes(R.string.load_data_fail_again_try));
                break;
            // These three codes only redraw the existing rows and are sent by manager callbacks,
            // not by loaders.
            case WHAT_TYPE_REFRESH:
            case WHAT_TYPE_LOAD_SUC_REFRESH:
            case WHAT_TYPE_DWN_SELECT:
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                break;
            default:
                break;
        }
    }

    private void initViews(String title) {
        // The footer is added before any adapter is set, because ListView needs footer views added
        // before setAdapter on older platform versions.
        addFooter();
        noSongLayout = (LinearLayout) findViewById(R.id.no_song);
        noSongText = (TextView) findViewById(R.id.tvNoSong);
        progressLayout = findViewById(R.id.progressLayout);
        // Shown at once; onLoadFinished hides it when the first load ends, whatever the outcome.
        progressLayout.setVisibility(View.VISIBLE);
        // Registered here and again in onResume, so callbacks during the first load already reach
        // this screen.
        SongListManager.getInstance().setListener(this);
        //作用：设置ListView的列表项被选中时的背景
        if (isLiveRoom == true) {
            getListView().setSelector(R.color.transparent);
        } else {
            getListView().setSelector(R.drawable.song_list_selector);
        }
        // Only state changes are used for paging; onScroll is left empty.
        getListView().setOnScrollListener(this);
        initTitle(title);
        startLoadingChain();
    }

    private void addFooter() {
        footerView = LayoutInflater.from(this).inflate(R.layout.footer_more_view, null);
        footerMoreLayout = (LinearLayout) footerView.findViewById(R.id.moreLayout);
        // Starts GONE, so no scroll can trigger a next-page load before the first page succeeds.
        footerMoreLayout.setVisibility(View.GONE);
        footerMoreText = (TextView) footerView.findViewById(R.id.moreTxt);
        footerView.setOnClickListener(this);
        getListView().addFooterView(footerView);
    }

    private void initTitle(String title) {
        TextView titleView = (TextView) findViewById(R.id.titleTV);
        // A null or blank title from the Intent falls back to a heading chosen by type.
        if (title == null || title.trim().length() <= 0) {
            setTitleByType(titleView);
        } else {
            titleView.setText(title);
        }
        View leftLayout = findViewById(R.id.topLeftLayout);
        leftLayout.setVisibility(View.VISIBLE);
        leftLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // While a payment is pending the button does nothing, matching the back-key
                // handling in onKeyDown.
                if (PayOrderManager.getInstance().isPayPending()) {
                    return;
                }
                finish();
            }
        });
    }

    /**
     * True only when keyWord is one of the three whole-category strings, not a singer name.
     */
    private boolean isAllSingerCategory() {
        if (keyWord != null && (AppUtils.getStringRes(R.string.AS_all_man_song).equals(keyWord)
                || AppUtils.getStringRes(R.string.AS_all_woman_song).equals(keyWord)
                || AppUtils.getStringRes(R.string.AS_all_group).equals(keyWord))) {
            return true;
        }
        return false;
    }

    private static void showProgress(SongListActivity activity, Message message) {
        // Hides the footer during a full reload so its progress layout cannot start a next-page
        // request at the same time.
        activity.progressLayout.setVisibility(View.VISIBLE);
        activity.footerMoreLayout.setVisibility(View.GONE);
    }

    private static void onLoadFinished(SongListActivity activity, Message message) {
        // Results that arrive after the screen is finishing or destroyed are dropped, leaving the
        // views untouched.
        if (!activity.isFinishing() && !activity.destroyed) {
            activity.progressLayout.setVisibility(View.GONE);
            activity.handleLoadMessage(message);
        }
    }

    private static void onLoadMoreFinished(SongListActivity activity, Message message) {
        // Cleared on the UI thread whatever the outcome, so a later scroll or footer
        // tap can start another request.
        activity.loading = false;
        if (!activity.isFinishing() && !activity.destroyed) {
            activity.handleLoadMessage(message);
        }
    }

    private static Message loadSongsInBackground(SongListActivity activity) {
        return activity.loadSongs();
    }

    private void updateEndFlag() {
        // Paging ends when there are no songs, the first page is shorter than the size passed to
        // the loaders, or the type is download or actor; with a size of 20, a first page of 15
        // songs ends paging while one of 20 keeps it on.
        if (!(songs == null || songs.size() < AppUtils.textSizeSmall || type == typeDownload || type == typeActor)) {
            return;
        }
        // Only ever set to true here; the loaders are the only place that set it back to false.
        noMoreData = true;
    }

    private void loadMore() {
        // Both guards run on the main thread, so checking and setting loading here needs no lock.
        if (noMoreData) {
            return;
        }

        if (loading) {
            return;
        }

        // Set before the task starts and cleared in onLoadMoreFinished, so a second scroll event
        // arriving in between returns early.
        loading = true;
        WeakAsyncTask.factory.<SongListActivity, Message>create(this)
                .setAsyncExec(activity -> loadMoreInBackground(activity))
                .setDoneCallback((activity, message) -> onLoadMoreFinished(activity, message))
                .start();

    }

    private static Message loadMoreInBackground(SongListActivity activity) {
        return activity.loadNextPageMessage();
    }

    private Message loadNextPageMessage() {
        Message message;
        message = Message.obtain();
        // The branches mirror the first-page loaders but ask for page + 1; the actor and download
        // types have no branch, so they would give a failure, though noMoreData keeps them from
        // reaching here.
        message.what = -1000;
        List pageSongs = null;
        try {
            // Results go only into the Message, not into songs, because this runs on a worker
            // thread and appendSongs merges them on the main thread.
            if (isSingerType()) {
                if (AppUtils.getStringRes(R.string.AS_all_man_song).equals(keyWord)) {
                    pageSongs = SongListManager.getInstance().getMaleSingerSongs(page + 1, AppUtils.textSizeSmall);
                } else if (AppUtils.getStringRes(R.string.AS_all_woman_song).equals(keyWord)) {
                    pageSongs = SongListManager.getInstance().getFemaleSingerSongs(page + 1, AppUtils.textSizeSmall);
                } else if (AppUtils.getStringRes(R.string.AS_all_group).equals(keyWord)) {
                    pageSongs = SongListManager.getInstance().getGroupSongs(page + 1, AppUtils.textSizeSmall);
                } else {
                    pageSongs = getSongRepository().fetchSongsByArtist(page + 1, AppUtils.textSizeSmall, keyWord);
                }
            } else if (isRankType()) {
                switch (type) {
                    case typePopKBang:
                        pageSongs = SongListManager.getInstance().getPopRankSongs(page + 1, AppUtils.textSizeSmall);
                        break;
                    case typeKBang:
                        pageSongs = SongListManager.getInstance().getKtvRankSongs(page + 1, AppUtils.textSizeSmall);
                        break;
                    case typeMostSing:
                        pageSongs = SongListManager.getInstance().getMostSungSongs(page + 1, AppUtils.textSizeSmall);
                        break;
                    case typeEasySong:
                        pageSongs = SongListManager.getInstance().getEasySongs(page + 1, AppUtils.textSizeSmall);
                        break;
                    case typeBestPower:
                        pageSongs = SongListManager.getInstance().getBestPowerSongs(page + 1, AppUtils.textSizeSmall);
                        break;
                    case typeAuctionSong:
                        pageSongs = SongListManager.getInstance().getAuctionSongs(page + 1, AppUtils.textSizeSmall);
                        break;
                    default:
                        break;
                }
            } else if (isSystemType()) {
                if (type == typeSystem) {
                    pageSongs = getSongRepository().querySystemSongs(keyWord, page + 1, AppUtils.textSizeSmall);
                } else if (type == typeNet) {
                    pageSongs = getSongRepository().queryNetSongs(keyWord, page + 1, AppUtils.textSizeSmall);
                } else if (type == typeChores) {
                    pageSongs = getSongRepository().queryChorusSongs(keyWord, page + 1, AppUtils.textSizeSmall);
                } else if (type == typeMp) {
                    pageSongs = getSongRepository().searchYoutubeSongs(keyWord, page + 1);
                }
            }
            // A null page counts as a failure and shows the retry text, while an empty list counts
            // as success and ends paging in appendSongs.
            if (pageSongs == null) {
                message.what = WHAT_TYPE_MORE_FAIL;
            } else {
                message.what = WHAT_TYPE_MORE_SUC;
                message.obj = pageSongs;
            }
        } catch (NetworkException ex) {
            ex.printStackTrace();
            message.what = WHAT_TYPE_MORE_ERROR_NET;
        } catch (DataFetchException ex) {
            ex.printStackTrace();
            message.what = WHAT_TYPE_MORE_FAIL;
        }
        return message;
    }

    private void showErrorText(String errorStr) {
        // Hides the progress layout so onScrollStateChanged stops loading, and shows the text that
        // onClick treats as a retry button.
        footerMoreLayout.setVisibility(View.GONE);
        footerMoreText.setVisibility(View.VISIBLE);
        footerMoreText.setText(errorStr);
    }

    private void setTitleByType(TextView titleView) {
        if (this.type == typeActor) {
            titleView.setText(R.string.auction_actor);
        } else if (isRankType()) {
            switch (type) {
                case typePopKBang:
                    titleView.setText(R.string.pop_k_bang);
                    break;
                case typeKBang:
                    titleView.setText(R.string.ktv_rank_bang);
                    break;
                case typeMostSing:
                    titleView.setText("我是歌手");
                    break;
                case typeEasySong:
                    titleView.setText(R.string.singer_song_easy);
                    break;
                case typeBestPower:
                    titleView.setText(R.string.best_power);
                    break;
            }
        } else if (isSingerType()) {
            if (keyWord != null && keyWord.trim().length() > 0) {
                titleView.setText(keyWord);
            } else switch (this.type) {
                case TYPE_MALE:
                    titleView.setText(R.string.singer_song_male);
                    break;
                case TYPE_FEMALE:
                    titleView.setText(R.string.singer_song_female);
                    break;
                case typeGroup:
                    titleView.setText(R.string.singer_song_group);
                    break;
            }

        } else if (isSystemType()) {
            switch (type) {
                case typeSystem:
                    titleView.setText(R.string.song_from_system);
                    break;
                case typeNet:
                    titleView.setText(R.string.song_from_net);
                    break;
                case typeChores:
                    titleView.setText(R.string.song_from_chorus);
                    break;
                // Case 18 is the download type; the auction rank type has no case above, so its
                // title keeps the layout's default text.
                case 18:
                    titleView.setText(R.string.song_from_download);
                    break;
                case typeMp:
                    titleView.setText(R.string.song_from_youtube);
                    break;
            }
        }
    }

    private void refreshAdapter() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private void appendSongs(Message message) {
        if (message == null) {
            return;
        }
        List pageSongs = (List) message.obj;
        // A page shorter than the page size is taken as the last one; with a size of 20, a page of
        // 7 songs is appended and ends paging.
        if (pageSongs == null || pageSongs.size() < AppUtils.textSizeSmall) {
            noMoreData = true;
        }
        // songs can be null if the screen never had a successful first load, so a new list is
        // created before appending.
        if (songs == null) {
            songs = new ArrayList();
        }
        // The new rows are added to the same list the adapter was built on, so
        // notifyDataSetChanged is enough to show them.
        if (pageSongs != null) {
            songs.addAll(pageSongs);
            adapter.notifyDataSetChanged();
        }
        // Counts the merged page, so after the first page at 1 and one merge, the next request
        // asks for page 3.
        page++;
    }

    private void postRefreshAdapter() {
        // Routed through the handler so the adapter is refreshed on the main thread even when
        // progress callbacks come from elsewhere.
        handler.sendEmptyMessage(WHAT_TYPE_LOAD_ALL_DATA_SUC);
    }

    private void updateSongPercent(String songId, int percent) {
        if (songs == null || songs.size() <= 0) {
            return;
        }
        for (int i = 0; i < songs.size(); i++) {
            if (songs.get(i) instanceof SongItem2) {
                // Only the first item with that id is updated because of the break; Record entries
                // are skipped.
                if (((SongItem2) songs.get(i)).getSongId().equals(songId)) {
                    ((SongItem2) songs.get(i)).setSourceType(percent);
                    break;
                }
            }
        }
    }

    private void updateSourceType() {
        // With no keyword only the auction rank type sets the state; every other keyword-less type
        // leaves the shared StateHolder value unchanged.
        if (keyWord == null) {
            if (type == typeAuctionSong) {
                StateHolder.getInstance().state = StatusCode.SOURCE_AUCTION;
            }
        } else {
            // A keyword opened from the singer list records the singer-list source, and any other
            // keyword records the keyword source.
            if (fromSinger) {
                StateHolder.getInstance().state = StatusCode.SOURCE_SINGER_LIST;
            } else {
                StateHolder.getInstance().state = StatusCode.SOURCE_KEYWORD;
            }
        }
    }

}
