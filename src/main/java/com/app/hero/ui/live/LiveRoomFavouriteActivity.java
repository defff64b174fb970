/*
 * Shows the user's favourite karaoke rooms and the rooms they entered before in two tabs, with
 * keyword search over rooms, a batch edit mode for removing favourites, and a button that clears
 * the whole history. Data loads through runTask: a WeakAsyncTask shows progress for first loads,
 * calls RoomApi off the main thread to build a Message, then hands that Message to handleMessage
 * on the main thread, which swaps lists into the one shared adapter and sets view visibility.
 * Favourite removal runs in its own task (deleteRooms), which shows a loading dialog and reports
 * to handleDeleteResult. All paths share currentTab, searchMode, editMode, the page counters, the
 * end flags, the flagged field on each row and selectedCount, so a method's effect depends on
 * which tab, mode and list are current when it runs.
 */
package com.app.hero.ui.live;

import android.content.Context;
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
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.download2.AccountDbManager;

import app.live.adapter.FavouriteRoomAdapter;

import api.RoomApi;

import app.task.WeakAsyncTask;

import app.emoji.bean.RawResponse;
import app.emoji.bean.RoomSearchPage;
import app.emoji.bean.ScanOptions;
import app.emoji.bean.SearchResult;
import app.emoji.bean.SongDetail;

import com.app.hero.ui.R;
import com.app.hero.ui.context.SwipeBackActivity;
import com.app.hero.ui.customview.CustomEditText;
import com.app.hero.ui.customview.DrawableClickListener;

import app.ui.dialog.IndexSelectListener;
import app.ui.dialog.IosListDialog;
import app.ui.dialog.LiveFriendDialog;
import app.ui.dialog.RecordDialog;

import app.error.NetworkException;

import keyboard.KeyboardUtil;

import app.listener.RoomListListener;

import app.gift2.RoomDetail;

import app.pay.PayOrderManager;
import app.pay.SongPayListener;

import app.util2.AppUtils;
import app.util2.DeviceInfo;
import app.util2.EditTextUtil;
import app.util2.ToastDialogHelper;

import java.util.ArrayList;

/**
 * K歌房收藏、历史记录页。
 */
public class LiveRoomFavouriteActivity extends SwipeBackActivity
        implements SongPayListener, View.OnClickListener, AbsListView.OnScrollListener,
        AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, RoomListListener {
    /** 异步任务结果代码：网络异常 */
    private final int MSG_NET_ERROR = 1;
    /** 异步任务结果代码：加载失败 */
    private final int MSG_LOAD_FAILED = 2;
    /** 异步任务结果代码：首次加载成功 */
    private final int MSG_LOADED = 3;
    /** 异步任务结果代码：列表已加载完 */
    private final int MSG_LIST_END = 4;
    /** 异步任务结果代码：追加更多数据成功 */
    private final int MSG_LIST_APPENDED = 5;
    /** 异步任务结果代码：历史记录清空完成 */
    private final int MSG_CLEARED = 6;
    /** 异步任务结果代码：历史记录清空失败 */
    private final int MSG_DELETE_FAILED = 7;
    /** 异步任务结果代码：搜索成功 */
    private final int MSG_SEARCH_LOADED = 888;
    /** 异步任务结果代码：搜索更多数据成功 */
    private final int MSG_SEARCH_MORE = 999;

    /** 后台任务类型 */
    private final int TASK_NONE = 0;
    /** 后台任务：加载第一页列表 */
    private final int TASK_LOAD = 1;
    /** 后台任务：搜索第一页 */
    private final int TASK_SEARCH = 2;
    /** 后台任务：清空历史记录 */
    private final int TASK_CLEAR_HISTORY = 3;
    /** 后台任务：搜索下一页 */
    private final int TASK_SEARCH_MORE = 4;
    /** 后台任务：加载列表下一页 */
    private final int TASK_LOAD_MORE = 5;

    /**
     * 用户编号
     */
    private String userId = null;
    /**
     * 用户收藏K歌房记录
     */
    private ArrayList<RoomDetail> favouriteRooms = null;
    /**
     * K歌房历史记录
     */
    private ArrayList<SongDetail> historyRooms = null;
    /**
     * One list view serves the favourites tab, the history tab and search results; the footer is
     * added in initListAndSearch and the adapter is attached in bindAdapter.
     */
    private ListView listView = null;
    /**
     * A single adapter is reused for every list. It is created from the first non-empty list, and
     * setItems swaps favouriteRooms, historyRooms or searchResults into it.
     */
    private FavouriteRoomAdapter roomAdapter = null;

    /**
     * Created on first use on a background thread, then reused for cancelling favourites, clearing
     * history and both search requests.
     */
    private RoomApi favouriteRepository = null;
    /**
     * Created on first use and reused for first-page and next-page loads of both tabs.
     */
    private RoomApi historyRepository = null;
    /**
     * The value is -1 until a row is long-pressed through showItemMenu, and again when edit mode starts.
     */
    private int selectedPosition = -1;

    /**
     * Hidden at start and on every tab switch, and shown once the current tab has rows. Clicks
     * reach enterEditMode. The listener is removed while edit mode is on and restored by
     * exitEditMode.
     */
    private View topRightLayout = null;
    /**
     * Reads "编辑" on the favourites tab and "清空" on the history tab; switchTab sets the text.
     */
    private TextView topRightText = null;

    /**
     * The two tab labels are restyled by updateTabStyle from currentTab.
     */
    private TextView collectTab = null;
    private TextView historyTab = null;

    //是否是编辑模式:false为非编辑模式，true是编辑模式
    private boolean editMode = false;

    /**
     * Bar holding the select-all, delete and finish buttons; enterEditMode shows it, and
     * exitEditMode and showEmpty hide it.
     */
    private LinearLayout batchEditLayout = null;
    private Button deleteButton = null;
    private Button selectAllButton = null;
    //是否已全选
    private boolean allSelected = false;
    /**
     * Count printed on the delete button. toggleSelectAll sets it to the list size or to 0, and
     * row taps in edit mode move it up or down by one. onDeleteClick refuses to open the confirm
     * dialog while it is 0.
     */
    private int selectedCount = 0;

    /**
     * Built on the first confirmDelete call and reused after that. The listener passed at creation
     * stays attached, and later calls only change its texts.
     */
    private RecordDialog confirmDialog = null;
    /**
     * Visible only on the favourites tab when rows or a search view are shown. Its text drives
     * onSearch, load-more searches and the reset in searchWatcher.
     */
    private CustomEditText searchEdit = null;
    /**
     * Message shown by showSearchEmpty when a search returns no rows; most other view changes hide
     * it.
     */
    private TextView noSearchText = null;

    /**
     * Inflated without a parent, then added to the list as a non-selectable row, so it counts in
     * the list's getCount.
     */
    private View footerView;
    /**
     * One-based number of the last search page merged. loadMoreSearch asks for searchPage + 1 and
     * addNext increments it afterwards. Example: the first search leaves it at 1, scrolling
     * requests page 2, and after the merge it is 2.
     */
    private int searchPage = 1;
    /**
     * Page number for favourites. The first-page load requests this value, next-page loads request
     * it plus one, and appendListData increments it only when the page brought rows.
     */
    private int favouritePage = 1;
    /**
     * Same role as favouritePage, for the history tab.
     */
    private int historyPage = 1;
    /**
     * Set when a favourites response reports success false, when a next page comes back null, or
     * when an appended page is empty. While it is set, onScrollStateChanged does not page and
     * updateFooter hides the footer on the favourites tab.
     */
    private boolean favouriteEnd = false;
    /**
     * History-tab equivalent of favouriteEnd, set by the same three cases in the history branches.
     */
    private boolean historyEnd = false;

    /**
     * The first page is assigned on a background thread in loadSearchFirstPage. Later pages are
     * appended on the main thread in addNext. The list is cleared and set to null when the search
     * field becomes empty.
     */
    private ArrayList<RoomDetail> searchResults = null;
    /**
     * Most recent search page response. A hasMore of false marks searchEnd in showSearchResult and
     * addNext.
     */
    private RoomSearchPage lastSearchResponse = null;
    /**
     * Turned on in onSearch. It is turned off when the search field is emptied or the history tab
     * is opened. While on, positions and flags refer to searchResults instead of favouriteRooms.
     */
    private boolean searchMode = false;
    /**
     * Marks that no further search pages will be requested. It is reset in onSearch and when the
     * search field is cleared.
     */
    private boolean searchEnd = false;
    /**
     * This flag prevents overlapping load-more requests. It is set on the main thread and cleared
     * there after the page is merged.
     */
    private boolean loading = false;

    /**
     * Starts INVISIBLE, so no load-more fires before the first bind. updateFooter makes it VISIBLE
     * and then GONE once the current list has ended, and onScrollStateChanged pages only while it
     * is VISIBLE.
     */
    private LinearLayout footerMoreLayout;
    /**
     * Hidden together with footerMoreLayout when the current list has ended.
     */
    private TextView footerMoreText;


    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        setContentView(R.layout.live_room_favourite_room_layout);

        // initData looks views up by id, so the layout must be set first.
        initData();
    }


    /**
     * Resets search when the field becomes empty. It restores the favourites list if one is cached
     * and leaves the views alone otherwise.
     */
    TextWatcher searchWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence text, int arg1, int arg2, int arg3) {
            // String.trim never returns null, so only an empty field runs the reset; text made of
            // spaces keeps search mode on.
            if (text.toString().trim() == null || text.length() == 0) {
                searchMode = false;
                searchPage = 1;
                searchEnd = false;
                // Setting allSelected to true before toggleSelectAll makes the toggle land on
                // false. Because searchMode is already false, every favourite is unflagged,
                // selectedCount becomes 0 and the button reads "全选".
                allSelected = true;
                toggleSelectAll();
                if (lastSearchResponse != null) {
                    lastSearchResponse = null;
                }
                if (searchResults != null) {
                    searchResults.clear();
                    searchResults = null;
                }
                // If no favourites are cached, the search views are left as they were.
                if (roomAdapter != null && favouriteRooms != null && favouriteRooms.size() > 0) {
                    noSearchText.setVisibility(View.GONE);
                    findViewById(R.id.listViewLayout).setVisibility(View.VISIBLE);
                    roomAdapter.setItems(favouriteRooms);
                    roomAdapter.notifyDataSetChanged();
                }
            }
        }

        @Override
        public void beforeTextChanged(CharSequence text, int arg1, int arg2, int arg3) {

        }

        @Override
        public void afterTextChanged(Editable arg0) {

        }
    };


    /**
     * The user id is read first because every background request sends it. The top bar must exist
     * before refreshListView, which shows or hides topRightLayout. On a first open no list is
     * cached, so refreshListView starts a TASK_LOAD.
     */
    private void initData() {
        userId = AccountDbManager.getInstance().getCurrentUserId();

        initTopBar();
        initListAndSearch();
        // Returns at once when the activity is already destroyed.
        refreshSession();

        refreshListView();

    }


    /**
     * 构造 title、tab 等顶部 UI。
     */
    private void initTopBar() {
        // The bar's height grows by the status bar height and its content is padded down by the
        // same amount. Example: with top_bar_h at 144 px and a 72 px status bar, the height is 216
        // px with 72 px of top padding.
        RelativeLayout topLayout = (RelativeLayout) findViewById(R.id.topLayout);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) topLayout.getLayoutParams();
        params.height = AppUtils.getDimensionPixels(R.dimen.top_bar_h) + DeviceInfo.getStatusBarHeight(this);
        topLayout.setPadding(0, DeviceInfo.getStatusBarHeight(this), 0, 0);

        View leftLayout = findViewById(R.id.topLeftLayout);
        leftLayout.setVisibility(View.VISIBLE);
        leftLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        topRightLayout = findViewById(R.id.topRightLayout);
        // Kept hidden until a list with rows is bound.
        topRightLayout.setVisibility(View.GONE);
        topRightText = (TextView) findViewById(R.id.topRightTV);
        topRightText.setVisibility(View.VISIBLE);
        topRightText.setText("编辑");
        // Clicks go to onClick, which calls enterEditMode.
        topRightLayout.setOnClickListener(this);

        collectTab = (TextView) findViewById(R.id.collect_tv);
        historyTab = (TextView) findViewById(R.id.history_tv);
        findViewById(R.id.collect_rel).setOnClickListener(this);
        findViewById(R.id.history_rel).setOnClickListener(this);

        // Field initialisers run before onCreate, so currentTab is already TAB_FAVOURITE here even
        // though it is declared further down.
        updateTabStyle();
    }

    /**
     * 初始化页脚、搜索框、列表与删除按钮。
     */
    private void initListAndSearch() {
        // 列表脚
        initFooterView();

        noSearchText = (TextView) findViewById(R.id.noSearch_tv);

        // The bar is hidden or shown by enterEditMode and exitEditMode.
        batchEditLayout = (LinearLayout) findViewById(R.id.batch_edit_layout);//底部按钮
        selectAllButton = (Button) findViewById(R.id.select_all_btn);//开始全选按钮
        deleteButton = (Button) findViewById(R.id.delete_btn);
        selectAllButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        findViewById(R.id.finish_btn).setOnClickListener(this);

        listView = (ListView) findViewById(R.id.lvContent);
        // The footer is added before bindAdapter calls setAdapter, and isSelectable is false, so
        // tapping it triggers no item click.
        listView.addFooterView(footerView, null, false);
        listView.setOnScrollListener(this);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);

        searchEdit = (CustomEditText) findViewById(R.id.queryEdit);
        // Stays hidden until favourites with rows are bound.
        searchEdit.setVisibility(View.GONE);
        searchEdit.addTextChangedListener(searchWatcher);
        searchEdit.setFocusable(true);
        searchEdit.setFocusableInTouchMode(true);
        searchEdit.requestFocus();
        // Tapping the field's drawable starts a search, just like the keyboard action below.
        searchEdit.setDrawableClickListener(new DrawableClickListener() {

            @Override
            public void onDrawableClick(DrawableClickListener.DrawableClickEvent arg0) {
                onSearch();
            }

        });
        EditTextUtil.setInputType(searchEdit, 1);
        EditTextUtil.setImeOptions(searchEdit, 3);
        // The keyboard's action key also runs onSearch, so both entry points share the
        // empty-keyword check.
        EditTextUtil.setActionListener(searchEdit, new EditTextUtil.EditTextActionListener() {

            @Override
            public void onAction() {
                onSearch();
            }
        });
    }


    /**
     * The footer is built before initListAndSearch adds it to the list view.
     */
    private void initFooterView() {
        footerView = LayoutInflater.from(this).inflate(R.layout.footer_more_view, null);
        footerMoreLayout = (LinearLayout) footerView.findViewById(R.id.moreLayout);
        // INVISIBLE here keeps onScrollStateChanged from paging until updateFooter has run once.
        footerMoreLayout.setVisibility(View.INVISIBLE);

        footerMoreText = (TextView) footerView.findViewById(R.id.moreTxt);
        footerMoreText.setOnClickListener(this);
    }

    /**
     * tab列表(收藏|历史记录)
     */
    private void updateTabStyle() {
        // The selected tab gets the red colour at size 18; the other tab gets gray at size 16.
        if (currentTab == TAB_FAVOURITE) {
            collectTab.setTextColor(AppUtils.getColorCompat(R.color.TextColorred1));
            historyTab.setTextColor(AppUtils.getColorCompat(R.color.talent_square_tv_gray));
            collectTab.setTextSize(18);
            historyTab.setTextSize(16);
        } else {
            collectTab.setTextColor(AppUtils.getColorCompat(R.color.talent_square_tv_gray));
            historyTab.setTextColor(AppUtils.getColorCompat(R.color.TextColorred1));
            collectTab.setTextSize(16);
            historyTab.setTextSize(18);
        }
    }


    /**
     * Tab ids are also written into Message.arg2 by the page loaders, so handleMessage and
     * appendListData know which list a result belongs to even if the user switched tabs meanwhile.
     */
    private final int TAB_FAVOURITE = 1;
    private final int TAB_HISTORY = 2;
    /**
     * Starts on the favourites tab. The onClick tab cases change it before calling switchTab.
     */
    private int currentTab = TAB_FAVOURITE;

    /**
     * 在主线程处理列表加载、搜索和清空历史记录的结果。
     */
    private void handleMessage(Message msg) {
        if (msg == null) {
            return;
        }
        switch (msg.what) {
            case MSG_NET_ERROR:
                showNetError();
                break;
            case MSG_LOAD_FAILED:
                showLoadError();
                break;
            // arg2 picks which cached list receives the page. A null list is stored as it is, and
            // bindAdapter then shows the empty view.
            case MSG_LOADED:
                if (msg.arg2 == TAB_FAVOURITE) {
                    favouriteRooms = (ArrayList<RoomDetail>) msg.obj;
                } else {
                    historyRooms = (ArrayList<SongDetail>) msg.obj;
                }
                bindAdapter();
                break;
            case MSG_LIST_END:
                updateFooter();
                break;
            case MSG_LIST_APPENDED:
                appendListData(msg);
                break;
            // The history list is emptied in place, so the adapter holding it sees no rows.
            // showEmpty also hides the right-hand button and the search field.
            case MSG_CLEARED:
                ToastDialogHelper.showSuccessToast("已清空");
                if (historyRooms != null) {
                    historyRooms.clear();
                }
                findViewById(R.id.listViewLayout).setVisibility(View.GONE);
                showEmpty();
                break;
            case MSG_DELETE_FAILED:
                // obj holds the server's message when one came back; otherwise a fixed text is
                // shown.
                String err = (String) msg.obj;
                if (err == null || err.trim().length() == 0) {
                    err = "清空失败";
                }
                ToastDialogHelper.showFailToast(err);
                break;
            case MSG_SEARCH_LOADED:
                showSearchResult();
                break;
            case MSG_SEARCH_MORE:
                addNext(msg);
                break;
            default:
                break;
        }
    }

    /**
     * Details: 默认刷新数据
     */
    private void refreshListView() {
        // On a tab switch, a non-empty cached list is shown again without a request. Otherwise
        // TASK_LOAD asks for the page held in favouritePage or historyPage for the current tab.
        if (currentTab == TAB_FAVOURITE) {//收藏
            if (favouriteRooms != null && favouriteRooms.size() > 0) {//presenting data
                topRightLayout.setVisibility(View.VISIBLE);
                findViewById(R.id.listViewLayout).setVisibility(View.VISIBLE);
                if (searchEdit != null) {
                    searchEdit.setVisibility(View.VISIBLE);
                }
                if (roomAdapter == null) {
                    roomAdapter = new FavouriteRoomAdapter(favouriteRooms, this, listView);
                }
                roomAdapter.setItems(favouriteRooms);
                roomAdapter.notifyDataSetChanged();
                // The footer follows the end flag of the tab just shown.
                updateFooter();
            } else {
                //no data
                runTask(TASK_LOAD, "");
            }
        } else {//history record
            // The history branch leaves the search field hidden, since switchTab hid it.
            if (historyRooms != null && historyRooms.size() > 0) {//presenting data
                topRightLayout.setVisibility(View.VISIBLE);
                findViewById(R.id.listViewLayout).setVisibility(View.VISIBLE);
                if (roomAdapter == null) {
                    roomAdapter = new FavouriteRoomAdapter(historyRooms, this, listView);
                }
                roomAdapter.setItems(historyRooms);
                roomAdapter.notifyDataSetChanged();
                updateFooter();
            } else {
                //no data
                runTask(TASK_LOAD, "");
            }
        }
    }

    /**
     * Runs from the delete button in edit mode.
     */
    private void onDeleteClick() {

        if (selectedCount == 0) {
            ToastDialogHelper.showFailToast("请选择要删除的K歌房！");
        } else {
            confirmDelete();
        }
    }

    /**
     * Details: 收藏页进入编辑模式，历史记录页弹出清空确认
     */
    private void enterEditMode() {
        // On the favourites tab this turns edit mode on once. A second tap does nothing, because
        // the button's listener is also removed below.
        if (currentTab == TAB_FAVOURITE) {
            if (editMode == false) {
                // Clearing selectedPosition stops a later dialog cancel from unflagging a row left
                // over from an earlier long press.
                selectedCount = 0;
                selectedPosition = -1;
                editMode = true;
                topRightText.setTextColor(0x77FB5976);
                batchEditLayout.setVisibility(View.VISIBLE);
                // exitEditMode restores the listener.
                topRightLayout.setOnClickListener(null);

                // The keyboard is closed so the bottom edit bar stays in view.
                InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                manager.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);

                if (roomAdapter != null) {
                    roomAdapter.showSelection = editMode;
                    roomAdapter.notifyDataSetChanged();
                }
            }
        } else {
            // On the history tab the right-hand button reads "清空", so it goes straight to the
            // clear confirmation without entering edit mode.
            confirmDelete();
        }
    }

    // 退出编辑模式
    private void exitEditMode() {

        // Reverses the visible changes made by enterEditMode and gives the right-hand button its
        // listener back.
        topRightText.setTextColor(AppUtils.getColorCompat(R.color.TextColorred1));
        batchEditLayout.setVisibility(View.GONE);
        topRightLayout.setOnClickListener(this);

        editMode = false;

        // Setting allSelected to true before the toggle makes it end at false, which clears every
        // flag in whichever list searchMode selects and sets selectedCount to 0.
        allSelected = true;
        toggleSelectAll();
        if (roomAdapter != null) {
            roomAdapter.showSelection = editMode;
            roomAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 切換头部Tab
     */
    private void switchTab() {

        // Controls are hidden first; refreshListView, called after this in onClick, shows them
        // again if the new tab has rows.
        topRightLayout.setVisibility(View.GONE);//tab切换时先隐藏 "编辑"（收藏）或 "清空"（历史记录）
        findViewById(R.id.tvError).setVisibility(View.GONE);
        noSearchText.setVisibility(View.GONE);

        if (searchEdit != null) {
            KeyboardUtil.hideKeyboard(searchEdit, this);
        }

        if (currentTab == TAB_FAVOURITE) {
            topRightText.setText("编辑");
            topRightText.setTextColor(AppUtils.getColorCompat(R.color.TextColorred1));
        } else {
            // Edit mode can only be entered on favourites, so it is left when moving to history.
            // Turning searchMode off makes later flag changes act on favouriteRooms.
            if (editMode) {
                exitEditMode();//收藏标签切换过来退出编辑模式
            }
            searchMode = false;
            topRightText.setText("清空");
            topRightText.setTextColor(AppUtils.getColorCompat(R.color.TextColorred1));
            if (searchEdit != null) {
                searchEdit.setVisibility(View.GONE);
            }
        }
        updateTabStyle();
    }


    // 切换全选/取消全选
    private void toggleSelectAll() {
        // The flag is flipped first, and the new value decides whether every row is flagged or
        // unflagged.
        if (allSelected == true) {
            allSelected = false;
        } else {
            allSelected = true;
        }
        // Exceptions from the list work are swallowed, so the button labels and adapter refresh
        // below still run.
        try {
            if (searchMode) {
                if (searchResults != null) {
                    if (allSelected) {
                        // Example: with 5 search results and allSelected going from false to true,
                        // selectedCount becomes 5, all 5 rows are flagged, the button reads "反选"
                        // and delete reads "删除（5）".
                        selectedCount = searchResults.size();
                    } else {
                        selectedCount = 0;
                    }
                    for (int i = 0; i < searchResults.size(); i++) {
                        if (allSelected) {
                            searchResults.get(i).flagged = true;
                        } else {
                            searchResults.get(i).flagged = false;
                        }
                    }
                }
            } else {
                if (favouriteRooms != null) {
                    if (allSelected) {
                        selectedCount = favouriteRooms.size();
                    } else {
                        selectedCount = 0;
                    }
                    for (int i = 0; i < favouriteRooms.size(); i++) {
                        if (allSelected) {
                            favouriteRooms.get(i).flagged = true;
                        } else {
                            favouriteRooms.get(i).flagged = false;
                        }
                    }
                }
            }
        } catch (Exception e) {
            ;
        }

        if (allSelected) {
            selectAllButton.setText("反选");
        } else {
            selectAllButton.setText("全选");
        }

        deleteButton.setText("删除（" + selectedCount + "）");

        if (roomAdapter != null) {
            roomAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Runs after a first-page load. It attaches the adapter each time and scrolls to the top. With
     * no rows, showEmpty replaces the list.
     */
    private void bindAdapter() {
        if (currentTab == TAB_FAVOURITE) {
            if (favouriteRooms != null && favouriteRooms.size() > 0) {
                topRightLayout.setVisibility(View.VISIBLE);//（菜单）"编辑"
                if (roomAdapter == null) {
                    roomAdapter = new FavouriteRoomAdapter(favouriteRooms, this, listView);
                }
                roomAdapter.setItems(favouriteRooms);
                roomAdapter.setItemClickListener(this);
                // Calling setAdapter again resets the list view's state, and setSelection(0) then
                // puts the first row at the top.
                listView.setAdapter(roomAdapter);
                listView.setSelection(0);
                findViewById(R.id.listViewLayout).setVisibility(View.VISIBLE);
                // The search field only appears on the favourites tab.
                if (searchEdit != null) {
                    searchEdit.setVisibility(View.VISIBLE);
                }
            } else {
                showEmpty();
            }
        } else {
            if (historyRooms != null && historyRooms.size() > 0) {
                topRightLayout.setVisibility(View.VISIBLE);//菜单需要显示 "清空" 文字
                if (roomAdapter == null) {
                    roomAdapter = new FavouriteRoomAdapter(historyRooms, this, listView);
                }
                roomAdapter.setItems(historyRooms);
                roomAdapter.setItemClickListener(this);
                listView.setAdapter(roomAdapter);
                listView.setSelection(0);
                findViewById(R.id.listViewLayout).setVisibility(View.VISIBLE);
            } else {
                showEmpty();
            }
        }
        // The footer is updated even when the empty view is shown, so onScrollStateChanged sees
        // the right visibility.
        updateFooter();
    }


    /**
     * The footer is made visible first and hidden only if the list now in view has ended. Example:
     * in search mode with searchEnd false, it stays visible, and scrolling to it fetches page 2.
     */
    private void updateFooter() {
        footerMoreLayout.setVisibility(View.VISIBLE);
        if (searchMode) {
            if (searchEnd) {
                footerMoreLayout.setVisibility(View.GONE);
                footerMoreText.setVisibility(View.GONE);
            }
        } else {
            if (currentTab == TAB_FAVOURITE) {
                if (favouriteEnd) {
                    footerMoreLayout.setVisibility(View.GONE);
                    footerMoreText.setVisibility(View.GONE);
                }
            } else {
                if (historyEnd) {
                    footerMoreLayout.setVisibility(View.GONE);
                    footerMoreText.setVisibility(View.GONE);
                }
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void addNext(Message msg) {
        if (!searchMode || searchResults == null) {
            return;
        }
        // A hasMore of false marks the end even when this page still brings rows.
        if (lastSearchResponse != null && lastSearchResponse.hasMore == false) {
            searchEnd = true;
        }
        ArrayList<RoomDetail> temp = (ArrayList<RoomDetail>) msg.obj;
        if (temp != null && temp.size() > 0) {
            searchResults.addAll(temp);
            if (roomAdapter != null) {
                roomAdapter.setItems(searchResults);
                roomAdapter.notifyDataSetChanged();
            }
            findViewById(R.id.listViewLayout).setVisibility(View.VISIBLE);
        } else {
            // A null or empty page also ends the search, so no further page is requested.
            searchEnd = true;
        }
        // The counter advances even when the page was empty. Example: searchPage 1, page 2 returns
        // 3 rows; they are appended and searchPage becomes 2.
        searchPage++;
        updateFooter();
    }

    // 加载更多收藏的K歌房或历史记录
    private void loadMoreRooms() {
        // The flag blocks overlapping page requests. onLoadFinished clears it when a
        // TASK_LOAD_MORE finishes, even after the activity is gone.
        if (loading)
            return;
        loading = true;

        runTask(TASK_LOAD_MORE, "");
    }

    private void loadMoreSearchResults() {
        if (loading)
            return;
        loading = true;

        // The keyword is read from the field again at this moment, not kept from the first search.
        runTask(TASK_SEARCH_MORE, searchEdit.getText().toString());// 加载更多
    }

    /**
     * searchResults was assigned on the background thread by loadSearchFirstPage and is read here
     * on the main thread.
     */
    private void showSearchResult() {
        if (lastSearchResponse != null && lastSearchResponse.hasMore == false) {
            searchEnd = true;
        }
        if (searchResults != null && searchResults.size() > 0) {
            if (roomAdapter != null) {
                roomAdapter.setItems(searchResults);
                roomAdapter.notifyDataSetChanged();
            }
            findViewById(R.id.listViewLayout).setVisibility(View.VISIBLE);
        } else {
            // With no rows, showSearchEmpty keeps the search field, shows the no-result text and
            // leaves edit mode.
            showSearchEmpty();
        }
        updateFooter();
    }

    private void showItemMenu(int position) {
        // The position is kept so that the dialog's cancel, or a failed removal, can unflag the
        // same row later.
        this.selectedPosition = position;
        //IOS样式菜单：删除
        IndexSelectListener listener = new IndexSelectListener() {

            @Override
            public void onIndexSelected(int arg0) {
                // Index 0 is the single entry built by buildDeleteMenu. The row is flagged so
                // getSelectedIds includes it, and confirmDelete is called directly, so
                // onDeleteClick's selectedCount check does not apply here.
                if (arg0 == 0) {
                    if (searchMode) {
                        searchResults.get(selectedPosition).flagged = true;
                    } else {
                        favouriteRooms.get(selectedPosition).flagged = true;
                    }
                    confirmDelete();
                }
            }
        };

        IosListDialog dialog = new IosListDialog(this, listener);
        dialog.setItems(buildDeleteMenu());

        dialog.show();
    }

    /**
     * Shows the load-failure text in place of the list and hides the search field.
     */
    private void showLoadError() {
        TextView errText = (TextView) findViewById(R.id.tvError);
        errText.setVisibility(View.VISIBLE);
        errText.setText(AppUtils.getStringRes(R.string.get_data_fail));
        findViewById(R.id.listViewLayout).setVisibility(View.GONE);
        searchEdit.setVisibility(View.GONE);

    }

    /**
     * Called by showLoadingOnStart for first-page loads and first searches only; hideProgress
     * undoes it in onLoadFinished.
     */
    private void showProgress() {

        findViewById(R.id.progressLayout).setVisibility(View.VISIBLE);
        findViewById(R.id.listViewLayout).setVisibility(View.GONE);

    }

    /**
     * Same layout as showLoadError, with the network-error text.
     */
    private void showNetError() {
        TextView errText = (TextView) findViewById(R.id.tvError);
        errText.setVisibility(View.VISIBLE);
        errText.setText(AppUtils.getStringRes(R.string.net_error));
        findViewById(R.id.listViewLayout).setVisibility(View.GONE);
        searchEdit.setVisibility(View.GONE);
    }

    /**
     * The empty text depends on the tab. Every list control, including the edit bar, is hidden, so
     * edit actions cannot act on an empty list.
     */
    private void showEmpty() {
        TextView errText = (TextView) findViewById(R.id.tvError);
        errText.setVisibility(View.VISIBLE);

        if (currentTab == TAB_FAVOURITE) {
            errText.setText(AppUtils.getStringRes(R.string.live_room_no_favourite_room));
        } else {
            errText.setText("暂无k歌房历史记录!");
        }

        findViewById(R.id.listViewLayout).setVisibility(View.GONE);
        searchEdit.setVisibility(View.GONE);
        noSearchText.setVisibility(View.GONE);
        topRightLayout.setVisibility(View.GONE);
        batchEditLayout.setVisibility(View.GONE);
    }

    /**
     * Unlike showEmpty, the search field stays visible so the user can try another keyword.
     */
    private void showSearchEmpty() {
        TextView errText = (TextView) findViewById(R.id.tvError);
        errText.setVisibility(View.GONE);
        findViewById(R.id.listViewLayout).setVisibility(View.GONE);
        searchEdit.setVisibility(View.VISIBLE);
        noSearchText.setVisibility(View.VISIBLE);

        // Edit mode ends here because no rows are left to select.
        exitEditMode();
    }

    private void confirmDelete() {
        RecordDialog.RecordDialogListener reloadListener = new RecordDialog.RecordDialogListener() {
            @Override
            public void onConfirm() {
                confirmDialog.dismiss();

                // On favourites, the flagged rows' keys are joined and removed in deleteRooms. On
                // history, the whole history is cleared through TASK_CLEAR_HISTORY.
                if (currentTab == TAB_FAVOURITE) {
                    deleteRooms(getSelectedIds());
                } else {
                    runTask(TASK_CLEAR_HISTORY, "");
                }
            }

            @Override
            public void onCancel(boolean cancel) {
                // When a single row was flagged through the long-press menu, cancelling unflags
                // it. In edit mode selectedPosition is -1, so batch selections survive a cancel.
                confirmDialog.dismiss();
                if (selectedPosition != -1) {
                    if (searchMode) {
                        searchResults.get(selectedPosition).flagged = false;
                    } else {
                        favouriteRooms.get(selectedPosition).flagged = false;
                    }
                }
            }
        };

        // The dialog and its listener are built once; the tip text below is chosen on each call
        // from the current tab.
        if (confirmDialog == null) {
            confirmDialog = new RecordDialog(this, reloadListener, 1);
        }
        confirmDialog.setEnsureText("确定");
        if (currentTab == TAB_FAVOURITE) {
            confirmDialog.setTipText("您确定要删除所选的K歌房吗？");
        } else {
            confirmDialog.setTipText("您确定清空K歌房历史记录吗？");
        }

        confirmDialog.show();
    }

    /**
     * 启动后台任务：先在主线程准备界面，再在后台执行，最后回到主线程处理结果。
     */
    private void runTask(final int msgWhat, final String keyword) {
        WeakAsyncTask.factory.<LiveRoomFavouriteActivity, Message>create(this)
                .setPreExecute((a) -> showLoadingOnStart(msgWhat, a))
                .setAsyncExec((a) -> fetchInBackground(msgWhat, keyword, a))
                .setDoneCallback((a, m) -> onLoadFinished(msgWhat, a, m))
                .start();
    }

    /**
     * 后台工作：按任务类型分发到对应的列表、搜索或清空逻辑。
     */
    private Message fetchInBackground(int msgWhat, String keyword, LiveRoomFavouriteActivity a) {
        // The argument is a TASK_ code, not a MSG_ code. TASK_CLEAR_HISTORY runs fetchFavourites,
        // whose request deletes the enter history. An unknown code returns null, which
        // handleMessage ignores.
        switch (msgWhat) {
            case TASK_LOAD:
                return a.fetchRoomPage();
            case TASK_SEARCH:
                return a.loadSearchFirstPage(keyword);
            case TASK_CLEAR_HISTORY:
                return a.fetchFavourites();
            case TASK_SEARCH_MORE:
                return a.loadMoreSearch(keyword);
            case TASK_LOAD_MORE:
                return a.fetchNextPage();
            default:
                return null;
        }
    }
    /** 仅在首次加载列表和首次搜索时显示加载动画 */
    private void showLoadingOnStart(int msgWhat, LiveRoomFavouriteActivity a) {
        // Values 1 and 2 are TASK_LOAD and TASK_SEARCH. Example: TASK_LOAD_MORE (5) fails the
        // range check, so paging adds rows without covering the list with the progress view.
        if (msgWhat > 0 && msgWhat < 3) {
            a.showProgress();
        }
    }

    /** 回到主线程：关闭加载动画，交给 {@link #handleMessage(Message)} 处理 */
    private void onLoadFinished(int msgWhat, LiveRoomFavouriteActivity a, Message msg) {
        // View work is skipped once the activity's destroyed flag is set.
        if (!a.destroyed) {
            if (msgWhat > 0 && msgWhat < 3) {
                a.hideProgress();
            }
            a.handleMessage(msg);
        }
        // This sits outside the destroyed check so the paging guard is always released for the two
        // load-more task types.
        if (msgWhat == TASK_LOAD_MORE || msgWhat == TASK_SEARCH_MORE) {
            a.loading = false;
        }
    }


    /**
     * Details:取消收藏回调
     */
    private Message cancelCollect(String uid, String id) {
        // Result codes: -1000 before the call, 110 when the API returns "0", 111 for any other
        // string (kept in obj) or for null, and 112 on NetworkException. Other exception types are
        // not caught here.
        Message msg = Message.obtain();
        msg.what = -1000;
        if (favouriteRepository == null) {
            favouriteRepository = new RoomApi();
        }
        try {
            String cancel = favouriteRepository.cancelCollectRooms(uid, id);
            if (cancel != null) {
                if ("0".equals(cancel)) {
                    msg.what = 110;
                } else {
                    msg.obj = cancel;
                    msg.what = 111;
                }
            } else {
                msg.what = 111;
            }
        } catch (NetworkException e) {
            msg.what = 112;
        }
        return msg;
    }

    /**
     * Recomputes allSelected from the flags of the current list. It leaves selectedCount as the
     * caller set it. Example: 3 favourites with 2 flagged gives allSelected false and a "全选"
     * button. An empty list counts 0 of 0, which gives true.
     */
    private void updateSelectionState() {
        try {
            int count = 0;
            if (searchMode) {
                if (searchResults != null) {
                    for (int i = 0; i < searchResults.size(); i++) {
                        if (searchResults.get(i).flagged) {
                            count += 1;
                        }
                    }
                    if (count == searchResults.size()) {
                        allSelected = true;
                    } else {
                        allSelected = false;
                    }
                }
            } else {
                count = 0;
                if (favouriteRooms != null) {
                    for (int i = 0; i < favouriteRooms.size(); i++) {
                        if (favouriteRooms.get(i).flagged) {
                            count++;
                        }
                    }

                    if (count == favouriteRooms.size()) {
                        allSelected = true;
                    } else {
                        allSelected = false;
                    }
                }
            }
        } catch (Exception e) {
            ;
        }
        if (allSelected) {
            selectAllButton.setText("反选");
        } else {
            selectAllButton.setText("全选");
        }
        deleteButton.setText("删除（" + selectedCount + "）");

        if (roomAdapter != null) {
            roomAdapter.notifyDataSetChanged();
        }
    }


    // 追加已加载的收藏room或历史记录
    @SuppressWarnings("unchecked")
    private void appendListData(Message msg) {
        if (msg.arg2 == TAB_FAVOURITE) {
            ArrayList<RoomDetail> temp = (ArrayList<RoomDetail>) msg.obj;
            if (temp != null && temp.size() > 0) {
                if (favouriteRooms != null) {
                    favouriteRooms.addAll(temp);
                }
                if (roomAdapter != null && currentTab == TAB_FAVOURITE) {
                    roomAdapter.setItems(favouriteRooms);
                    roomAdapter.notifyDataSetChanged();
                }
                // The page counter moves on only when rows arrived; an empty page marks the tab as
                // ended.
                favouritePage++;
            } else {
                favouriteEnd = true;
            }
        } else {
            ArrayList<SongDetail> temp = (ArrayList<SongDetail>) msg.obj;
            if (temp != null && temp.size() > 0) {
                if (historyRooms != null) {
                    historyRooms.addAll(temp);
                }
                if (roomAdapter != null && currentTab == TAB_HISTORY) {
                    roomAdapter.setItems(historyRooms);
                    roomAdapter.notifyDataSetChanged();
                }
                historyPage++;
            } else {
                historyEnd = true;
            }
        }
        updateFooter();
    }

    /**
     * Runs in its own task so that a loading dialog can cancel it. The builder is captured by the
     * pre-execute step, so the dialog callback can reach it.
     */
    private void deleteRooms(String ids) {
        // called in UI thread
        WeakAsyncTask.AsyncBuilder<LiveRoomFavouriteActivity, Message> builder = WeakAsyncTask.factory.create(this);
        // The pre-execute step shows the loading dialog; the removal request runs in the
        // background; dispatchResult receives the result.
        builder.setPreExecute((a) -> hideLoadingOnUi(builder, a))
                .setAsyncExec((a) -> cancelCollectInBackground(ids, a))
                .setDoneCallback(LiveRoomFavouriteActivity::dispatchResult)
                .start();
    }

    // 后台取消收藏
    /*
     * called in background thread
     */
    private static Message cancelCollectInBackground(String id, LiveRoomFavouriteActivity a) {
        // Uses the user id read in initData together with the "|"-joined keys from getSelectedIds.
        return a.cancelCollect(a.userId, id);
    }

    /*
     * called in UI thread
     */
    private static void hideLoadingOnUi(WeakAsyncTask.AsyncBuilder<LiveRoomFavouriteActivity, Message> builder,
                                        LiveRoomFavouriteActivity a) {
        // stopLoading is handed to the loading dialog, and it cancels this builder.
        a.showLoadingDialog(() -> LiveRoomFavouriteActivity.stopLoading(builder));
    }

    /**
     * called in UI thread
     * 页面未关闭时处理取消收藏的结果。
     */
    private static void dispatchResult(LiveRoomFavouriteActivity a, Message msg) {
        // Results are dropped once the activity is finishing or destroyed.
        if (!a.isFinishing() && !a.destroyed) {
            a.handleDeleteResult(msg);
        }
    }

    /** 处理取消收藏的异步返回 */
    private void handleDeleteResult(Message msg) {
        // The loading dialog opened by hideLoadingOnUi is closed before any result is shown.
        dismissLoadingDialog();
        switch (msg.what) {
            // The server accepted the removal, so the flagged rows are removed from the local
            // lists.
            case 110:// 取消收藏成功
                removeSelectedRooms();// 移除选定的收藏房间
                ToastDialogHelper.showSuccessToast(AppUtils.getStringRes(R.string.live_room_cancel_colection_room_suc));
                break;
            // Only the row flagged by a long press is unflagged. Rows flagged in edit mode keep
            // their flags so the user can retry.
            case 111: {// 取消收藏房间失败
                String content = (String) msg.obj;
                if (content == null || content.trim().length() == 0) {
                    content = "取消收藏K歌房失败";
                }
                if (searchMode && selectedPosition != -1) {
                    searchResults.get(selectedPosition).flagged = false;
                } else if (selectedPosition != -1) {
                    favouriteRooms.get(selectedPosition).flagged = false;
                }
                ToastDialogHelper.showFailToast(content);
                break;
            }
            // Same rollback as code 111, with the network-error toast.
            case 112:// 网络异常
                if (searchMode && selectedPosition != -1) {
                    searchResults.get(selectedPosition).flagged = false;
                } else if (selectedPosition != -1) {
                    favouriteRooms.get(selectedPosition).flagged = false;
                }
                ToastDialogHelper.showWarningToast(AppUtils.getStringRes(R.string.net_error));
                break;
            default:
                break;
        }
    }

    private void refreshSession() {
        if (destroyed) {
            return;
        }
        // The return value is not used here.
        PayOrderManager.isPayBlocked();
    }

    // 成功取消收藏k歌房间
    private void removeSelectedRooms() {
        // Both lists are walked from the end, so removing an item does not shift the indices still
        // to visit. Example: with rows 1 and 3 of 5 flagged, row 3 goes first and row 1 keeps its
        // index.
        if (searchMode) {
            if (searchResults != null) {
                ArrayList<String> cancelCollectList = new ArrayList<String>();
                for (int i = searchResults.size() - 1; i >= 0; i--) {
                    try {
                        RoomDetail room = searchResults.get(i);
                        if (searchResults.get(i).flagged) {
                            searchResults.remove(i);
                            cancelCollectList.add(room.sourceKey);
                        }
                    } catch (Exception e) {
                        ;
                    }
                }
                // Keys removed from the search results are also removed from the cached
                // favourites, so the favourites tab matches once search ends.
                if (favouriteRooms != null && cancelCollectList.size() > 0) {
                    for (int i = favouriteRooms.size() - 1; i >= 0; i--) {
                        try {
                            if (cancelCollectList.contains(favouriteRooms.get(i).sourceKey)) {
                                favouriteRooms.remove(i);
                            }
                        } catch (Exception e) {
                            ;
                        }
                    }
                }

                // After removal, an empty search list switches to the no-result view, and empty
                // favourites switch to the empty view.
                if (searchResults.size() <= 0) {
                    showSearchEmpty();
                }

                if (favouriteRooms != null && favouriteRooms.size() <= 0) {
                    showEmpty();
                }
            }
        } else {
            if (favouriteRooms != null) {
                for (int i = favouriteRooms.size() - 1; i >= 0; i--) {
                    try {
                        //flagged==true 选择删除的项目
                        if (favouriteRooms.get(i).flagged) {
                            favouriteRooms.remove(i);
                        }
                    } catch (Exception e) {
                        ;
                    }
                }

                if (favouriteRooms.size() <= 0) {
                    showEmpty();
                }
            }
        }

        // Clears the remaining flags and resets selectedCount to 0 through the toggle trick.
        allSelected = true;
        toggleSelectAll();
        if (roomAdapter != null) {
            roomAdapter.notifyDataSetChanged();
        }
    }


    /**
     * Background step for TASK_CLEAR_HISTORY; the request deletes the user's enter history. A
     * response code of 0 gives MSG_CLEARED. Any other code gives MSG_DELETE_FAILED carrying the
     * server message. A null response or any exception gives MSG_DELETE_FAILED with no message,
     * and handleMessage then uses its default text.
     */
    private Message fetchFavourites() {
        Message msg = Message.obtain();
        if (favouriteRepository == null) {
            favouriteRepository = new RoomApi();
        }
        try {
            // 清空K歌房历史记录
            RawResponse result = favouriteRepository.deleteEnterHistory(this.userId);
            // 返回为空视为失败
            if (result != null) {
                if (result.code == 0) {
                    msg.what = MSG_CLEARED;
                } else {
                    msg.what = MSG_DELETE_FAILED;
                    msg.obj = result.message;
                }
            } else {
                msg.what = MSG_DELETE_FAILED;
            }
        } catch (Exception e) {
            msg.what = MSG_DELETE_FAILED;
        }
        return msg;
    }

    /**
     * Details: 加载第一页数据
     */
    private Message fetchRoomPage() {
        // Runs on a background thread and reads currentTab there, so the tab at the moment of the
        // request decides which list is fetched. The -1000 start value is handled by no case.
        Message msg = Message.obtain();
        msg.what = -1000;

        try {
            if (historyRepository == null) {
                historyRepository = new RoomApi();
            }
            if (currentTab == TAB_FAVOURITE) {//尝试加载第一页收藏的K歌房
                SearchResult result = historyRepository.getCollectionRooms(userId, favouritePage);
                if (result != null) {
                    // A false success only marks the end. The page's list is still delivered as
                    // MSG_LOADED.
                    if (result.success == false) {
                        favouriteEnd = true;
                    }
                    msg.arg2 = TAB_FAVOURITE;
                    msg.what = MSG_LOADED;// 第一页
                    // Favourites come from the result's artists list and history from its songs
                    // list.
                    msg.obj = result.artists;
                } else {
                    msg.what = MSG_LOAD_FAILED;
                }
            } else {
                SearchResult result = historyRepository.getEnterHistory(userId, historyPage);
                if (result != null) {
                    if (result.success == false) {
                        historyEnd = true;
                    }
                    msg.arg2 = TAB_HISTORY;
                    msg.what = MSG_LOADED;// 第一页
                    msg.obj = result.songs;
                } else {
                    msg.what = MSG_LOAD_FAILED;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            msg.what = MSG_NET_ERROR;
        }
        return msg;
    }

    /**
     * Asks for the page after the current one. The counter itself is advanced later on the main
     * thread by appendListData. Example: favouritePage 1 requests page 2; if rows come back they
     * are appended and favouritePage becomes 2.
     */
    private Message fetchNextPage() {
        Message msg = Message.obtain();
        msg.what = -1000;
        try {
            if (historyRepository == null) {
                historyRepository = new RoomApi();
            }
            if (currentTab == TAB_FAVOURITE) {
                SearchResult result = historyRepository.getCollectionRooms(userId, favouritePage + 1);
                if (result != null) {
                    if (result.success == false) {
                        favouriteEnd = true;
                    }
                    msg.arg2 = TAB_FAVOURITE;
                    msg.what = MSG_LIST_APPENDED;// 加载后续数据
                    msg.obj = result.artists;
                } else {
                    // A null response ends the tab, and MSG_LIST_END only refreshes the footer.
                    favouriteEnd = true;
                    msg.what = MSG_LIST_END;
                }
            } else {
                SearchResult result = historyRepository.getEnterHistory(userId, historyPage + 1);
                if (result != null) {
                    if (result.success == false) {
                        historyEnd = true;
                    }
                    msg.arg2 = TAB_HISTORY;
                    msg.what = MSG_LIST_APPENDED;// 加载后续数据
                    msg.obj = result.songs;
                } else {
                    historyEnd = true;
                    msg.what = MSG_LIST_END;
                }
            }
        } catch (Exception e) {
            msg.what = MSG_NET_ERROR;
        }
        return msg;
    }

    /**
     * The response is stored so addNext can check hasMore. A null response still sends
     * MSG_SEARCH_MORE without rows, and addNext then marks the end. Only NetworkException is
     * caught.
     */
    private Message loadMoreSearch(String keyword) {
        Message msg = Message.obtain();
        if (favouriteRepository == null) {
            favouriteRepository = new RoomApi();
        }
        try {
            RoomSearchPage search = favouriteRepository.searchKRooms(userId, searchPage + 1, keyword);
            lastSearchResponse = search;
            if (search != null) {
                msg.obj = search.items;
                msg.what = MSG_SEARCH_MORE;
            } else {
                msg.what = MSG_SEARCH_MORE;
            }
        } catch (NetworkException e) {
            msg.what = MSG_NET_ERROR;
        }
        return msg;
    }

    /**
     * Asks for searchPage, which onSearch has just reset to 1, and stores the rows straight into
     * searchResults. A null response still sends MSG_SEARCH_LOADED, and showSearchResult chooses
     * between rows and the empty view.
     */
    private Message loadSearchFirstPage(String keyword) {
        Message msg = Message.obtain();
        if (favouriteRepository == null) {
            favouriteRepository = new RoomApi();
        }
        try {
            RoomSearchPage search = favouriteRepository.searchKRooms(userId, searchPage, keyword);
            lastSearchResponse = search;
            if (search != null) {
                searchResults = search.items;
                msg.what = MSG_SEARCH_LOADED;
            } else {
                msg.what = MSG_SEARCH_LOADED;
            }
        } catch (NetworkException e) {
            msg.what = MSG_NET_ERROR;
        }
        return msg;
    }

    //获取编辑模式下选定的一个或者多个项目
    private String getSelectedIds() {
        // Joins the sourceKey of each flagged row in the current list with "|". Example: flagged
        // keys a and b give "a|b|", and the trailing bar is cut to give "a|b". With nothing
        // flagged the result is null.
        StringBuffer stringbuffer = new StringBuffer();
        if (searchMode) {
            if (searchResults != null) {
                for (int i = 0; i < searchResults.size(); i++) {
                    try {
                        RoomDetail room = searchResults.get(i);
                        if (room != null && room.flagged) {
                            stringbuffer.append(room.sourceKey + "|");
                        }
                    } catch (Exception e) {
                        ;
                    }
                }
            }
        } else {
            if (favouriteRooms != null) {
                for (int i = 0; i < favouriteRooms.size(); i++) {
                    try {
                        RoomDetail room = favouriteRooms.get(i);
                        if (room != null && room.flagged) {
                            stringbuffer.append(room.sourceKey + "|");
                        }
                    } catch (Exception e) {
                        ;
                    }
                }
            }
        }
        // StringBuffer.toString never returns null, so this branch depends on whether any text was
        // appended.
        if (stringbuffer.toString() != null && !stringbuffer.toString().trim().equals("")) {
            return stringbuffer.toString().substring(0, stringbuffer.toString().length() - 1);
        } else {
            return null;
        }
    }

    /**
     * Builds a menu with a single entry at index 0, which is the index showItemMenu checks for.
     */
    private ArrayList<ScanOptions> buildDeleteMenu() {
        ArrayList<ScanOptions> list = new ArrayList<ScanOptions>();
        list.add(new ScanOptions(0, AppUtils.getStringRes(R.string.home_remove_favorite)));
        return list;
    }

    /**
     * A blank keyword shows a toast and changes no state.
     */
    private void onSearch() {
        noSearchText.setVisibility(View.GONE);

        String keyword = searchEdit.getText().toString();
        if (keyword == null || keyword.trim().length() == 0) {
            ToastDialogHelper.showFailToast("请输入搜索K歌房名称或者ID！");
            return;
        }
        // exitEditMode runs while searchMode still has its previous value, so it clears the flags
        // of the list shown before this search.
        exitEditMode();
        searchMode = true;
        // Paging and the end flag are reset so the new search starts from page 1.
        searchPage = 1;
        searchEnd = false;
        runTask(TASK_SEARCH, keyword);
    }

    /**
     * Details: 点击管理按钮或者是删除点击事件,更新顶部布局
     */
    @Override
    public void onClick(View view) {
        // Dispatches clicks from the top bar, the two tabs and the edit bar.
        switch (view.getId()) {

            case R.id.topRightLayout:
                enterEditMode();//点击右上角"编辑"或"清空"
                break;

            case R.id.select_all_btn:
                toggleSelectAll();
                break;

            case R.id.delete_btn:
                onDeleteClick();
                break;

            case R.id.finish_btn:
                exitEditMode();
                break;

            case R.id.collect_rel: {// header head 收藏-tv
                // A tab is switched only when it changes. switchTab hides the controls first, and
                // refreshListView then shows the new tab's data or loads it.
                if (currentTab != TAB_FAVOURITE) {
                    currentTab = TAB_FAVOURITE;
                    switchTab();//tab切换
                    refreshListView();

                }
            }
            break;
            case R.id.history_rel: {//header head 历史记录-tv
                if (currentTab != TAB_HISTORY) {
                    currentTab = TAB_HISTORY;
                    switchTab();
                    refreshListView();

                }
            }
            break;
            default:
                break;
        }
    }

    /**
     * Intentionally empty.
     */
    @Override
    public void onRoomClick(int time) {
    }

    /**
     * In edit mode a row's flag and selectedCount change together by one, then the labels are
     * refreshed. Outside edit mode the row is turned into a SongDetail and shown in a
     * LiveFriendDialog.
     */
    @Override
    public void onFriendClick(int position) {
        if (editMode) {
            if (searchMode) {
                searchResults.get(position).flagged = !searchResults.get(position).flagged;
                if (searchResults.get(position).flagged) {
                    selectedCount += 1;
                } else {
                    selectedCount -= 1;
                }
            } else {
                favouriteRooms.get(position).flagged = !favouriteRooms.get(position).flagged;
                if (favouriteRooms.get(position).flagged) {
                    selectedCount += 1;
                } else {
                    selectedCount -= 1;
                }
            }
            updateSelectionState();
        } else {
            SongDetail item;
            if (currentTab == TAB_FAVOURITE) {
                // Favourite rows come from the search list or the favourites list depending on
                // searchMode and are converted with toPayload; history rows are already
                // SongDetail.
                item = (searchMode ? searchResults : favouriteRooms).get(position).toPayload();
            } else {
                item = historyRooms.get(position);
            }
            new LiveFriendDialog(this, item).show();
        }
    }

    @Override
    public void onTabClick(int msgCode) {
    }

    /**
     * The whole handler is wrapped in a catch, so a position outside the current list, or a null
     * list, does nothing.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            if (editMode) {
                if (searchMode) {
                    // As in onFriendClick, the flag and selectedCount change together by one.
                    searchResults.get(position).flagged = !searchResults.get(position).flagged;
                    if (searchResults.get(position).flagged) {
                        selectedCount += 1;
                    } else {
                        selectedCount -= 1;
                    }
                } else {
                    favouriteRooms.get(position).flagged = !favouriteRooms.get(position).flagged;
                    if (favouriteRooms.get(position).flagged) {
                        selectedCount += 1;
                    } else {
                        selectedCount -= 1;
                    }
                }
                updateSelectionState();
            } else {
                // Outside edit mode a tap enters the room. Favourites use sourceKey and history
                // uses songId, and an empty id is skipped.
                if (currentTab == TAB_FAVOURITE) {
                    RoomDetail item;
                    if (searchMode) {
                        item = searchResults.get(position);
                    } else {
                        item = favouriteRooms.get(position);
                    }
                    if (item != null) {
                        String roomId = item.sourceKey;
                        if (roomId != null && roomId.length() > 0) {
                            LiveMainActivity.enterLiveRoom(this, item.sourceKey);
                        }
                    }
                } else {
                    SongDetail item = historyRooms.get(position);
                    if (item != null) {
                        String roomId = item.songId;
                        if (roomId != null && roomId.length() > 0) {
                            LiveMainActivity.enterLiveRoom(this, item.songId);
                        }
                    }
                }
            }
        } catch (Exception e) {
            ;
        }
    }

    /**
     * Only favourite rows outside edit mode open the removal menu. Returning true consumes the
     * long press, so no item click follows.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        if (currentTab == TAB_FAVOURITE) {
            if (editMode == true)
                return false;

            showItemMenu(position);
            return true;
        }
        return false;
    }

    /**
     * onSongSelected is empty here, so the call has no effect in this class. A pending payment
     * brings up the verify dialog each time the page resumes.
     */
    @Override
    protected void onResume() {
        super.onResume();
        onSongSelected(null);
        if (PayOrderManager.getInstance().isPayPending()) {
            PayOrderManager.getInstance().showVerifyDialog();
        }
    }

    /**
     * Paging stops in edit mode and once the list in view has ended.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (editMode) {
            return;
        }
        if (searchMode) {
            if (searchEnd) {
                return;
            }
        } else {
            if (currentTab == TAB_FAVOURITE) {
                if (favouriteEnd) {
                    return;
                }
            } else {
                if (historyEnd) {
                    return;
                }
            }
        }

        // getCount includes the footer row. Example: 20 rows plus the footer give a count of 21,
        // so paging starts when position 20 (the footer) is the last visible one.
        if (view.getLastVisiblePosition() == view.getCount() - 1) {
            // A footer that is not VISIBLE means the first bind has not happened yet or the list
            // has ended.
            if (footerMoreLayout.getVisibility() != View.VISIBLE) {
                return;
            }
            if (searchMode) {
                loadMoreSearchResults();
            } else {
                loadMoreRooms();
            }
        }
    }

    /**
     * Intentionally empty; paging relies on onScrollStateChanged only.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {
    }

    /**
     * Intentionally empty.
     */
    @Override
    public void onSongSelected(String songId) {
    }

    /**
     * 加载对话框的回调，交给异步任务处理。
     */
    private static void stopLoading(WeakAsyncTask.AsyncBuilder<LiveRoomFavouriteActivity, Message> builder) {
        // Given to the loading dialog in hideLoadingOnUi, so dismissing that dialog cancels the
        // removal task.
        builder.cancel();
    }

    /**
     * Counterpart of showProgress, called from onLoadFinished for first-page loads and first
     * searches.
     */
    private void hideProgress() {
        findViewById(R.id.progressLayout).setVisibility(View.GONE);
    }

}
