/*
 * Lets the user pick a chat background from a grid of images, download any that are not yet stored
 * locally, and save the pick for one scope chosen by the backgroundType extra: 0 global
 * preference, 1 the current user, 2 a private chat, 3 a group chat. The list and its URL prefix
 * come from intent extras or, if either is absent, from a background fetch whose Message result
 * reaches handleLoadMessage. addDefaultItem prepends a "no background" entry and marks downloaded
 * items, and refreshGrid binds them to the adapter. Clicks either select a downloaded item or
 * queue its download, and DownloadQueue callbacks update each item's state until it becomes
 * selectable.
 */
package com.app.hero.ui.live;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import app.download2.AccountDbManager;
import app.live.adapter.BackgroundAdapter;
import api.ChatMessageSync;
import app.async.function.Consumer;
import app.chat.ChatBackgroundStore;
import app.emoji.entity.MessageGroup;
import app.error.DataFetchException;
import app.error.NetworkException;
import app.listener2.PlayerCallback;
import app.live2.DownloadQueue;
import app.gift2.LinkItem;
import app.prefs.PreferenceUtils;
import app.task.WeakAsyncTask;
import app.util2.AppUtils;
import app.util2.DataCacheUtil;
import app.util2.PermissionUtils;

import com.app.hero.ui.R;
import com.app.hero.ui.context.ActivityStackManager;
import com.app.hero.ui.context.SwipeBackActivity;

import java.util.ArrayList;

/**
 * 背景图片选择类
 */
public class ChooseBackgroundImageActivity extends SwipeBackActivity
        implements AdapterView.OnItemClickListener, PlayerCallback {

    //未设置 背景图
    private final int NONE = -1;

    // 默认或全局 背景图
    private final int TYPE_DEFAULT = 0;
    // 当前用户 背景图
    private final int TYPE_CUSTOM = 1;

    /**
     * A value of 1 makes saveBackground close the chat background activity stack instead of
     * returning a result; any other value, including the default -1, returns a result.
     */
    private int requestActivity = -1;
    /**
     * Default -1 matches no case, so nothing is saved and currentUrl stays null.
     */
    private int backgroundType = -1;
    /**
     * Prefix joined with each item's url to form the key used for download queueing, cache paths
     * and callback matching.
     */
    private String frontUrl = null;
    /**
     * Background already stored for the active scope, read in refreshGrid and compared with
     * selectedUrl to decide whether "complete" is enabled.
     */
    private String currentUrl = null;

    // 选中的背景
    private String selectedUrl = null;

    /**
     * Mutated in place: addDefaultItem inserts at position 0, and the index and count fields of
     * each item track its download state.
     */
    private ArrayList<LinkItem> backgroundList = null;

    private View progressView = null;
    private GridView gridView = null;
    private BackgroundAdapter backgroundAdapter = null;

    /**
     * Created lazily on the first click on an item that is not yet downloaded; it reports back
     * through the PlayerCallback methods of this activity.
     */
    private DownloadQueue chatSender = null;

    private TextView topRightTV = null;
    private View topRightLayout = null;

    /**
     * Read from the account store in onCreate; a null value blocks saving and highlighting for
     * scopes 1 to 3.
     */
    private String currentUserId = null;
    private String chatUserId = null;
    // 聊天室ID
    private String chatFamilyId = null;

    //是否重置聊天背景
    private boolean reset = false;



    public ChooseBackgroundImageActivity() {
        super();
    }

    /**
     * 在异步加载线程，构建加载数据的消息
     */
    private Message buildLoadMessage() {
        // 构建空消息
        int what = -1000;
        // what starts at -1000, but each caught outcome overwrites it before return: 0 with the
        // MessageGroup in obj, 1 for a null result or DataFetchException, -1 for NetworkException.
        Message msg = Message.obtain();
        msg.what = what;

        try {
            MessageGroup result = new ChatMessageSync().getChatBackgroundList();
            if (result != null) {
                what = 0;
                msg.obj = result;
            } else {
                what = 1;
            }
        } catch (NetworkException e1) {
            e1.printStackTrace();
            what = -1;
        } catch (DataFetchException e1) {
            e1.printStackTrace();
            what = 1;
        }
        msg.what = what;
        return msg;
    }

    /**
     * 处理加载数据的消息
     *
     */
    private void handleLoadMessage(Message msg) {
        if (msg == null) {
            return;
        }

        // Only code 0 fills the grid; for 1 and -1 the list stays null and the grid stays empty.
        if (msg.what == 0) {
            MessageGroup result = (MessageGroup) msg.obj;
            frontUrl = result.title;
            backgroundList = result.items;
            addDefaultItem();
            refreshGrid();
        }
    }

    /**
     * 添加 "无背景" 选项，便于删除原有背景
     */
    private void addDefaultItem() {
        // Needs both the prefix and the list, so a failed load leaves nothing to decorate.
        if (frontUrl != null && backgroundList != null) {
            // A fresh item with index 1 is selectable at once; position 0 is what onItemClick
            // treats as the reset choice.
            LinkItem message = new LinkItem();
            message.index = 1;
            backgroundList.add(0, message);

            // Each item, including the inserted one, whose file is already in the cache is marked
            // 1, meaning selectable. An exception on one item is ignored so the rest are still
            // checked.
            for (int i = 0; i < backgroundList.size(); i++) {
                try {
                    String key = frontUrl
                            + backgroundList.get(i).url;
                    if (DataCacheUtil.INSTANCE
                            .fileExists(AppUtils.getChatBackgroundPath(key))) {
                        backgroundList.get(i).index = 1;
                    }
                } catch (Exception e) {

                }
            }
        }
    }

    /**
     * 初始化标题栏
     */
    private void initTitleBar() {
        TextView titleView = (TextView) findViewById(R.id.titleTV);
        titleView.setText("选择背景图");

        View leftView = findViewById(R.id.topLeftLayout);
        leftView.setVisibility(View.VISIBLE);
        leftView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                ChooseBackgroundImageActivity.this.finish();
            }
        });

        topRightTV = (TextView) findViewById(R.id.topRightTV);
        topRightTV.setVisibility(View.VISIBLE);
        // Full red marks the button active; refreshConfirmButton switches it to a translucent form
        // of the same colour when it is disabled.
        topRightTV.setTextColor(Color.parseColor("#fe0003"));
        topRightTV.setText(R.string.complete_str);

        topRightLayout = findViewById(R.id.topRightLayout);
        topRightLayout.setVisibility(View.VISIBLE);
        topRightLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                saveBackground(v);
            }
        });
    }

    /**
     * 初始化主GridView
     */
    private void initGridView() {
        progressView = findViewById(R.id.progress);
        gridView = (GridView) findViewById(R.id.background_gridview);
        gridView.setOnItemClickListener(this);
    }

    /**
     * 保存背景图
     *
     */
    private void saveBackground(View v) {
        // With nothing selected, the method does nothing. refreshConfirmButton also disables the
        // button in that state.
        if (this.selectedUrl != null) {
            boolean changed = false;

            // changed stays false when an id needed by the scope is null or the type is unknown,
            // and the caller receives that false in the result.
            switch (backgroundType) {
                case TYPE_DEFAULT:
                    // 设置全局背景
                    PreferenceUtils.put(this,
                            "chatBackgroundUrl", selectedUrl);
                    changed = true;
                    break;
                case TYPE_CUSTOM:
                    if (currentUserId != null) {
                        ChatBackgroundStore.setUserBackground(currentUserId,
                                selectedUrl);
                        changed = true;
                    }
                    break;
                case 2:
                    // 设置私聊背景
                    if (currentUserId != null && chatUserId != null) {
                        ChatBackgroundStore.saveUserBackground(currentUserId,
                                chatUserId, selectedUrl);
                        changed = true;
                    }
                    break;
                case 3:
                    // 设置群聊背景
                    if (currentUserId != null && chatFamilyId != null) {
                        ChatBackgroundStore.saveGroupBackground(currentUserId,
                                chatFamilyId, selectedUrl);
                        changed = true;
                    }
                    break;
                default:
                    break;
            }

            // The result extras carry whether anything was written and whether the "no background"
            // entry (position 0) was chosen.
            if (requestActivity == 1) {
                ActivityStackManager.getInstance().finishChatBackgroundActivities();
            } else {
                Intent intent = new Intent();
                intent.putExtra("result", changed);
                intent.putExtra("reset", this.reset);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        }
    }

    private void startLoader() {
        // The pre-execute step shows a loading dialog whose dismissal cancels this builder. The
        // async step runs buildLoadMessage, and the done step passes its Message to
        // onLoadFinished.
        WeakAsyncTask.AsyncBuilder<ChooseBackgroundImageActivity, Message> builder = WeakAsyncTask.factory.create(this);
        builder.setPreExecute((Consumer<ChooseBackgroundImageActivity>) context -> {
            context.bindCancelOnDismiss(builder);
        }).setAsyncExec(context -> {
            return context.loadInBackground();
        }).setDoneCallback((context, data) -> {
            context.onLoadFinished(data);
        }).start();
    }

    private void bindCancelOnDismiss(WeakAsyncTask.AsyncBuilder builder) {
        showLoadingDialog(
                () -> {
                    cancelLoad(builder);
                });
    }
    private void cancelLoad(WeakAsyncTask.AsyncBuilder s) {
        s.cancel();
    }

    private Message loadInBackground() {
        return buildLoadMessage();
    }

    private void onLoadFinished(Message data) {
        // The fetch can finish after the activity has closed; returning early avoids touching the
        // dialog and views of a finished screen.
        if (isFinishing() || destroyed) {
            return;
        }

        dismissLoadingDialog();
        handleLoadMessage(data);

    }

    /**
     * 更新GridView
     */
    private void refreshGrid() {
        // On the loader path, the call from onCreate finds the list still null and returns, so the
        // grid is first filled when handleLoadMessage calls this again.
        if (backgroundList != null) {
            // Each scope reads the same store that saveBackground writes to, so currentUrl has the
            // same form as a saved selectedUrl. For an unknown type, currentUrl keeps its earlier
            // value.
            switch (backgroundType) {
                case TYPE_DEFAULT:
                    currentUrl = (String) PreferenceUtils.get(this,
                            "chatBackgroundUrl", "");
                    break;
                case 3:
                    currentUrl = ChatBackgroundStore
                            .getGroupBackground(currentUserId, chatFamilyId);
                    break;
                case 2:
                    currentUrl = ChatBackgroundStore.getUserBackgroundIn(
                            currentUserId, chatUserId);
                    break;
                case TYPE_CUSTOM:
                    currentUrl = ChatBackgroundStore.getUserBackground(currentUserId);
                    break;
            }

            // The adapter is built once with the list reference; later calls only move the
            // highlight and redraw.
            if (backgroundAdapter == null) {
                backgroundAdapter = new BackgroundAdapter(this, frontUrl,
                        backgroundList);
                backgroundAdapter.setSelectedKey(currentUrl);
                gridView.setAdapter(backgroundAdapter);
            } else {
                backgroundAdapter.setSelectedKey(currentUrl);
                backgroundAdapter.notifyDataSetChanged();
            }

            refreshConfirmButton();
        }
    }

    // 仅当选中的背景与当前背景不同时才可点击“完成”
    private void refreshConfirmButton() {
        // Example: selectedUrl null dims and disables the button; selectedUrl equal to currentUrl
        // also disables it; a non-null selection with a null currentUrl enables it.
        if (selectedUrl == null
                || (selectedUrl != null && currentUrl != null && selectedUrl
                .equals(currentUrl))) {
            topRightTV.setTextColor(Color.parseColor("#88fe0003"));
            topRightLayout.setEnabled(false);
        } else {
            topRightTV.setTextColor(Color.parseColor("#fe0003"));
            topRightLayout.setEnabled(true);
        }
    }

    /**
     * 更新当前界面中item的状态
     *
     */
    private void updateItemState(String url, int progress, int state) {
        String itemKey = null;

        // Linear search matching the same frontUrl + url key that onItemClick passes to enqueue;
        // only the first matching item is updated.
        for (int i = 0; i < backgroundList.size(); i++) {
            itemKey = frontUrl + backgroundList.get(i).url;

            if (itemKey.equals(url)) {
                backgroundList.get(i).index = state;

                // A progress of 0 leaves the stored count untouched, so start and stop events keep
                // the last progress value.
                if (progress != 0) {
                    backgroundList.get(i).count = progress;
                }

                // The list change is applied here, and only the adapter refresh is posted to the
                // UI thread, so these callbacks can arrive from any thread.
                runOnUiThread(
                   new Runnable() {
                        @Override
                        public void run() {
                            if (backgroundAdapter != null) {
                                backgroundAdapter.notifyDataSetChanged();
                            }
                        }
                    });
                break;
            }
        }
    }

    @Override
    public void onPlayStart(String url) {
        // State 2 on start and 4 during progress; state 1 on stop makes the item selectable in
        // onItemClick.
        updateItemState(url, 0, 2);
        chatSender.startWorker();
    }

    @Override
    public void onPlayStop(String url) {
        updateItemState(url, 0, 1);
        chatSender.startWorker();
    }

    @Override
    public void onPlayProgress(String url, int progress) {
        updateItemState(url, progress, 4);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.choose_background_activity_layout);

        Intent intent = getIntent();

        currentUserId = AccountDbManager
                .getInstance().getCurrentUserId();
        // The list and prefix are only used when both are present; otherwise startLoader fetches
        // them from the server.
        if (intent.hasExtra("backgroundFrontUrl")) {
            frontUrl = intent.getStringExtra("backgroundFrontUrl");
        }
        if (intent.hasExtra("backgroundList")) {
            backgroundList = (ArrayList<LinkItem>) intent
                    .getSerializableExtra("backgroundList");
        }
        if (intent.hasExtra("chatUserId")) {
            chatUserId = intent
                    .getStringExtra("chatUserId");
        }
        if (intent.hasExtra("chatFamilyId")) {
            chatFamilyId = intent
                    .getStringExtra("chatFamilyId");
        }
        if (intent.hasExtra("chatFamilyId")) {
            chatFamilyId = intent
                    .getStringExtra("chatFamilyId");
        }

        if (intent.hasExtra("backgroundType")) {
            backgroundType = intent.getIntExtra("backgroundType", -1);
        }

        if (intent.hasExtra("request_activity")) {
            requestActivity = intent.getIntExtra("request_activity", -1);
        }

        // A list passed in the intent gets the default item here; a fetched list gets it in
        // handleLoadMessage.
        if (frontUrl == null || backgroundList == null) {
            startLoader();
        } else {
            addDefaultItem();
        }

        // These initialise topRightTV, topRightLayout and gridView, which refreshGrid and
        // refreshConfirmButton dereference, so they must run before refreshGrid.
        initTitleBar();
        initGridView();
        refreshGrid();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending downloads are cancelled before the list is dropped.
        if (chatSender != null) {
            chatSender.cancelAll();
        }

        if (backgroundList != null) {
            backgroundList.clear();
            backgroundList = null;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position,
                            long id) {
        try {
            String itemKey = frontUrl + backgroundList.get(position).url;

            // Only items marked 1 are selectable; selectedUrl is the local cache path of the item,
            // which is the value that saveBackground stores.
            if (backgroundList.get(position).index == 1) {
                reset = (position == 0);
                selectedUrl = AppUtils.getChatBackgroundPath(itemKey);

                if (selectedUrl != null && backgroundAdapter != null) {
                    // The highlight moves under the same id checks that saveBackground applies for
                    // each scope, so the grid never shows a choice that cannot be saved.
                    switch (backgroundType) {
                        case TYPE_DEFAULT:
                            backgroundAdapter.setSelectedKey(selectedUrl);
                            break;
                        case TYPE_CUSTOM:
                            if (currentUserId != null) {
                                backgroundAdapter.setSelectedKey(selectedUrl);
                            }
                            break;
                        case 2:
                            if (currentUserId != null && chatUserId != null) {
                                backgroundAdapter.setSelectedKey(selectedUrl);
                            }
                            break;
                        case 3:
                            if (currentUserId != null && chatFamilyId != null) {
                                backgroundAdapter.setSelectedKey(selectedUrl);
                            }
                            break;
                        default:
                            break;
                    }

                    backgroundAdapter.notifyDataSetChanged();
                }

                refreshConfirmButton();
            } else {
                // Downloads start only when storage permission is granted. The item is then marked
                // 3 until the queue's callbacks advance it.
                if (PermissionUtils.requestStoragePermission(PermissionUtils.PermissionScene.Chat, null)) {
                    if (chatSender == null) {
                        chatSender = new DownloadQueue(
                                this);
                    }
                    String savePath = AppUtils
                            .getChatBackgroundPath(itemKey);
                    chatSender.enqueue(itemKey, savePath);

                    backgroundList.get(position).index = 3;
                    if (backgroundAdapter != null) {
                        backgroundAdapter.notifyDataSetChanged();
                    }
                }
            }
        } catch (Exception e) {

        }
    }

    @Override
    public void finish() {
        super.finish();
    }
}
