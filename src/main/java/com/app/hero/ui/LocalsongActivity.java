/*
 * Lists local songs from LocalSongLoader, either all of them or those matching a search key passed
 * in the intent, and lets the user start a new search from a header field. startLoad runs
 * loadLocalSongs through WeakAsyncTask, which fills localSongs and returns a Message code that
 * handleResult uses to show the list or the empty view. In browse mode, a search header with
 * suggestions from the loaded songs sits above the list, and each search opens a new instance of
 * this activity in search mode. A browse screen reloads on resume when the loader reports changed
 * songs, and every resume checks for a pending payment.
 */
package com.app.hero.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.hero.ui.context.SwipeBackBaseActivity;
import com.app.hero.ui.context.ScreenAdapter;
import com.app.hero.ui.customview.CustomAutoCompleteTextView;
import com.app.hero.ui.customview.DrawableClickListener;

import app.emoji.bean.SongItem2;

import app.pay.PayOrderManager;
import app.pay.SongPayListener;

import app.download2.LocalSongLoader;

import app.task.WeakAsyncTask;

import app.ui.adapter2.SearchableArrayAdapter;
import app.ui.adapter2.SongListAdapter4;

import app.util2.AppUtils;
import app.util2.DataCacheUtil;
import app.util2.ToastDialogHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 
 * @Description 本地伴奏音乐列表
 *
 */
public class LocalsongActivity extends SwipeBackBaseActivity implements
        DrawableClickListener, AdapterView.OnItemClickListener , View.OnKeyListener, SongPayListener {
    /**
     * Result codes passed in Message.what from loadLocalSongs to handleResult: stateLoading is
     * used for a non-empty result and stateEmpty for none.
     */
    private final int stateLoading = 0;
    private final int stateEmpty = 1;
    private final int stateError = 3;
    private final int stateNetError = 4;
    private View progressLayout;
    /**
     * Passed to the list adapter and forwarded to each search this screen starts.
     */
    private boolean isLiveRoom = false;
    /**
     * In search mode, lets the title extra be shown instead of the search-result title.
     */
    private boolean isMoreQuery = false;

    private LinearLayout noSongLayout = null;//没有本地音乐
    private TextView noSongText = null;//没有本地音乐提示文字
    private SongListAdapter4 adapter = null;

    private ArrayList<SongItem2> localSongs = null;

    private View footerTransparentView = null;
    /**
     * Any key that is not blank after trimming means search mode; null or blank means browse mode.
     * The key is handed to the loader as is.
     */
    private String searchKey = null;
    private View searchHeaderView = null;
    private CustomAutoCompleteTextView searchEdit = null;
    private SearchableArrayAdapter<Object> dropdownAdapter = null;
    private Handler handler = new Handler(new WeakReference<Handler.Callback>(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            handleResult(message);
            return false;
        }
    }).get());

    /**
     * Added as a non-selectable row at the end of the list.
     */
    private void addFooter() {
        footerTransparentView = LayoutInflater.from(this).inflate(R.layout.footer_transparent_view,
                null);
        getListView().addFooterView(footerTransparentView,null,false);
    }
    
    /**
     * Inflates the header and wires its search triggers only once, but rebuilds the suggestion
     * adapter on every call from a copy of localSongs, so suggestions follow each reload. Needs
     * localSongs to be non-null; refreshList calls this only when the list has items.
     */
    private void initSearchHeader() {
        if(searchHeaderView == null){
            searchHeaderView = LayoutInflater.from(this).inflate(R.layout.song_auto_search_head,
                    null);
            searchEdit = (CustomAutoCompleteTextView) searchHeaderView.findViewById(R.id.queryEdit);
            searchEdit.setDrawableClickListener(this);
            searchEdit.setDropDownVerticalOffset(ScreenAdapter.scaleIntToPx(5));
            searchEdit.setOnItemClickListener(this);
            searchEdit.setOnKeyListener(this);
        }
        List<Object> tempLs = new ArrayList<Object>();
        for (int i = 0; i < localSongs.size(); i++) {
            tempLs.add(localSongs.get(i));
        }
        dropdownAdapter = new SearchableArrayAdapter<Object>(this,
                android.R.layout.simple_dropdown_item_1line,tempLs,"ALLSONG_QUERY");
        searchEdit.setAdapter(dropdownAdapter);

    }
    
    @Override
    public void onDrawableClick(DrawableClickEvent event) {
        switch (event) {
            case RIGHT:
                doSearch();
                break;
            default:
                break;
        }
    }

    /**
     * Example: search mode with isMoreQuery false always shows the search-result title, even when
     * a moreTitle is given; otherwise a blank or null moreTitle falls back to the local-songs
     * title.
     */
    private void setupTitle(String moreTitle) {
        TextView titleView = (TextView) findViewById(R.id.titleTV);
        if(isSearchMode() && !isMoreQuery){
            titleView.setText(getResources().getString(R.string.search_result));
        }else{
            if(moreTitle != null && moreTitle.trim().length() > 0){
                titleView.setText(moreTitle);
            }else{
                titleView.setText(getResources().getString(R.string.local_song_str));
            }
        }
        View leftLayout = findViewById(R.id.topLeftLayout);
        leftLayout.setVisibility(View.VISIBLE);
        leftLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private static void showProgress(LocalsongActivity activity) {
        activity.noSongLayout.setVisibility(View.GONE);
        activity.progressLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Done callback: it is skipped once the activity is finishing or destroyed; otherwise it hides
     * the spinner and hands the code to handleResult.
     */
    private static void loadLocalSongs(LocalsongActivity activity, Message msg) {
        if (activity.isFinishing() || activity.destroyed) return;
        activity.progressLayout.setVisibility(View.GONE);
        activity.handleResult(msg);
    }

    /**
     * The spinner is shown before the load and hidden after it. The lambdas use only static
     * helpers and the activity the task supplies.
     */
    private void startLoad() {
        WeakAsyncTask.factory.<LocalsongActivity, Message>create(this)
                .setPreExecute(act -> { showProgress(act); })
                .setAsyncExec(act -> loadLocalSongs(act))
                .setDoneCallback((act, msg) -> { loadLocalSongs(act, msg); })
                .start();
    }

    /**
     * The search header appears only in browse mode with songs and is removed otherwise, for
     * example after a reload finds none. The header-count check keeps a reload from adding a
     * second copy. The adapter is built once, then given the current list and set again on each
     * call.
     */
    private void refreshList() {
        if (!isSearchMode() && localSongs != null && localSongs.size() > 0) {
            initSearchHeader();
            if(getListView().getHeaderViewsCount() == 0){
                getListView().addHeaderView(searchHeaderView);
            }
        } else {
            getListView().removeHeaderView(searchHeaderView);
        }
        if (adapter == null) {
            adapter = new SongListAdapter4(this, localSongs, getListView(),
                    this, null, isLiveRoom, false,null);
        }
        adapter.setItems(localSongs);
        getListView().setAdapter(adapter);
    }

    /**
     * From API level 30, if all-files access is not granted
     * (Environment.isExternalStorageManager), a permission hint replaces the no-songs text.
     */
    private void updateNoSongText() {
        if (noSongText != null) {
            String str = getResources().getString(R.string.no_local_song);
            if (Build.VERSION.SDK_INT >= 30) {
                boolean hasRead = Environment.isExternalStorageManager();
                if(!hasRead)
                    str = getResources().getString(R.string.no_local_import_permission);
            }
            noSongText.setText(str);
        }
    }

    /**
     *
     * @param context 上下文
     * @param searchkey 如果是搜索模式, 传入搜索的key, 其他模式传入null
     * @param moreTitle 如果是搜索模式且isMoreQuery为false, 本参数会被忽略
     * @param isInLiveroom 是否是直播间调用
     * @param isMoreQuery 是否为更多查询
     */
    public static void start(Activity context, String searchkey, String moreTitle, boolean isInLiveroom,boolean isMoreQuery) {
        Intent intent = new Intent(context, LocalsongActivity.class);
        intent.putExtra("search_key" , searchkey);
        intent.putExtra("title", moreTitle);
        intent.putExtra("IS_LIVE_ROOM", isInLiveroom);
        intent.putExtra("is_morequery", isMoreQuery);
        context.startActivity(intent);
    }


    private void initViews(String moreTitle) {
        // Called from onCreate before startLoad, so these views exist when the load callbacks use
        // them.
        addFooter();
        progressLayout = findViewById(R.id.progressLayout);
        noSongLayout = (LinearLayout) findViewById(R.id.no_song);
        noSongText = (TextView) findViewById(R.id.tvNoSong);
        updateNoSongText();
        DataCacheUtil.INSTANCE.ensureDataDir();
        setupTitle(moreTitle);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Extras are read before initViews because setupTitle depends on searchKey and
        // isMoreQuery.
        isLiveRoom = getIntent().getBooleanExtra("IS_LIVE_ROOM", false);
        isMoreQuery = getIntent().getBooleanExtra("is_morequery" , false);
        searchKey = getIntent().getStringExtra("search_key");
        setContentView(R.layout.song_local_accompany_list);
        initViews(getIntent().getStringExtra("title"));
        hasResumed = false;
        startLoad();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppUtils.unbindLayout(findViewById(R.id.rootLayout));
        // The done callback checks destroyed before handleResult can touch the adapter or list.
        adapter = null;
        localSongs = null;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Acts on key release only, so one Enter press starts one search; returning false lets the
        // key event continue.
        if(keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
            doSearch();
        }
        return false;
    }

    /**
     * Stays false until the first onResume, which follows onCreate's own load, so that first
     * resume does not load again.
     */
    private boolean hasResumed = false;
    @Override
    protected void onResume() {
        super.onResume();
        if (hasResumed) {
            // not first time
            if (LocalSongLoader.getInstance().isLocalSongsChanged() && !isSearchMode()) {
                startLoad();
            }
        }
        hasResumed = true;

        // Checked on every resume, the first one included.
        final PayOrderManager m = PayOrderManager.getInstance();
        if(m.isPayPending()) {
            m.showVerifyDialog();
        }
    }

    private boolean isSearchMode() {
        return searchKey != null && searchKey.trim().length() > 0;
    }


    private static Message loadLocalSongs(LocalsongActivity activity) {
        return activity.loadLocalSongs();
    }

    /**
     * Runs as the task's async step. It drops the previous songs, then takes the loader's result
     * for searchKey as is. A null or empty result gives stateEmpty.
     */
    private Message loadLocalSongs() {
        Message msg = Message.obtain();
        msg.what = -1000;
        if(localSongs != null ) {
            localSongs.clear();
        }
        localSongs = LocalSongLoader.getInstance().loadHostSongs(searchKey);
        if (localSongs == null || localSongs.size() <= 0) {
            msg.what = stateEmpty;
        } else {
            msg.what = stateLoading;
        }
        return msg;
    }

    /**
     * Opens another instance of this activity in search mode with no title and isMoreQuery false,
     * leaving the current one open; blank text only shows a warning toast.
     */
    private void doSearch() {
        String text = searchEdit.getText().toString();
        if(text != null && text.trim().length() > 0){
            LocalsongActivity.start(this,text,null,isLiveRoom,false);
        }else{
            ToastDialogHelper.showWarningToast(AppUtils.getStringRes(R.string.please_enter_search_content));
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
        doSearch();
    }
    
    /**
     * stateLoading hides the empty view. stateEmpty still calls refreshList, so the header is
     * removed and the adapter gets the empty list; it then shows the search or browse message.
     * Other codes are ignored.
     */
    private void handleResult(Message msg) {
        if (msg == null) {
            return;
        }
        switch (msg.what) {
            case stateLoading:
                refreshList();
                getListView().setSelector(R.color.transparent);
                noSongLayout.setVisibility(View.GONE);
                break;

            case stateEmpty:
                refreshList();
                noSongLayout.setVisibility(View.VISIBLE);
                if(isSearchMode()){
                    noSongText.setText(getResources().getString(R.string.no_search_with_content));
                }else{
                    updateNoSongText();
                }
                break;
            default:
                break;
        }
    }


    @Override
    public void onSongSelected(String aid){
        handler.sendEmptyMessage(4);
    }
}
