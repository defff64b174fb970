/*
 * Shows the live room's song queue in a RecyclerView and lets the user act on each entry. A
 * background thread polls LiveRoomManager.buildQueueList once a second and flags entries whose
 * user is in the manager list. It sends the first result to setupFriendList and later results to
 * uiHandler. Tapping a row opens a menu whose items depend on manager status and ownership, and
 * each choice calls LiveRoomManager to move, delete or kick. Chorus and link-mic join or leave
 * requests set pendingSongId and show a loading dialog; the queue callbacks post message 3, which
 * updates that row and ends the wait. Listeners are registered in onResume and cleared in onPause
 * and onDestroy, while finish sets destroyed and nulls refreshThread to stop the polling loop.
 */
package com.app.hero.ui.live;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.download2.AccountDbManager;
import app.download2.SongDownloadManager;
import app.download2.SongStateListener;
import app.dialog2.MessageCallback;
import app.dialog2.UserInfoDialog;
import app.emoji.bean.ScanOptions;
import app.emoji.bean.SongItem2;
import app.gift2.RoomDetail;
import app.gift2.SongInfo2;
import app.gift2.SongList;
import app.gift2.UserInfo2;
import app.live.adapter.ChorusListener;
import app.live.adapter.InfoCallback;
import app.live.adapter.KFriendAdapter;
import app.live.adapter.LiveMicListener;
import app.live2.LiveRoomManager;
import app.room.callback.TimerListener;
import app.talent.widget.FloatingScoreView;
import app.talent.widget.OnAnimationEndListener;
import app.ui.dialog.DialogResultListener;
import app.ui.dialog.IosAlertDialog;
import app.ui.dialog.IosListDialog;
import app.util2.AppLog;
import app.util2.AppUtils;
import app.util2.PermissionUtils;
import app.util2.SongFileUtils;

import com.app.hero.ui.R;
import com.app.hero.ui.SongListActivity;
import com.app.hero.ui.context.SwipeBackActivity;
import com.welrafen.okelive.QueueSong;
import com.welrafen.okelive.QueueUser;

import java.util.ArrayList;

public class LiveKFriendActivity extends SwipeBackActivity implements
        TimerListener, MessageCallback, OnAnimationEndListener, InfoCallback, KFriendAdapter.ChorusActionListener, ChorusListener, SongStateListener, LiveMicListener {

    /**
     * uiHandler message codes: 2 carries a freshly built queue list in obj, and 3 has no payload
     * and refreshes the row of the pending chorus request.
     */
    private final int actionCodeTwo = 2;
    private final int actionCodeThree = 3;
    /**
     * Menu action ids carried by ScanOptions into onMenuItemSelected. Final fields with constant
     * initializers are constant variables, which is what lets that switch use them as case labels.
     * They must stay distinct from one another.
     */
    public final int actionDelCurrSong = 1;
    public final int actionDelUser = 2;
    public final int actionSeeInfo = 3;
    public final int actionPriority = 5;
    public final int actionPriorityUp = 7;
    public final int actionPriorityDown = 8;
    public final int actionDelLiveSong = 6;

    /**
     * Picks the branch buildMenuItems takes; set once in initData and not recomputed while the
     * screen is open.
     */
    private boolean isManager = false;
    private String currentUserId = null;
    private RecyclerView friendListView = null;
    private ArrayList<SongList> friendList = null;
    private KFriendAdapter friendAdapter = null;
    private UserInfoDialog songDialog = null;
    private RoomDetail roomInfo = null;
    private ArrayList<UserInfo2> managerList = null;
    private IosListDialog actionMenu = null;
    private FloatingScoreView giftAnimView = null;
    private FrameLayout rootLayout = null;
    /**
     * Last scroll state reported by the list. The refresh thread reads it to skip builds while
     * dragging, and onSongUpdate reads it to skip progress updates while dragging or settling.
     */
    private int scrollState = 0;
    private int pendingCount = 0;
    private boolean isFunLmOn = false;
    /**
     * Besides holding the polling thread, this acts as the loop's run flag: finish nulls it and
     * refreshLoop exits on its next check.
     */
    private Thread refreshThread = null;
    /**
     * Both start true, so the first poll builds the queue immediately.
     */
    private boolean canRefresh = true, listNeedsRefresh = true;
    /**
     * Timestamp of the queue entry whose chorus join or leave is in flight; 0 means none, and
     * while it is non-zero further chorus requests return early.
     */
    private long pendingSongId = 0;

    // Applies refreshed queue data and seat updates on the main thread
    private Handler uiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            // Messages still queued after finish are dropped, so nothing touches the views of a
            // closed screen.
            if (destroyed) {
                return;
            }
            if (msg.what == actionCodeTwo) {
                ArrayList<SongList> queueData = (ArrayList<SongList>) msg.obj;
                // A null or empty build leaves the current rows untouched, so an empty result
                // never blanks the list. The gate at the end is re-armed either way, so polling
                // continues.
                if (friendAdapter != null && queueData != null && queueData.size() > 0) {
                    friendListView.requestLayout();
                    // The list is cleared and refilled in place, so the object handed to
                    // KFriendAdapter in setupFriendList stays the one being changed.
                    if (friendList != null) {
                        friendList.clear();
                    } else {
                        friendList = new ArrayList<>();
                    }
                    friendList.addAll(queueData);
                    friendAdapter.notifyDataSetChanged();
                }
                // Re-arms the loop's second gate only after the result has been applied on this
                // thread.
                listNeedsRefresh = true;
            } else if (msg.what == actionCodeThree) {
                // Finds the row by matching its timestamp with pendingSongId. A zero id skips the
                // search but still reaches the dismiss below.
                if (pendingSongId != 0) {
                    for (int i = 0; i < friendList.size(); i++) {
                        SongList item = friendList.get(i);
                        if (item.getTimestamp() == pendingSongId) {
                            // The seat's track list becomes the row's include ids and its vocal
                            // list the exclude ids, and mergeIds then combines them on the item.
                            // Copying into new lists turns a null source list into an empty one.
                            SongInfo2 si = LiveRoomManager.getInstance().findSeatById(pendingSongId);
                            ArrayList<String> liMergeIds = new ArrayList<>();
                            if (si.getTrackList() != null) {
                                liMergeIds.addAll(si.getTrackList());
                            }
                            item.setIncludeIds(liMergeIds);
                            ArrayList<String> liBlocks = new ArrayList<>();
                            if (si.getVocalList() != null) {
                                liBlocks.addAll(si.getVocalList());
                            }
                            item.setExcludeIds(liBlocks);
                            item.mergeIds();
                            // Redraws only the matched row; the break stops at the first timestamp
                            // match.
                            friendAdapter.notifyItemChanged(i);
                            break;
                        }
                    }
                }
                // Runs for every code-3 message whether or not a row matched, so any join, leave
                // or request callback ends the loading state and frees the next request.
                dismissLoadingDialog();
                pendingSongId = 0;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppLog.getInstance().logDebug("初始化观众0");
        // The layout must exist before initData, because initTitleBar and showProgress look up
        // views in it.
        setContentView(R.layout.live_kfriend_layout);
        initData();
    }

    private void onBackClick(View v) {
        finish();
    }

    private void initData() {
        AppLog.getInstance().logDebug("初始化观众1");
        // Both extras come from start(). roomInfo is later read for sourceKey, repeat,
        // linkMicStatus and statusCode.
        roomInfo = (RoomDetail) this.getIntent().getSerializableExtra("INTENT_ROOM_INFO");
        managerList = (ArrayList<UserInfo2>) this.getIntent().getSerializableExtra("INTENT_MANAGER_LIST");
        currentUserId = AccountDbManager.getInstance().getCurrentUserId();
        isManager = LiveRoomManager.getInstance().isRoomManager(currentUserId);
        isFunLmOn = getIntent().getBooleanExtra("IS_FUN_LM_ON", false);
        AppLog.getInstance().logDebug("初始化观众2");
        initTitleBar();
        AppLog.getInstance().logDebug("初始化观众3");
        // Started last, so the manager list and flags the thread reads are already set.
        startRefreshThread();
        AppLog.getInstance().logDebug("初始化观众4");
    }

    private void initTitleBar() {
        TextView titleTV = (TextView) findViewById(R.id.titleTV);
        titleTV.setText(R.string.k_friend);
        View topLeftLayout = findViewById(R.id.topLeftLayout);
        topLeftLayout.setVisibility(View.VISIBLE);
        topLeftLayout.setOnClickListener((View view) -> {
            onBackClick(view);
        });
        View topRightLayout = findViewById(R.id.topRightLayout);
        topRightLayout.setVisibility(View.VISIBLE);
        topRightLayout.setOnClickListener((View view) -> {
            onAddSongClick(view);
        });
        TextView menuTV = (TextView) findViewById(R.id.topRightTV);
        menuTV.setVisibility(View.VISIBLE);
        menuTV.setText(R.string.live_song);
    }

    private void onAddSongClick(View v) {
        // repeat chooses SongListActivity with request code 1000; otherwise LiveRoomKsongActivity
        // opens with the fun link-mic flag passed through.
        if (roomInfo.repeat) {
            SongListActivity.launch(this, 1000, null, AppUtils.getStringRes(R.string.auction_actor), true);
        } else {
            LiveRoomKsongActivity.start(this, true, false, isFunLmOn);
        }
    }

    private void startRefreshThread() {
        // The progress view stays up until setupFriendList hides it on the first build.
        showProgress();
        refreshThread = new Thread(() -> {
            refreshLoop();
        });
        refreshThread.start();
    }

    // Polls the queue once a second while the screen is alive and the list is not being dragged
    private void refreshLoop() {
        Thread t = Thread.currentThread();
        t.setPriority(Thread.MAX_PRIORITY);
        // The flags are checked only between one-second sleeps, so the loop may run up to a second
        // after finish.
        while (refreshThread != null && !destroyed) {
            // Each poll needs two gates. This loop clears canRefresh and listNeedsRefresh
            // together. listNeedsRefresh comes back once the UI thread has applied the result, and
            // canRefresh only when onQueueChanged fires. So at most one queue build is in flight, and
            // nothing is built while the list is being dragged.
            if (canRefresh && listNeedsRefresh && scrollState != RecyclerView.SCROLL_STATE_DRAGGING) {
                AppLog.logKlog("刷新进入 scrollState:" + scrollState);
                canRefresh = false;
                listNeedsRefresh = false;
                // Builds on this background thread; the UI thread only receives the finished list.
                ArrayList<SongList> queueData = LiveRoomManager.getInstance().buildQueueList();
                // Flags each entry whose user id equals a manager's id, and buildMenuItems then
                // hides the kick item for it. Example: queue users A and B with manager list [B]
                // marks only B's entry, so B cannot be kicked. The inner break stops at the first
                // matching manager.
                if (managerList != null && managerList.size() > 0) {
                    if (queueData != null && queueData.size() > 0) {
                        for (int j = 0; j < queueData.size(); j++) {
                            SongList s2 = queueData.get(j);
                            for (int i = 0; i < managerList.size(); i++) {
                                UserInfo2 info = managerList.get(i);
                                if (s2.getUserId() != null && info.getUserId() != null &&
                                        s2.getUserId().equals(info.getUserId())) {
                                    s2.setRefreshing(true);
                                    break;
                                }
                            }
                        }
                    }
                }
                // The first result goes to setupFriendList, which creates friendList and the
                // adapter; later results use the handler. listNeedsRefresh stays false until
                // setupFriendList re-arms it, so no second build starts before friendList exists.
                if (friendList == null && !destroyed) {
                    runOnUiThread(() -> {
                        setupFriendList(queueData);
                    });
                } else {
                    if (!destroyed) {
                        Message msg = Message.obtain();
                        msg.what = actionCodeTwo;
                        msg.obj = queueData;
                        uiHandler.sendMessage(msg);
                    }
                }
            }
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    private void setupFriendList(ArrayList<SongList> queueData) {
        hideProgress();
        // A fresh list, filled from the first build, becomes the adapter's backing list.
        friendList = new ArrayList<SongList>();
        if (queueData != null && queueData.size() > 0) {
            friendList.addAll(queueData);
        }
        friendListView = (RecyclerView) findViewById(R.id.lvKFriend);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        friendListView.setLayoutManager(layoutManager);
        friendAdapter = new KFriendAdapter(this, friendList, friendListView, this, this);
        friendListView.setAdapter(friendAdapter);
        // Registers with LiveRoomManager as scene holder; onDestroy clears it.
        LiveRoomManager.getInstance().setSceneHolder(LiveKFriendActivity.this);
        friendListView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // The adapter hears each new scroll state before scrollState, which the refresh
                // thread and onSongUpdate read, is updated.
                if (friendAdapter != null) {
                    friendAdapter.onDataChanged(newState);
                }
                scrollState = newState;
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
        // Re-arms the second gate now that the list exists. canRefresh was cleared by the loop, so
        // the next build also waits for onQueueChanged.
        listNeedsRefresh = true;
    }

    private void showProgress(){
        LinearLayout progressLayout = (LinearLayout) findViewById(R.id.progress);
        progressLayout.setVisibility(View.VISIBLE);
    }

    private void hideProgress(){
        LinearLayout progressLayout = (LinearLayout) findViewById(R.id.progress);
        progressLayout.setVisibility(View.GONE);
    }

    @Override
    public void onMessageReceived(String userId) {
        // Opens the user dialog with only an id: no name or photo and timestamp 0.
        showInviteDialog(null, userId, null, roomInfo.sourceKey, 0);
    }

    private void showInviteDialog(String userName, String userId, String photo, String roomSource, long timestamp) {
        if (destroyed) {
            return;
        }
        // Only one user dialog exists at a time; any earlier one is dismissed first.
        if (songDialog != null) {
            songDialog.dismissDialog();
            songDialog = null;
        }
        this.songDialog = new UserInfoDialog();
        this.songDialog.setActivity(this);
        this.songDialog.setUserData(userName, userId, photo, roomSource, timestamp);
        this.songDialog.setListener(this);
        this.songDialog.showDialog();
    }

    public static void start(Activity sender, ArrayList<UserInfo2> managerList, RoomDetail roomInfo, int requestCode, boolean isFunLmOn) {
        AppLog.getInstance().logDebug("初始化观众 ------ 0");
        Intent intent = new Intent(sender, LiveKFriendActivity.class);
        intent.putExtra("INTENT_ROOM_INFO", roomInfo);
        intent.putExtra("INTENT_MANAGER_LIST", managerList);
        intent.putExtra("IS_FUN_LM_ON", isFunLmOn);
        // Started for result, so the RESULT_TYPE extras set in onMessageFrom and onMentionUser
        // reach the caller.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        sender.startActivityForResult(intent, requestCode);
        AppLog.getInstance().logDebug("初始化观众 ------ 1");
    }

    @Override
    public void onMessageFrom(UserInfo2 info, String sceneMode) {
        // The result is set every time, but the screen closes only for a user other than the
        // current one. For the current user the result stays set and is delivered whenever the
        // screen later finishes.
        Intent intent = new Intent();
        intent.putExtra("RESULT_TYPE", 2);
        intent.putExtra("RESULT_USER_NAME", sceneMode);
        intent.putExtra("RESULT_USER_INFO", info);
        setResult(RESULT_OK, intent);
        if (info != null && info.getUserId() != null && currentUserId != null) {
            if (!info.getUserId().equals(currentUserId)) {
                finish();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // Request code 1 matches the gift screen started in onRecord. A missing or zero price
            // means no animation.
            if (requestCode == 1) {
                int price = data.getIntExtra("GIFT_ANIM_PRICE_DATA", 0);
                if (price > 0) {
                    int giftType = data.getIntExtra("GIFT_ANIM_TYPE_DATA", 0);
                    showGiftAnimation(price, giftType);
                }
            }
        }
    }

    private synchronized void showGiftAnimation(int price, int giftType) {
        if (giftAnimView == null) {
            giftAnimView = new FloatingScoreView(this);
            giftAnimView.setListener(this);
        }
        if (rootLayout == null) {
            rootLayout = (FrameLayout) findViewById(R.id.rootLayout);
        }
        // A view can have only one parent, so it is detached before being re-added. This lets a
        // new gift restart the animation while an earlier one is still showing. onAnimationEnd
        // removes it again.
        rootLayout.removeView(giftAnimView);
        rootLayout.addView(giftAnimView);
        // Gift type 1 shows mode 1; every other type shows mode 3.
        if (giftType == 1) {
            giftAnimView.show(price, 1);
        } else {
            giftAnimView.show(price, 3);
        }
        giftAnimView.start();
    }

    @Override
    public void onRecord(String userId, String name, long songId) {
        SongInfo2 si = null;
        // A non-zero songId looks up the seat; zero falls back to a lookup by user id.
        if (songId != 0) {
            si = LiveRoomManager.getInstance().findSeatById(songId);
        } else {
            si = LiveRoomManager.getInstance().findSongById(userId);
        }
        LiveGiftTypeActivity.start(this, userId, name, roomInfo, si, null, 1);
    }

    public void showSongMenu(SongList song) {
        if (actionMenu == null) {
            actionMenu = new IosListDialog(this, null);
        }
        // The dialog is reused, but the listener is replaced on every call so the choice acts on
        // this song.
        actionMenu.setListener(actionId -> {
            onMenuItemSelected(song, actionId);
        });
        ArrayList<ScanOptions> list = buildMenuItems(song);
        // An empty menu, such as a non-manager tapping someone else's entry, falls back to the
        // user info dialog.
        if (list != null && list.size() > 0) {
            actionMenu.setItems(list);
            actionMenu.show();
        } else {
            showInviteDialog(song.getOwnerName(), song.getUserId(), song.getDescription(), roomInfo.sourceKey, song.getTimestamp());
        }
    }

    private void onMenuItemSelected(SongList song, int actionId) {
        switch (actionId) {
            case actionDelCurrSong:
                LiveRoomManager.getInstance().startLoadingThread();
                break;
            case actionDelUser:
                showKickUserDialog(song.getUserId(), song.getDescription());
                break;
            case actionSeeInfo:
                showInviteDialog(song.getOwnerName(), song.getUserId(), song.getDescription(), roomInfo.sourceKey, song.getTimestamp());
                break;
            case actionPriority:
                // Moves the song to position 1 of the queue.
                LiveRoomManager.getInstance().moveSong(song.getTimestamp(), 1L);
                break;
            case actionDelLiveSong:
                if (song.getUserId() != null) {
                    // The user id must be numeric, because Long.parseLong throws
                    // NumberFormatException otherwise.
                    LiveRoomManager.getInstance().deleteSong(song.getTimestamp(), Long.parseLong(song.getUserId()));
                }
                break;
            case actionPriorityUp:
                // The index is looked up again at selection time and the neighbour is checked
                // before moving. Example: a song at index 4 moves to 3 if isIndexInQueue(3) is
                // true. src2 is declared here and reused by the next case, since the switch body
                // shares one scope.
                int src2 = LiveRoomManager.getInstance().indexOfSong(song.getTimestamp());
                if (LiveRoomManager.getInstance().isIndexInQueue(src2 - 1)) {
                    LiveRoomManager.getInstance().moveSong(song.getTimestamp(), src2 - 1);
                }
                break;
            case actionPriorityDown:
                src2 = LiveRoomManager.getInstance().indexOfSong(song.getTimestamp());
                if (LiveRoomManager.getInstance().isIndexInQueue(src2 + 1)) {
                    LiveRoomManager.getInstance().moveSong(song.getTimestamp(), src2 + 1);
                }
                break;
        }
    }

    private ArrayList<ScanOptions> buildMenuItems(SongList song) {
        if (song == null) {
            return null;
        }
        ArrayList<ScanOptions> list = new ArrayList<>();
        boolean isMyself = false;
        if (currentUserId != null && currentUserId.equals(song.getUserId())) {
            isMyself = true;
        }
        if (isManager) {
            // Flag 1 gets the delete-current-song item. Flag 2 gets the priority items and the
            // delete-live-song item, and any other value gets neither.
            if (song.getFlags() == 1) {
                list.add(new ScanOptions(actionDelCurrSong, AppUtils.getStringRes(R.string.msg_del_curr_song_music)));
            } else if (song.getFlags() == 2) {
                int k = LiveRoomManager.getInstance().indexOfSong(song.getTimestamp());
                // Priority items appear only past index 1, and down only when the entry is not
                // last. Example: k = 1 leaves just delete; k = 3 with entries after it gives
                // priority, up and down.
                if (k > 1) {
                    list.add(new ScanOptions(actionPriority, AppUtils.getStringRes(R.string.msg_prioriry)));
                    list.add(new ScanOptions(actionPriorityUp, AppUtils.getStringRes(R.string.msg_prioriry_up)));
                    if (!LiveRoomManager.getInstance().isLastInQueue(k)) {
                        list.add(new ScanOptions(actionPriorityDown, AppUtils.getStringRes(R.string.msg_prioriry_down)));
                    }
                }
                list.add(new ScanOptions(actionDelLiveSong, AppUtils.getStringRes(R.string.msg_del_live_song)));
            }
            // Kick is offered only for another user's entry that is neither manager-flagged nor
            // hidden.
            if (!isMyself && !song.getRefreshing() && song.getVisible()) {
                list.add(new ScanOptions(actionDelUser, AppUtils.getStringRes(R.string.msg_del_user)));
            }
            list.add(new ScanOptions(actionSeeInfo, AppUtils.getStringRes(R.string.msg_see_info)));
        } else {
            // Non-managers get items only for their own entries with flag 1 or 2, and an empty
            // list otherwise.
            if (isMyself) {
                if (song.getFlags() == 1) {
                    list.add(new ScanOptions(actionDelCurrSong, AppUtils.getStringRes(R.string.msg_del_curr_song_music)));
                    list.add(new ScanOptions(actionSeeInfo, AppUtils.getStringRes(R.string.msg_see_info)));
                } else if (song.getFlags() == 2) {
                    list.add(new ScanOptions(actionDelLiveSong, AppUtils.getStringRes(R.string.msg_del_live_song)));
                    list.add(new ScanOptions(actionSeeInfo, AppUtils.getStringRes(R.string.msg_see_info)));
                }
            }
        }
        return list;
    }

    private void showKickUserDialog(String userId, String description) {
        IosAlertDialog dialog = new IosAlertDialog(this, null);
        dialog.setTitle(AppUtils.getStringRes(R.string.dia_prompt_str));
        dialog.setButtons(AppUtils.getStringRes(R.string.dia_ok_str),
                AppUtils.getStringRes(R.string.dia_cancel_str));
        if (description != null) {
            // The description fills the message's format placeholder, and a fixed fallback text is
            // used when it is null.
            dialog.setMessage(String.format(AppUtils.getStringRes(R.string.room_del_user), description));
        } else {
            dialog.setMessage(String.format(AppUtils.getStringRes(R.string.room_del_user), "该用户"));
        }
        dialog.setListener(new DialogResultListener() {
            @Override
            public void onResult(int resultCode) {
                // Only result code 1 deletes the user; any other code just closes.
                if (resultCode == 1) {
                    LiveRoomManager.getInstance().deleteUser(userId);
                }
            }
        });
        dialog.show();
    }

    @Override
    public void onSongUpdate(SongItem2 item, int guage) {
        AppLog.getInstance().logDebug("**************onProgress id:" + item.getSongId() + ",guage:" + guage);
        // Maps the download's song id to a chorus user; 0 means no match, and then nothing is
        // sent.
        long chorusUid = LiveRoomManager.getInstance().getUserIdByName(item.getSongId());
        if (scrollState != RecyclerView.SCROLL_STATE_DRAGGING && scrollState != RecyclerView.SCROLL_STATE_SETTLING &&
                friendAdapter != null && chorusUid != 0) {
            friendAdapter.sendProgressMessage(chorusUid, guage);
        }
    }

    @Override
    public void onTextReceived(String text) {

    }

    @Override
    public void onMentionUser(String reason) {
        // RESULT_TYPE 1 returns the reason under RESULT_USER_NAME and always closes the screen.
        Intent intent = new Intent();
        intent.putExtra("RESULT_TYPE", 1);
        intent.putExtra("RESULT_USER_NAME", reason);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onStop3() {
        if (friendAdapter != null) {
            friendAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onAnimationEnd() {
        // Removes the view that showGiftAnimation added; rootLayout is null if no gift has been
        // shown.
        if (rootLayout != null) {
            rootLayout.removeView(giftAnimView);
        }
    }

    @Override
    public void onQueueChanged() {
        // Opens the refresh loop's first gate, so the next poll after this rebuilds the queue.
        canRefresh = true;
    }

    @Override
    public void onCancel(String successDivider) {

    }

    @Override
    public void onAcceptChorus(QueueSong song, QueueUser currentUser, QueueUser targetUser) {
        // Each accept, exit and request callback posts code 3 to end the pending wait on the UI
        // thread; onLmSwitch posts nothing.
        uiHandler.sendEmptyMessage(actionCodeThree);
    }

    @Override
    public void onAcceptLm(QueueSong song, QueueUser currentUser, QueueUser targetUser) {
        uiHandler.sendEmptyMessage(actionCodeThree);
    }

    @Override
    public void onExitChorus(QueueSong song, QueueUser currentUser, QueueUser targetUser) {
        uiHandler.sendEmptyMessage(actionCodeThree);
    }

    @Override
    public void onExitLm(QueueSong song, QueueUser currentUser, QueueUser targetUser) {
        uiHandler.sendEmptyMessage(actionCodeThree);
    }

    @Override
    public void onLmSwitch(QueueSong song, QueueUser currentUser) {}

    @Override
    public void onReqChorus(QueueSong song, QueueUser currentUser) {
        uiHandler.sendEmptyMessage(actionCodeThree);
    }

    @Override
    public void onReqLm(QueueSong song, QueueUser currentUser) {
        uiHandler.sendEmptyMessage(actionCodeThree);
    }

    @Override
    public void onChorusProgressClick(int position) {
        // Position is an adapter index into friendList; the entry's timestamp and group go to
        // onProgress.
        SongList item = friendList.get(position);
        onProgress(item.getTimestamp(), item.getGroup());
    }

    @Override
    public void onProgress(long chorusUid, String songId) {
        // Cancels the song's download first, then removes the chorus user and tells the adapter
        // the chorus started. A zero uid skips both of the last two steps.
        if (songId != null) {
            SongDownloadManager.getInstance().cancelDownload(songId);
        }
        if (chorusUid != 0) {
            LiveRoomManager.getInstance().removeChorusUser(chorusUid);
            if (friendAdapter != null) {
                friendAdapter.onChorusStart(chorusUid);
            }
        }
    }

    @Override
    public void onSongRemoved(SongItem2 item) {
        // A removed song is handled like a progress click, with its uid looked up from the song
        // id.
        onProgress(LiveRoomManager.getInstance().getUserIdByName(item.getSongId()),
                item.getSongId());
    }

    @Override
    public void onSongAdded(SongItem2 item) {
        AppLog.getInstance().logDebug("**************onOver ");
        // Every non-zero uid tied to the song is removed from chorus and marked ended in the
        // adapter.
        ArrayList<Long> chorusUid = LiveRoomManager.getInstance().getUserSongIds(item.getSongId());
        if(chorusUid!=null&&chorusUid.size()>0){
            for(int i=0;i<chorusUid.size();i++){
                if(chorusUid.get(i)!=0){
                    LiveRoomManager.getInstance().removeChorusUser(chorusUid.get(i));
                    if (friendAdapter != null) {
                        friendAdapter.onChorusEnd(chorusUid.get(i));
                    }
                }
            }
        }
    }

    @Override
    public void onPairUpdated(String uid, String sid) {
        showInviteDialog(null, uid, sid, roomInfo.sourceKey, 0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The share panel is cleared only in onDestroy, while the data and download listeners are
        // dropped in onPause, so their callbacks stop while the screen is paused.
        LiveRoomManager.getInstance().setSharePanel(this);
        LiveRoomManager.getInstance().setDataListener(this);
        SongDownloadManager.getInstance().setListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        LiveRoomManager.getInstance().setDataListener(null);
        SongDownloadManager.getInstance().setListener(null);
    }

    @Override
    public void finish() {
        // Setting destroyed and nulling refreshThread stops the polling loop and makes uiHandler
        // drop any queued messages.
        super.finish();
        if (songDialog != null) {
            songDialog.dismissDialog();
            songDialog = null;
        }
        destroyed = true;
        refreshThread = null;
    }

    @Override
    protected void onDestroy() {
        // Unregisters from LiveRoomManager before the adapter is dropped and the activity is torn
        // down.
        LiveRoomManager.getInstance().setSceneHolder(null);
        LiveRoomManager.getInstance().setSharePanel(null);
        if (friendAdapter != null) {
            // registerUserInfoEvents is called on the adapter before the reference is released.
            friendAdapter.registerUserInfoEvents();
            friendAdapter = null;
        }
        super.onDestroy();
    }

    @Override
    public void onSongProgress(String recordId, int result) {
        // Result 3 marks each non-zero uid ended in the adapter without removing it. Result 0
        // removes the single uid found by name, and every other result is ignored.
        if (result == 3) {
            /* 根据文件ID结束合唱 */
            ArrayList<Long> chorusUid = LiveRoomManager.getInstance().getUserSongIds(recordId);
            if(chorusUid!=null&&chorusUid.size()>0){
                for(int i=0;i<chorusUid.size();i++){
                    if(chorusUid.get(i)!=0){
                        if (friendAdapter != null) {
                            friendAdapter.onChorusEnd(chorusUid.get(i));
                        }
                    }
                }
            }
        } else if (result == 0) {
            /* 根据文件ID结束合唱 */
            long chorusUid = LiveRoomManager.getInstance().getUserIdByName(recordId);
            LiveRoomManager.getInstance().removeChorusUser(chorusUid);
        }
    }

    @Override
    public void chooseChorus(int position) {
        SongList song = friendList.get(position);
        // queueType 0 opens the link-mic chooser with sorted and blocked ids; any other type opens
        // the chorus chooser with merged and include ids. Both use request code 1, so in
        // onActivityResult only a positive GIFT_ANIM_PRICE_DATA has any effect.
        if (song.queueType == 0) {
            LiveLinkMicrophoneChooseActivity.start(this, 1, roomInfo.linkMicStatus,
                    song.getTimestamp(), song.getSortedIds(), song.getBlockedIds());
        } else {
            LiveChorusChooseActivity.start(this, 1, roomInfo.statusCode, song.getTimestamp(), song.getMergedIds(),
                    song.getIncludeIds());
        }
    }

    @Override
    public void joinChorus(int position) {
        // When the permission check returns false the method stops here, and the callback runs
        // onAddSongConfirmed with the same position once the dialog is answered.
        if (!PermissionUtils.requestScenePermission(PermissionUtils.PermissionScene.KLive_AddSong, (dialog, which) -> {
            onAddSongConfirmed(position, dialog, which);
        })) return;
        SongList song = friendList.get(position);
        if (song.queueType == 0) {
            LiveRoomManager.getInstance().requestLinkMic(song.getTimestamp());
        } else {
            if (SongFileUtils.hasWordFile(song.getGroup(), 0)) {
                // Only one chorus request may be in flight, and a user already in the merged ids
                // does not ask again.
                if (pendingSongId != 0) {
                    return;
                }
                ArrayList<String> ids = song.getMergedIds();
                if(ids != null && ids.contains(currentUserId)){
                    return;
                }
                // Set before the request so the code-3 callback can find this row and dismiss the
                // loading dialog.
                pendingSongId = song.getTimestamp();
                showLoadingDialog(() -> {
                });
                LiveRoomManager.getInstance().requestChorus(song.getTimestamp());
            } else {
                // Without the lyric file the user asks for link mic instead of chorus.
                LiveRoomManager.getInstance().requestLinkMic(song.getTimestamp());
            }
        }
    }

    /**
     * Repeats the steps of joinChorus without the permission check; the dialog arguments are not
     * read.
     */
    private void onAddSongConfirmed(int position, DialogInterface dialogInterface, int i) {
        SongList song = friendList.get(position);
        if (song.queueType == 0) {
            LiveRoomManager.getInstance().requestLinkMic(song.getTimestamp());
        } else {
            if (SongFileUtils.hasWordFile(song.getGroup(), 0)) {
                if (pendingSongId != 0) {
                    return;
                }
                ArrayList<String> ids = song.getMergedIds();
                if(ids != null && ids.contains(currentUserId)){
                    return;
                }
                pendingSongId = song.getTimestamp();
                showLoadingDialog(() -> {
                });
                LiveRoomManager.getInstance().requestChorus(song.getTimestamp());
            } else {
                LiveRoomManager.getInstance().requestLinkMic(song.getTimestamp());
            }
        }
    }

    @Override
    public void giveUpChorus(int position) {
        SongList song = friendList.get(position);
        if (song.queueType == 0) {
            // The link-mic exit shows the loading dialog without setting pendingSongId; the next
            // code-3 message dismisses it because the handler dismisses unconditionally.
            showLoadingDialog(() -> {
            });
            LiveRoomManager.getInstance().exitLinkMic(song.getTimestamp(), currentUserId, true);
        } else {
            if (pendingSongId != 0) {
                return;
            }
            ArrayList<String> ids = song.getMergedIds();
            // Leaving is sent only when the current user is in the row's merged ids.
            if (ids == null || !ids.contains(currentUserId)) {
                return;
            }
            pendingSongId = song.getTimestamp();
            showLoadingDialog(() -> {
            });
            LiveRoomManager.getInstance().exitChorus(song.getTimestamp(), currentUserId, true);
        }
    }
}
