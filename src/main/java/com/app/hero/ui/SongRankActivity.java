/*
 * Shows the ranking list for one song under three tabs, type 1, 2 and 5, each with its own
 * ListView, adapter, item list, page counter and no-more flag, while one footer offers loading
 * more or a retry. A tab's first page is fetched through a WeakAsyncTask: loadFirstPage stores the
 * rows only if that tab is still current and returns a Message whose what code dispatchMessage
 * turns into the list, an empty view or an error view. Later pages take the same route through
 * loadMorePage, and appendPage then adds the rows and advances that tab's page number. When a song
 * is passed in, a SongItemView panel follows its download and pay state through the listener
 * callbacks. onCreate must run initFooter before bindViews, because every list takes the footer.
 */
package com.app.hero.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.app.hero.ui.context.SwipeBackActivity;
import com.app.hero.ui.customview.RoundProgressBar;

import app.ui.adapter2.SpaceSongBangAdapter;

import app.emoji.bean.SongItem2;

import app.order.Summary;

import app.navigation.ActivityNavigator;

import app.download2.OnProgressListener;
import app.download2.SongDownloadManager;
import app.download2.SongItemView;
import app.download2.SongStateListener;
import app.download2.VersionInfoCache;

import app.error.DataFetchException;
import app.error.NetworkException;

import app.pay.PayOrderManager;
import app.pay.SongPayListener;

import app.task.WeakAsyncTask;

import app.util2.AppUtils;
import app.util2.ToastDialogHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own listener for tab and footer clicks, list scrolling and row clicks, and receives
 * download progress, song state and pay callbacks, which it forwards to songItemView.
 */
public class SongRankActivity extends SwipeBackActivity implements View.OnClickListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener, SongPayListener, SongStateListener, OnProgressListener {
    private ActivityNavigator navigator;
    private ImageView popButton, newUploadButton, petButton;

    private LinearLayout functionLayout;
    private TextView errorTextView;

    /**
     * Set by loadMore and cleared in onMoreDone; while it is true, further scroll or retry
     * triggers do nothing.
     */
    private boolean loadingInProgress = false;
    // Bits (1 << tab) of the tabs whose first-page load is still running.
    private int firstLoadingMask = 0;

    /**
     * Stays null when no song was passed in, so every download and progress callback checks it
     * before use.
     */
    private SongItemView songItemView = null;
    private LinearLayout progressLayout;
    private ListView welcomeList, newUploadList, petList;
    private SpaceSongBangAdapter welcomeAdapter, newUploadAdapter, petAdapter;
    private ArrayList<Summary> welcomeItems, newUploadItems, petItems;
    /**
     * The same footer instance is added to all three lists, so moreLayout and moreText are shared
     * and show the state of whichever tab is current.
     */
    private View footerView = null;
    private LinearLayout moreLayout;
    private TextView moreText;
    private String songName;
    private String songId = null;
    private SongItem2 song;

    /**
     * Each flag is set once a reply holds fewer rows than the page size AppUtils.textSizeSmall;
     * the footer then turns invisible and scrolling stops requesting more for that tab. No shown
     * code sets them back to false.
     */
    private boolean welcomeNoMore = false;
    private boolean newUploadNoMore = false;
    private boolean petNoMore = false;
    /**
     * 当前类型，1：欢迎，2：最新上传，5：宠物
     */
    private int currentType = 1;
    /**
     * 当前热度排行第几页
     */
    private int welcomePage = 1;
    /**
     * 当前最新上传第几页
     */
    private int newUploadPage = 1;
    /**
     * 当前宠物第几页
     */
    private int petPage = 1;
    /**
     * Position and pixel offset that refreshAdapter applies once, after which pendingSelection
     * becomes -1; because both start at 0, the first successful refresh scrolls its list to the
     * top and later refreshes keep the scroll position.
     */
    private int pendingSelection = 0;
    private int pendingOffset = 0;

    /**
     * These are Message what codes set by the loaders and handled in dispatchMessage; a loader
     * that finds the tab has changed leaves what at -1000, which matches no case and is ignored.
     */
    private static final int STATE_LOADED = 1;
    private static final int STATE_NO_DATA = 2;
    private static final int STATE_NET_ERROR = 3;
    // 网络错误
    private static final int LOAD_MORE_FAIL = 4;
    // 当前数据加载失败！
    private static final int REQUEST_FAIL = 5;
    private static final int ERROR_STATE = 6;
    private static final int MORE_STATE = 7;
    private int loadState = STATE_LOADED;

    // 刷新歌曲操作层按钮
    private final int refreshWhat = 105;

    /**
     * Carries refreshWhat messages from onSongSelected to dispatchMessage on the handler's thread.
     */
    private Handler handler;

    /**
     * The Handler(Callback) constructor binds the handler to the looper of the thread that
     * constructs the activity; because the callback returns false, Handler's own handleMessage
     * still runs after dispatchMessage.
     */
    public SongRankActivity() {
        handler = new Handler(new WeakReference<Handler.Callback>(new Handler.Callback() {

            @Override
            public boolean handleMessage(Message msg) {
                SongRankActivity.this.dispatchMessage(msg);
                return false;
            }
        }).get());
    }

    /**
     * 请求排行接口
     */
    private Message loadFirstPage() {

        // The what code starts at -1000 and is replaced only while requestType still equals
        // currentType, so a reply for a tab the user has left is dropped; arg1 always carries the
        // requested tab so onFirstPageDone can clear its loading bit.
        Message message = Message.obtain();
        message.what = -1000;
        ArrayList<Summary> list = null;
        int requestType = currentType;
        message.arg1 = requestType;
        try {
            list = requestFirstPage();
            // Rows are appended to the tab's list rather than replacing it; startFirstLoad is only
            // reached when that list is null or empty, because onClick refreshes from cached rows
            // instead.
            if (requestType == currentType) {
                // A null reply counts as no data, while an empty list takes the loaded path with
                // the no-more flag set, and refreshAdapter then shows the no_rank text.
                if (list == null) {
                    loadState = STATE_NO_DATA;
                    message.what = STATE_NO_DATA;
                } else {
                    if (currentType == 1) {
                        if (welcomeItems == null) {
                            welcomeItems = new ArrayList<>();
                        }
                        // For example, with a page size of 20 a first page of 12 rows marks the
                        // tab exhausted, while exactly 20 rows leaves it open for another request.
                        if (list.size() < AppUtils.textSizeSmall) {
                            welcomeNoMore = true;
                        }
                        if (list.size() > 0)
                            welcomeItems.addAll(list);

                    } else if (currentType == 5) {
                        if (petItems == null) {
                            petItems = new ArrayList<>();
                        }
                        if (list.size() < AppUtils.textSizeSmall) {
                            petNoMore = true;
                        }
                        if (list.size() > 0)
                            petItems.addAll(list);
                    } else {
                        if (newUploadItems == null) {
                            newUploadItems = new ArrayList<>();
                        }
                        if (list.size() < AppUtils.textSizeSmall) {
                            newUploadNoMore = true;
                        }
                        if (list.size() > 0)
                            newUploadItems.addAll(list);
                    }

                    loadState = STATE_LOADED;
                    message.what = STATE_LOADED;
                }
            }
        } catch (NetworkException e) {
            if (requestType == currentType) {
                loadState = STATE_NET_ERROR;
                message.what = STATE_NET_ERROR;
            }
        } catch (DataFetchException e) {
            if (requestType == currentType) {
                loadState = ERROR_STATE;
                message.what = ERROR_STATE;
            }
        }
        return message;
    }

    /**
     * 请求下一页排行数据
     */
    private Message loadMorePage() {

        // Unlike the first-page loader, this stores nothing: the rows travel in obj with the tab
        // in arg1, and appendPage adds them when the done callback dispatches. arg1 is set only
        // for MORE_STATE, the one case that reads it.
        Message message = Message.obtain();
        message.what = -1000;
        ArrayList<Summary> list = null;
        int requestType = currentType;
        try {
            list = requestNextPage();
            if (requestType == currentType) {
                // A null page is treated as a failed request, so the footer switches to the retry
                // text instead of marking the tab exhausted.
                if (list == null) {
                    message.what = REQUEST_FAIL;
                } else {
                    message.what = MORE_STATE;
                    message.arg1 = requestType;
                    message.obj = list;
                }
            }
        } catch (NetworkException e) {
            if (requestType == currentType) {
                message.what = LOAD_MORE_FAIL;
            }
        } catch (DataFetchException e) {
            if (requestType == currentType) {
                message.what = REQUEST_FAIL;
            }
        }
        return message;
    }

    /**
     * Resets the current tab's page counter to 1 and asks navigator.search for that page, with
     * AppUtils.textSizeSmall as the page size; the other tabs' counters are left alone.
     */
    private ArrayList<Summary> requestFirstPage() throws NetworkException, DataFetchException {
        ArrayList<Summary> list;
        if (currentType == 1) {
            welcomePage = 1;
            list = navigator.search(songId, currentType, welcomePage, AppUtils.textSizeSmall);
        } else if (currentType == 5) {
            petPage = 1;
            list = navigator.search(songId, currentType, petPage, AppUtils.textSizeSmall);
        } else {
            newUploadPage = 1;
            list = navigator.search(songId, currentType, newUploadPage, AppUtils.textSizeSmall);
        }
        return list;
    }

    /**
     * Asks for the page after the stored counter without advancing it; appendPage raises the
     * counter only after rows arrive, so a failed request is retried for the same page.
     */
    private ArrayList<Summary> requestNextPage() throws NetworkException, DataFetchException {
        if (currentType == 1) {
            return navigator.search(songId, currentType, welcomePage + 1, AppUtils.textSizeSmall);
        } else if (currentType == 5) {
            return navigator.search(songId, currentType, petPage + 1, AppUtils.textSizeSmall);
        }
        return navigator.search(songId, currentType, newUploadPage + 1, AppUtils.textSizeSmall);
    }

    /**
     * Does nothing once destroyed is set, so late results from the tasks or the handler never
     * touch views.
     */
    private void dispatchMessage(Message msg) {
        if (msg == null) return;
        if (destroyed) return;

        switch (msg.what) {
            case STATE_LOADED:// 第一页请求排行数据成功
                moreText.setVisibility(View.GONE);
                // INVISIBLE rather than GONE keeps the footer's space while stopping
                // onScrollStateChanged from loading more, since that method requires moreLayout to
                // be VISIBLE.
                if (((currentType == 1) && welcomeNoMore) ||
                        ((currentType == 2) && newUploadNoMore)
                        || (currentType == 5) && petNoMore) {
                    moreLayout.setVisibility(View.INVISIBLE);
                }
                refreshAdapter();
                updateTabImages();     // 更新热度排行，最近上传，查抄排行的图片显示
                break;
            case MORE_STATE:// 下一页请求排行数据成功
                // The page must be appended before refreshAdapter runs so the adapter sees the new
                // rows.
                appendPage(msg);

                moreText.setVisibility(View.GONE);
                if (((currentType == 1) && welcomeNoMore) ||
                        ((currentType == 2) && newUploadNoMore)
                        || (currentType == 5) && petNoMore) {
                    moreLayout.setVisibility(View.INVISIBLE);
                }
                refreshAdapter();

                break;
            case STATE_NET_ERROR:
                errorTextView.setText(AppUtils.getStringRes(R.string.net_error));
                progressLayout.setVisibility(View.GONE);
                showEmptyState();
                break;
            case STATE_NO_DATA:
                errorTextView.setText(AppUtils.getStringRes(R.string.get_data_fail));
                progressLayout.setVisibility(View.GONE);
                showEmptyState();
                break;
            // This case does not hide progressLayout itself; onFirstPageDone has already hidden it
            // before dispatching.
            case ERROR_STATE:
                errorTextView.setText(AppUtils.getStringRes(R.string.get_data_fail));
                showEmptyState();
                break;
            case LOAD_MORE_FAIL:// 请求排行数据网络错误
                // Hiding moreLayout stops automatic loading on scroll; the visible moreText
                // becomes the retry button that onClick handles.
                moreLayout.setVisibility(View.GONE);
                moreText.setVisibility(View.VISIBLE);
                ToastDialogHelper.showWarningToast(AppUtils.getStringRes(R.string.net_error));
                break;
            case REQUEST_FAIL:// 请求排行数据失败
                moreLayout.setVisibility(View.GONE);
                moreText.setVisibility(View.VISIBLE);
                ToastDialogHelper.showFailToast(AppUtils.getStringRes(R.string.loading_fail_str));
                break;
            // Posted by onSongSelected so the song panel's buttons refresh on the handler's
            // thread.
            case refreshWhat:
                refreshSongItemButtons();
                break;
        }
    }

    private void bindViews() {
        popButton = findViewById(R.id.popView);
        newUploadButton = findViewById(R.id.newUploadView);
        petButton = findViewById(R.id.petView);
        popButton.setOnClickListener(this);
        newUploadButton.setOnClickListener(this);
        petButton.setOnClickListener(this);
        // 显示错误头部
        errorTextView = findViewById(R.id.errorTipView);
        // 歌曲的ListView
        welcomeList = findViewById(R.id.welcomeListView);
        welcomeList.setOnScrollListener(this);
        welcomeList.setOnItemClickListener(this);
        // The footer is added as not selectable, so taps on it do not reach onItemClick.
        welcomeList.addFooterView(footerView, null, false);


        newUploadList = findViewById(R.id.newUploadListView);
        newUploadList.setOnScrollListener(this);
        newUploadList.setOnItemClickListener(this);
        newUploadList.addFooterView(footerView, null, false);


        petList = findViewById(R.id.petListView);
        petList.setOnScrollListener(this);
        petList.setOnItemClickListener(this);
        petList.addFooterView(footerView, null, false);
        progressLayout = findViewById(R.id.progressLayout);
        functionLayout = findViewById(R.id.functionLayout); //歌曲操作层
        // Handled by the last branch of onClick, which needs a song.
        findViewById(R.id.search_singer_view).setOnClickListener(this);
    }

    /**
     * 创建列表低部More
     */
    private void initFooter() {
        // Must run before bindViews, which adds footerView to each list; moreLayout starts VISIBLE
        // so the first scroll to the bottom can load page two.
        footerView = LayoutInflater.from(this).inflate(R.layout.footer_more_view, null);
        moreLayout = footerView.findViewById(R.id.moreLayout);//"更多"
        moreLayout.setVisibility(View.VISIBLE);
        moreText = footerView.findViewById(R.id.moreTxt);
        moreText.setOnClickListener(this);
    }

    /**
     * 歌曲的操作层
     */
    private void initSongItemView() {
        // Built at most once, and only when onCreate found a song; it ties the operation-layer
        // views to that song.
        if (this.songItemView == null) {
            this.songItemView = new SongItemView(this, this, false);
            this.songItemView.bindView((ImageView) findViewById(R.id.iconView)//图标
                    , (TextView) findViewById(R.id.titleView)//歌名
                    , (TextView) findViewById(R.id.timeView)//时间
                    , (ImageView) findViewById(R.id.songTypeView)//歌曲类型图标
                    , findViewById(R.id.rightLayout)
                    , (Button) findViewById(R.id.downBtn)//下载按钮
                    , (RoundProgressBar) findViewById(R.id.roundProgressBar)//圆形进度条
                    , (ImageView) findViewById(R.id.vipTagView)//VIP标签
                    , song//歌曲
            );
        }
    }

    private void initTitleBar() {
        TextView titleText = findViewById(R.id.titleTV);
        // The title uses the song's singer first, then a non-blank songName, then the generic
        // ranking text.
        if (song != null) {
            titleText.setText(song.getSinger());
        } else if (songName != null && songName.trim().length() > 0) {
            titleText.setText(songName);
        } else {
            titleText.setText(AppUtils.getStringRes(R.string.ranking));
        }
        View backBtn = findViewById(R.id.topLeftLayout);
        backBtn.setVisibility(View.VISIBLE);
        backBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Closes through the navigator, as the back key does in onKeyDown.
                SongRankActivity.this.navigator.closeActivity(SongRankActivity.this);
            }
        });
    }

    private static void onFirstPageDone(SongRankActivity activity, Message msg) {

        // The tab bit is cleared first, even when the activity is finishing, so a later
        // startFirstLoad for that tab can run; for tab 2 this clears 1 << 2 = 4.
        activity.firstLoadingMask &= ~(1 << msg.arg1);
        if (activity.isFinishing() || activity.destroyed) return;
        // The spinner is hidden before dispatching, so every first-page outcome, a dropped -1000
        // reply included, ends the loading view.
        activity.progressLayout.setVisibility(View.GONE);
        activity.dispatchMessage(msg);
    }

    /**
     * Apart from clearing the load-more flag, nothing runs once the activity is finishing or
     * destroyed, since the views may be gone.
     */
    private static void onMoreDone(SongRankActivity activity, Message msg) {
        // Cleared on the UI thread together with the append, including for a discarded result.
        // Otherwise loadMore would never run again.
        activity.loadingInProgress = false;
        if (activity.isFinishing() || activity.destroyed) return;
        activity.dispatchMessage(msg);

    }

    private void startFirstLoad() {
        // A tab whose first page is still loading is not requested again; its pending result is used.
        int bit = 1 << currentType;
        // Tabs 1, 2 and 5 use bits 2, 4 and 32 of firstLoadingMask, so loads for different tabs
        // can overlap. If this tab's bit is set, only the spinner is shown again, since
        // hideAllLists may have hidden it.
        if ((firstLoadingMask & bit) != 0) {
            progressLayout.setVisibility(View.VISIBLE);
            return;
        }
        firstLoadingMask |= bit;
        // Each step is a static method that receives the activity from the task instead of
        // capturing it: showLoading before, loadFirstPageInBackground as the async step,
        // onFirstPageDone with its Message.
        WeakAsyncTask.factory.<SongRankActivity, Message>create(this)
                .setPreExecute(SongRankActivity::showLoading)
                .setAsyncExec(SongRankActivity::loadFirstPageInBackground)
                .setDoneCallback(SongRankActivity::onFirstPageDone)
                .start();
    }

    private void loadMore() {
        // Only one load-more may run at a time, because two would request the same page and append
        // it twice. The first-page load has its own per-tab guard.
        if (loadingInProgress) return;
        loadingInProgress = true;
        WeakAsyncTask.factory.<SongRankActivity, Message>create(this)
                .setAsyncExec(SongRankActivity::loadMoreInBackground)
                .setDoneCallback(SongRankActivity::onMoreDone)
                .start();

    }

    /**
     * 刷新列表
     */
    private void refreshAdapter() {
        // Each branch shows only the current tab's list, creates its adapter on first use and
        // otherwise hands it the same item list and notifies it; a null or empty list shows the
        // no_rank text instead.
        if (currentType == 1) {
            if (welcomeItems != null && welcomeItems.size() > 0) {
                newUploadList.setVisibility(View.GONE);
                petList.setVisibility(View.GONE);
                welcomeList.setVisibility(View.VISIBLE);

                if (welcomeAdapter == null) {
                    welcomeAdapter = new SpaceSongBangAdapter(this.welcomeItems, this, welcomeList, this);
                    welcomeList.setAdapter(welcomeAdapter);
                } else {
                    welcomeAdapter.setSongs(welcomeItems);
                    welcomeAdapter.notifyDataSetChanged();
                }
                // pendingSelection is shared by all tabs, so only the first list to be filled gets
                // this scroll.
                if (welcomeList != null && pendingSelection >= 0) {
                    welcomeList.setSelectionFromTop(pendingSelection, pendingOffset);
                    pendingSelection = -1;
                }
            } else {
                errorTextView.setText(AppUtils.getStringRes(R.string.no_rank));
                showEmptyState();
            }
        } else if (currentType == 5) {
            if (petItems != null && petItems.size() > 0) {
                newUploadList.setVisibility(View.GONE);
                welcomeList.setVisibility(View.GONE);
                petList.setVisibility(View.VISIBLE);

                if (petAdapter == null) {
                    petAdapter = new SpaceSongBangAdapter(this.petItems, this, petList, this);
                    petList.setAdapter(petAdapter);
                } else {
                    petAdapter.setSongs(petItems);
                    petAdapter.notifyDataSetChanged();
                }
                if (petList != null && pendingSelection >= 0) {
                    petList.setSelectionFromTop(pendingSelection, pendingOffset);
                    pendingSelection = -1;
                }
            } else {
                errorTextView.setText(AppUtils.getStringRes(R.string.no_rank));
                showEmptyState();
            }
        } else {
            if (newUploadItems != null && newUploadItems.size() > 0) {
                welcomeList.setVisibility(View.GONE);
                petList.setVisibility(View.GONE);
                newUploadList.setVisibility(View.VISIBLE);

                if (newUploadAdapter == null) {
                    newUploadAdapter = new SpaceSongBangAdapter(this.newUploadItems, this, newUploadList, this);
                    newUploadList.setAdapter(newUploadAdapter);
                } else {
                    newUploadAdapter.setSongs(newUploadItems);
                    newUploadAdapter.notifyDataSetChanged();
                }
                if (newUploadList != null && pendingSelection >= 0) {
                    newUploadList.setSelectionFromTop(pendingSelection, pendingOffset);
                    pendingSelection = -1;
                }
            } else {
                errorTextView.setText(AppUtils.getStringRes(R.string.no_rank));
                showEmptyState();
            }
        }
    }

    /**
     * Only the current tab shows its selected drawable; any type other than 1 or 5 counts as tab
     * 2.
     */
    private void updateTabImages() {
        if (currentType == 1) {
            popButton.setImageResource(R.drawable.hot_rank_bang_sel);
            newUploadButton.setImageResource(R.drawable.new_rank_bang);
            petButton.setImageResource(R.drawable.vote_bang);
        } else if (currentType == 5) {
            popButton.setImageResource(R.drawable.hot_rank_bang);
            newUploadButton.setImageResource(R.drawable.new_rank_bang);
            petButton.setImageResource(R.drawable.vote_bang_sel);
        } else {
            popButton.setImageResource(R.drawable.hot_rank_bang);
            newUploadButton.setImageResource(R.drawable.new_rank_bang_sel);
            petButton.setImageResource(R.drawable.vote_bang);
        }
    }

    /**
     * Clears every list, the error text, the spinner and the retry text before a tab switch, so
     * onClick can then show just the new tab's state.
     */
    private void hideAllLists() {
        welcomeList.setVisibility(View.GONE);
        newUploadList.setVisibility(View.GONE);
        petList.setVisibility(View.GONE);
        errorTextView.setVisibility(View.GONE);
        progressLayout.setVisibility(View.GONE);
        moreText.setVisibility(View.GONE);

    }

    /**
     * Shows the error text and hides only the current tab's list; callers set the text beforehand.
     */
    private void showEmptyState() {
        if (errorTextView != null && errorTextView.getVisibility() == View.GONE) {
            errorTextView.setVisibility(View.VISIBLE);
        }
        if ((currentType == 1) && (welcomeList.getVisibility() == View.VISIBLE)) {
            welcomeList.setVisibility(View.GONE);
        }
        if ((currentType == 2) && (newUploadList.getVisibility() == View.VISIBLE)) {
            newUploadList.setVisibility(View.GONE);
        }
        if ((currentType == 5) && (petList.getVisibility() == View.VISIBLE)) {
            petList.setVisibility(View.GONE);
        }
    }

    /**
     * Puts the song id, song and name in the extras that onCreate reads back; it starts nothing
     * for a null song or one whose status is 5.
     */
    public static void launch(Activity activity, String songId, SongItem2 song, String songName) {
        if (song == null || song.getStatus() == 5) return;
        Intent intent = new Intent(activity, SongRankActivity.class);
        intent.putExtra("song_id", songId);
        intent.putExtra("song", song);
        intent.putExtra("song_name", songName);
        activity.startActivity(intent);
    }

    @SuppressWarnings("unchecked")
    private void appendPage(Message msg) {
        // arg1 names the tab the page was requested for, which loadMorePage only sends as
        // MORE_STATE when it still matched currentType.
        int requestType = msg.arg1;
        List<Summary> data = msg.obj != null ? (List<Summary>) msg.obj : null;

        if (requestType == 1) {
            // After page 1, a load-more requests page 2, and this branch moves welcomePage from 1
            // to 2; a short reply also sets welcomeNoMore, so page 3 is never requested.
            if (data == null || data.size() < AppUtils.textSizeSmall) {
                welcomeNoMore = true;
            }
            if (data != null && data.size() > 0) {
                welcomeItems.addAll(data);
            }
            welcomePage++;
        } else if (requestType == 5) {
            if (data == null || data.size() < AppUtils.textSizeSmall) {
                petNoMore = true;
            }
            if (data != null && data.size() > 0) {
                petItems.addAll(data);
            }
            petPage++;
        } else {
            if (data == null || data.size() < AppUtils.textSizeSmall) {
                newUploadNoMore = true;
            }
            if (data != null && data.size() > 0) {
                newUploadItems.addAll(data);
            }
            newUploadPage++;
        }
    }

    /**
     * Async step of the first-page task; the activity is supplied by the task.
     */
    private static Message loadFirstPageInBackground(SongRankActivity activity) {
        return activity.loadFirstPage();
    }

    private static void showLoading(SongRankActivity activity) {
        activity.progressLayout.setVisibility(View.VISIBLE);
    }

    private static Message loadMoreInBackground(SongRankActivity activity) {
        return activity.loadMorePage();
    }

    /**
     * Reached only through the refreshWhat case; it does nothing when there is no song panel.
     */
    private void refreshSongItemButtons() {
        SongItemView itemView = this.songItemView;
        if (itemView != null) {
            itemView.refreshButton();
        }
    }

    /**
     * Forwards download progress for a song id to the panel, which is null when the screen has no
     * song.
     */
    @Override
    public void onSongProgress(String songId, int progress) {
        SongItemView itemView = this.songItemView;
        if (itemView != null) {
            itemView.onProgressChanged(songId, progress);
        }
    }

    @Override
    public void onSongUpdate(SongItem2 si, int progress) {
        SongItemView itemView = this.songItemView;
        if (itemView != null) {
            itemView.onProgressUpdate(si, progress);
        }
    }

    /**
     * Left empty: loading is triggered from onScrollStateChanged instead.
     */
    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {
        // A list returns early here only when it belongs to the current tab and that tab is
        // exhausted.
        if (absListView == welcomeList) {
            if ((currentType == 1) && welcomeNoMore) {
                return;
            }

        } else if (absListView == newUploadList) {
            if ((currentType == 2) && newUploadNoMore) {
                return;
            }
        } else if (absListView == petList) {
            if ((currentType == 5) && petNoMore) {
                return;
            }
        }
        // getCount includes the footer, so this passes when the footer row is on screen; with 20
        // rows the count is 21 and the last visible position must be 20. moreLayout must also be
        // VISIBLE, which rules out exhausted tabs and failed loads awaiting retry.
        if (absListView.getLastVisiblePosition() == absListView.getCount() - 1 && moreLayout.getVisibility() == View.VISIBLE) {
            loadMore();
        }
    }

    /**
     * Opens the user space for the row at position in the current tab's list; position must lie
     * within that list, or get throws.
     */
    @Override
    public void onProgress(int position) {
        Summary ui = null;
        if (currentType == 1) {
            ui = welcomeItems.get(position);
            if (ui != null)
                this.navigator.openUserSpace(this, ui, this.songId);
        } else if (currentType == 5) {
            ui = petItems.get(position);
            if (ui != null)
                this.navigator.openUserSpace(this, ui, this.songId);
        } else {
            ui = newUploadItems.get(position);
            if (ui != null)
                this.navigator.openUserSpace(this, ui, this.songId);
        }

    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view,
                            int position, long id) {
        Summary ui = null;
        // In the tab 1 branch an exception from get is caught and the tap is ignored; the other
        // branches do not catch it.
        if (currentType == 1) {
            if (welcomeItems != null) {
                try {
                    ui = welcomeItems.get(position);
                } catch (Exception ignored) {
                }

                if (ui != null)
                    this.navigator.openOnlinePlayer(this, this.songId, ui.getUsername());
            }

        } else if (currentType == 5) {
            if (petItems != null) {
                ui = petItems.get(position);
                if (ui != null)
                    this.navigator.openOnlinePlayer(this, this.songId, ui.getUsername());
            }

        } else {
            if (newUploadItems != null) {
                ui = newUploadItems.get(position);
                if (ui != null)
                    this.navigator.openOnlinePlayer(this, this.songId, ui.getUsername());
            }

        }

    }

    @Override
    public void onClick(View v) {
        // A tap on the retry text puts the footer back into loading and requests the same page
        // again, since a failure does not advance the page counter.
        if ((moreText == v) && moreText.getVisibility() == View.VISIBLE) {
            moreLayout.setVisibility(View.VISIBLE);
            moreText.setVisibility(View.GONE);
            loadMore();
        } else if (v == popButton) {
            // Each tab button follows one order: clear all views, switch currentType, set the
            // footer from the tab's no-more flag, reuse cached rows or start the first load, then
            // update the icons.
            hideAllLists();
            currentType = 1;
            if (welcomeNoMore) {
                moreLayout.setVisibility(View.INVISIBLE);
            } else {
                moreLayout.setVisibility(View.VISIBLE);
            }

            if ((welcomeItems != null) && (welcomeItems.size() > 0)) {
                refreshAdapter();
            } else {
                startFirstLoad();
            }
            updateTabImages();
        } else if (v == newUploadButton) {
            hideAllLists();
            currentType = 2;
            if (newUploadNoMore) {
                moreLayout.setVisibility(View.INVISIBLE);
            } else {
                moreLayout.setVisibility(View.VISIBLE);
            }

            if ((newUploadItems != null) && (newUploadItems.size() > 0)) {
                refreshAdapter();
            } else {
                startFirstLoad();
            }
            updateTabImages();
        } else if (v == petButton) {
            hideAllLists();
            currentType = 5;
            if (petNoMore) {
                moreLayout.setVisibility(View.INVISIBLE);
            } else {
                moreLayout.setVisibility(View.VISIBLE);
            }

            if ((petItems != null) && (petItems.size() > 0)) {
                refreshAdapter();
            } else {
                startFirstLoad();
            }
            updateTabImages();
        } else if (v.getId() == R.id.search_singer_view) {
            if (song == null) return;
            SongListActivity.launch(this, 1, song.getAlbum(), null, false);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.talent_space_song_rank_bang_layout);
        // Extras are read before the views are built, because initTitleBar and initSongItemView
        // use song and songName.
        songId = getIntent().getStringExtra("song_id");//歌曲的ID
        song = (SongItem2) getIntent().getSerializableExtra("song");
        songName = getIntent().getStringExtra("song_name");

        navigator = new ActivityNavigator();
        // initFooter must come before bindViews, and bindViews before startFirstLoad, whose
        // showLoading step uses progressLayout.
        initFooter();
        bindViews();
        initTitleBar();
        // Without a song the operation layer is hidden and songItemView stays null.
        if (song == null) {
            functionLayout.setVisibility(View.GONE);
        } else {
            initSongItemView();
        }
        startFirstLoad();
    }

    @Override
    protected void onDestroy() {
        navigator = null;
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes through navigator.closeActivity rather than the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.navigator.closeActivity(this);
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume checks for a pending payment to verify, then registers this screen as the
        // download listener and as the version cache's view.
        if (PayOrderManager.getInstance().isPayPending()) {
            PayOrderManager.getInstance().showVerifyDialog();
        }
        SongDownloadManager.getInstance().setListener(this);
        VersionInfoCache.getInstance().setView(SongRankActivity.this);
        if (this.song == null) return;
        // If the song is already downloaded, onSongAdded puts the panel into its ready state.
        if (SongDownloadManager.getInstance().isSongDowned(this.song.getSongId())) {
            onSongAdded(this.song);
        }
    }

    @Override
    public void onSongAdded(SongItem2 songItem) {
        if (null != this.songItemView) {
            this.songItemView.onSongReady(songItem);
        }
    }

    @Override
    public void onSongRemoved(SongItem2 songItem) {
        if (null != this.songItemView)
            this.songItemView.onSongHidden(songItem);
    }

    @Override
    public void onSongSelected(String orderId) {

        // Sets the song's owner id to "0", then posts refreshWhat so the panel buttons refresh
        // through the handler rather than inside this callback.
        if (null != this.song) {
            this.song.setOwnerId("0");
        }
        handler.sendEmptyMessage(refreshWhat);
    }

}
