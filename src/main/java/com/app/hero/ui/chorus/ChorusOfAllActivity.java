/*
 * Shows a paged chorus list in four modes (hall, friend, leader, part), with keyword search,
 * pull-to-refresh, load-more on scroll and long-press deletion in the leader and part modes. Each
 * load runs a fetch method in a WeakAsyncTask's async step that returns a Message, and
 * handleResultMessage then applies its what code to the lists, footer and adapters. Hall and
 * friend modes hold Record lists shown by hallAdapter; leader and part modes hold RankedItem lists
 * shown by partAdapter. Each mode has separate browse and search lists and page counters, and
 * isSearching picks between them. onCreate must build the footer before the list view, and the
 * views before the first load.
 */
package com.app.hero.ui.chorus;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.download2.AccountDbManager;
import app.chorus.adapter.ChorusHallAdapter;
import app.chorus.adapter.ChorusOfMyPartAdapter;
import api.SocialApi;
import app.task.WeakAsyncTask;
import app.ui.callback.ChorusHallListener;
import com.app.hero.ui.R;
import com.app.hero.ui.context.SwipeBackActivity;
import com.app.hero.ui.customview.CustomEditText;
import com.app.hero.ui.customview.DrawableClickListener;
import com.app.hero.ui.customview.PullListView;
import com.app.hero.ui.player.kt.KSongDownloadActivity;
import app.ui.dialog.IndexSelectListener;
import app.ui.dialog.IosAlertDialog;
import app.ui.dialog.IosListDialog;
import app.emoji.bean.ScanOptions;
import app.error.DataFetchException;
import app.error.NetworkException;
import app.model.PageResult;
import app.model.RankedItem;
import app.model.Record;
import app.ui.navigation.ChorusDetailsNavigator;
import app.ui.navigation.ChorusDownloadDialog;
import app.ui.navigation.ChorusNavigator;
import app.ui.navigation.LoginPromptView;
import app.ui.navigation.SongNavigator;
import app.status.StateHolder;
import app.status.StatusCode;
import app.prefs.PreferenceUtils;
import app.util2.AppUtils;
import app.util2.EditTextUtil;
import app.util2.PermissionUtils;
import app.util2.SongFileUtils;
import app.util2.ToastDialogHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Registers itself as every list, click, refresh, search-icon and adapter callback, so all UI
 * events arrive at methods of this one instance and share its fields.
 */
public class ChorusOfAllActivity extends SwipeBackActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
        AbsListView.OnScrollListener, PullListView.OnRefreshListener, ChorusHallListener, DrawableClickListener,
        AdapterView.OnItemLongClickListener {
    private PullListView listView = null;
    private LinearLayout progressLayout = null;
    private LinearLayout listViewLayout = null;
    private LinearLayout moreLayout = null;
    private TextView moreTxt = null;
    private TextView errorMsgView = null;
    private LinearLayout contentLayout = null;
    private LinearLayout loginUiLayout = null;
    private IosAlertDialog deleteDialog;
    /**
     * Result codes carried in Message.what from the fetch methods to handleResultMessage. They are
     * final with constant initializers, which is what lets them serve as case labels in its
     * switch.
     */
    private final int MSG_LIST_LOADED = 100;
    private final int MSG_MORE_LOADED = 101;
    private final int MSG_LIST_EMPTY = 102;
    private final int MSG_NET_FAIL = 103;
    private final int MSG_REFRESH_LOADED = 104;
    private final int MSG_NET_ERROR = 105;
    private final int MSG_MORE_FAILED = 107;
    private final int MSG_SEARCH_LOADED = 109;
    private final int MSG_SEARCH_EMPTY = 110;
    private final int MSG_SEARCH_MORE_LOADED = 111;
    private final int MSG_SEARCH_MORE_FAILED = 112;
    /**
     * Set once a browse page returns fewer rows than the page size; it stops loadMoreChorus and
     * makes the footer row INVISIBLE. Cleared by resetLoadState and onRefresh.
     */
    private boolean noMoreData = false; // 没有更多数据
    /**
     * True while a next-page browse request is in flight; cleared in its done callback whatever
     * the result.
     */
    private boolean loadingMore = false;
    /**
     * Search counterparts of noMoreData and loadingMore, reset by resetSearchState when a search
     * starts or search mode ends.
     */
    private boolean noMoreSearch = false; // 没有更多数据
    private boolean loadingMoreSearch = false;
    /**
     * Values of chorusType. Modes 0 and 1 use Record data and hallAdapter, while modes 2 and 3 use
     * RankedItem data and partAdapter. Several branches test chorusType == 2 directly, which is
     * typeLeader.
     */
    private final int typeHall = 0;
    private final int typeFriend = 1;
    private final int typeLeader = 2;
    private final int typePart = 3;
    /**
     * Starts at typeHall and changes only in onClick, which then calls updateTypeLayout.
     */
    private int chorusType = 0;

    /**
     * When true, clicks, long-presses, load-more and the footer retry act on
     * searchRecords/searchRankedItems and searchPageIndex instead of the browse lists.
     */
    private boolean isSearching = false;// 是否正在搜索

    private String title = null;
    private LinearLayout chouseBtnRootLayout = null, liveChouseBtnRootLayout = null;
    private LinearLayout chouseBtnLayout = null, liveChouseBtnLayout = null; // 选择按钮
    private TextView liveChorusHallView = null, liveChorusFriendView = null;// 选择按钮
    private CustomEditText queryEdit = null;

    private View footerView = null;
    private ImageView clearWordIv = null;

    private ChorusNavigator chorusNavigator = null;
    private ChorusDetailsNavigator chorusDetailsNavigator = null;
    private SongNavigator songNavigator = null;
    private ChorusDownloadDialog downloadDialog = null;

    /**
     * Browse lists (hall*) and search lists (search*). Only the pair matching chorusType is
     * filled. First-page and refresh fetches replace the browse list with a new ArrayList, and
     * searchFirstPage does the same for the search list.
     */
    private ArrayList<Record> hallRecords, searchRecords;
    private List<RankedItem> hallRankedItems, searchRankedItems;
    /**
     * showHallList creates these anew on each first load or refresh; refreshHallAdapter and
     * refreshSearchAdapter swap list contents into whichever one exists.
     */
    private ChorusHallAdapter hallAdapter = null;
    private ChorusOfMyPartAdapter partAdapter = null;
    /**
     * Null or blank means signed out, which makes checkLoginRequired block the friend, leader and
     * part modes.
     */
    private String userId = null;
    /**
     * 1-based number of the last page merged into the browse or search list; next-page fetches
     * request index + 1.
     */
    private int pageIndex = 1, searchPageIndex = 1;
    private String searchKeyword = null;
    private boolean isLiveRoom = false;
    private boolean isFunLinkMicrophoneOn = false;
    /**
     * Passed to LoginPromptView and matched in onActivityResult.
     */
    private final int loginRequestCode = 56;
    /**
     * Both are set by onItemLongClick and read by deleteRecordMessage and removeChorusItem.
     * deletePosition is an index into the list shown at long-press time, not a list-view position.
     */
    private String deleteTargetId = null;
    private int deletePosition = 0;

    /**
     * Drops the deleted row locally after the server reported success, so no reload is needed. In
     * search mode it removes the search row and also any browse item whose author equals
     * deleteTargetId, so the browse list shown after the search is cleared matches. Any exception,
     * such as an index out of range, is caught and ignored, and the adapter is still notified.
     */
    private void removeChorusItem() {
        try {
            if (isSearching) {
                searchRankedItems.remove(deletePosition);
                for (int i = 0; i < hallRankedItems.size(); i++) {
                    String id = hallRankedItems.get(i).getAuthor();
                    if (deleteTargetId != null && deleteTargetId.equals(id)) {
                        hallRankedItems.remove(hallRankedItems.get(i));
                    }
                }
                // An emptied list switches to the type-specific empty message, as showHallList
                // does.
                if (searchRankedItems.size() <= 0) {
                    if (chorusType == 2) {
                        errorMsgView.setText(AppUtils.getStringRes(R.string.to_my_down_org_chorus));
                    } else {
                        errorMsgView.setText(AppUtils.getStringRes(R.string.ksong_hall_together_chorus));
                    }
                    showEmptyState();
                }
            } else {
                hallRankedItems.remove(deletePosition);
                if (hallRankedItems.size() <= 0) {
                    if (chorusType == 2) {
                        errorMsgView.setText(AppUtils.getStringRes(R.string.to_my_down_org_chorus));
                    } else {
                        errorMsgView.setText(AppUtils.getStringRes(R.string.ksong_hall_together_chorus));
                    }
                    showEmptyState();
                }
            }
        } catch (Exception e) {
        }
        // Only partAdapter is notified because deletion is offered only in the leader and part
        // modes, which use it.
        if (partAdapter != null) {
            partAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Restarts browse paging at page 1 with more pages assumed.
     */
    private void resetLoadState() {
        pageIndex = 1;
        noMoreData = false;
    }

    private void resetSearchState() {
        searchPageIndex = 1;
        noMoreSearch = false;
    }

    /**
     * Builds a new adapter over the browse list for the current mode and re-registers the list
     * callbacks. Hall and friend modes use hallAdapter. Leader and part modes use partAdapter and
     * also get long-press for deletion. A null or empty list shows a type-specific message instead
     * and leaves the existing adapter in place.
     */
    private void showHallList() {
        if (chorusType == typeHall || chorusType == typeFriend) {
            if (hallRecords == null || hallRecords.size() <= 0) {
                if (chorusType == typeHall) {
                    errorMsgView.setText("暂无可用的合唱");
                } else if (chorusType == typeFriend) {
                    errorMsgView.setText(AppUtils.getStringRes(R.string.no_friend_org_chorus));
                }
                showEmptyState();
                return;
            }
            errorMsgView.setVisibility(View.GONE);
            hallAdapter = new ChorusHallAdapter(hallRecords, this, listView, this);
            // hideListen follows isLiveRoom; onItemClick likewise ignores taps in a live room.
            hallAdapter.hideListen = isLiveRoom;
            listView.setAdapter(hallAdapter);
            listView.setOnItemClickListener(this);
            listView.setonRefreshListener(this);
            listView.setOnScrollListener(this);
        } else {
            if (hallRankedItems == null || hallRankedItems.size() <= 0) {
                if (chorusType == typeLeader) {
                    errorMsgView.setText(AppUtils.getStringRes(R.string.to_my_down_org_chorus));
                } else {
                    errorMsgView.setText(AppUtils.getStringRes(R.string.ksong_hall_together_chorus));
                }
                showEmptyState();
                return;
            }
            errorMsgView.setVisibility(View.GONE);
            partAdapter = new ChorusOfMyPartAdapter(hallRankedItems, this, listView);
            partAdapter.chorusType = chorusType;
            listView.setAdapter(partAdapter);
            listView.setOnItemClickListener(this);
            listView.setonRefreshListener(this);
            listView.setOnScrollListener(this);
            listView.setOnItemLongClickListener(this);
        }
    }

    /**
     * Null checks let both helpers run even if a view has not been bound.
     */
    private void showListView() {
        if (errorMsgView != null)
            errorMsgView.setVisibility(View.GONE);
        if (listViewLayout != null)
            listViewLayout.setVisibility(View.VISIBLE);
    }

    private void showEmptyState() {
        if (errorMsgView != null && errorMsgView.getVisibility() == View.GONE) {
            errorMsgView.setVisibility(View.VISIBLE);
        }
        if (listViewLayout != null && listViewLayout.getVisibility() == View.VISIBLE) {
            listViewLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Creates the confirmation dialog once and reuses it. Only the message is chosen again on each
     * call, because chorusType can differ between long-presses. Button index 1 starts
     * deleteChorusRecord.
     */
    private void showDeleteDialog() {
        if (deleteDialog == null) {
            deleteDialog = new IosAlertDialog(this, (whichButton) -> {
                if (whichButton == 1) {
                    deleteChorusRecord();
                }
            });
            deleteDialog.setTitle(AppUtils.getStringRes(R.string.dia_prompt_str));
        }
        if (chorusType == 2) {
            deleteDialog.setMessage(AppUtils.getStringRes(R.string.del_prompt));
        } else {
            deleteDialog.setMessage(AppUtils.getStringRes(R.string.del_file_prompt));
        }
        deleteDialog.setButtons(AppUtils.getStringRes(R.string.dia_ok_str), AppUtils.getStringRes(R.string.dia_cancel_str));
        deleteDialog.show();
    }

    /**
     * Starts the activity with the three extras that onCreate reads back under the same keys;
     * initTitleBar later replaces a null or blank title with the default.
     */
    public static void launch(Activity activity, String title, boolean isLiveRoom, boolean isFunLinkMicrophoneOn) {
        Intent launchBase = new Intent(activity, ChorusOfAllActivity.class);
        launchBase.putExtra("title", title);
        launchBase.putExtra("isLiveRoom", isLiveRoom);
        launchBase.putExtra("isFunLinkMicrophoneOn", isFunLinkMicrophoneOn);
        activity.startActivity(launchBase);
    }

    /**
     * Merges a next-page result (msg.obj) into the browse list and advances pageIndex. A page
     * shorter than the page size marks the end: if the page size were 20, a 7-row page sets
     * noMoreData. pageIndex rises even for an empty page, so the next request asks for the page
     * after it.
     */
    private void appendHallPage(Message msg) {
        if (chorusType == typeHall || chorusType == typeFriend) {
            @SuppressWarnings("unchecked")
            ArrayList<Record> records = (ArrayList<Record>) msg.obj;
            // A null obj returns without advancing pageIndex; fetchHallNextPage only sends
            // MSG_MORE_LOADED with a non-null list.
            if (records == null) {
                return;
            }
            if (records.size() < AppUtils.textSizeSmall) {
                noMoreData = true;
            }
            if (records.size() > 0 && hallRecords != null) {
                hallRecords.addAll(records);
            }
        } else {
            @SuppressWarnings("unchecked")
            ArrayList<RankedItem> records = (ArrayList<RankedItem>) msg.obj;
            if (records == null) {
                return;
            }
            if (records.size() < AppUtils.textSizeSmall) {
                noMoreData = true;
            }
            if (records.size() > 0 && hallRankedItems != null) {
                hallRankedItems.addAll(records);
            }
        }
        pageIndex++;
    }

    /**
     * Search counterpart of appendHallPage: appends msg.obj to the search list and advances
     * searchPageIndex. searchNextPage may already have set noMoreSearch from the hasMore flag; the
     * size check here can set it too but never clears it.
     */
    private void appendSearchPage(Message msg) {
        if (chorusType == typeHall || chorusType == typeFriend) {
            @SuppressWarnings("unchecked")
            ArrayList<Record> records = (ArrayList<Record>) msg.obj;
            if (records == null) {
                return;
            }
            if (records.size() < AppUtils.textSizeSmall) {
                noMoreSearch = true;
            }
            if (records.size() > 0) {
                searchRecords.addAll(records);
            }
        } else {
            @SuppressWarnings("unchecked")
            ArrayList<RankedItem> records = (ArrayList<RankedItem>) msg.obj;
            if (records == null) {
                return;
            }
            if (records.size() < AppUtils.textSizeSmall) {
                noMoreSearch = true;
            }
            if (records.size() > 0) {
                searchRankedItems.addAll(records);
            }
        }
        searchPageIndex++;
    }

    /**
     * Restores the browse list when search mode ends, called from searchWatcher. It puts the
     * browse list back into the existing adapter, selects position 1 (the first data row, since
     * position 0 holds no item; see onItemClick) and sets the footer from noMoreData. An empty
     * browse list shows the data-fetch failure message instead.
     */
    private void showResults() {
        showListView();
        if (chorusType == typeHall || chorusType == typeFriend) {
            if (hallRecords == null || hallRecords.size() <= 0) {
                errorMsgView.setText(AppUtils.getStringRes(R.string.get_data_fail));
                showEmptyState();
                return;
            }
            errorMsgView.setVisibility(View.GONE);
            if (hallAdapter != null) {
                hallAdapter.setSongs(hallRecords);
                hallAdapter.notifyDataSetChanged();
                listView.setSelection(1);
            }
        } else {
            if (hallRankedItems == null || hallRankedItems.size() <= 0) {
                if (chorusType == typeLeader) {
                    errorMsgView.setText(AppUtils.getStringRes(R.string.to_my_down_org_chorus));
                } else {
                    errorMsgView.setText(AppUtils.getStringRes(R.string.ksong_hall_together_chorus));
                }
                showEmptyState();
                return;
            }
            errorMsgView.setVisibility(View.GONE);
            if (partAdapter != null) {
                partAdapter.chorusType = chorusType;
                partAdapter.setItems(hallRankedItems);
                partAdapter.notifyDataSetChanged();
                listView.setSelection(1);
            }
        }
        // 加载更多部分
        moreTxt.setVisibility(View.GONE);
        // moreLayout stays VISIBLE only while pages remain, which onScrollStateChanged needs
        // before it loads again; INVISIBLE marks the end.
        if (noMoreData) {// 没有更多
            moreTxt.setVisibility(View.GONE);
            moreLayout.setVisibility(View.INVISIBLE);
        } else {
            moreLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Runs in deleteChorusRecord's async step. what starts at -1000 and is replaced by the value
     * getSongCount returns, which the done callback treats as success only when it is 0. A
     * NetworkException sets MSG_NET_ERROR (105), which that callback reports as a failed delete,
     * not as a network error.
     */
    private Message deleteRecordMessage() {
        Message msg = Message.obtain();
        msg.what = -1000;
        try {
            msg.what = songNavigator.getSongCount(userId, deleteTargetId);
        } catch (NetworkException e) {
            msg.what = MSG_NET_ERROR;// 网络错误
        }
        return msg;
    }

    /**
     * Loads page pageIndex of the current mode into a fresh browse list. It runs in
     * loadChorusList's async step, so it only sets fields and returns a Message; views change
     * later in handleResultMessage. A null list or DataFetchException gives MSG_LIST_EMPTY, and a
     * NetworkException gives MSG_NET_FAIL. A non-null list, even an empty one, gives
     * MSG_LIST_LOADED, and showHallList then shows the empty message.
     */
    private Message fetchHallFirstPage() {
        Message msg = Message.obtain();
        if (chorusType == typeHall || chorusType == typeFriend) {// 合唱大厅
            try {
                ArrayList<Record> records = null;
                if (chorusType == typeHall) {
                    records = chorusNavigator.getChorusList(pageIndex, AppUtils.textSizeSmall);
                } else {// 我的好友
                    records = chorusDetailsNavigator.getChorusDetails(userId, pageIndex, AppUtils.textSizeSmall);
                }

                hallRecords = new ArrayList<Record>();
                if (records != null) {
                    if (records.size() > 0) {
                        hallRecords.addAll(records);
                    }
                    // A short page means no later page; noMoreData is set here, before the Message
                    // is handled.
                    if (records.size() < AppUtils.textSizeSmall)
                        noMoreData = true;
                    msg.what = MSG_LIST_LOADED;
                } else {
                    msg.what = MSG_LIST_EMPTY;
                }
            } catch (NetworkException e) {
                msg.what = MSG_NET_FAIL;
            } catch (DataFetchException e) {
                msg.what = MSG_LIST_EMPTY;
            }
        } else {// 我发起的或我参与的合唱
            try {
                List<RankedItem> records = null;
                if (chorusType == typeLeader) {
                    records = songNavigator.getSongListA(userId, pageIndex, AppUtils.textSizeSmall);
                } else {
                    records = songNavigator.getSongListB(userId, pageIndex, AppUtils.textSizeSmall);
                }
                hallRankedItems = new ArrayList<RankedItem>();
                if (records != null) {
                    if (records.size() > 0) {
                        hallRankedItems.addAll(records);
                    }
                    if (records.size() < AppUtils.textSizeSmall)
                        noMoreData = true;
                    msg.what = MSG_LIST_LOADED;
                } else {
                    msg.what = MSG_LIST_EMPTY;
                }
            } catch (NetworkException e) {
                msg.what = MSG_NET_FAIL;
            } catch (DataFetchException e) {
                msg.what = MSG_LIST_EMPTY;
            }
        }
        return msg;
    }

    /**
     * Fetches page pageIndex + 1 without touching the browse list. The rows ride in msg.obj, and
     * appendHallPage merges them and advances pageIndex. For example, after the first load
     * pageIndex is 1, this asks for page 2, and a successful merge makes pageIndex 2.
     */
    private Message fetchHallNextPage() {
        Message msg = Message.obtain();
        if (chorusType == typeHall || chorusType == typeFriend) {
            try {
                ArrayList<Record> records = null;
                if (chorusType == typeHall) {
                    records = chorusNavigator.getChorusList(pageIndex + 1, AppUtils.textSizeSmall);
                } else {// 我的好友
                    records = chorusDetailsNavigator.getChorusDetails(userId, pageIndex + 1, AppUtils.textSizeSmall);
                }
                if (records != null) {
                    msg.what = MSG_MORE_LOADED;
                    msg.obj = records;
                } else {
                    msg.what = MSG_MORE_FAILED;
                }
            } catch (NetworkException e) {
                // As in the ranked branch below, a network failure is MSG_NET_ERROR, which keeps
                // the list and turns the footer into a retry text.
                msg.what = MSG_NET_ERROR;
            } catch (DataFetchException e) {
                msg.what = MSG_MORE_FAILED;
            }
        } else {// 我发起的或我参与的合唱
            try {
                List<RankedItem> records = null;
                if (chorusType == typeLeader) {
                    records = songNavigator.getSongListA(userId, pageIndex + 1, AppUtils.textSizeSmall);
                } else {
                    records = songNavigator.getSongListB(userId, pageIndex + 1, AppUtils.textSizeSmall);
                }

                if (records != null) {
                    msg.what = MSG_MORE_LOADED;
                    msg.obj = records;
                } else {
                    msg.what = MSG_MORE_FAILED;
                }
            } catch (NetworkException e) {
                msg.what = MSG_NET_ERROR;// 网络错误
            } catch (DataFetchException e) {
                msg.what = MSG_MORE_FAILED;
            }
        }
        return msg;
    }

    /**
     * Same as fetchHallFirstPage except that success is MSG_REFRESH_LOADED, whose handler also
     * ends the pull-to-refresh animation. onRefresh sets pageIndex to 1 before starting it, so it
     * reloads the first page.
     */
    private Message fetchRefreshPage() {
        Message msg = Message.obtain();
        if (chorusType == typeHall || chorusType == typeFriend) {
            try {
                ArrayList<Record> records = null;
                if (chorusType == typeHall) {
                    records = chorusNavigator.getChorusList(pageIndex, AppUtils.textSizeSmall);
                } else {// 我的好友
                    records = chorusDetailsNavigator.getChorusDetails(userId, pageIndex, AppUtils.textSizeSmall);
                }
                hallRecords = new ArrayList<Record>();
                if (records != null) {
                    if (records.size() > 0) {
                        hallRecords.addAll(records);
                    }
                    if (records.size() < AppUtils.textSizeSmall)
                        noMoreData = true;
                    msg.what = MSG_REFRESH_LOADED;
                } else {
                    msg.what = MSG_LIST_EMPTY;
                }
            } catch (NetworkException e) {
                msg.what = MSG_NET_FAIL;
            } catch (DataFetchException e) {
                msg.what = MSG_LIST_EMPTY;
            }
        } else {// 我发起的或我参与的合唱
            try {
                List<RankedItem> records = null;
                if (chorusType == typeLeader) {
                    records = songNavigator.getSongListA(userId, pageIndex, AppUtils.textSizeSmall);
                } else {
                    records = songNavigator.getSongListB(userId, pageIndex, AppUtils.textSizeSmall);
                }
                hallRankedItems = new ArrayList<RankedItem>();
                if (records != null) {
                    if (records.size() > 0) {
                        hallRankedItems.addAll(records);
                    }
                    if (records.size() < AppUtils.textSizeSmall)
                        noMoreData = true;
                    msg.what = MSG_REFRESH_LOADED;
                } else {
                    msg.what = MSG_LIST_EMPTY;
                }
            } catch (NetworkException e) {
                msg.what = MSG_NET_FAIL;
            } catch (DataFetchException e) {
                msg.what = MSG_LIST_EMPTY;
            }
        }
        return msg;
    }

    /**
     * Starts a search at searchPageIndex (1 after resetSearchState) into a fresh search list. Hall
     * mode searches by keyword with the page size and detects the last page by a short page.
     * Friend, leader and part modes read a PageResult and its hasMore flag; the leader/part call
     * also passes chorusType. Any exception, or a null list, gives MSG_SEARCH_EMPTY; an empty but
     * non-null list gives MSG_SEARCH_LOADED.
     */
    private Message searchFirstPage() {
        Message msg = Message.obtain();
        try {
            SocialApi api = SocialApi.getInstance();

            if (chorusType == typeHall || chorusType == typeFriend) {
                ArrayList<Record> records = null;
                if (chorusType == typeHall) {
                    records = api.searchChorus(searchKeyword, searchPageIndex, AppUtils.textSizeSmall);
                    if (records != null && records.size() < AppUtils.textSizeSmall)
                        noMoreSearch = true;
                } else if (chorusType == typeFriend) {
                    // 我的好友
                    PageResult pageResult = api.searchFriendChorus(userId, searchPageIndex, searchKeyword);
                    if (pageResult != null) {
                        records = pageResult.records;
                        if (!pageResult.hasMore)
                            noMoreSearch = true;
                    }
                }
                searchRecords = new ArrayList<Record>();
                if (records != null) {
                    if (records.size() > 0) {
                        searchRecords.addAll(records);
                    }
                    msg.what = MSG_SEARCH_LOADED;
                } else {
                    msg.what = MSG_SEARCH_EMPTY;
                }
            } else {
                List<RankedItem> records = null;
                PageResult pageResult = api.searchLeaderOrPartChorus(userId, searchPageIndex, searchKeyword, chorusType);
                if (pageResult != null) {
                    records = pageResult.rankedItems;
                    if (!pageResult.hasMore)
                        noMoreSearch = true;
                }
                searchRankedItems = new ArrayList<RankedItem>();
                if (records != null) {
                    if (records.size() > 0) {
                        searchRankedItems.addAll(records);
                    }
                    msg.what = MSG_SEARCH_LOADED;
                } else {
                    msg.what = MSG_SEARCH_EMPTY;
                }
            }

        } catch (Exception e) {
            msg.what = MSG_SEARCH_EMPTY;
        }
        return msg;
    }

    /**
     * Fetches the next search page (searchPageIndex + 1) into msg.obj for appendSearchPage, with
     * the same end-of-results rules as searchFirstPage. Any exception, or a null list, becomes
     * MSG_SEARCH_MORE_FAILED, which shows the retry text.
     */
    private Message searchNextPage() {
        Message msg = Message.obtain();
        try {
            SocialApi api = SocialApi.getInstance();

            if (chorusType == typeHall || chorusType == typeFriend) {
                ArrayList<Record> records = null;
                if (chorusType == typeHall) {
                    records = api.searchChorus(searchKeyword, searchPageIndex + 1, AppUtils.textSizeSmall);
                    if (records != null && records.size() < AppUtils.textSizeSmall)
                        noMoreSearch = true;
                } else if (chorusType == typeFriend) {
                    // 我的好友
                    PageResult pageResult = api.searchFriendChorus(userId, searchPageIndex + 1, searchKeyword);
                    if (pageResult != null) {
                        records = pageResult.records;
                        if (!pageResult.hasMore)
                            noMoreSearch = true;
                    }
                }
                if (records != null) {
                    msg.obj = records;
                    msg.what = MSG_SEARCH_MORE_LOADED;
                } else {
                    msg.what = MSG_SEARCH_MORE_FAILED;
                }
            } else {
                List<RankedItem> records = null;
                PageResult pageResult = api.searchLeaderOrPartChorus(userId, searchPageIndex + 1, searchKeyword, chorusType);
                if (pageResult != null) {
                    records = pageResult.rankedItems;
                    if (!pageResult.hasMore)
                        noMoreSearch = true;
                }
                if (records != null) {
                    msg.obj = records;
                    msg.what = MSG_SEARCH_MORE_LOADED;
                } else {
                    msg.what = MSG_SEARCH_MORE_FAILED;
                }
            }

        } catch (Exception e) {
            msg.what = MSG_SEARCH_MORE_FAILED;
        }
        return msg;
    }

    /**
     * The long-press menu holds a single delete entry at index 0, which the listener in
     * onItemLongClick maps to showDeleteDialog.
     */
    private ArrayList<ScanOptions> buildDeleteMenu() {
        ArrayList<ScanOptions> items = new ArrayList<ScanOptions>();
        items.add(new ScanOptions(0, AppUtils.getStringRes(R.string.delete)));
        return items;
    }

    /**
     * Applies a fetch result. The footer follows one scheme throughout. moreLayout VISIBLE means
     * more pages load on scroll. INVISIBLE means the end was reached. GONE with moreTxt VISIBLE
     * means a page failed, and tapping that text retries through onClick. First-page and refresh
     * results rebuild the adapter; next-page and search results update the existing one.
     */
    private void handleResultMessage(Message msg) {
        if (msg == null)
            return;
        switch (msg.what) {
            case MSG_LIST_LOADED:
                progressLayout.setVisibility(View.GONE);
                moreTxt.setVisibility(View.GONE);
                if (noMoreData) {// 没有更多
                    moreTxt.setVisibility(View.GONE);
                    moreLayout.setVisibility(View.INVISIBLE);
                } else {
                    moreLayout.setVisibility(View.VISIBLE);
                }
                listViewLayout.setVisibility(View.VISIBLE);
                showHallList();
                break;
            // Merges before refreshing so the adapter receives the grown list.
            case MSG_MORE_LOADED:
                appendHallPage(msg);
                moreTxt.setVisibility(View.GONE);
                if (noMoreData) {// 没有更多
                    moreTxt.setVisibility(View.GONE);
                    moreLayout.setVisibility(View.INVISIBLE);
                } else {
                    moreLayout.setVisibility(View.VISIBLE);
                }
                refreshHallAdapter();// 更新到UI
                break;
            case MSG_LIST_EMPTY:
                progressLayout.setVisibility(View.GONE);
                if (chorusType == typeHall) {
                    errorMsgView.setText(AppUtils.getStringRes(R.string.CH_get_chorus_fail));
                } else if (chorusType == typeFriend) {
                    errorMsgView.setText(AppUtils.getStringRes(R.string.no_friend_org_chorus));
                } else if (chorusType == typeLeader) {
                    errorMsgView.setText(AppUtils.getStringRes(R.string.to_my_down_org_chorus));
                } else {
                    errorMsgView.setText(AppUtils.getStringRes(R.string.ksong_hall_together_chorus));
                }
                showEmptyState();
                break;
            // A first-page network failure replaces the list with a message. A next-page failure
            // (MSG_NET_ERROR) keeps the list and shows the retry footer instead.
            case MSG_NET_FAIL:
                progressLayout.setVisibility(View.GONE);
                errorMsgView.setText("网络连接失败，请检查网络设置");
                showEmptyState();
                break;
            case MSG_REFRESH_LOADED:
                moreTxt.setVisibility(View.GONE);
                if (noMoreData) {// 没有更多
                    moreTxt.setVisibility(View.GONE);
                    moreLayout.setVisibility(View.INVISIBLE);
                } else {
                    moreLayout.setVisibility(View.VISIBLE);
                }
                listViewLayout.setVisibility(View.VISIBLE);
                showHallList();
                // Ends the refresh animation here on success; onRefresh's callback ends it for
                // every other result.
                listView.onRefreshComplete();
                break;
            case MSG_NET_ERROR:
                ToastDialogHelper.showWarningToast(getResources().getString(R.string.net_error));
                moreLayout.setVisibility(View.GONE);
                moreTxt.setVisibility(View.VISIBLE);
                moreTxt.setText(AppUtils.getStringRes(R.string.net_error_str));
                break;
            case MSG_MORE_FAILED:
                ToastDialogHelper.showFailToast(getResources().getString(R.string.get_data_fail));
                moreLayout.setVisibility(View.GONE);
                moreTxt.setVisibility(View.VISIBLE);
                moreTxt.setText(AppUtils.getStringRes(R.string.load_data_fail_again_try));
                break;
            // Search results reuse the adapter built for the browse list and swap the search list
            // into it.
            case MSG_SEARCH_LOADED:
                progressLayout.setVisibility(View.GONE);
                showListView();
                moreTxt.setVisibility(View.GONE);
                if (noMoreSearch) {// 没有更多
                    moreTxt.setVisibility(View.GONE);
                    moreLayout.setVisibility(View.INVISIBLE);
                } else {
                    moreLayout.setVisibility(View.VISIBLE);
                }
                refreshSearchAdapter();
                break;
            case MSG_SEARCH_EMPTY:
                progressLayout.setVisibility(View.GONE);
                errorMsgView.setText("未搜索到合唱");
                showEmptyState();
                break;
            case MSG_SEARCH_MORE_LOADED:
                appendSearchPage(msg);
                moreTxt.setVisibility(View.GONE);
                if (noMoreSearch) {// 没有更多
                    moreTxt.setVisibility(View.GONE);
                    moreLayout.setVisibility(View.INVISIBLE);
                } else {
                    moreLayout.setVisibility(View.VISIBLE);
                }
                refreshSearchAdapter();// 更新到UI
                break;
            case MSG_SEARCH_MORE_FAILED:
                ToastDialogHelper.showFailToast(getResources().getString(R.string.get_data_fail));
                moreLayout.setVisibility(View.GONE);
                moreTxt.setVisibility(View.VISIBLE);
                moreTxt.setText(AppUtils.getStringRes(R.string.load_data_fail_again_try));
                break;
        }
    }

    /**
     * Prepares the screen for a newly chosen mode. It shows the content, highlights the mode
     * button (the live-room bar recolours both labels), sets the search hint, restarts browse
     * paging and leaves search mode. Callers then load, after checkLoginRequired for the non-hall
     * modes.
     */
    private void updateTypeLayout() {
        contentLayout.setVisibility(View.VISIBLE);
        findViewById(R.id.stateLayout).setVisibility(View.VISIBLE);
        loginUiLayout.setVisibility(View.GONE);
        if (chorusType == typeHall) {
            if (isLiveRoom) {
                liveChorusHallView.setTextColor(0xffffffff);
                liveChorusFriendView.setTextColor(0xffec6c63);
                liveChouseBtnLayout.setBackgroundResource(R.drawable.chorus_of_hall);
            } else {
                chouseBtnLayout.setBackgroundResource(R.drawable.chorus_hall_type_bg_hall);
            }
        } else if (chorusType == typeFriend) {
            if (isLiveRoom) {
                liveChorusHallView.setTextColor(0xffec6c63);
                liveChorusFriendView.setTextColor(0xffffffff);
                liveChouseBtnLayout.setBackgroundResource(R.drawable.chorus_of_friend);
            } else {
                chouseBtnLayout.setBackgroundResource(R.drawable.chorus_hall_type_bg_friendchorus);
            }
        } else if (chorusType == typeLeader) {
            chouseBtnLayout.setBackgroundResource(R.drawable.chorus_hall_type_bg_myleader);
        } else {
            chouseBtnLayout.setBackgroundResource(R.drawable.chorus_hall_type_bg_myjoin);
        }

        EditText queryEdit = this.queryEdit;
        if (queryEdit != null) {
            if (chorusType == typeHall) {
                queryEdit.setHint("请输入合唱歌曲名或昵称");
            } else {
                queryEdit.setHint("请输入合唱歌曲名");
            }
        }

        // 加载更多状态重置
        resetLoadState();
        // 搜索状态重置
        if (isSearching) {
            // Search mode is left before the query is cleared, and pull-to-refresh is re-enabled
            // because doSearch turned it off.
            isSearching = false;
            resetSearchState();
            listView.setRefreshEnabled(true);
            if (queryEdit != null)
                queryEdit.setText("");
        }
    }

    /**
     * Binds the list area and mode buttons. footerView must already exist (initFooter) because it
     * is added to the list here, before any adapter is set. A live room shows its own two-button
     * bar, and the normal bar has four buttons; every button goes to onClick.
     */
    private void initViews() {
        loginUiLayout = findViewById(R.id.loginUiLayout);
        loginUiLayout.setVisibility(View.GONE);
        contentLayout = findViewById(R.id.contentLayout);
        contentLayout.setVisibility(View.VISIBLE);
        progressLayout = findViewById(R.id.progressLayout);
        errorMsgView = findViewById(R.id.errorMsgView);
        listViewLayout = findViewById(R.id.listViewLayout);
        listViewLayout.setVisibility(View.VISIBLE);
        listView = findViewById(R.id.listView);
        listView.setRefreshTimeSharePreferenceName("PULL_LIST_VIEW_CHORUS_SONG_HALL");
        // Adding the footer last makes it the final list position, which onScrollStateChanged uses
        // to detect the bottom; false makes it unselectable.
        listView.addFooterView(footerView, null, false);
        listView.setOnItemClickListener(this);
        listView.setonRefreshListener(this);
        listView.setOnScrollListener(this);
        clearWordIv = findViewById(R.id.clear_word_iv);
        clearWordIv.setOnClickListener(this);
        chouseBtnRootLayout = findViewById(R.id.chouse_btn_root_layout);
        liveChouseBtnRootLayout = findViewById(R.id.live_chouse_btn_root_layout);
        chouseBtnLayout = findViewById(R.id.chouse_btn_layout);
        liveChouseBtnLayout = findViewById(R.id.live_chouse_btn_layout);
        liveChorusHallView = findViewById(R.id.live_chorus_hall_view);
        liveChorusFriendView = findViewById(R.id.live_chorus_friend_view);
        if (isLiveRoom) {
            chouseBtnRootLayout.setVisibility(View.GONE);
            liveChouseBtnRootLayout.setVisibility(View.VISIBLE);
        } else {
            liveChouseBtnRootLayout.setVisibility(View.GONE);
            chouseBtnRootLayout.setVisibility(View.VISIBLE);
        }
        findViewById(R.id.chorus_hall_view).setOnClickListener(this);
        findViewById(R.id.chorus_friend_view).setOnClickListener(this);
        findViewById(R.id.chorus_mylead_view).setOnClickListener(this);
        findViewById(R.id.chorus_mypart_view).setOnClickListener(this);

        liveChorusHallView.setOnClickListener(this);
        liveChorusFriendView.setOnClickListener(this);
    }

    /**
     * Inflates the load-more footer: moreLayout is the row shown while pages remain, and moreTxt
     * is the tap-to-retry text handled in onClick.
     */
    private void initFooter() {
        footerView = LayoutInflater.from(this).inflate(R.layout.footer_more_view, null);
        moreLayout = footerView.findViewById(R.id.moreLayout);
        moreLayout.setVisibility(View.VISIBLE);
        moreTxt = footerView.findViewById(R.id.moreTxt);
        moreTxt.setOnClickListener(this);
    }

    /**
     * Returns true when an account id is present. Otherwise it hides the content, shows the login
     * area, creates a LoginPromptView with loginRequestCode and the mode, and returns false so the
     * caller skips loading. onActivityResult or onResume later loads once an id exists.
     */
    private boolean checkLoginRequired() {
        if (userId == null || userId.trim().length() <= 0) {
            contentLayout.setVisibility(View.GONE);
            loginUiLayout.setVisibility(View.VISIBLE);
            new LoginPromptView(this, loginRequestCode, chorusType);
            return false;
        } else {
            return true;
        }
    }

    /**
     * Search runs only from the right drawable (onDrawableClick) or the keyboard action, never on
     * typing. The watcher only toggles the clear icon, and it ends search mode when the text
     * empties.
     */
    private void initSearchBar() {
        findViewById(R.id.search_linearlayout).setVisibility(View.VISIBLE);
        queryEdit = findViewById(R.id.queryEdit);
        queryEdit.setHint("请输入合唱歌曲名或昵称");
        queryEdit.setDrawableClickListener(this);
        queryEdit.setFocusableInTouchMode(true);
        // setInputType re-sets the text, which would reach the watcher before initViews.
        EditTextUtil.setInputType(queryEdit, 1);
        EditTextUtil.setImeOptions(queryEdit, 3);
        queryEdit.addTextChangedListener(searchWatcher);
        // Treat the action-button like search-button
        EditTextUtil.setActionListener(queryEdit, new EditTextUtil.EditTextActionListener() {

            @Override
            public void onAction() {
                doSearch();
            }
        });
    }

    /**
     * A null or blank launch title falls back to the default string resource; the back area
     * finishes the activity.
     */
    private void initTitleBar() {
        TextView titleTV = findViewById(R.id.titleTV);
        if (title == null || title.trim().length() == 0) {
            title = AppUtils.getStringRes(R.string.CH_title);
        }
        titleTV.setText(title);
        View topLeftLayout = findViewById(R.id.topLeftLayout);
        topLeftLayout.setVisibility(View.VISIBLE);
        topLeftLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                ChorusOfAllActivity.this.finish();
            }
        });
    }

    /**
     * Pull-to-refresh resets browse paging and reloads page 1 through fetchRefreshPage. The done
     * callback does nothing once the activity is finishing or destroyed.
     */
    @Override
    public void onRefresh() {
        pageIndex = 1;
        noMoreData = false;
        WeakAsyncTask.factory.<ChorusOfAllActivity, Message>create(this).setAsyncExec(activity -> activity.fetchRefreshPage()).setDoneCallback((activity, msg)
                -> {
            if (!activity.isFinishing() && !activity.destroyed) {
                activity.handleResultMessage(msg);
                // The MSG_REFRESH_LOADED case already called onRefreshComplete, so it is called
                // here only for other outcomes, including a null message. The indicator therefore
                // ends exactly once per refresh that completes while the activity is alive.
                if (msg == null || msg.what != activity.MSG_REFRESH_LOADED) {
                    activity.listView.onRefreshComplete();
                }
            }
        }).start();
    }

    /**
     * Only the right-hand drawable of the search field acts, as a search button.
     */
    @Override
    public void onDrawableClick(DrawableClickListener.DrawableClickEvent event) {
        switch (event) {
            case RIGHT:
                doSearch();
                break;
            default:
                break;
        }
    }

    /**
     * Join action from hallAdapter. In a live room the song is added to downloadDialog from the
     * storage-permission callback. Otherwise, once permitted, SongFileUtils checks storage for the
     * record, and the download screen is launched only if that check passes.
     */
    @Override
    public void onJoinChorus(Record filterData) {
        if (isLiveRoom) {
            PermissionUtils.requestStoragePermission(PermissionUtils.PermissionScene.KLive_AddSong, (dialog, which) -> {
                downloadDialog.addSong(filterData);
            });
        } else {
            PermissionUtils.launchOrRun(this, () -> {
                if (SongFileUtils.checkStorageForSong(filterData, filterData, 7)) {
                    KSongDownloadActivity.launcher.launch(filterData, this);
                }
            });
        }
    }

    /**
     * Deletes the long-pressed item on the server. A loading dialog is shown first, and cancelling
     * it cancels the task. The result is applied only while the activity is alive. what == 0
     * removes the row locally; any other value shows the failure toast, and a null result shows
     * nothing.
     */
    public void deleteChorusRecord() {
        WeakAsyncTask.AsyncBuilder<ChorusOfAllActivity, Message> taskBuilder = WeakAsyncTask.factory.create(this);
        taskBuilder
                .setPreExecute(activity -> {
                    activity.showLoadingDialog(() -> taskBuilder.cancel());
                })
                .setAsyncExec(activity -> activity.deleteRecordMessage())
                .setDoneCallback((activity, result) -> {
                    if (activity.isFinishing() || activity.destroyed) {
                        return;
                    }
                    activity.dismissLoadingDialog();
                    if (result != null) {
                        if (result.what == 0) {
                            removeChorusItem();
                            ToastDialogHelper.showSuccessToast(getResources().getString(R.string.del_succ));
                        } else {
                            ToastDialogHelper.showFailToast(getResources().getString(R.string.del_fail));
                        }
                    }
                })
                .start();
    }

    /**
     * Only a successful return for loginRequestCode changes state. It rereads the account id,
     * shows the content, creates new navigators and a new download dialog, then reloads the
     * current mode. Every result still reaches super.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK || resultCode == RESULT_CANCELED) {
            if (requestCode == loginRequestCode && resultCode == Activity.RESULT_OK) {
                userId = AccountDbManager.getInstance().getCurrentUserId();
                contentLayout.setVisibility(View.VISIBLE);
                findViewById(R.id.stateLayout).setVisibility(View.VISIBLE);
                loginUiLayout.setVisibility(View.GONE);
                chorusNavigator = new ChorusNavigator();
                chorusDetailsNavigator = new ChorusDetailsNavigator();
                songNavigator = new SongNavigator();
                downloadDialog = new ChorusDownloadDialog(this);
                loadChorusList();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Handles the footer retry, the clear icon and the mode buttons. A mode button acts only when
     * the mode changes, so tapping the current mode does nothing. Hall mode loads without a login
     * check; the other modes load only after checkLoginRequired passes.
     */
    @Override
    public void onClick(View v) {
        // The retry text puts the footer back to its more-pages state and fetches the next page of
        // whichever list is live.
        if (moreTxt == v && moreTxt.getVisibility() == View.VISIBLE) { // 加载更多
            moreLayout.setVisibility(View.VISIBLE);
            moreTxt.setVisibility(View.GONE);
            // 加载数据
            if (isSearching) {
                loadMoreSearch();
            } else {
                loadMoreChorus();
            }
        } else if (v.getId() == R.id.clear_word_iv) {
            if (queryEdit != null)
                queryEdit.setText("");
        } else if (v.getId() == R.id.chorus_hall_view || v.getId() == R.id.live_chorus_hall_view) {// 合唱大厅
            if (chorusType != typeHall) {
                chorusType = typeHall;
                // updateTypeLayout runs before loading so the paging reset and search exit apply
                // to the new mode's first fetch.
                updateTypeLayout();
                // 加载合唱列表
                loadChorusList();
            }
        } else if (v.getId() == R.id.chorus_friend_view || v.getId() == R.id.live_chorus_friend_view) {// 我的好友
            if (chorusType != typeFriend) {
                chorusType = typeFriend;
                updateTypeLayout();
                // 加载合唱列表
                if (checkLoginRequired()) {
                    loadChorusList();
                }
            }
        } else if (v.getId() == R.id.chorus_mylead_view) {// 我发起的
            if (chorusType != typeLeader) {
                chorusType = typeLeader;
                updateTypeLayout();
                // 加载合唱列表
                if (checkLoginRequired()) {
                    loadChorusList();
                }
            }
        } else if (v.getId() == R.id.chorus_mypart_view) {// 我参与的
            if (chorusType != typePart) {
                chorusType = typePart;
                updateTypeLayout();
                // 加载合唱列表
                if (checkLoginRequired()) {
                    loadChorusList();
                }
            }
        }
    }

    /**
     * Reads the launch extras and the account, creates the navigators, then builds the UI in a
     * fixed order. initFooter must precede initViews because initViews adds footerView to the
     * list. loadChorusList runs last because its pre-step uses views that initViews binds.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.choruse_of_all_activity_layout);
        title = getIntent().getStringExtra("title");
        isLiveRoom = getIntent().getBooleanExtra("isLiveRoom", false);
        isFunLinkMicrophoneOn = getIntent().getBooleanExtra("isFunLinkMicrophoneOn", false);
        // A null or blank id means signed out; the starting hall mode still loads without it.
        userId = AccountDbManager.getInstance().getCurrentUserId();
        chorusNavigator = new ChorusNavigator();
        chorusDetailsNavigator = new ChorusDetailsNavigator();
        songNavigator = new SongNavigator();
        downloadDialog = new ChorusDownloadDialog(this);
        initSearchBar();
        initFooter();
        initTitleBar();
        initViews();
        loadChorusList();
    }

    /**
     * Opens the tapped item, except in a live room, where taps do nothing. List position 0 holds
     * no item, so position n maps to index n - 1 of the live list; tapping position 3 opens item
     * 2. Hall and friend records open details through their own navigators. Leader items first
     * write the "myLeader" preference, then open details with the author, large image and user id.
     * Part items open the online player.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (isLiveRoom == false) {
            if (chorusType == typeHall || chorusType == typeFriend) {
                Record record = null;
                if (position > 0) {
                    if (isSearching) {
                        if (searchRecords != null)
                            record = searchRecords.get(position - 1);
                    } else {
                        if (hallRecords != null)
                            record = hallRecords.get(position - 1);
                    }

                    if (record != null) {
                        if (chorusType == typeHall) {
                            chorusNavigator.openChorusDetails(ChorusOfAllActivity.this, record.title, record.lyricUrl, record.artist);
                        } else {
                            chorusDetailsNavigator.openChorusDetails(ChorusOfAllActivity.this, record.title, record.lyricUrl, record.artist);
                        }
                    }
                }
            } else {
                RankedItem item = null;
                if (position > 0) {
                    if (isSearching) {
                        if (searchRankedItems != null)
                            item = searchRankedItems.get(position - 1);
                    } else {
                        if (hallRankedItems != null)
                            item = hallRankedItems.get(position - 1);
                    }

                    if (item != null) {
                        if (chorusType == typeLeader) {
                            PreferenceUtils.put(ChorusOfAllActivity.this, "myLeader", "由我发起");
                            songNavigator.openChorusDetails(ChorusOfAllActivity.this, item.getAuthor(), item.getLargeImage(), userId);
                        } else {
                            songNavigator.openOnlinePlayer(ChorusOfAllActivity.this, item.getAuthor());
                        }
                    }
                }
            }
        }
    }

    /**
     * Paging is driven by onScrollStateChanged instead.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    /**
     * Offers deletion for leader and part items only. The index is checked against the size of the
     * live list. Search mode takes the target id from getName and browse mode from getAuthor.
     * Returning true consumes the press so onItemClick does not also fire; hall and friend rows
     * return false.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        if (chorusType == typeLeader || chorusType == typePart) {
            RankedItem item = null;
            if (isSearching) {
                if (position > 0 && searchRankedItems != null && searchRankedItems.size() > position - 1) {
                    item = searchRankedItems.get(position - 1);
                }
            } else {
                if (position > 0 && hallRankedItems != null && hallRankedItems.size() > position - 1) {
                    item = hallRankedItems.get(position - 1);
                }
            }
            if (item != null) {
                if (isSearching) {
                    deleteTargetId = item.getName();
                } else {
                    deleteTargetId = item.getAuthor();
                }
                // Index into the live list, later used by removeChorusItem.
                deletePosition = position - 1;
                IndexSelectListener dialogSelectListener = new IndexSelectListener() {

                    @Override
                    public void onIndexSelected(int index) {
                        if (index == 0) {
                            showDeleteDialog();
                        }

                    }
                };
                IosListDialog chorusMoreDialog = new IosListDialog(this, dialogSelectListener);
                chorusMoreDialog.setItems(buildDeleteMenu());
                chorusMoreDialog.show();
                return true;
            }
        }
        return false;
    }

    /**
     * Sets StateHolder's state to STATUS_13 on every resume. In the non-hall modes, if no account
     * id is held, it rereads the account; if an id now exists, it shows the content and loads the
     * list without waiting for onActivityResult.
     */
    @Override
    protected void onResume() {
        super.onResume();
        StateHolder.getInstance().state = StatusCode.STATUS_13;

        if (chorusType != typeHall) {
            if (userId == null || userId.trim().length() <= 0) {// 登录
                userId = AccountDbManager.getInstance().getCurrentUserId();
                if (userId != null && userId.trim().length() > 0) {
                    contentLayout.setVisibility(View.VISIBLE);
                    loginUiLayout.setVisibility(View.GONE);
                    // 加载歌曲
                    loadChorusList();
                }
            }
        }
    }

    /**
     * Listen and user-click callbacks from hallAdapter, both forwarded to chorusNavigator.
     */
    @Override
    public void onListen(String songId) {
        chorusNavigator.openOnlinePlayer(this, songId);
    }

    @Override
    public void onUserClick(View v, String user) {
        chorusNavigator.openUserSpace(this, user);
    }

    /**
     * Every scroll state change hides the keyboard and is forwarded to the active adapter. When
     * the last position (the footer) is visible and moreLayout is VISIBLE, the next page loads.
     * INVISIBLE (end reached) and GONE (failed, waiting for a retry tap) both block it.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (queryEdit != null) {
            EditTextUtil.hideSoftInput(this, queryEdit);
        }

        if (chorusType == typeHall || chorusType == typeFriend) {
            if (hallAdapter != null) {
                hallAdapter.onPositionChanged(scrollState);
            }
        } else {
            if (partAdapter != null) {
                partAdapter.onPositionChanged(scrollState);
            }
        }
        // 判断滚动到底部
        if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
            if (moreLayout != null && moreLayout.getVisibility() == View.VISIBLE) {
                if (isSearching) {
                    loadMoreSearch();
                } else {
                    loadMoreChorus();
                }
            }
        }
    }

    /**
     * A field initializer, so it exists before initSearchBar registers it. Emptying the field
     * leaves search mode, re-enables pull-to-refresh, redraws the browse list through showResults
     * and resets search paging; non-empty text only shows the clear icon.
     */
    TextWatcher searchWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String searchString = s.toString();
            if (searchString != null && searchString.length() != 0) {
                clearWordIv.setVisibility(View.VISIBLE);
            } else {// 搜索框空后取消搜索状态，并加载数据
                clearWordIv.setVisibility(View.GONE);
                isSearching = false;
                // 设置可下拉刷新
                listView.setRefreshEnabled(true);
                showResults();
                resetSearchState();
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * First load for the current mode. It hides the message and list, shows the progress view,
     * fetches page pageIndex in the async step, and passes the result to handleResultMessage if
     * the activity is still alive.
     */
    private void loadChorusList() {
        WeakAsyncTask.factory.<ChorusOfAllActivity, Message>create(this).setPreExecute(activity -> {
            activity.errorMsgView.setVisibility(View.GONE);
            activity.listViewLayout.setVisibility(View.GONE);
            activity.progressLayout.setVisibility(View.VISIBLE);
        }).setAsyncExec(activity -> activity.fetchHallFirstPage()).setDoneCallback((activity, msg) -> {
            if (!activity.isFinishing() && !activity.destroyed) {
                activity.handleResultMessage(msg);
            }
        }).start();
    }

    private void loadMoreChorus() {
        // Together the two flags stop repeated scroll events from fetching the same page twice or
        // fetching past the last page. loadingMore is set here on the main thread and cleared
        // when the result comes back on the main thread.
        if (!noMoreData && !loadingMore) {
            loadingMore = true;
            // Captured so that a page returning after the user switched modes is dropped instead
            // of being merged into the other mode's list.
            final int requestType = chorusType;
            WeakAsyncTask.factory.<ChorusOfAllActivity, Message>create(this).setAsyncExec(activity -> activity.fetchHallNextPage()).setDoneCallback((activity, msg) -> {
                // Cleared before the liveness and mode checks, so a dropped result does not block
                // later loads.
                activity.loadingMore = false;
                if (!activity.isFinishing() && !activity.destroyed && requestType == activity.chorusType) {
                    activity.handleResultMessage(msg);
                }
            }).start();
        }
    }

    /**
     * Only loadingMoreSearch prevents overlapping requests. Callers reach this only when
     * moreLayout is VISIBLE (scroll) or the retry text is tapped, and handleResultMessage makes
     * moreLayout INVISIBLE once noMoreSearch is set.
     */
    private void loadMoreSearch() {
        if (loadingMoreSearch) {
            return;
        }
        loadingMoreSearch = true;
        WeakAsyncTask.factory.<ChorusOfAllActivity, Message>create(this).setAsyncExec(activity -> activity.searchNextPage()).setDoneCallback((activity, msg) -> {
            // Cleared before the liveness check, so a result that arrives late does not leave the
            // flag set.
            activity.loadingMoreSearch = false;
            if (!activity.isFinishing() && !activity.destroyed) {
                activity.handleResultMessage(msg);
            }
        }).start();
    }

    /**
     * Starts a keyword search. It is ignored in non-hall modes while the login area shows, and a
     * blank keyword only raises a warning toast. It enters search mode, restarts search paging at
     * page 1 and turns off pull-to-refresh (updateTypeLayout and searchWatcher turn it back on),
     * then fetches the first search page.
     */
    private void doSearch() {
        if (loginUiLayout != null && loginUiLayout.getVisibility() == View.VISIBLE && chorusType != typeHall)
            return;
        searchKeyword = queryEdit.getText().toString();
        if (searchKeyword == null || searchKeyword.trim().length() <= 0) {
            ToastDialogHelper.showWarningToast(AppUtils.getStringRes(R.string.please_enter_search_content));
            return;
        }
        // 关闭软键盘
        EditTextUtil.hideSoftInput(this, queryEdit);
        // 搜索数据
        isSearching = true;
        resetSearchState();
        // 设置不能下拉刷新
        listView.setRefreshEnabled(false);
        WeakAsyncTask.factory.<ChorusOfAllActivity, Message>create(this).setPreExecute(activity -> activity.progressLayout.setVisibility(View.VISIBLE)).setAsyncExec(activity ->
                activity.searchFirstPage()).setDoneCallback((activity, msg) -> {
            if (!activity.isFinishing() && !activity.destroyed) {
                activity.handleResultMessage(msg);
            }
        }).start();
    }

    /**
     * Pushes the grown browse list into the adapter after a next-page merge; with no adapter built
     * yet, the call does nothing.
     */
    private void refreshHallAdapter() {
        if (chorusType == typeHall || chorusType == typeFriend) {
            if (hallAdapter != null) {
                hallAdapter.setSongs(hallRecords);
                hallAdapter.notifyDataSetChanged();
            }
        } else {
            if (partAdapter != null) {
                partAdapter.chorusType = chorusType;
                partAdapter.setItems(hallRankedItems);
                partAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Swaps the search list into the adapter built for browsing. As in refreshHallAdapter and
     * showResults, chorusType is copied onto partAdapter each time.
     */
    private void refreshSearchAdapter() {
        if (chorusType == typeHall || chorusType == typeFriend) {
            if (hallAdapter != null) {
                hallAdapter.setSongs(searchRecords);
                hallAdapter.notifyDataSetChanged();
            }
        } else {
            if (partAdapter != null) {
                partAdapter.chorusType = chorusType;
                partAdapter.setItems(searchRankedItems);
                partAdapter.notifyDataSetChanged();
            }
        }
    }
}
