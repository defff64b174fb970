/*
 * Lets a live-room user view and manage who is linked to the microphone for one song, the one
 * given by the songKey extra. On create it reads the launch extras, then loads the candidate users
 * through WeakAsyncTask and either fills a RecyclerView through SingTogetherAdapter or shows an
 * empty tip. While resumed it is LiveRoomManager's data listener, and request, accept and exit
 * events for the same song reload the list. Adapter clicks send accept or exit requests and show
 * loading views until the next room event arrives. The static helpers receive the activity from
 * the task rather than capturing it.
 */
package com.app.hero.ui.live;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.gift2.UserInfo2;
import app.live.adapter.LiveMicListener;
import app.live.adapter.SingTogetherAdapter;
import app.live2.LiveRoomManager;
import app.task.WeakAsyncTask;
import app.util2.AppUtils;
import app.util2.ToastDialogHelper;

import com.app.hero.ui.R;
import com.app.hero.ui.context.SwipeBackActivity;
import com.app.hero.ui.talentspace.UserSpaceInfoActivity;
import com.welrafen.okelive.QueueSong;
import com.welrafen.okelive.QueueUser;

import java.util.ArrayList;

public class LiveLinkMicrophoneChooseActivity extends SwipeBackActivity implements SingTogetherAdapter.SingTogetherListener, LiveMicListener {
    /**
     * Mode from KEY_TYPE. The default 1 uses the selection title and also lists users who asked to
     * link; any other value lists only linked users.
     */
    private int type = 1;
    /**
     * Cap checked in onSingTogetherClick before another user is accepted. With the default 0 and a
     * non-null id list, every accept attempt gets the warning.
     */
    private int maxLmCount = 0;
    /**
     * Id of the song shown here; room events whose QueueSong.iid differs are ignored.
     */
    private long songKey = 0;
    /**
     * Ids currently linked. Membership decides whether a click exits or accepts a user, and the
     * list is replaced from song.lmUsers on every refresh.
     */
    private ArrayList<String> lmUserIds = null;
    private ArrayList<UserInfo2> allUsers = null;
    private SingTogetherAdapter userAdapter = null;
    private final int loadingMessageWhat = 1;
    private TextView maxLmNumTipView;

    /**
     * Bound to the main looper, so a null-song event hides the loading views through a posted
     * message handled on the UI thread.
     */
    private Handler messageHandler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            if (msg.what == loadingMessageWhat) {
                hideLoadingViews();
            }
        }
    };

    private void hideLoadingViews() {
        LinearLayout v = (LinearLayout) findViewById(R.id.loadingViews);
        v.setVisibility(View.GONE);
    }

    private void showUserList() {
        findViewById(R.id.tipView).setVisibility(View.GONE);
        findViewById(R.id.lvKFriend).setVisibility(View.VISIBLE);
    }

    /**
     * initData must run before initTitleBar because the title depends on the type read from the
     * intent. The list itself appears later, when the async load completes.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.live_kfriend_layout);
        initData();
        initTitleBar();
        maxLmNumTipView = findViewById(R.id.tv_max_lm_num_tip);
        maxLmNumTipView.setVisibility(View.VISIBLE);
    }

    /**
     * The listener is cleared before the adapter is released, so room events stop reaching this
     * closing screen.
     */
    @Override
    protected void onDestroy() {
        LiveRoomManager.getInstance().setDataListener(null);
        if (null != userAdapter) {
            userAdapter.unregister();
        }
        super.onDestroy();
    }

    /**
     * Registration repeats on every resume and is cleared only in onDestroy, so events still
     * arrive while paused.
     */
    @Override
    protected void onResume() {
        super.onResume();
        LiveRoomManager.getInstance().setDataListener(this);
    }

    private void hideProgress() {
        LinearLayout v = (LinearLayout) findViewById(R.id.progress);
        v.setVisibility(View.GONE);
    }

    private void initTitleBar() {
        TextView titleTV = (TextView) findViewById(R.id.titleTV);
        if (type == 1) {
            titleTV.setText(R.string.live_link_microphone_sel_users);
        } else {
            titleTV.setText(R.string.live_link_microphone_users);
        }
        View minBtn = findViewById(R.id.topLeftLayout);
        minBtn.setVisibility(View.VISIBLE);
        minBtn.setOnClickListener(v -> onBackClick(v));
        View rightTV = findViewById(R.id.topRightLayout);
        rightTV.setVisibility(View.GONE);
    }

    private void initUserList() {
        RecyclerView userListView = findViewById(R.id.lvKFriend);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        userListView.setLayoutManager(layoutManager);
        // Built with the current users, linked ids and mode, with this activity as click listener;
        // songKey is stored in the adapter's userId field.
        userAdapter = new SingTogetherAdapter(allUsers, lmUserIds, userListView, this, type);
        userAdapter.userId = songKey;
        userListView.setAdapter(userAdapter);
    }

    private void initData() {
        this.type = this.getIntent().getIntExtra("KEY_TYPE", 1);
        this.maxLmCount = this.getIntent().getIntExtra("KEY_LM_MAX_COUNT", 0);
        this.songKey = this.getIntent().getLongExtra("KEY_SONG_KEY", 0);
        this.lmUserIds = this.getIntent().getStringArrayListExtra("KEY_LM_LIST");
        // Progress is shown in the pre step and hidden in onAllUsersLoaded once the background
        // lookup returns.
        WeakAsyncTask.factory.<LiveLinkMicrophoneChooseActivity, ArrayList>create(this).setPreExecute(LiveLinkMicrophoneChooseActivity::showProgressFor).setAsyncExec(LiveLinkMicrophoneChooseActivity::loadAllUsers).setDoneCallback(LiveLinkMicrophoneChooseActivity::onAllUsersLoaded).start();
    }

    private void showProgress() {
        LinearLayout v = (LinearLayout) findViewById(R.id.progress);
        v.setVisibility(View.VISIBLE);
    }

    private static void showProgressFor(LiveLinkMicrophoneChooseActivity activity) {
        activity.showProgress();
    }

    private void showLoadingViews() {
        LinearLayout v = (LinearLayout) findViewById(R.id.loadingViews);
        v.setVisibility(View.VISIBLE);
    }

    private static ArrayList loadAllUsers(LiveLinkMicrophoneChooseActivity activity) {
        ArrayList<String> stringArrayListExtra = activity.getIntent().getStringArrayListExtra("KEY_ALL_LIST");
        LiveRoomManager liveRoomManager = LiveRoomManager.getInstance();
        ArrayList<UserInfo2> arrayList = liveRoomManager.getUsers(stringArrayListExtra);
        return arrayList;
    }

    private static void onAllUsersLoaded(LiveLinkMicrophoneChooseActivity activity, ArrayList data) {
        // Nothing is done once the activity is finishing or destroyed, since the views it would
        // touch are going away.
        if (activity.isFinishing() || activity.destroyed) {
        } else {
            activity.hideProgress();
            activity.allUsers = data;
            // A null or empty result shows the no-users tip and leaves userAdapter null, so a
            // later refresh creates it.
            if (activity.allUsers != null && activity.allUsers.size() > 0) {
                activity.initUserList();
            } else {
                activity.showEmptyTip();
            }
        }
    }

    private void showEmptyTip() {
        TextView tv = (TextView) findViewById(R.id.tipView);
        tv.setText(R.string.live_room_link_microphone_no_users);
        tv.setVisibility(View.VISIBLE);
        findViewById(R.id.lvKFriend).setVisibility(View.GONE);
    }

    /**
     * Launch helper. The extra keys written here are the ones read by initData and loadAllUsers,
     * so both sides must change together.
     */
    public static void start(Activity activity, int type, int maxLmCount, long songKey, ArrayList<String> allList, ArrayList<String> lmList) {
        Intent intent = new Intent(activity, LiveLinkMicrophoneChooseActivity.class);
        intent.putExtra("KEY_TYPE", type);
        intent.putExtra("KEY_LM_MAX_COUNT", maxLmCount);
        intent.putExtra("KEY_SONG_KEY", songKey);
        intent.putStringArrayListExtra("KEY_ALL_LIST", allList);
        intent.putStringArrayListExtra("KEY_LM_LIST", lmList);
        activity.startActivity(intent);
    }

    private void onBackClick(View v) {
        this.finish();
    }

    @Override
    public void onExitLm(QueueSong song, QueueUser exitUser, QueueUser handler) {
        onSongChanged(song);
    }

    /**
     * Switch events do not reload the list.
     */
    @Override
    public void onLmSwitch(QueueSong song, QueueUser user) {
    }

    @Override
    public void onAcceptLm(QueueSong song, QueueUser handler, QueueUser acceptUser) {
        onSongChanged(song);
    }

    @Override
    public void onReqLm(QueueSong song, QueueUser user) {
        onSongChanged(song);
    }

    /**
     * Builds the ids to display: linked users first, then, in mode 1, those who requested to link.
     * Example: two linked users and one requester give three ids in that order, resolved to user
     * records by LiveRoomManager.getUsers.
     */
    private static ArrayList loadLmUsers(QueueSong song, LiveLinkMicrophoneChooseActivity activity) {
        final ArrayList<String> idList = new ArrayList<String>();
        final ArrayList<String> lmIds = LiveRoomManager.getInstance().toStringList(song.lmUsers);
        if (lmIds != null && lmIds.size() > 0) {
            idList.addAll(lmIds);
        }
        // In select mode, users requesting to join are listed too
        if (activity.type == 1) {
            final ArrayList<String> reqLmIds = LiveRoomManager.getInstance().toStringList(song.reqLmUsers);
            if (reqLmIds != null && reqLmIds.size() > 0) {
                idList.addAll(reqLmIds);
            }
        }
        final ArrayList<UserInfo2> infoList = LiveRoomManager.getInstance().getUsers(idList);
        final ArrayList<UserInfo2> arrayList = infoList;
        return arrayList;
    }

    private static void onLmUsersLoaded(QueueSong song, LiveLinkMicrophoneChooseActivity activity, ArrayList data) {
        if (activity.isFinishing() || activity.destroyed) {
        } else {
            activity.refreshUsers(song, data);
        }
    }

    /**
     * Applies a reload from loadLmUsers. lmUserIds is reset to the linked ids only, so requesters
     * stay in allUsers but are not treated as linked by the adapter or onSingTogetherClick.
     */
    private void refreshUsers(QueueSong song, ArrayList<UserInfo2> tmpList) {
        hideLoadingViews();
        this.allUsers = tmpList;
        this.lmUserIds = LiveRoomManager.getInstance().toStringList(song.lmUsers);
        if (this.allUsers != null && this.allUsers.size() > 0) {
            // The tip may be visible from an earlier empty result, so the list is shown again
            // first.
            showUserList();
            // userAdapter is still null when the first load was empty, so it is created here
            // instead of updated.
            if (this.userAdapter == null) {
                initUserList();
            } else {
                this.userAdapter.updateData(allUsers, lmUserIds);
                this.userAdapter.notifyDataSetChanged();
            }
        } else {
            showEmptyTip();
        }
    }

    private void onSongChanged(QueueSong song) {
        // A null song has no data to load, so only the loading views are hidden.
        if (song == null) {
            messageHandler.sendEmptyMessage(loadingMessageWhat);
            return;
        }
        if (song.iid != songKey) {
            return;
        }
        // Reloads the users in the background and applies them through onLmUsersLoaded; both
        // lambdas capture the song so the done step can read its linked ids.
        WeakAsyncTask.factory.<LiveLinkMicrophoneChooseActivity, ArrayList>create(this).setAsyncExec(activity2 ->
                loadLmUsers(song, activity2)).setDoneCallback((activity2, data) ->
                onLmUsersLoaded(song, activity2, data)).start();
    }

    @Override
    public void onSingTogetherClick(String userId) {
        // A linked user gets an exit request, a full list gets a warning and no request, anyone
        // else is accepted. Example: with maxLmCount 2 and two linked ids, clicking a third user
        // shows the warning. A null list skips both checks and accepts.
        if (lmUserIds != null && lmUserIds.contains(userId)) {
            // These loading views stay up until refreshUsers or a null-song event hides them.
            showLoadingViews();
            LiveRoomManager.getInstance().exitLinkMic(songKey, userId, false);
        } else if (lmUserIds != null && lmUserIds.size() >= maxLmCount) {
            ToastDialogHelper.showWarningDialog(this, AppUtils.getStringRes(R.string.live_link_microphone_max));
        } else {
            showLoadingViews();
            LiveRoomManager.getInstance().acceptLinkMicUser(songKey, LiveRoomManager.getInstance().findUser(userId));
        }
    }

    @Override
    public void onHeadClick(String userId) {
        UserSpaceInfoActivity.launch(this, userId);
    }

    @Override
    public void onDeleteClick(String userId) {
        // Unlike the exit sent from onSingTogetherClick, this passes true as the third argument of
        // exitLinkMic.
        showLoadingViews();
        LiveRoomManager.getInstance().exitLinkMic(songKey, userId, true);
    }
}
