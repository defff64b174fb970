/*
 * Shows a song list in one of two modes chosen by the "type" intent extra: mode 1 fetches pages of
 * songs through a player bridge, and mode 2 shows the favourites title with long-click enabled.
 * loadLayout resets state, inflates the layout, reads the intent, wires the title bar and list,
 * then calls loadData. loadData fetches on a worker thread and posts message codes to a
 * main-looper handler, where handleResult fills items and either builds or refreshes the adapter
 * or shows error text. The refresh button advances the page, or goes back to page 1 after an empty
 * result. The activity registers itself as the bridge's controller on resume and unregisters on
 * pause, and its playback callbacks do nothing.
 */
package com.app.hero.ui.onlineplayer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.playerbridge.ViewCallback;
import app.playerbridge.SearchBridge;

import app.karaoke.playlist.PlaybackController;
import app.karaoke.playlist.SongLoader;

import app.adapter.FavoriteSongAdapter;
import app.model5.SongRequest;
import app.util2.AppUtils;
import app.util2.ToastDialogHelper;
import app.error.NetworkException;
import app.error.DataFetchException;

import com.app.hero.ui.R;
import com.app.hero.ui.context.SwipeBackActivity;

import java.util.ArrayList;

public class OnlineFavoriteOrRandomListenActivity extends SwipeBackActivity
        implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener,
        PlaybackController, ViewCallback {
    /**
     * Message codes dispatched in handleResult; loadData's worker posts msgLoaded, msgNetError and
     * msgDataFail.
     */
    private final int msgLoaded = 1;
    private final int msgNetError = 2;
    private final int msgDataFail = 5;
    private final int msgError = 9;

    /**
     * isEmpty is set by the worker when a fetch returns no songs; loading stops a second fetch
     * from starting while one runs.
     */
    private boolean isEmpty, loading;
    private int page, listType;
    /**
     * Each loadData call takes the next value, and only the thread whose id still matches clears
     * loading, so an older thread that finishes late cannot unlock a newer fetch.
     */
    private volatile int loadId;
    /**
     * songs is the fetched list handed to player.showItems, while items is the copy the adapter
     * displays.
     */
    private ArrayList<SongRequest> songs;
    private ArrayList<Object> items;
    private FavoriteSongAdapter adapter;
    private ListView listView;
    private RelativeLayout playAllLayout;
    private SongLoader player;
    private View refreshLayout;
    /**
     * Bound to the main looper so results from the worker thread are handled on the UI thread.
     */
    Handler handler;

    public OnlineFavoriteOrRandomListenActivity() {
        super();
        isEmpty = false;
        loading = false;
        page = 1;
        // Stays 2 until initFromIntent reads the extra, which defaults to 0 when it is absent.
        listType = 2;
        songs = null;
        items = null;
        adapter = null;
        listView = null;
        playAllLayout = null;
        player = null;
        refreshLayout = null;
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                handleResult(msg);
            }
        };
    }

    private void hideProgress() {
        ((LinearLayout) findViewById(R.id.progressLayout)).setVisibility(View.GONE);
    }

    private void handleResult(Message msg) {
        // The worker thread can outlive the activity, so late messages are dropped once destroyed
        // is set.
        if (destroyed)
            return;
        if (msg == null)
            return;
        switch (msg.what) {
        case msgLoaded:
            // A null obj means an empty fetch and leaves items holding the previous page.
            if (msg.obj != null) {
                if (items == null) items = new ArrayList<Object>();
                else items.clear();
                items.addAll((ArrayList<?>) msg.obj);
            }
            // Example: a refresh on page 3 returns nothing, so page becomes 1 and a new fetch
            // starts. loading is cleared here because the worker's finally may not have run yet.
            // On page 1, an empty result just hides the progress view.
            if (isEmpty && page != 1) {
                // Nothing came back: start over from the first page
                page = 1;
                loading = false;
                loadData();
            } else {
                hideProgress();
                if (!isEmpty) playAllLayout.setVisibility(View.VISIBLE);
            }
            // Runs even while that retry loads, so the old items are shown, or the error text if
            // there are none.
            showList(true);
            break;
        case msgNetError:
            hideProgress();
            showError(getResources().getString(com.app.hero.ui.R.string.net_error));
            // Only the network case clears loading here; the other cases rely on the worker's
            // finally block.
            loading = false;
            break;
        case msgDataFail:
            hideProgress();
            showError(AppUtils.getStringRes(com.app.hero.ui.R.string.get_data_fail));
            break;
        case msgError:
            ToastDialogHelper.showWarningToast(AppUtils.getStringRes(com.app.hero.ui.R.string.net_error));
            break;
        default:
            break;
        }
    }

    private void loadLayout() {
        // Runs before setContentView so a reload from onNewIntent starts on page 1 and builds a
        // new adapter for the new view tree.
        resetState();
        setContentView(com.app.hero.ui.R.layout.online_myfavorite_layout);
        initFromIntent();
        setupTitleBar();
        bindListeners();
        loadData();
    }

    private void bindPlayer() {
        // The bridge is created once and reused; only the controller registration is repeated.
        if (player == null) player = new SearchBridge();
        player.setController(this);
    }

    private void bindListeners() {
        playAllLayout = (RelativeLayout) findViewById(R.id.relPlayAll);
        playAllLayout.setOnClickListener(this);
        listView = (ListView) findViewById(R.id.listView);
        // The long-click handler returns false, so the click is not consumed.
        if (listType == 2) listView.setOnItemLongClickListener(this);
        listView.setOnItemClickListener(this);
    }

    private void setupTitleBar() {
        View leftLayout = findViewById(R.id.topLeftLayout);
        leftLayout.setVisibility(View.VISIBLE);
        leftLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        refreshLayout = findViewById(R.id.topRightLayout);
        // Stays hidden until showList has at least one item in mode 1.
        refreshLayout.setVisibility(View.GONE);
        TextView txt = (TextView) findViewById(R.id.topRightTV);
        txt.setText("换一批");
        txt.setVisibility(View.VISIBLE);
        refreshLayout.setOnClickListener(this);
        txt = (TextView) findViewById(R.id.titleTV);
        if (listType == 2) txt.setText(AppUtils.getStringRes(com.app.hero.ui.R.string.myFavorite_str));
        else if (listType == 1) txt.setText(AppUtils.getStringRes(com.app.hero.ui.R.string.randomListen_str));
    }

    private void loadData() {
        if (loading) return;
        showProgress();
        isEmpty = false;
        loading = true;
        // Taken before the thread starts, so the worker compares its own id against later calls.
        final int id = ++loadId;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Only mode 1 fetches a page. In other modes songs stays null after
                    // resetState, or empty, so the result counts as empty.
                    if (songs != null) songs.clear();
                    if (listType == 1) songs = player.loadPage(page, AppUtils.textSizeSmall);
                    ArrayList<Object> loaded = null;
                    if (songs != null && songs.size() > 0) {
                        // Copied here and moved into items on the UI thread in handleResult.
                        loaded = new ArrayList<Object>(songs);
                    } else {
                        isEmpty = true;
                    }
                    // Posted with a null obj when nothing was loaded; handleResult reads isEmpty
                    // to decide whether to reload.
                    handler.obtainMessage(msgLoaded, loaded).sendToTarget();
                } catch (NetworkException e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(msgNetError);
                } catch (DataFetchException e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(msgDataFail);
                } finally {
                    // This also runs when an exception other than the two caught ones escapes.
                    if (id == loadId) loading = false;
                }
            }
        }).start();
    }

    private void showList(boolean needScrollSelection) {
        listView.setVisibility(View.VISIBLE);
        // A null list and an empty list both show the data-fail text instead of the list.
        if (items != null) {
            if (items.size() >= 1) {
                if (adapter == null) {
                    adapter = new FavoriteSongAdapter(this, listView, items, this, 0);
                    listView.setAdapter(adapter);
                } else {
                    adapter.notifyDataSetChanged();
                }
                // Jumps back to the top after each new page.
                if (needScrollSelection) listView.setSelection(0);
                if (listType == 1) refreshLayout.setVisibility(View.VISIBLE);
            } else {
                showDataFail();
            }
        } else {
            showDataFail();
        }
    }

    private void resetState() {
        isEmpty = false;
        loading = false;
        page = 1;
        listType = 2;
        songs = null;
        items = null;
        adapter = null;
    }

    @Override
    public void openPage(Activity activity, String url) {}

    @Override
    public void play() {}

    @Override
    public void pause() {}

    @Override
    public void stop() {}

    @Override
    public void restart() {}

    @Override
    public void playItem(SongRequest item) {}

    private void showProgress() {
        ((LinearLayout) findViewById(R.id.progressLayout)).setVisibility(View.VISIBLE);
    }

    private void showDataFail() {
        showError(AppUtils.getStringRes(com.app.hero.ui.R.string.get_data_fail));
    }

    private void showError(String msg) {
        // Hides the list; only showList makes it visible again.
        listView.setVisibility(View.GONE);
        TextView txt = (TextView) findViewById(R.id.errorTv);
        txt.setVisibility(View.VISIBLE);
        txt.setText(msg);
    }

    private void initFromIntent() {
        bindPlayer();
        // Read after bindPlayer; setupTitleBar and bindListeners depend on this value, so they
        // must run after it.
        listType = getIntent().getIntExtra("type", 0);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.relPlayAll) {
            // Passes the raw songs list, not the adapter's items.
            player.showItems(this, songs);
        } else if (v.getId() == R.id.topRightLayout) {
            // Example: after an empty result the next refresh fetches page 1; otherwise page 2
            // becomes page 3.
            if (isEmpty) page = 1;
            else page++;
            loadData();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadLayout();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the view tree from the root layout after the base class has handled
        // destruction.
        AppUtils.unbindLayout(findViewById(R.id.rootLayout));
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
        // Entries that are not SongRequest open the whole list instead of a single song.
        if (items.get(position) instanceof SongRequest) {
            SongRequest item = (SongRequest) items.get(position);
            player.bindItem(this, item);
        } else {
            player.showItems(this, songs);
        }
    }

    @Override
    public void bindPlayingIndicator(View v, SongRequest item) {}

    @Override
    public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
        return false;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so initFromIntent reads the new type extra.
        setIntent(intent);
        loadLayout();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unregisters while paused; onResume registers again through bindPlayer.
        if (player != null) player.setController(null);
        // A fetch still running when paused can show its result after the activity comes back.
        hideProgress();
    }

    @Override
    protected void onResume() {
        super.onResume();
        bindPlayer();
    }

    @Override
    public void setMuted(boolean muted) {}

    @Override
    public void setVolume(int volume) {}

    @Override
    public void seekTo(int pos) {}

    @Override
    public void next() {}
}
