/*
 * Shows the current user's star songs, then a label row and playlist entries, in one ListView,
 * with loading done on background threads and results handed to the main thread as Message codes
 * that dispatchMessage handles. loadFirstPage fetches the first song page and the first playlist
 * page together. onMoreClick continues the songs by songCursor, and loadNextPage continues the
 * playlists by playlistPage, started by scrolling or by tapping the footer text. Collecting income
 * for one song or for all songs runs through WeakAsyncTask behind a cancellable loading dialog,
 * adds the amount to MessageManager counters and shows the result in a dialog. PollTimer is given
 * the song list, and each onPoll refreshes the adapter.
 */
package com.app.hero.ui.market;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.app.hero.ui.R;
import com.app.hero.ui.context.SwipeBackActivity;

import app.async.function.Consumer;

import app.download2.AccountDbManager;

import app.dialog3.StarPosterDialog;

import app.emoji.bean.EntryList;
import app.emoji.bean.PagedItems;

import app.error.DataFetchException;
import app.error.NetworkException;

import app.list.SongListAdapter;

import app.message2.MessageManager;
import app.message2.PollTimer;

import app.model3.Offset;
import app.model3.PlaylistItem;
import app.model3.Preferences;

import app.order.Item;

import app.room.callback.RetryListener;

import app.task.WeakAsyncTask;

import app.ui.dialog.IosAlertDialog;

import app.util2.AppUtils;
import app.util2.ToastDialogHelper;

import java.util.ArrayList;

public class StarSongActivity extends SwipeBackActivity implements PollTimer.PollListener, SongListAdapter.SongListListener, RetryListener, AbsListView.OnScrollListener {
    /**
     * Handler message codes. dispatchMessage matches 10, 111, 222 and 333 as literal numbers, so
     * changing one of these values also means changing the matching literal case.
     */
    private final int MSG_LOAD_OK = 0;
    private final int MSG_LOAD_FAIL = 1;
    private final int MSG_NET_ERROR = 2;
    private final int MSG_DELETE_FAIL = 4;
    private final int MSG_REWARD_NET_ERROR = 5;
    private final int MSG_ADD_SEAT_FAIL = 7;
    private final int MSG_SONG_REWARD_OK = 10;
    private final int MSG_SONG_REWARD_FAIL = 11;
    private final int MSG_ALL_REWARD_OK = 12;
    private final int MSG_ALL_REWARD_FAIL = 13;
    private final int MSG_MORE_SONGS_OK = 111;
    private final int MSG_MORE_SONGS_FAIL = 222;
    private final int MSG_MORE_PLAYLISTS_OK = 333;
    private final int MSG_MORE_PLAYLISTS_FAIL = 444;
    /**
     * loading blocks a second first-page load and is cleared in the worker's finally. loadingMore
     * is shared by onMoreClick and loadNextPage, so a song continuation and a playlist
     * continuation never run at the same time.
     */
    private boolean loading = false;
    private boolean loadingMore = false;
    private String userId = null;
    /**
     * Backing list for the adapter, in this order: Preferences song rows, an optional load-more
     * string, a literal label string, then PlaylistItem rows. Positions that the adapter callbacks
     * pass back index into this list.
     */
    private ArrayList<Object> items = null;
    private ArrayList<Preferences> starSongs = null;
    private ArrayList<PlaylistItem> playlists = null;//播单列表
    /**
     * Written by the background income call and read on the main thread; only its first entry is
     * used.
     */
    private ArrayList<Offset> rewards = null;
    private PollTimer pollTimer = null;
    private SongListAdapter adapter = null;
    private IosAlertDialog alertDialog = null;
    private StarPosterDialog posterDialog = null;
    private ListView listView = null;
    private View allIncomeLine = null;
    private TextView allIncomeText = null;
    private TextView errorText = null;
    private LinearLayout progressLayout = null;
    private FrameLayout rootLayout = null;
    /**
     * Key for the next song page. reload sets it to "0", each fetch replaces it with
     * EntryList.getTitle(), and while it is null onMoreClick does nothing.
     */
    private String songCursor = null;
    /**
     * Song the poster dialog is opened for. It comes from a returned Item or from a playlist row.
     */
    private String posterFid = null;
    private String posterRecordId = null;
    /**
     * Last playlist page merged into items. reload sets it to 1 and appendPage increments it.
     * requestedPage is the page a request is pending for.
     */
    private int playlistPage = 1;
    private View footerView = null;
    private LinearLayout moreLayout;
    private TextView moreText;
    /**
     * Set when the server returns "0" as the song cursor or as the next playlist page.
     */
    private boolean noMoreSongs = false;
    private boolean noMorePlaylists = false;
    private int requestedPage = 0;
    /**
     * Bound to the main looper so worker threads can reach the UI. Every message goes to
     * dispatchMessage.
     */
    Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            StarSongActivity.this.dispatchMessage(msg);
        }
    };

    /**
     * Button callback for the alert dialog. The dialog has only an OK button, which needs no
     * action.
     */
    private static void ignoreResult(int index) {
        // Intentionally ignore the button action
    }

    /**
     * Full-screen network error, used by dispatchMessage only while no song list has been loaded.
     * The view is looked up on first use.
     */
    private void showNetError() {
        hideProgress();
        if (errorText == null) errorText = findViewById(R.id.tvError);
        errorText.setVisibility(View.VISIBLE);
        errorText.setText(AppUtils.getStringRes(R.string.net_error));
    }

    private void showProgress() {
        if (progressLayout == null) progressLayout = findViewById(R.id.progress);
        progressLayout.setVisibility(View.VISIBLE);
    }

    /**
     * One dialog is reused. If it is already showing, the new message is dropped, so two quick
     * reward results display only the first.
     */
    private void showMessageDialog(String message) {
        if (alertDialog != null && alertDialog.isShowing()) return; // avoid repeated dialogs
        if (alertDialog == null) alertDialog = new IosAlertDialog(this, StarSongActivity::ignoreResult);
        alertDialog.setTitle(AppUtils.getStringRes(R.string.dia_prompt_str));
        alertDialog.setMessage(message);
        alertDialog.setButtons(AppUtils.getStringRes(R.string.dia_ok_str), null);
        alertDialog.show();
    }

    /**
     * Reads posterFid and posterRecordId, so callers set both before calling.
     */
    private void openRecordDialog() {
        if (posterDialog == null) posterDialog = new StarPosterDialog(this, this);
        posterDialog.setSongInfo(posterFid, posterRecordId);
        posterDialog.show();
    }

    /**
     * Type 1 adds the amount to the user's getStatus counter (diamonds, per the existing note) and
     * any other type adds to the getCount counter. Example: a stored count of 40 plus an amount of
     * 10 with type 0 stores 50.
     */
    private synchronized void addIncome(int amount, int type) {
        if (rootLayout == null) rootLayout = (FrameLayout) findViewById(R.id.rootLayout);
        if (type == 1) {//获取的是钻石
            amount = amount + MessageManager.getInstance().getStatus(userId);
            MessageManager.getInstance().setStatus(userId, amount);
        } else {//是金币
            amount = amount + MessageManager.getInstance().getCount(userId);
            MessageManager.getInstance().setMsgCount(userId, amount);
        }
    }

    /**
     * The line in the list header shows when at least one star song is loaded. The all-income text
     * shows only when some item is a Preferences row whose status type is 5.
     */
    private void updateFooterVisibility() {
        boolean showAllIncomeButton = true;
        boolean showRewardButton = true;
        if (starSongs == null || allIncomeLine == null || allIncomeText == null || starSongs.size() <= 0) {
            showAllIncomeButton = false;
        }
        if (items == null || allIncomeLine == null || allIncomeText == null) {
            showRewardButton = false;
        } else {
            showRewardButton = false;
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i) instanceof Preferences && ((Preferences) items.get(i)).getStatusType() == 5) {
                    showRewardButton = true;
                    break;
                }
            }
        }
        if (showAllIncomeButton) allIncomeLine.setVisibility(View.VISIBLE);
        else allIncomeLine.setVisibility(View.GONE);
        if (showRewardButton) allIncomeText.setVisibility(View.VISIBLE);
        else allIncomeText.setVisibility(View.GONE);
    }

    /**
     * Full restart: song cursor "0", playlist page 1 and both end flags cleared. Unlike
     * refreshData, earlier paging state is thrown away.
     */
    private void reload() {
        if (loading) return;
        loading = true;
        songCursor = "0";
        playlistPage = 1;
        noMoreSongs = false;
        noMorePlaylists = false;
        moreLayout.setVisibility(View.VISIBLE);
        showProgress();
        loadFirstPage();
    }

    private void hideProgress() {
        if (progressLayout == null) {
            progressLayout = findViewById(R.id.progress);
        }
        progressLayout.setVisibility(View.GONE);
    }

    /**
     * Runs on the task's background thread. -1000 is a default that no dispatchMessage case
     * matches. A null or empty reward list counts as failure. arg1 carries the row position so the
     * OK branch can remove that row.
     */
    private Message collectSongIncome(Preferences song, int position) {
        Message msg = Message.obtain();
        msg.what = -1000;
        try {
            rewards = pollTimer.fetchListPaged(userId, song.getRecordId());
            if (rewards != null && rewards.size() > 0) {
                msg.arg1 = position;
                msg.what = MSG_SONG_REWARD_OK;
            } else {
                msg.what = MSG_SONG_REWARD_FAIL;
            }
        } catch (NetworkException e) {
            msg.what = MSG_REWARD_NET_ERROR;
            e.printStackTrace();
        } catch (DataFetchException e) {
            msg.what = MSG_SONG_REWARD_FAIL;
            e.printStackTrace();
        }
        return msg;
    }

    /**
     * Same flow as collectSongIncome, but for all songs and without a position. Its OK result
     * leads to a full reload.
     */
    private Message collectAllIncome() {
        Message msg = Message.obtain();
        msg.what = -1000;
        try {
            rewards = pollTimer.fetchList(userId);
            if (rewards != null && rewards.size() > 0) {
                msg.what = MSG_ALL_REWARD_OK;
            } else {
                msg.what = MSG_ALL_REWARD_FAIL;
            }
        } catch (NetworkException e) {
            msg.what = MSG_REWARD_NET_ERROR;
            e.printStackTrace();
        } catch (DataFetchException e) {
            msg.what = MSG_ALL_REWARD_FAIL;
            e.printStackTrace();
        }
        return msg;
    }

    /**
     * requestedPage is set to the page being loaded. The two fetches run one after the other on
     * one thread, so an exception from either one discards both results.
     */
    private void loadFirstPage() {
        requestedPage = playlistPage;
        new Thread() {
            @Override
            public void run() {
                try {
                    EntryList preferences = pollTimer.fetchByKey(songCursor);
                    PagedItems paged = pollTimer.fetchItem(playlistPage);
                    ArrayList<Preferences> songs = null;
                    ArrayList<PlaylistItem> lists = null;
                    if (preferences != null) {
                        songs = preferences.getEntries();
                    }
                    if (paged != null) {
                        lists = paged.getItems();
                    }
                    final ArrayList<Preferences> newSongs = songs;
                    final ArrayList<PlaylistItem> newLists = lists;
                    // Old lists are dropped only when the activity is still alive, on the main
                    // thread. If both fetches return nothing, the screen shows a load failure
                    // instead of an empty list.
                    if (!destroyed) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Polling stops before the old song list is cleared, because that
                                // list was handed to pollTimer through setTargets. showSongList
                                // restarts polling with the new list.
                                pollTimer.stopPolling();
                                if (starSongs != null) {
                                    starSongs.clear();
                                    starSongs = null;
                                }
                                if (playlists != null) {
                                    playlists.clear();
                                    playlists = null;
                                }
                                if (newSongs == null && newLists == null) {
                                    handler.sendEmptyMessage(MSG_LOAD_FAIL);
                                } else {
                                    starSongs = newSongs;
                                    // A cursor of "0" marks the last song page, and the entry
                                    // list's title becomes the key for the next page.
                                    if (preferences != null && "0".equals(preferences.getCursor())) {
                                        noMoreSongs = true;
                                    }
                                    if (preferences != null) {
                                        songCursor = preferences.getTitle();
                                    }

                                    if (paged != null && "0".equals(paged.getNextPage())) {
                                        noMorePlaylists = true;
                                    }
                                    playlists = newLists;
                                    handler.sendEmptyMessage(MSG_LOAD_OK);
                                }
                            }
                        });
                    }
                } catch (DataFetchException e) {
                    e.printStackTrace();
                    // Data errors and network errors get different codes. dispatchMessage then
                    // chooses between a toast and a full-screen error depending on whether songs
                    // are already shown.
                    handler.sendEmptyMessage(MSG_LOAD_FAIL);
                } catch (NetworkException e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(MSG_NET_ERROR);
                } finally {
                    loading = false;
                }
            }
        }.start();
    }

    /**
     * Requests page playlistPage + 1 but leaves playlistPage alone; appendPage advances it.
     * Example: with playlistPage 2 and requestedPage 2, this sends requestedPage to 3, and a
     * repeat call returns early.
     */
    private void loadNextPage() {
        if (loadingMore) return;
        if (playlistPage + 1 == requestedPage) return;
        loadingMore = true;
        requestedPage = playlistPage + 1;
        new Thread() {
            @Override
            public void run() {
                try {
                    PagedItems item = pollTimer.fetchItem(playlistPage + 1);
                    if (!destroyed) {
                        if (item != null) {
                            Message msg = Message.obtain();
                            // The page travels in msg.obj to appendPage on the main thread.
                            msg.what = MSG_MORE_PLAYLISTS_OK;
                            msg.obj = item;
                            handler.sendMessage(msg);
                        } else {
                            handler.sendEmptyMessage(MSG_MORE_PLAYLISTS_FAIL);
                        }
                    }
                } catch (DataFetchException e) {
                    handler.sendEmptyMessage(MSG_LOAD_FAIL);
                } catch (NetworkException e) {
                    handler.sendEmptyMessage(MSG_NET_ERROR);
                } finally {
                    loadingMore = false;
                    // Posted after the result message on the same looper, so it runs after
                    // appendPage. On success requestedPage becomes 3, equal to playlistPage. On
                    // failure both stay at 2, so page 3 can be retried.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            requestedPage = playlistPage;
                            // The footer tap hid this text. It is shown again unless the last page
                            // has been reached.
                            if (!noMorePlaylists) moreText.setVisibility(View.VISIBLE);
                        }
                    });
                }
            }
        }.start();
    }

    private void dispatchMessage(Message msg) {
        // Results from threads that finish after the activity is destroyed are ignored.
        if (destroyed) return;
        if (msg == null) return;
        int what = msg.what;
        switch (what) {
            case MSG_DELETE_FAIL:
                ToastDialogHelper.showFailToast(AppUtils.getStringRes(R.string.del_fail));
                break;
            case MSG_LOAD_OK:
                showSongList();
                break;
            case MSG_LOAD_FAIL:
                // If songs are already shown, only a toast appears; otherwise the whole screen
                // shows the error.
                if (starSongs != null) ToastDialogHelper.showFailToast(AppUtils.getStringRes(R.string.get_data_fail));
                else showDataError();
                break;
            case MSG_NET_ERROR:
                if (starSongs != null) ToastDialogHelper.showWarningToast(AppUtils.getStringRes(R.string.net_error));
                else showNetError();
                break;
            case MSG_ADD_SEAT_FAIL:
                ToastDialogHelper.showFailToast(AppUtils.getStringRes(R.string.add_seat_fail));
                break;
            // 111, 222 and 333 are MSG_MORE_SONGS_OK, MSG_MORE_SONGS_FAIL and
            // MSG_MORE_PLAYLISTS_OK.
            case 111:
                showCombinedList();
                break;
            case 222:
                ToastDialogHelper.showFailToast("获取更多数据失败");
                break;
            case 333:
                appendPage(msg);
                break;
            case MSG_MORE_PLAYLISTS_FAIL:
                ToastDialogHelper.showFailToast("获取更多数据失败");
                break;
            case MSG_REWARD_NET_ERROR:
                ToastDialogHelper.showWarningToast(AppUtils.getStringRes(R.string.net_error));
                break;
            case MSG_SONG_REWARD_FAIL:
            case MSG_ALL_REWARD_FAIL:
                ToastDialogHelper.showFailToast(AppUtils.getStringRes(R.string.get_reward_fail));
                break;
            case MSG_SONG_REWARD_OK:
            case MSG_ALL_REWARD_OK:
                if (rewards != null && rewards.size() > 0) {
                    // getLeft is the amount and getTop is the kind: 0 credits coins and 1 credits
                    // diamonds. Any other kind credits nothing and shows no dialog, but the list
                    // is still updated below.
                    Offset offset = rewards.get(0);
                    if (offset != null) {
                        int amount = offset.getLeft();
                        int income = offset.getTop();

                        if (income == 0) {
                            addIncome(amount, income);
                            if (amount > 0) {
                                showMessageDialog(String.format(AppUtils.getStringRes(R.string.get_income_succ), offset.getLeft() + AppUtils.getStringRes(R.string.coin)));
                            } else
                                showMessageDialog(String.format(AppUtils.getStringRes(R.string.sorry_have_not_income)));
                        } else if (income == 1) {
                            addIncome(amount, income);
                            if (amount > 0) {
                                showMessageDialog(String.format(AppUtils.getStringRes(R.string.get_income_succ), offset.getLeft() + AppUtils.getStringRes(R.string.diamond)));
                            } else
                                showMessageDialog(String.format(AppUtils.getStringRes(R.string.sorry_have_not_income)));
                        }
                    }
                    // 10 is MSG_SONG_REWARD_OK. That song's row is removed by its position from
                    // items, and by object from starSongs. The all-songs result instead reloads
                    // everything.
                    if (msg.what == 10) {
                        if (items != null && items.size() > 0) {
                            Object removed = items.remove(msg.arg1);
                            if (starSongs != null) starSongs.remove(removed);
                        }
                        adapter.notifyDataSetChanged();
                        updateFooterVisibility();
                    } else {
                        reload();
                    }
                }
                break;
        }
    }

    /**
     * initFooter runs first because footerView is added below. The income view is added as a
     * header here, before showSongList calls setAdapter.
     */
    private void initListView() {
        initFooter();

        listView = (ListView) findViewById(R.id.gvStarSong);
        listView.setOnScrollListener(this);


        LayoutInflater inflater = LayoutInflater.from(this);
        LinearLayout footer = (LinearLayout) inflater.inflate(R.layout.star_song_footerview_layout, null);
        allIncomeLine = footer.findViewById(R.id.topLineAllIncome);
        allIncomeText = (TextView) footer.findViewById(R.id.tvAllIncome);
        allIncomeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pre-execute shows the loading dialog, the async step runs collectAllIncome, and
                // the done callback passes the result to forwardMessage. Each step receives the
                // activity as a parameter.
                WeakAsyncTask.AsyncBuilder<StarSongActivity, Message> builder = WeakAsyncTask.factory.create(StarSongActivity.this);
                // Cancelling the loading dialog cancels the task.
                builder.setPreExecute((Consumer<StarSongActivity>) (activity) -> activity.showLoadingDialog(() -> {
                            builder.cancel();
                        }
                )).setAsyncExec(activity -> {
                    return activity.collectAllIncome();
                }).setDoneCallback((activity, msg) -> {
                    forwardMessage(activity, msg);
                }).start();
            }
        });

        listView.addHeaderView(footer);
        listView.addFooterView(footerView);
    }

    /**
     * First load from initData. Unlike reload, it leaves songCursor and playlistPage as they are.
     */
    private void refreshData() {
        if (loading) return;
        loading = true;
        showProgress();
        loadFirstPage();
    }

    private void initFooter() {
        footerView = LayoutInflater.from(this).inflate(R.layout.footer_more_view, null);
        moreLayout = (LinearLayout) footerView.findViewById(R.id.moreLayout);
        moreLayout.setVisibility(View.VISIBLE);
        moreText = (TextView) footerView.findViewById(R.id.moreTxt);
        // Tapping starts loadNextPage and hides the text while the request runs. loadNextPage's
        // finally shows the text again.
        moreText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (moreText == v && moreText.getVisibility() == View.VISIBLE) {
                    loadNextPage();
                    moreLayout.setVisibility(View.VISIBLE);
                    moreText.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * The right button opens StarAddSongActivity with request code 1. onActivityResult does not
     * check that code.
     */
    private void initTitleBar() {
        ((TextView) findViewById(R.id.titleTV)).setText(R.string.star_song);
        View back = findViewById(R.id.topLeftLayout);
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        View topRightLayout = findViewById(R.id.topRightLayout);
        topRightLayout.setVisibility(View.VISIBLE);
        topRightLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(StarSongActivity.this, StarAddSongActivity.class);
                startActivityForResult(intent, 1);
            }
        });
        ImageView topRightIv = (ImageView) findViewById(R.id.topRightIView);
        topRightIv.setVisibility(View.VISIBLE);
        topRightIv.setImageResource(R.drawable.star_add_poster);
    }

    /**
     * items and pollTimer must exist before the list and the first load. Clearing PollTimer.enabled means
     * onResume reacts only to songs added after this point.
     */
    private void initData() {
        userId = AccountDbManager.getInstance().getCurrentUserId();
        items = new ArrayList<Object>();
        pollTimer = new PollTimer();
        pollTimer.setListener(this);
        PollTimer.enabled = false;
        initListView();
        initTitleBar();
        refreshData();
    }

    /**
     * Pre-execute step of the per-song task. Cancelling the loading dialog cancels the builder.
     */
    private static void runSongTask(WeakAsyncTask.AsyncBuilder<StarSongActivity, Message> builder, StarSongActivity activity) {
        activity.showLoadingDialog(() -> {
            builder.cancel();
        });
    }

    /**
     * Runs in the task's background step.
     */
    private static Message prepareSongIncome(Preferences song, int position, StarSongActivity activity) {
        return activity.collectSongIncome(song, position);
    }

    /**
     * The result is dropped if the activity is finishing or destroyed. The loading dialog is
     * dismissed before dispatch so the reward dialog is not covered.
     */
    private static void forwardMessage(StarSongActivity activity, Message msg) {
        if (!activity.isFinishing() && !activity.destroyed) {
            activity.dismissLoadingDialog();
            activity.dispatchMessage(msg);
        }
    }

    /**
     * Rebuilds items in their fixed order and sets a new adapter. The load-more row is added only
     * when songs exist and more remain. The label row is always added. isBdFlag tells the adapter
     * whether playlist rows follow.
     */
    private void showSongList() {
        hideProgress();
        if (errorText != null) {
            errorText.setVisibility(View.GONE);
        }
        if (starSongs != null || playlists != null) {
            if (items != null)
                items.clear();
            if (starSongs != null && starSongs.size() > 0) {
                items.addAll(starSongs);
                if (noMoreSongs == false)
                    items.add(AppUtils.getStringRes(R.string.load_more_star_song));
            }
            items.add("星打足迹");
            boolean isBdFlag = false;
            if (playlists != null && playlists.size() > 0) {
                items.addAll(playlists);
                isBdFlag = true;
            }
            adapter = new SongListAdapter(this, items, listView, this, isBdFlag);
            listView.setAdapter(adapter);

            pollTimer.stopPolling();
            pollTimer.setTargets(starSongs);
            pollTimer.startPolling();
        }


        updateFooterVisibility();
        // Hides the footer only once noMorePlaylists is set.
        hideMoreFooter();

    }

    /**
     * The end is reached when the page has no list or its next page is "0". playlistPage advances
     * whenever a page object arrives, even an empty one.
     */
    private void appendPage(Message msg) {
        if (msg != null && msg.obj != null) {
            PagedItems paged = (PagedItems) msg.obj;
            if (paged != null) {
                ArrayList<PlaylistItem> lists = paged.getItems();
                if (lists == null || "0".equals(paged.getNextPage())) {
                    noMorePlaylists = true;
                }
                hideMoreFooter();
                if (lists != null && lists.size() > 0) {
                    items.addAll(lists);
                    adapter.notifyDataSetChanged();
                }
            }
            playlistPage += 1;
        }
    }

    /**
     * Same rebuild as showSongList, but it reuses the existing adapter through
     * notifyDataSetChanged, so showSongList must already have created it. It does not touch
     * progress or the footer.
     */
    private void showCombinedList() {
        if (errorText != null) {
            errorText.setVisibility(View.GONE);
        }
        if (starSongs != null || playlists != null) {
            if (items != null)
                items.clear();
            if (starSongs != null && starSongs.size() > 0) {
                items.addAll(starSongs);
                if (noMoreSongs == false)
                    items.add(AppUtils.getStringRes(R.string.load_more_star_song));
            }
            items.add("星打足迹");
            if (playlists != null && playlists.size() > 0) {
                items.addAll(playlists);
            }
            adapter.notifyDataSetChanged();

            pollTimer.stopPolling();
            pollTimer.setTargets(starSongs);
            pollTimer.startPolling();
        }
        updateFooterVisibility();
    }

    private void showDataError() {
        hideProgress();
        if (errorText == null) errorText = findViewById(R.id.tvError);
        errorText.setVisibility(View.VISIBLE);
        errorText.setText(AppUtils.getStringRes(R.string.get_data_fail));
    }


    private void hideMoreFooter() {
        if (noMorePlaylists) {
            moreLayout.setVisibility(View.GONE);
            moreText.setVisibility(View.GONE);
        }
    }

    /**
     * May be called off the main thread, so the UI refresh is posted to the handler.
     */
    @Override
    public void onPoll() {
        if (adapter != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    updateFooterVisibility();
                    adapter.notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * A non-song, non-playlist row, such as a string, still opens the detail screen with a null
     * recordId. Any exception, for example from an out-of-range position, ends the call with
     * nothing started.
     */
    @Override
    public void onDetailClick(int position) {
        String recordId = null;
        try {
            if (items.get(position) instanceof PlaylistItem) {
                PlaylistItem playlistItem = (PlaylistItem) items.get(position);
                recordId = playlistItem.getRecordId();
            } else if (items.get(position) instanceof Preferences) {
                Preferences preferences = (Preferences) items.get(position);
                recordId = preferences.getRecordId();
            }
            Intent intent = new Intent(StarSongActivity.this, StarSongDetailActivity.class);
            intent.putExtra("recordId", recordId);
            startActivity(intent);
        } catch (Exception ex) {
        }
    }

    /**
     * Only song rows start a per-song income collection; the position goes along so the row can be
     * removed afterwards.
     */
    @Override
    public void onTimeClick(int position) {
        if (items == null) return;
        if (items.get(position) instanceof Preferences) {
            Preferences song = (Preferences) this.items.get(position);
            WeakAsyncTask.AsyncBuilder<StarSongActivity, Message> builder = WeakAsyncTask.factory.create(this);
            builder.setPreExecute((Consumer<StarSongActivity>) activity -> runSongTask(builder, activity))
                    .setAsyncExec(activity -> prepareSongIncome(song, position, activity))
                    .setDoneCallback((activity, msg) -> forwardMessage(activity, msg)).start();

        }
    }

    /**
     * 结果回调
     */
    @Override
    protected void onActivityResult(int requestCode,
                                    int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The chosen Item arrives as the "RECODE_INFO" extra. Its product code is used as the
        // record id for the poster dialog.
        if (resultCode == RESULT_OK) {
            if (data != null) {
                Item item = (Item) data.getSerializableExtra("RECODE_INFO");
                if (item != null) {
                    posterFid = item.getFid();
                    posterRecordId = item.getProductCode();
                    openRecordDialog();
                }
            }
        }
    }

    /**
     * The launching intent may carry the same extra. In that case the poster dialog opens before
     * initData builds the list.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.star_song_layout);
        Intent data = getIntent();
        if (data != null) {
            Item item = (Item) data.getSerializableExtra("RECODE_INFO");
            if (item != null) {
                posterFid = item.getFid();
                posterRecordId = item.getProductCode();
                openRecordDialog();
            }
        }
        initData();
    }

    /**
     * Polling stops here. Worker threads check destroyed before posting their results.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppUtils.unbindLayout(findViewById(R.id.rootLayout));
        pollTimer.stopPolling();
        if (adapter != null) {
            adapter = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // PollTimer.enabled is the static song-added flag, cleared here so the reload and toast happen once per added
        // song. The note is stored as lastState minus one, so a lastState of 3 saves 2.
        if (PollTimer.enabled) {
            PollTimer.enabled = false;
            if (StarPosterDialog.lastMessage != null)
                MessageManager.getInstance().setNote(userId, StarPosterDialog.lastMessage, StarPosterDialog.lastState - 1);
            reload();
            ToastDialogHelper.showSuccessToast(AppUtils.getStringRes(R.string.add_succ));
        }
        if (posterDialog != null) {
            // Lets an open poster dialog refresh itself when the screen comes back.
            posterDialog.refreshIfNeeded();
        }
    }

    /**
     * The next playlist page loads when the last row is visible and the footer is still shown. The
     * scroll state value itself is not used.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (noMorePlaylists) {
            return;
        }
        if (view.getLastVisiblePosition() == view.getCount() - 1 && moreLayout.getVisibility() == View.VISIBLE) {
            loadNextPage();
        }
    }

    /**
     * Continues the songs from songCursor. New songs are appended on the main thread, and
     * MSG_MORE_SONGS_OK (111) then rebuilds items through showCombinedList. If starSongs is null,
     * the fetched songs are not added.
     */
    @Override
    public void onMoreClick() {
        if (loadingMore) return;
        if (songCursor == null) return;
        loadingMore = true;
        new Thread() {
            @Override
            public void run() {
                try {
                    EntryList entryList = pollTimer.fetchByKey(songCursor);
                    if (!destroyed) {
                        if (entryList != null) {
                            ArrayList<Preferences> songs = entryList.getEntries();
                            if ("0".equals(entryList.getCursor())) {
                                noMoreSongs = true;
                            }
                            if (songs != null) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (starSongs != null) {
                                            pollTimer.stopPolling();
                                            starSongs.addAll(songs);
                                        }
                                    }
                                });
                                // The cursor advances only when the page held a song list.
                                songCursor = entryList.getTitle();
                            }
                            Message msg = Message.obtain();
                            msg.what = MSG_MORE_SONGS_OK;
                            handler.sendMessage(msg);
                        } else {
                            handler.sendEmptyMessage(MSG_MORE_SONGS_FAIL);
                        }
                    }
                } catch (DataFetchException e) {
                    handler.sendEmptyMessage(MSG_LOAD_FAIL);
                } catch (NetworkException e) {
                    handler.sendEmptyMessage(MSG_NET_ERROR);
                } finally {
                    loadingMore = false;
                }
            }
        }.start();
    }

    /**
     * Only playlist rows respond. The poster dialog opens for that row's fid and record id.
     */
    @Override
    public void onReStarClick(int position) {
        if (items.get(position) instanceof PlaylistItem) {
            PlaylistItem playlistItem = (PlaylistItem) items.get(position);
            String reCommentFid = playlistItem.getFid();
            String songId = playlistItem.getRecordId();
            posterFid = reCommentFid;
            posterRecordId = songId;
            openRecordDialog();
        }
    }

    /**
     * A retry from the error view does a full reload.
     */
    @Override
    public void onRetry() {
        reload();
    }

    /**
     * No work per scroll; paging is decided in onScrollStateChanged.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }
}
