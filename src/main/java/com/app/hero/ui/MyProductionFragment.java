/*
 * Shows the signed-in user's recorded works and online albums in two tabbed list views. Works come
 * from RecordStore and albums come page by page from AlbumApi, each loaded on a worker thread.
 * Each loader fills a Message and hands it to the UI thread, where handleMessage uses its what
 * code to show a list, the empty tip, an appended page or the rows left after a delete. bangType
 * holds the tab on screen and tabType the tab asked for. isEditing and selectedCount hold the
 * multi-select state, which a horizontal swipe fed to handleTouchEvent turns on or off.
 * Share-menu, dialog and store callbacks return through the implemented listener interfaces to
 * play, edit, add to an album or delete a work or album.
 */
package com.app.hero.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.hero.ui.album.song.AlbumDetailActivity;
import com.app.hero.ui.album.song.ChooseAlbumActivity;
import com.app.hero.ui.album.song.MakeAlbumActivity;
import com.app.hero.ui.chorus.ChorusDetailsActivity;
import com.app.hero.ui.context.BaseFragment;
import com.app.hero.ui.context.BaseFragmentActivity;
import com.app.hero.ui.customview.CustomListView;
import com.app.hero.ui.onlineplayer.OnlinePlayerActivity;

import api.AlbumApi;

import app.account.binding.LoginLauncher;

import app.room.callback.RetryListener;

import app.download2.AccountDbManager;
import app.download2.AppActionListener;
import app.download2.ChorusDownloader;
import app.download2.CloudRecordDao;
import app.download2.DownloadCallback;
import app.download2.DownloadEventListener;
import app.download2.RecordStore;
import app.download2.ShareController;
import app.download2.SongDownloadManager;

import app.ui.adapter2.RecordListAdapter;
import app.ui.adapter2.SongItemCallback;

import app.ui.adapter.AlbumListAdapter;

import app.emoji.bean.CacheRecInfo;
import app.emoji.bean.LocalSong;
import app.emoji.bean.PlaylistFolder;
import app.emoji.bean.ScanOptions;
import app.emoji.bean.TrackList;
import app.emoji.bean.TrackRecord;

import app.ui.dialog.IndexSelectListener;
import app.ui.dialog.IosAlertDialog;
import app.ui.dialog.IosListDialog;
import app.ui.dialog.RecordDialog;

import app.report.PageSource;
import app.report.SongLogManager;

import app.error.NetworkException;

import app.net.UrlConfig;

import app.task.WeakAsyncTask;

import app.util2.AppLog;
import app.util2.AppUtils;
import app.util2.CacheKeys;
import app.util2.DataCacheUtil;
import app.util2.SongFileUtils;
import app.util2.ToastDialogHelper;

import oauth.WeiboConfig;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * The fragment is itself the listener for both list views, the tab buttons, the share controller's
 * record and album actions, the record store and the edit-options dialog, so most work starts in
 * one of these callbacks rather than in a lifecycle method.
 */
public class MyProductionFragment extends BaseFragment implements SongItemCallback, DownloadEventListener, DownloadCallback, RetryListener, View.OnClickListener, AdapterView.OnItemClickListener, AppActionListener, View.OnTouchListener, AdapterView.OnItemLongClickListener, IndexSelectListener {

    /**
     * Read only while the album tab is on screen (bangType 2), and cleared before the reload
     * starts, so one request causes exactly one reload.
     */
    public static boolean refreshPending = false;       // 为true时在onResume中重新加载专辑
    private LinearLayout moreLayout;                    // 更多部份布局
    private TextView moreText;                          // 加载更多文本
    /**
     * Tab actually on screen: 1 for works, anything else for albums; only switchTab changes it. It
     * starts at 2 so that the first switchTab(1) from initViews does not hit the equality check
     * and return early, and really shows the works list.
     */
    private int bangType = 2;
    /**
     * Message what codes that handleMessage dispatches on; the values only need to differ from
     * each other. A Message whose what stays at the default 0 matches no case, so it only hides
     * the loading views.
     */
    private final int albumsTabCode = 6;               // 显示专辑列表标识
    private final int worksTabCode = 7;                // 显示作品列表标识
    /**
     * Sent through handler by onShareSucceeded and onDismiss; it only repaints the works list.
     */
    private final int moreTipCode = 9;                 // 刷新作品列表标识
    /**
     * Returned by buildWorkDeleteMessage once the files are gone; handleMessage answers it with
     * removeSelectedWorks.
     */
    private final int deleteCode = 10;                 // 删除作品完成标识
    /**
     * Set by buildAlbumDeleteMessage when the server returns "0"; handleMessage answers it with
     * removeSelectedAlbums.
     */
    private final int shareCode = 11;                  // 删除专辑成功标识
    /**
     * Set for any other delete result or a NetworkException; obj carries the server's text, which
     * is shown as a failure toast.
     */
    private final int sortCode = 12;                   // 删除专辑失败标识
    /**
     * Set by loadMoreAlbums with the next page's tracks in obj; handleMessage passes it to
     * appendAlbums.
     */
    private final int lyricCode = 13;                  // 追加更多专辑标识

    /**
     * The album-tab click sets this to 2 only after its login check passes, and
     * onActivityResultHandled applies edits only while it is 1.
     */
    private int tabType = 1;                            // 我的作品Tab默认   1为选中我的作品  2为选中我的专辑
    private CustomListView worksList = null;            // 作品列表
    private CustomListView albumList = null;            // 专辑列表
    private TextView tipText = null;                    // 空展示文本提示
    private ImageView worksTab = null;                  // 作品选项卡
    private ImageView albumTab = null;                  // 专辑选项卡
    private boolean isEditing = false;                  // 是否处于编辑模式：全选、删除、取消
    /**
     * Kept in step with the verified flags of works, or the downloaded flags of albums, by
     * onItemClick, selectAll and the clear methods. onDeleteClick refuses to go on while it is
     * zero.
     */
    private int selectedCount = 0;                      // 选中按钮数
    /**
     * Set when a work row is tapped; playWork and onDeleteConfirmed act on this record, so both
     * depend on an earlier tap.
     */
    private CacheRecInfo currentWork = null;            // 单条作品记录
    /**
     * Replaced as a whole by loadWorksInBackground on a worker thread. Each record's verified flag
     * serves as its selection mark for deletion.
     */
    private ArrayList<CacheRecInfo> works = null;       // 已录作品
    private RecordListAdapter worksAdapter = null;      // 作品列表adapter
    private ShareController workMenu = null;            // 作品分享菜单
    private AlbumListAdapter albumAdapter = null;       // 专辑列表适配器
    /**
     * Each album's downloaded flag serves as its selection mark in edit mode; later pages are
     * appended to this same list.
     */
    private ArrayList<LocalSong> albums = null;         // 专辑列表集合
    private LinearLayout loadingLayout = null;          // 加载中
    private ProductionListener listener = null;         // fragment 回调 监听
    private RecordDialog deleteDialog = null;           // 删除确认
    private AlbumApi dataService = null;                // 专辑接口
    private String userId = null;                       // 用户id
    /**
     * Last album page loaded, counting from 1. loadMoreAlbums asks for pageIndex + 1, and
     * appendAlbums advances it only when that page's message arrives; a tab click resets it to 1.
     */
    private int pageIndex = 1;                          // 列表翻页
    /**
     * Taken from the title of the TrackList returned by the album query; it is put in front of
     * relative cover URLs in onRowClick and handed to the album adapter.
     */
    private String albumUrlPrefix = "";                // 专辑封面前缀
    private int selectedWorkIndex = -1;                 // 长按选择的作品索引
    /**
     * -1 means an album delete works from the downloaded flags (multi-select); any other value
     * means a single album picked by tap or long press, which buildAlbumDeleteMessage and
     * removeSelectedAlbums use by index.
     */
    private int selectedAlbumIndex = -1;                // 选择的专辑索引
    private View footerView = null;                     // 专辑尾部布局
    /**
     * Last TrackList received; isEnabled() returning false on it marks the last page.
     */
    private TrackList albumDetail = null;
    private boolean noMoreAlbums = false;               // 是否已无更多专辑
    private boolean noMoreWorks = false;
    private BaseFragmentActivity activity;              // 宿主 activity
    /**
     * Set by onTouch when a down or move event lands on either list. handleTouchEvent consumes it
     * on ACTION_UP, so only a gesture that began over a list can toggle edit mode.
     */
    private boolean canMoveList = false;                // 触摸是否发生在列表上
    private RecordDialog deleteAlbumDialog = null;      // 作品未分享提示
    private IosListDialog lyricDialog = null;           // 歌名歌词编辑选项
    private CacheRecInfo recordData = null;             // 编辑弹窗数据
    /**
     * Request code for RecordEditActivity; onActivityResultHandled matches returned results
     * against it.
     */
    private int editRequestCode = 1;                   // 编辑
    /**
     * Raw screen coordinates of the last ACTION_DOWN; on ACTION_UP the swipe distance is measured
     * from them.
     */
    private float downX = 0;
    private float downY = 0;
    /**
     * True from the first ACTION_MOVE seen by handleTouchEvent until ACTION_UP. While it is set,
     * item clicks and long clicks are ignored, so a swipe does not also select or open a row.
     */
    private boolean isMoving = false;
    /**
     * Uses the Looper of the thread that builds the fragment. Its callback sends every message to
     * handleMessage and returns false.
     */
    private Handler handler = new Handler(new WeakReference<Handler.Callback>(this::onHandlerMessage).get());      //消息处理

    public MyProductionFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.my_production_fragment_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initData must run here rather than in onCreateView, because initViews calls
        // requireView(), which throws until onCreateView has returned a view.
        initData();
    }

    private void initData() {

        // The cast requires the host to be a BaseFragmentActivity; the field is also used for
        // dialogs, intents and runOnUiThread.
        activity = (BaseFragmentActivity) getActivity();
        userId = AccountDbManager.getInstance().getCurrentUserId();      // 获取当前用户id
        // The views must exist before any load starts, because the loaders hide the lists and
        // later fill them.
        initViews();           // 初始化

        // 默认状态作品优先
        if (tabType == 1) {
            // Only tabType 1 or 2 starts a load; any other value leaves both lists empty.
            loadWorks();
        } else if (tabType == 2) {
            loadAlbums();
        }
    }

    /**
     * 加载专辑
     */
    private void loadAlbums() {
        // Both lists are hidden so stale rows from either tab are not seen while the spinner
        // shows.
        worksList.setVisibility(View.GONE);
        albumList.setVisibility(View.GONE);
        showLoading();

        // The Message never passes through handler; the worker fills it and postAlbumMessage hands
        // it straight to handleMessage on the UI thread.
        final Message msg = Message.obtain();
        new Thread(() -> loadAlbumsInBackground(msg)).start();
    }

    /**
     * 加载作品
     */
    private void loadWorks() {
        // Cleared before the reload, so onResume and the works-tab click do not start a second
        // reload for the same change.
        PlayActivity.recordChanged = false;
        worksList.setVisibility(View.GONE);
        albumList.setVisibility(View.GONE);
        final Message msg = Message.obtain();
        showLoading();
        new Thread(() -> loadWorksInBackground(msg)).start();
    }

    /**
     * 显示加载中
     */
    private void showLoading() {
        // loadingLayout stays null until initViews has run, and showLoading is also called by the
        // delete tasks.
        if (loadingLayout != null) {
            loadingLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 初始化view
     */

    private void initViews() {
        // The footer has to exist before albumList.addFooterView is called below.
        createFooter();
        worksList = requireView().findViewById(R.id.lv_works_production);
        // The footer is added as not selectable, so taps on it never reach onItemClick. With no
        // header, list positions equal data indices, which onItemClick and onItemLongClick rely
        // on.
        worksList.addFooterView(activity.getLayoutInflater().inflate(R.layout.listview_footer_layout, null), null, false);
        worksList.setOnItemClickListener(this);
        worksList.setOnItemLongClickListener(this);
        // The same touch listener on both lists is what sets canMoveList.
        worksList.setOnTouchListener(this);
        albumList = requireView().findViewById(R.id.lv_album_production);
        albumList.addFooterView(footerView, null, false);
        albumList.setOnItemClickListener(this);
        albumList.setOnItemLongClickListener(this);
        albumList.setOnTouchListener(this);

        worksTab = requireView().findViewById(R.id.iv_works);
        albumTab = requireView().findViewById(R.id.iv_album);

        worksTab.setOnClickListener(this);
        albumTab.setOnClickListener(this);

        View makeLayout = requireView().findViewById(R.id.make_album_layout);
        makeLayout.setOnClickListener(this);

        loadingLayout = requireView().findViewById(R.id.ll_loading);
        tipText = requireView().findViewById(R.id.tv_tip);

        // Shows the list for tabType; with bangType starting at 2, a tabType of 1 always goes
        // through.
        switchTab(tabType);
    }

    /**
     * 添加尾部布局
     */
    private void createFooter() {
        footerView = LayoutInflater.from(getActivity()).inflate(R.layout.footer_more_view, null);
        moreLayout = footerView.findViewById(R.id.moreLayout);
        // INVISIBLE keeps the footer's space until updateMoreFooter decides whether more pages
        // exist.
        moreLayout.setVisibility(View.INVISIBLE);
        moreText = footerView.findViewById(R.id.moreTxt);
        // A tap on the more text reaches onClick, which calls loadMoreAlbums.
        moreText.setOnClickListener(this);
    }

    /**
     * 切换tab
     *
     * @param index 1为作品 其他为专辑
     */
    private void switchTab(int index) {
        // Switching to the tab already on screen changes nothing, not even the empty tip.
        if (bangType == index) {
            return;
        }
        // The empty tip belongs to the tab being left, so it is hidden before the other list
        // shows.
        if (tipText != null && tipText.getVisibility() == View.VISIBLE) {
            tipText.setVisibility(View.GONE);
        }

        // Any index other than 1 is treated as the album tab.
        if (index == 1) {
            albumList.setVisibility(View.GONE);
            worksList.setVisibility(View.VISIBLE);
            albumTab.setBackgroundResource(R.drawable.my_album_default);
            worksTab.setBackgroundResource(R.drawable.my_production_select);
        } else {
            albumList.setVisibility(View.VISIBLE);
            worksList.setVisibility(View.GONE);
            albumTab.setBackgroundResource(R.drawable.my_album_select);
            worksTab.setBackgroundResource(R.drawable.my_production_default);
        }
        bangType = index;
    }

    /**
     * 点击某个条目回调
     */
    @Override
    public void onItemClick(AdapterView<?> arg1, View arg2, int index, long arg4) {
        AppLog.logKlog("production--->>> onItemClick pos:" + index + ", p:" + arg1.getId() + ",canMoveListView:" + canMoveList + ",isEdit:" + isEditing);
        // A click that ends a swipe is dropped so it does not also toggle or open a row.
        if (isMoving) {
            return;
        }
        // The list is told apart by view id, because both lists share this listener.
        if (arg1.getId() == R.id.lv_works_production) {
            if (isEditing) {
                // Only works with track number 0 or 3 can be selected; any other value shows the
                // tip dialog and leaves the selection and count unchanged.
                if (works.get(index).getTrackNo() != 0 && works.get(index).getTrackNo() != 3) {
                    showTipDialog(AppUtils.getStringRes(R.string.uploading_after_del), AppUtils.getStringRes(R.string.dia_prompt_str));
                    return;
                }
                // Toggles the mark and moves the count with it; for example, with 2 selected,
                // tapping an unselected row makes 3, and tapping a selected row makes 1.
                works.get(index).setVerified(!works.get(index).isVerified());
                if (works.get(index).isVerified()) {
                    selectedCount++;
                } else {
                    selectedCount--;
                }
                refreshWorkList();
                notifySelectionChanged(works.size());
            } else {
                onRowClick(index);
            }
        } else if (arg1.getId() == R.id.lv_album_production) {
            if (isEditing) {
                albums.get(index).setDownloaded(!albums.get(index).isDownloaded());
                if (albums.get(index).isDownloaded()) {
                    selectedCount++;
                } else {
                    selectedCount--;
                }
                refreshAlbumList();
                notifySelectionChanged(albums.size());
            } else {
                // Remembered so a later delete chosen from the album menu (onDownloadError)
                // removes this album by index.
                selectedAlbumIndex = index;
                onRowClick(index);
            }
        }
    }


    /**
     * 作品或专辑条目点击，弹出分享菜单
     *
     * @param index 条目位置
     */
    @Override
    public void onRowClick(int index) {
        // Built once on first use and then reused; this fragment is registered for the record,
        // album and account callbacks it sends back.
        if (workMenu == null) {
            workMenu = new ShareController(activity);
            workMenu.setRecordActions(this);
            workMenu.setAlbumActions(this);
            workMenu.setAccountHelper(this);
            workMenu.setShowPublishOptions(true);
        }

        // The branch follows the tab on screen (bangType), not the list that was tapped.
        if (bangType == 1) { //作品点击
            try {
                // An out-of-range index is swallowed here, and currentWork keeps its previous
                // value.
                currentWork = works.get(index);
            } catch (Exception ignored) {
            }
            workMenu.shareRecord(currentWork.getFileKey(), true);
        } else { // 专辑点击
            LocalSong album = albums.get(index);
            String cover = album.getCoverUrl();
            // A relative cover path is made absolute: a cover "a.jpg" with prefix P becomes P +
            // "a.jpg". The LocalSong itself is changed, so later taps find an absolute URL and
            // skip this step.
            if (!UrlConfig.isAbsoluteUrl(cover)) {
                album.setCoverUrl(albumUrlPrefix + cover);
            }
            workMenu.shareAlbum(album);
        }
    }

    /**
     * 作品列表长按事件
     *
     * @param index 条目位置
     */
    @Override
    public void onRowLongClick(int index) {
        // Title and lyric editing is offered only for works; a long click reported on the album
        // tab does nothing here.
        if (bangType == 1) {
            recordData = works.get(index);
            showLyricEditor();
        }
    }

    /**
     * 显示选则框
     */
    private void showLyricEditor() {
        // The dialog is created once, but its items are rebuilt on every show.
        if (lyricDialog == null) {
            lyricDialog = new IosListDialog(activity, this);
        }
        lyricDialog.setItems(buildEditOptions());
        lyricDialog.show();
    }

    /**
     * 构建数据
     */
    private ArrayList<ScanOptions> buildEditOptions() {
        // Two fixed options; onIndexSelected receives the chosen index from the dialog and passes
        // it on as editType.
        ArrayList<ScanOptions> scanList = new ArrayList<>();
        scanList.add(new ScanOptions(1, "编辑歌名"));
        scanList.add(new ScanOptions(2, "修改歌词"));

        return scanList;
    }

    @Override
    public void onIndexSelected(int index) {
        // The activity, not the fragment, starts the editor, so the result arrives at the host
        // with editRequestCode and reaches this fragment only through onActivityResultHandled.
        Intent intent = new Intent(activity, RecordEditActivity.class);
        intent.putExtra("editType", index);
        intent.putExtra("recordData", recordData);
        activity.startActivityForResult(intent, editRequestCode);
    }

    /**
     * 作品与专辑item长按，删除处理
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Returning false leaves the event unconsumed, so a long press does nothing in edit mode
        // or while a swipe is in progress.
        if (isEditing || isMoving) {
            return false;
        }
        // Stays true until the delete dialog is answered; meanwhile handleTouchEvent ignores the
        // swipe that ends this gesture.
        isDeleting = true;
        if (bangType == 1) {
            selectedWorkIndex = i;
            // buildWorkDeleteMessage deletes every verified work, so marking the row is how the
            // long-pressed work is picked; onCancel clears the mark again.
            works.get(i).setVerified(true);
        } else if (bangType == 2) {
            // Albums are deleted by this index instead of by flags.
            selectedAlbumIndex = i;
        }
        showDeleteDialog();
        return true;
    }

    /**
     * 显示删除确认
     */
    private void showDeleteDialog() {

        // Only the listener built on the first call is handed to the dialog. It reads fields
        // rather than captured locals, so it acts on the current tab and indices every time.
        RecordDialog.RecordDialogListener listener = new RecordDialog.RecordDialogListener() {
            @Override
            public void onConfirm() {
                deleteDialog.dismiss();
                isDeleting = false;
                // The tab is checked when the user confirms, not when the dialog opened.
                if (bangType == 1) {
                    deleteWorksTask();
                } else {
                    deleteAlbumsTask();
                }
            }

            @Override
            public void onCancel(boolean showDisplay) {
                deleteDialog.dismiss();
                isDeleting = false;
                if (bangType == 1) {
                    // Guards against no works, a stale index past the end, or no long-press
                    // selection.
                    if (works == null || works.size() <= selectedWorkIndex || selectedWorkIndex == -1) {
                        return;
                    }
                    // Clears the long-press mark so a later multi-delete does not include this
                    // work.
                    works.get(selectedWorkIndex).setVerified(false);
                    selectedWorkIndex = -1;

                } else if (bangType == 2) {
                    if (albums == null || albums.size() <= selectedAlbumIndex || selectedAlbumIndex == -1) {
                        return;
                    }
                    // For albums only the index is forgotten; no downloaded flag was set by the
                    // long press.
                    selectedAlbumIndex = -1;
                }
            }
        };
        // One dialog serves both tabs, so its text is reset before each show.
        if (deleteDialog == null) {
            deleteDialog = new RecordDialog(activity, listener, 1);
            deleteDialog.setEnsureText("是");
            if (bangType == 1) {
                deleteDialog.setTipText("您确定要删除选中歌曲吗？");

            } else {
                deleteDialog.setTipText("您确定要删除所选的专辑吗？");
            }
            deleteDialog.show();
        } else {
            if (bangType == 1) {
                deleteDialog.setTipText("您确定要删除选中歌曲吗？");
            } else {
                deleteDialog.setTipText("您确定要删除所选的专辑吗？");
            }
            deleteDialog.show();
        }
    }

    /**
     * Safe to call from worker threads; on the UI thread runOnUiThread runs the repaint at once.
     * Nothing happens when the fragment has no host.
     */
    private void refreshWorkList() {
        Activity activity = this.activity;
        if (activity != null) {
            activity.runOnUiThread(() -> notifyWorkChanged());
        }
    }

    /**
     * 删除作品
     *
     * @param record 要删除的作品
     */
    private void deleteWork(CacheRecInfo record) {
        // A null record is ignored, which covers onDeleteConfirmed with no row tapped yet.
        if (record == null) {
            return;
        }
        // Removes the stored record, its file folder, and its magic, share-edit and magic-edit
        // entries, all keyed by the file key. An exception stops the remaining steps and is
        // swallowed.
        try {
            RecordStore.getInstance().deleteRecord(record.getFileKey());

            DataCacheUtil.INSTANCE.deleteFile(CacheKeys.FileStorage.pathResolver.resolveBasePath(record.getFileKey()));

            RecordStore.getInstance().deleteRecordMagic(record.getFileKey());
            RecordStore.getInstance().deleteShareEditInfo(record.getFileKey());
            RecordStore.getInstance().deleteMagicEditInfo(record.getFileKey());
            // Year 1 is set by refreshWorkState when the record's URL is in the cloud list; only
            // then is the cloud entry removed too.
            if (record.getYear() == 1) {
                CloudRecordDao.getInstance().removeCloudedRecord(AccountDbManager.getInstance().getCurrentUserId(), record.getUrl());
            }
            SongDownloadManager.getInstance().deleteIconInfo(record.getFileKey());
        } catch (Exception ignored) {
        }
    }

    private void loadAlbumsInBackground(final Message msg) {
        // Snapshot of the tab. If the user switches tabs while the request runs, msg.what stays 0
        // and handleMessage only hides the loading views instead of drawing albums over the other
        // tab.
        final int tmpBangType = bangType;
        // Created on first use and shared with loadMoreAlbums and buildAlbumDeleteMessage.
        if (dataService == null) {
            dataService = new AlbumApi();
        }
        try {
            albumDetail = dataService.getAlbumListForZoom(userId, pageIndex);
            if (albumDetail != null) {
                this.albumUrlPrefix = albumDetail.getTitle();
                if (albums != null) {
                    // Empties the previous list object, which the current adapter may still hold,
                    // before albums is pointed at the new page.
                    albums.clear();
                }
                albums = albumDetail.getTracks();
                if (tmpBangType == bangType) {
                    msg.what = albumsTabCode;
                }
            } else {
                // A null response sets the code without the tab check, so the album case runs with
                // albums unchanged.
                msg.what = albumsTabCode;
            }
        } catch (NetworkException ignored) {
            // On a network error albums is left as it was, so the tab shows the previous list or
            // the empty tip.
            if (tmpBangType == bangType) {
                msg.what = albumsTabCode;
            }
        }
        // The field is read once into a local so the null check and the post use the same
        // reference.
        Activity activity = this.activity;
        if (activity != null) {
            activity.runOnUiThread(() -> postAlbumMessage(msg));
        }
    }

    private void postAlbumMessage(Message msg) {
        // Once the host's destroyed flag is set, the message is dropped and no view is touched.
        if (activity.destroyed) {
            return;
        }
        hideLoading();
        handleMessage(msg);          // 更新ui
    }

    /**
     * Asks for pageIndex + 1 without changing pageIndex; appendAlbums advances it on the UI
     * thread. For example, after page 1 a tap fetches page 2, and pageIndex becomes 2 once the
     * rows are appended.
     */
    private void loadMoreAlbums() {
        final Message msg = Message.obtain();
        new Thread(() -> {
            try {
                if (dataService == null) {
                    dataService = new AlbumApi();
                }
                TrackList more = dataService.getAlbumListForZoom(userId, pageIndex + 1);
                if (more != null) {
                    albumDetail = more;
                    // obj stays null for a null response, and appendAlbums then marks that no
                    // pages are left.
                    msg.obj = more.getTracks();
                }
                // On a NetworkException this line is skipped and what stays 0, so nothing is
                // appended, pageIndex stays put and the next tap asks for the same page again.
                msg.what = lyricCode;
            } catch (NetworkException ignored) {
            }
            Activity activity = this.activity;
            if (activity != null) {
                activity.runOnUiThread(() -> postAlbumMessage(msg));
            }
        }).start();
    }

    private void hideLoading() {
        if (loadingLayout != null) {
            loadingLayout.setVisibility(View.GONE);
        }
    }

    private void loadWorksInBackground(final Message msg) {
        final int tmpBangType = bangType;
        // works is replaced on the worker thread; the store lookups in refreshWorkState run there
        // too, off the UI thread.
        works = RecordStore.getInstance().loadRecords();
        if (tmpBangType == bangType) {
            // Store lookups and the result code are skipped if the tab changed meanwhile, leaving
            // what at 0.
            refreshWorkState();
            msg.what = worksTabCode;
        }

        Activity activity = this.activity;
        if (activity != null) {
            activity.runOnUiThread(() -> postWorkMessage(msg));
        }
    }

    private void postWorkMessage(Message msg) {
        if (activity.destroyed) {
            return;
        }
        hideLoading();
        handleMessage(msg);          // 更新ui
    }

    /**
     * True from a long press until its delete dialog is answered; handleTouchEvent ignores swipes
     * while it is set.
     */
    boolean isDeleting = false;

    /**
     * 进入编辑状态
     *
     * @param isEdit  true进入编辑  false 退出编辑
     * @param refresh 是否刷新列表
     */
    private void setEditMode(boolean isEdit, boolean refresh) {
        // Stays 0 when the current tab's list has not been loaded.
        int totalCount = 0;
        // Leaving edit mode zeroes the count but leaves the flags alone; exitEditMode and
        // resetState2 clear the flags separately.
        if (!isEdit) {
            selectedCount = 0;
        }
        if (bangType == 1) {
            if (worksAdapter != null) {
                worksAdapter.setManaging(isEdit);
                worksAdapter.setSelectable(isEdit);
                if (refresh) {
                    refreshWorkList();
                }
            }
            if (works != null) {
                totalCount = works.size();
            }
        } else {
            if (albumAdapter != null) {
                albumAdapter.setEditMode(isEdit);
                albumAdapter.setSelectable(isEdit);
                // The per-row album options are turned off while rows are being selected, and back
                // on when editing ends.
                albumAdapter.setOptionEnabled(!isEdit);
                if (refresh) {
                    refreshAlbumList();
                }
            }
            if (albums != null) {
                totalCount = albums.size();
            }
        }
        this.isEditing = isEdit;
        notifySelectionChanged(totalCount);
    }

    /**
     * 该作品是否在转换或者上传过程中
     */
    private boolean hasUploadingWork() {
        // Checks every work, not only the selected ones: the result is true as soon as any work
        // has a track number other than 0 or 3. For example, track numbers [0, 3, 1] give true at
        // the third work.
        if (works != null && works.size() > 0) {
            for (int i = 0; i < works.size(); i++) {
                if (works.get(i).getTrackNo() == 0 || works.get(i).getTrackNo() == 3) {
                    continue;
                }
                return true;
            }
        }
        return false;
    }

    /**
     * 通知宿主选中数量变化
     *
     * @param selectedNum 列表总数
     */
    private void notifySelectionChanged(int selectedNum) {
        // Requires works to be non-null even on the album tab, so no count reaches the host before
        // works have loaded. The host gets the list size and the selected count.
        if (listener != null && works != null) {
            listener.onSelectionChanged(selectedNum, selectedCount);
        }
    }

    /**
     * 全选
     *
     * @param isCancelAll true 取消全选
     */
    public void selectAll(boolean isCancelAll) {
        // Selecting all on an empty or null list does nothing and reports nothing; cancelling
        // always clears and reports.
        if (bangType == 1) {
            if (!isCancelAll) {
                if (works != null && works.size() > 0) {
                    for (int i = 0; i < works.size(); i++) {
                        try {
                            // Unlike a single tap, no track-number check is made here;
                            // onDeleteClick later stops deletion if any work has another track
                            // number.
                            works.get(i).setVerified(true);
                        } catch (Exception ignored) {
                        }
                    }
                    // The count is set to the list size rather than incremented, so it cannot
                    // drift: with 2 of 5 already selected it becomes 5, not 7.
                    selectedCount = works.size();
                    notifySelectionChanged(works.size());
                }
            } else {
                clearWorkSelection();
            }
            refreshWorkList();
        } else {
            if (!isCancelAll) {
                if (albums != null && albums.size() > 0) {
                    for (int i = 0; i < albums.size(); i++) {
                        try {
                            albums.get(i).setDownloaded(true);
                        } catch (Exception ignored) {
                        }
                    }
                    selectedCount = albums.size();
                    notifySelectionChanged(albums.size());
                }
            } else {
                clearAlbumSelection();
            }
            refreshAlbumList();
        }
    }

    /**
     * 清除作品选择
     */
    private void clearWorkSelection() {
        // The total stays 0 for a null or empty list, and the host is still told the selection is
        // 0.
        int totalNum = 0;
        if (works != null && works.size() > 0) {
            totalNum = works.size();
            for (int i = 0; i < works.size(); i++) {
                try {
                    works.get(i).setVerified(false);
                } catch (Exception ignored) {
                }
            }
        }
        selectedCount = 0;
        notifySelectionChanged(totalNum);
    }

    /**
     * 已上传作品列表处理
     */
    private void refreshWorkState() {
        // 先将所有作品设为未选中
        selectedCount = 0;
        // Runs on the loader thread before the list is shown, filling in display fields for each
        // work from several stores.
        if (works != null && works.size() > 0) {
            ArrayList<String> cloudList = CloudRecordDao.getInstance().listCloudedRecords(AccountDbManager.getInstance().getCurrentUserId());
            ArrayList<String> editStringList = RecordStore.getInstance().queryMagicEditInfoList();
            for (int i = 0; i < works.size(); i++) {
                // Every work starts unselected after a reload, matching selectedCount reset to 0
                // above.
                works.get(i).setVerified(false);

                // A work whose file key equals its URL takes its lyrics key from the song icon by
                // file key. Otherwise, duration 0 or -1 looks it up by song id, duration 2 uses
                // ChorusDownloader with the quality value, and other durations keep the current
                // value.
                if (works.get(i).getFileKey().equals(works.get(i).getUrl())) {
                    works.get(i).setLyricsKey(SongDownloadManager.getInstance().getSongIconInfo(works.get(i).getFileKey()));
                } else if (works.get(i).getDuration() == 0 || works.get(i).getDuration() == -1) {
                    works.get(i).setLyricsKey(SongDownloadManager.getInstance().getSongImage(works.get(i).getSongId()));
                } else if (works.get(i).getDuration() == 2) {
                    works.get(i).setLyricsKey(ChorusDownloader.getInstance().getHeaderUrl(works.get(i).getQuality()));
                }

                // For track numbers 4 and 5 the matching queue item is looked up; a total of 4
                // sets file type 4.
                if (works.get(i).getTrackNo() == 4 || works.get(i).getTrackNo() == 5) {
                    PlaylistFolder playlist = RecordStore.getInstance().queryQueueItem(works.get(i).getFileKey());
                    if (playlist != null && playlist.getTotal() == 4) {
                        works.get(i).setFileType(4);
                    }
                }
                // Each work is compared with every cloud entry, so the cost is works times
                // entries. A match sets year 1, which later makes deleteWork remove the cloud
                // entry as well.
                if (cloudList != null && cloudList.size() > 0) {
                    for (int j = 0; j < cloudList.size(); j++) {
                        if (cloudList.get(j).equals(works.get(i).getUrl())) {
                            works.get(i).setYear(1);
                            break;
                        }
                    }
                }
                // Works whose file key is in the magic-edit list get the deleted flag set.
                if (editStringList != null && editStringList.size() > 0) {
                    for (int j = 0; j < editStringList.size(); j++) {
                        if (editStringList.get(j).equals(works.get(i).getFileKey())) {
                            works.get(i).setDeleted(true);
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * fragment 界面回调监听
     */
    public interface ProductionListener {
        /**
         * Called with 0 when a swipe enters edit mode, and with 1 when edit mode ends or a list
         * becomes empty.
         */
        public void setAlpha(float alpha);

        /**
         * totalNum is the current list size; trackNum is the selected count.
         */
        public void onSelectionChanged(int totalNum, int trackNum);
    }

    public void setProductionListener(ProductionListener l) {
        listener = l;
    }

    /**
     * 列表更多
     */
    private void appendAlbums(Message msg) {
        if (msg != null) {
            // isEnabled() false on the latest TrackList marks the last page, even when this page
            // has rows.
            if (albumDetail != null && !albumDetail.isEnabled()) {
                noMoreAlbums = true;
            }
            // Unchecked cast of the page list that loadMoreAlbums put in obj; it may be null.
            ArrayList<LocalSong> tmpAlbumList = (ArrayList<LocalSong>) msg.obj;
            if (tmpAlbumList != null && tmpAlbumList.size() > 0) {
                // The rows are appended to the list the adapter already holds, so a notify is
                // enough and no new adapter is needed.
                albums.addAll(tmpAlbumList);
                if (albumAdapter != null) {
                    albumAdapter.notifyDataSetChanged();
                }
            } else {
                // An empty or missing page also ends paging.
                noMoreAlbums = true;
            }
            // Advances even for an empty page; the footer is hidden then, so no further request
            // can follow.
            pageIndex++;
            updateMoreFooter();
        }
    }

    /**
     * 初始化加载显示专辑列表
     */
    private void showAlbums() {
        // Builds a fresh adapter over the current albums on every call, both for the first load
        // and when returning to the tab.
        if (albumDetail != null && !albumDetail.isEnabled()) {
            noMoreAlbums = true;
        }
        albumList.setVisibility(View.VISIBLE);
        albumAdapter = new AlbumListAdapter(activity, albums, albumList, MyProductionFragment.this, albumUrlPrefix, 1);
        albumList.setAdapter(albumAdapter);
        updateMoreFooter();
    }

    /**
     * 加载更多后更新尾部
     */
    private void updateMoreFooter() {
        // Shown first and then hidden once noMoreAlbums is set, for example right after a short
        // last page.
        moreLayout.setVisibility(View.VISIBLE);
        if (noMoreAlbums) {
            moreLayout.setVisibility(View.GONE);
            moreText.setVisibility(View.GONE);
        }
    }

    public void showEmptyTip() {
        albumList.setVisibility(View.GONE);
        worksList.setVisibility(View.GONE);
        // The message follows the tab on screen, and both lists are hidden so only the tip shows.
        String str = bangType == 2 ? "暂无个人专辑" : "暂没有作品";
        tipText.setText(str);
        tipText.setVisibility(View.VISIBLE);
    }

    /**
     * 打开专辑详情
     */
    @Override
    public void onDownloadStart(LocalSong album) {
        // The album's title is passed as its album id; with a null album, only the user id is
        // sent.
        Intent detailIntent = new Intent(activity, AlbumDetailActivity.class);
        if (album != null) {
            detailIntent.putExtra("albumId", album.getTitle());
        }
        detailIntent.putExtra("userId", userId);
        activity.startActivity(detailIntent);
    }

    /**
     * 修改专辑
     */
    @Override
    public void onDownloadFinish(LocalSong album) {
        Intent detailIntent;
        // A null album opens nothing.
        if (album != null) {
            detailIntent = new Intent(activity, MakeAlbumActivity.class);
            detailIntent.putExtra("albumId", album.getTitle());
            detailIntent.putExtra("isModifyAlbum", true);
            activity.startActivity(detailIntent);
        }
    }

    @Override
    public void onDownloadError(LocalSong album) {
        // Reuses the delete confirmation; on the album tab it acts on selectedAlbumIndex set by
        // the tap in onItemClick.
        showDeleteDialog();
    }

    private void startMakeAlbum() {
        Intent intent = new Intent(activity, MakeAlbumActivity.class);
        activity.startActivity(intent);
    }

    /**
     * 显示弹窗提示
     *
     * @param str   提示内容
     * @param title 标题
     */
    private void showTipDialog(String str, String title) {
        // Informational only: a single OK button and no callback. A null or blank title falls back
        // to the prompt string.
        IosAlertDialog dialog = new IosAlertDialog(activity, null);
        dialog.setButtons(AppUtils.getStringRes(R.string.dia_ok_str), null);
        if (title != null && title.trim().length() > 0) {
            dialog.setTitle(title);
        } else {
            dialog.setTitle(AppUtils.getStringRes(R.string.dia_prompt_str));
        }
        dialog.setMessage(str);
        dialog.show();
    }

    /**
     * On the works tab a delete needs a selection and no work with a track number other than 0 or
     * 3 anywhere in the list.
     */
    public void onDeleteClick() {
        if (bangType == 1) {
            if (selectedCount <= 0) {
                showTipDialog(AppUtils.getStringRes(R.string.download_please_sel_record), AppUtils.getStringRes(R.string.dia_prompt_str));
                return;
            }
            if (this.hasUploadingWork()) {
                showTipDialog(AppUtils.getStringRes(R.string.uploading_after_del2),
                        AppUtils.getStringRes(R.string.dia_prompt_str));
                return;
            }
        } else {
            if (selectedCount <= 0) {
                showTipDialog("请选择要删除的专辑！", AppUtils.getStringRes(R.string.dia_prompt_str));
                return;
            }
            // Clearing the index makes the album delete use the downloaded flags, joined by
            // joinSelectedAlbumIds.
            selectedAlbumIndex = -1;
        }
        showDeleteDialog();
    }

    /**
     * 退出编辑模式并清除选择
     */
    public void exitEditMode() {
        // refresh is false because the selection is cleared and repainted right after.
        // setProductionListener must have been called, since listener is used without a check.
        setEditMode(false, false);
        if (bangType == 1) {
            clearWorkSelection();
            refreshWorkList();
        } else {
            clearAlbumSelection();
            refreshAlbumList();
        }
        listener.setAlpha(1.0f);
    }

    /**
     * 删除单个作品
     */
    @Override
    public void onDownloadFinished(CacheRecInfo record) {
        // Same track-number rule as selection: only 0 or 3 reach the confirmation. On OK, the
        // confirmation deletes currentWork, the row last tapped, rather than record.
        if (record.getTrackNo() != 0 && record.getTrackNo() != 3) {
            showTipDialog(AppUtils.getStringRes(R.string.uploading_after_del), AppUtils.getStringRes(R.string.dia_prompt_str));
            return;
        }
        showConfirmDialog(AppUtils.getStringRes(R.string.download_del_sel_record), AppUtils.getStringRes(R.string.dia_prompt_str));
    }

    /**
     * 作品加入专辑
     */
    @Override
    public void onDownloadStarted(CacheRecInfo record) {
        // A work with track number 0 gets the share-first dialog instead of the album picker.
        if (record.getTrackNo() == 0) {
            showShareDialog();
            return;
        }
        Intent intent = new Intent(activity, ChooseAlbumActivity.class);
        intent.putExtra("recordData", record);
        activity.startActivity(intent);
    }

    /**
     * 启动作品页
     */
    public void playWork(int type) {
        // Needs currentWork from an earlier row tap. Types 5 and 2 also pass the work itself to
        // PlayActivity; other types pass null.
        TrackRecord record = currentWork.toTrackRecord();
        if (type == 5 || type == 2) {
            PlayActivity.start(activity, record, currentWork, type);
        } else {
            PlayActivity.start(activity, record, null, type);
        }
    }

    /**
     * 播放作品
     */
    @Override
    public void onDownloadFailed(CacheRecInfo mr) {
        // The record that RecordStore reports as playing cannot be started again; a warning toast
        // is shown instead.
        if (mr.getFileKey() != null && mr.getFileKey().equals(RecordStore.getInstance().getPlayingSongId())) {
            ToastDialogHelper.showWarningToast(AppUtils.getStringRes(R.string.MSA_play_of_uploading));
            return;
        }
        // A cloud record whose file key equals its URL is streamed by URL. Anything else plays
        // locally as type 5 through playIfSdReady, which plays currentWork.
        if (CloudRecordDao.getInstance().isCloudedRecord(mr.getUrl()) && mr.getFileKey().equals(mr.getUrl())) {
            OnlinePlayerActivity.start(activity, mr.getUrl(), true);
        } else {
            playIfSdReady(5);
        }
    }

    /**
     * 打开合唱详情或歌曲排行
     *
     * @param task 作品
     */
    @Override
    public void onDownloadQueued(CacheRecInfo task) {
        // State 2 uses the URL and state 3 uses the quality value as the head URL for chorus
        // details. Other states open the song rank only when duration is 0, and otherwise do
        // nothing.
        if (task.getState() == 2 || task.getState() == 3) {
            String headUrl;
            if (task.getState() == 2) {
                headUrl = task.getUrl();
            } else {
                headUrl = task.getQuality();
            }
            ChorusDetailsActivity.start(activity, headUrl, task.getAlbumId(), task.getCover());
        } else if (task.getDuration() == 0) {
            SongRankActivity.launch(activity, task.getSongId(), SongDownloadManager.getInstance().getTaskById(task.getSongId()), task.getAlbumId());
        }
    }

    private void playIfSdReady(int type) {
        // Without storage only a warning toast is shown.
        if (!SongFileUtils.isStorageAvailable()) {
            ToastDialogHelper.showWarningToast(AppUtils.getStringRes(R.string.sorry_no_sd));
        } else {
            playWork(type);
        }
    }

    @Override
    public void onRetry() {
    }

    @Override
    public void onShareSucceeded() {
        // The repaint goes through handler, so it runs later on the handler's Looper rather than
        // inside this callback.
        if (workMenu != null) {
            workMenu.dismissPromptDialog();
        }
        if (handler != null) {
            handler.sendEmptyMessage(moreTipCode);
        }
    }

    @Override
    public void onDismiss() {
        handler.sendEmptyMessage(moreTipCode);
    }

    /**
     * tab切换与创建专辑点击
     */
    @Override
    public void onClick(View arg0) {
        // Tab icons, the more-albums footer and the make-album area all share this click handler.
        int id = arg0.getId();
        if (id == R.id.iv_album) {
            // The album tab requires a signed-in user; without one, tabType stays as it was and
            // the login screen is started.
            if (AccountDbManager.getInstance().hasLoginUser()) {
                // tabType is recorded before the early return, so a repeat tap on the current tab
                // still keeps the choice.
                tabType = 2;
                if (bangType == 2) {
                    return;
                }
                switchTab(2);
                // Runs after switchTab, so it resets the adapter and selection of the tab being
                // shown, not the one being left.
                resetState2();
                pageIndex = 1;
                // Cached albums are reused when at least one is held; a null or empty list
                // triggers a fetch from page 1.
                if (albums != null && (albums == null || albums.size() > 0)) {
                    hideLoading();
                    showAlbums();
                } else {
                    loadAlbums();
                }
            } else {
                LoginLauncher launcher = new LoginLauncher(getActivity());
                launcher.putExtra("start_activity_state", Boolean.TRUE);
                launcher.startForResult(true, 0);
            }
        } else if (id == R.id.iv_works) {
            tabType = 1;
            if (bangType == 1) {
                return;
            }
            switchTab(1);
            resetState2();
            pageIndex = 1;
            // Cached works are reused unless PlayActivity.recordChanged is set or the list is null
            // or empty.
            if (works != null && !PlayActivity.recordChanged && (works == null || works.size() > 0)) {
                hideLoading();
                showWorks();
            } else {
                loadWorks();
            }
        } else if (id == R.id.moreTxt) {
            loadMoreAlbums();
        } else if (id == R.id.make_album_layout) {
            if (AccountDbManager.getInstance().hasLoginUser()) {
                startMakeAlbum();
                // The current tab's edit state is reset after the album editor is started.
                resetState2();
            } else {
                LoginLauncher launcher = new LoginLauncher(getActivity());
                launcher.putExtra("start_activity_state", Boolean.TRUE);
                launcher.startForResult(true, 0);
            }
        }
    }

    /**
     * 切换tab或者删除等操作，均要切换到默认状态,编辑模式也要结束
     */
    private void resetState2() {
        // Brings the tab on screen back to non-edit mode with nothing selected, and restores full
        // alpha on the host.
        AppLog.logKlog("production--->>> resetState  selNum:" + selectedCount + ",isEdit:" + isEditing + ",currBangType:" + bangType);
        if (listener != null) {
            listener.setAlpha(1.0f);
        }
        if (bangType == 1) {
            if (worksAdapter != null) {
                worksAdapter.setManaging(false);
                worksAdapter.setSelectable(false);
            }
            clearWorkSelection();
            refreshWorkList();
        } else {
            if (albumAdapter != null) {
                albumAdapter.setEditMode(false);
                albumAdapter.setSelectable(false);
                albumAdapter.setOptionEnabled(true);
            }
            clearAlbumSelection();
            refreshAlbumList();
        }
        isEditing = false;
        AppLog.logKlog("production--->>> resetState   isEdit:" + isEditing);
    }

    private void clearAlbumSelection() {
        int albumListSize = 0;
        if (albums != null && albums.size() > 0) {
            albumListSize = albums.size();
            for (int i = 0; i < albums.size(); i++) {
                try {
                    albums.get(i).setDownloaded(false);
                } catch (Exception ignored) {
                }
            }
        }
        selectedCount = 0;
        notifySelectionChanged(albumListSize);
    }

    /**
     * 处理信息，UI更新操作
     */
    private void handleMessage(Message msg) {
        // The loading views are hidden before the code is checked, so even a message with what 0
        // ends the spinner.
        hideLoading();
        dismissLoading();
        if (msg == null) {
            return;
        }
        int type = msg.what;
        switch (type) {
            case albumsTabCode:
                // An empty or missing list shows the tip instead of an empty adapter.
                if (albums == null || albums.size() <= 0) {
                    showEmptyTip();
                } else {
                    tipText.setVisibility(View.GONE);
                    showAlbums();
                }
                break;
            case worksTabCode:
                if (works == null || works.size() <= 0) {
                    showEmptyTip();
                } else {
                    tipText.setVisibility(View.GONE);
                    showWorks();
                }
                break;
            case moreTipCode:
                refreshWorkList();
                break;
            case deleteCode:
                removeSelectedWorks();
                break;
            case shareCode:
                removeSelectedAlbums();
                break;
            case sortCode:
                // obj holds the server result, or is null after a network error; null or blank
                // text falls back to the default failure text.
                String msgStr = (String) msg.obj;
                if (msgStr == null || msgStr.trim().length() == 0) {
                    msgStr = "删除专辑失败";
                }
                ToastDialogHelper.showFailToast(msgStr);
                break;

            case lyricCode:
                appendAlbums(msg);
                break;
        }
    }

    /**
     * 移除选中的专辑
     */
    private void removeSelectedAlbums() {
        // A single album picked by index is removed directly; otherwise every flagged album is
        // removed.
        if (selectedAlbumIndex != -1) {
            albums.remove(selectedAlbumIndex);
            selectedAlbumIndex = -1;
        } else {
            if (albums != null && albums.size() > 0) {
                // Goes from the end so a removal does not shift indices still to be checked. For
                // example, with flags on 1 and 3 of 0..4, index 3 is removed, then index 1.
                for (int i = albums.size() - 1; i >= 0; i--) {
                    try {
                        if (albums.get(i).isDownloaded()) {
                            albums.remove(i);
                        }
                    } catch (Exception ignored) {
                    }
                }
            }
        }
        selectedCount = 0;

        int albumCount = 0;
        if (albums != null) {
            albumCount = albums.size();
            // Once the list is empty, the tip shows and the host's alpha goes back to full.
            if (albums.size() == 0) {
                showEmptyTip();
                if (listener != null) {
                    listener.setAlpha(1f);
                }
            }
        }

        refreshAlbumList();
        notifySelectionChanged(albumCount);
    }

    /**
     * 移除所选作品
     */
    private void removeSelectedWorks() {
        // Uses the same verified filter as buildWorkDeleteMessage, so the rows dropped are the
        // works whose files were just deleted, as long as no flags changed in between.
        if (works != null && works.size() > 0) {
            for (int i = works.size() - 1; i >= 0; i--) {
                try {
                    if (works.get(i).isVerified()) {
                        works.remove(i);
                    }
                } catch (Exception ignored) {
                }
            }
        }

        selectedCount = 0;
        selectedWorkIndex = -1;
        int worksCount = 0;
        if (works != null) {
            worksCount = works.size();
            if (works.size() == 0) {
                showEmptyTip();
                if (listener != null) {
                    listener.setAlpha(1f);
                }
            }
        }
        refreshWorkList();
        notifySelectionChanged(worksCount);
    }

    /**
     * 作品列表显示
     */
    private void showWorks() {
        // A new adapter is built each time and starts with selection off.
        worksList.setVisibility(View.VISIBLE);
        worksAdapter = new RecordListAdapter(activity, works, worksList, MyProductionFragment.this);
        worksAdapter.setSelectable(false);
        worksList.setAdapter(worksAdapter);
    }

    /**
     * 删除选中的专辑
     */
    private void deleteAlbumsTask() {
        // The fragment is handed to WeakAsyncTask and passed to each step as f. showLoading runs
        // first, then the step given to setAsyncExec, and its Message goes to
        // handleAlbumMessageStatic. The lambdas do not capture this.
        WeakAsyncTask.factory.<MyProductionFragment, Message>create(this)
                .setPreExecute((f) -> f.showLoading())
                .setAsyncExec((f) -> f.buildAlbumDeleteMessage())
                .setDoneCallback((f, msg) -> handleAlbumMessageStatic(f, msg))
                .start();
    }

    /**
     * 执行删除任务
     */
    private void deleteWorksTask() {
        // Same chain as the album delete: showLoading, then deletion of verified works, and the
        // result goes to handleWorkMessageStatic.
        WeakAsyncTask.factory.<MyProductionFragment, Message>create(this)
                .setPreExecute((f) -> f.showLoading())
                .setAsyncExec((f) -> f.buildWorkDeleteMessage())
                .setDoneCallback((f, msg) -> handleWorkMessageStatic(f, msg))
                .start();
    }

    /**
     * 删除专辑网络请求
     */
    private Message buildAlbumDeleteMessage() {
        Message message = Message.obtain();
        if (dataService == null) {
            dataService = new AlbumApi();
        }
        try {
            String albumId;
            // A single index sends one album id; otherwise the flagged ids are joined with "|".
            if (selectedAlbumIndex != -1) {
                albumId = albums.get(selectedAlbumIndex).getTitle();
            } else {
                albumId = joinSelectedAlbumIds();
            }
            String result = dataService.deleteAlbum(userId, albumId);
            // Only "0" counts as success; any other string, including null, gives the failure code
            // with that string as the toast text.
            if (result != null && result.equals("0")) {
                message.what = shareCode;
            } else {
                message.what = sortCode;
                message.obj = result;
            }
        } catch (NetworkException ignored) {
            message.what = sortCode;
        }
        return message;
    }

    /**
     * 作品未分享时不能加入专辑的提示
     */
    private void showShareDialog() {
        RecordDialog.RecordDialogListener listener = new RecordDialog.RecordDialogListener() {
            @Override
            public void onConfirm() {
                deleteAlbumDialog.dismiss();
            }

            @Override
            public void onCancel(boolean showDisplay) {
                deleteAlbumDialog.dismiss();
            }
        };
        // Created once as a single-button notice and reused on later calls.
        if (deleteAlbumDialog == null) {
            deleteAlbumDialog = new RecordDialog(getActivity(), null, 1);
            deleteAlbumDialog.setTipText("该作品尚未分享，成功分享后才能加入专辑哦~");
            deleteAlbumDialog.setEnsureText("确定");
            deleteAlbumDialog.hideCancelArea();
            deleteAlbumDialog.show();
        } else {
            deleteAlbumDialog.show();
        }
    }

    /**
     * 删除所选作品，返回完成消息
     */
    private Message buildWorkDeleteMessage() {
        // Deletes storage for every verified work, going backwards; the list itself is not changed
        // here, and removeSelectedWorks drops the rows later. deleteCode is always returned,
        // because deleteWork swallows its own failures.
        if (works != null && works.size() > 0) {
            for (int i = works.size() - 1; i >= 0; i--) {
                if (works.get(i).isVerified()) {
                    deleteWork(works.get(i));
                }
            }
        }
        Message message = Message.obtain();
        message.what = deleteCode;
        return message;
    }

    /**
     * 删除确认对话框
     *
     * @param content 内容
     * @param title   标题
     */
    private void showConfirmDialog(String content, String title) {
        // The dialog reports the pressed button to onDeleteConfirmed.
        IosAlertDialog dialog = new IosAlertDialog(activity, this::onDeleteConfirmed);
        dialog.setButtons(AppUtils.getStringRes(R.string.dia_ok_str), AppUtils.getStringRes(R.string.dia_cancel_str));
        if (title != null && title.trim().length() > 0) {
            dialog.setTitle(title);
        } else {
            dialog.setTitle(AppUtils.getStringRes(R.string.dia_prompt_str));
        }
        dialog.setMessage(content);
        dialog.show();

    }

    private void onDeleteConfirmed(int btType) {
        if (btType == 1) { // OK
            // Deletes storage for the last tapped work and then drops that record from works by
            // equals.
            deleteWork(currentWork);
            works.remove(currentWork);
            if (works != null && works.size() > 0) {
                refreshWorkList();
            } else {
                showEmptyTip();
            }
        }
    }

    private static void handleWorkMessageStatic(MyProductionFragment f, Message msg) {
        // Once the fragment's destroyed flag is set, the result is dropped.
        if (f.destroyed) {
            return;
        }
        f.handleMessage(msg);
    }

    private static void handleAlbumMessageStatic(MyProductionFragment f, Message msg) {
        // The album result is dropped when the host is finishing or its destroyed flag is set.
        if (f.activity.isFinishing() || f.activity.destroyed) {
            return;
        }
        f.handleMessage(msg);
    }

    private void refreshAlbumList() {
        // Same thread hop as refreshWorkList, for the album adapter.
        Activity activity = this.activity;
        if (activity != null) {
            activity.runOnUiThread(() -> notifyAlbumChanged());
        }
    }

    private void notifyAlbumChanged() {
        // Also used before the album adapter exists, so null is skipped.
        if (this.albumAdapter != null) {
            this.albumAdapter.notifyDataSetChanged();
        }
    }

    private void notifyWorkChanged() {
        if (worksAdapter != null) {
            worksAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 拼接要删除的专辑
     */
    private String joinSelectedAlbumIds() {
        // Joins the titles of flagged albums with "|": flagged titles A and C give "A|C", and the
        // substring cuts the trailing separator. Returns null when albums is null or nothing is
        // flagged.
        StringBuffer albumIds = new StringBuffer();
        if (albums != null) {
            for (int i = 0; i < albums.size(); i++) {
                try {
                    LocalSong album = albums.get(i);
                    if (album != null && album.isDownloaded()) {
                        albumIds.append(album.getTitle() + "|");
                    }
                } catch (Exception ignored) {
                }
            }
            if (albumIds.toString() == null || albumIds.toString().trim().equals("")) {
                return null;
            }
            return albumIds.toString().substring(0, albumIds.toString().length() - 1);
        } else {
            return null;
        }
    }

    /**
     * Public so the host can feed it touch events. On ACTION_UP over a list, the horizontal
     * distance must exceed the vertical one and pass 20 px. For example, down at (100,200) and up
     * at (150,210) gives dx 50 and dy 10, which enters edit mode; dx -30 leaves it.
     */
    public void handleTouchEvent(MotionEvent ev) {
        AppLog.logKlog("production--->>> onTouchEvent action:" + ev.getAction() + ",canMoveListView:" + canMoveList + ",isEdit:" + isEditing);
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // 记录按下位置
            downX = ev.getRawX();
            downY = ev.getRawY();
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            // Any move marks the gesture as a swipe until the finger lifts.
            isMoving = true;
        } else if (ev.getAction() == MotionEvent.ACTION_UP) {
            isMoving = false;
            // A gesture that did not touch a list is ignored, and the flag is used up so the next
            // gesture must set it again.
            if (!canMoveList) {
                return;
            }
            canMoveList = false;
            // While a long-press delete dialog is pending, the swipe must not change edit mode.
            if (isDeleting) return;
            float endX = ev.getRawX() - downX;
            float endY = ev.getRawY() - downY;
            if (Math.abs(endX) > Math.abs(endY)) {
                if (endX > 20 && !isEditing) {
                    AppLog.logKlog("production--->>> onTouchEvent start Edit");

                    setEditMode(true, true);
                    // listener is used without a check, so setProductionListener must have been
                    // called first.
                    listener.setAlpha(0f);
                } else if (endX < -20 && isEditing) {
                    resetState2();
                    AppLog.logKlog("production--->>> onTouchEvent end Edit:" + isEditing);
                }
            }
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Returns false so the list still scrolls and handles its own clicks; this only records
        // where the gesture happened.
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN || motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
            if (view.getId() == R.id.lv_works_production || view.getId() == R.id.lv_album_production)
                canMoveList = true;
            else {
                canMoveList = false;
            }
        }
        return false;
    }

    private boolean onHandlerMessage(Message m) {
        // Returning false lets Handler fall through to its own handleMessage after this callback.
        handleMessage(m);
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        SongLogManager.INSTANCE.setMode(PageSource.MYWORKS);
        // Registered here and cleared in onDestroy, so record events reach this fragment while it
        // exists.
        RecordStore.getInstance().setRecordListener(this);
        // Works are reloaded when PlayActivity flagged a change and the works tab is on screen.
        if (PlayActivity.recordChanged && bangType == 1) {
            loadWorks();
        }
        if (workMenu != null) {
            workMenu.onResumeShare();
        }
        // Albums are reloaded only on the album tab; the flag is cleared first so the reload is
        // not repeated.
        if (bangType == 2 && refreshPending) {
            refreshPending = false;
            loadAlbums();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters so the store no longer calls into the destroyed fragment.
        RecordStore.getInstance().setRecordListener(null);
    }

    /**
     * 处理ActivityResult事件
     */
    public void onActivityResultHandled(int requestCode, int resultCode, Intent intent) {
        // Applies only to an OK result from the title and lyric editor, with data present, a
        // record holding a file key, loaded works and the works tab chosen. Every row with the
        // same file key is updated.
        if (requestCode == editRequestCode && resultCode == Activity.RESULT_OK && intent != null && recordData != null && recordData.getFileKey() != null && works != null && works.size() > 0 && tabType == 1) {
            String songNameTxt = intent.getStringExtra("songName");
            int lyricEditStatus = intent.getIntExtra("lyricType", -1);
            String recordId = recordData.getFileKey();
            for (int i = 0; i < works.size(); i++) {
                CacheRecInfo recordInfo = works.get(i);
                if (recordInfo != null) {
                    if (recordId.equals(recordInfo.getFileKey())) {
                        if (songNameTxt != null) {
                            // The returned song name is stored with setAlbumId and the lyric
                            // status with setFileSize; -1 is the default when lyricType is absent,
                            // and it leaves the row alone.
                            works.get(i).setAlbumId(songNameTxt);
                        }
                        if (lyricEditStatus != -1) {
                            works.get(i).setFileSize(lyricEditStatus);
                        }
                    }
                }
            }
            refreshWorkList();
        }
        if (workMenu != null) {
            // Every result is also passed to the share controller, whether or not it matched the
            // editor request.
            workMenu.onActivityResult(requestCode, resultCode, intent);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    public void onShareIntent(Intent data) {
        // Hands the returned intent to WeiboConfig to process the share response.
        WeiboConfig.getInstance().handleResponse(data);
    }
}
