/*
 * Shows the users who can join the chorus of one queued song and lets the viewer accept or remove
 * them. onCreate reads the intent extras (mode, chorus limit, song id, current chorus ids), then a
 * background task turns the KEY_ALL_LIST ids into user entries before the list is built. A row tap
 * asks LiveRoomManager to accept or drop a user. Each ChorusListener callback rebuilds the list
 * for the matching song off the main thread and applies it. onResume hands the activity to
 * LiveRoomManager.setSharePanel, and onDestroy clears it.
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

import app.live.adapter.ChorusListener;
import app.live.adapter.SingTogetherAdapter;
import app.live2.LiveRoomManager;
import app.gift2.UserInfo2;
import app.task.WeakAsyncTask;
import app.util2.AppUtils;
import app.util2.ToastDialogHelper;

import com.app.hero.ui.R;
import com.app.hero.ui.context.SwipeBackActivity;
import com.app.hero.ui.talentspace.UserSpaceInfoActivity;
import com.welrafen.okelive.QueueSong;
import com.welrafen.okelive.QueueUser;

import java.util.ArrayList;

public class LiveChorusChooseActivity extends SwipeBackActivity implements SingTogetherAdapter.SingTogetherListener, ChorusListener {

    /**
     * Mode flag. 1 is selection mode: the title asks to pick users and pending requests are
     * listed. Any other value shows only the current chorus members.
     */
    private int Type = 1;
    /**
     * Limit checked before an accept. With the default of 0 and a non-null chorusUsers, every
     * accept is refused with the warning dialog.
     */
    private int chorusMaxNum = 0;
    /**
     * The song's iid. Chorus updates whose song has a different iid are dropped in
     * refreshChorusUsers.
     */
    private long songId = 0;
    /**
     * Ids already in the chorus. It starts from KEY_CHORUS_LIST and is replaced on each refresh.
     * While it is null, onSingTogetherClick always accepts and skips the limit check.
     */
    private ArrayList<String> chorusUsers = null;
    private ArrayList<UserInfo2> mList;
    private SingTogetherAdapter adapter = null;
    private final int current = 1;

    private Handler mHandler;

    {
        mList = null;
        // Bound to the main looper so that message 1, sent by refreshChorusUsers for a null song,
        // hides the loading overlay on the UI thread.
        mHandler = new Handler(Looper.getMainLooper()) {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        hideLoading();
                        break;
                }
            }
        };
    }

    /**
     * The loadingViews overlay covers accept and exit requests, while the separate progress layout
     * covers only the first load.
     */
    private void hideLoading() {
        ((LinearLayout) findViewById(R.id.loadingViews)).setVisibility(View.GONE);
    }

    /**
     * Undoes showEmptyTip when a refresh brings users back.
     */
    private void showUserList() {
        findViewById(R.id.tipView).setVisibility(View.GONE);
        findViewById(R.id.lvKFriend).setVisibility(View.VISIBLE);
    }

    private void hideProgress() {
        ((LinearLayout) findViewById(R.id.progress)).setVisibility(View.GONE);
    }

    /**
     * The title depends on Type, so this must run after readIntentExtras.
     */
    private void initTitleBar() {
        TextView mTv = (TextView) findViewById(R.id.titleTV);
        if (Type == 1)
            mTv.setText(R.string.live_chorus_sel_users);
        else
            mTv.setText(R.string.live_chorus_users);

        View mViewleft = findViewById(R.id.topLeftLayout);
        mViewleft.setVisibility(View.VISIBLE);

        mViewleft.setOnClickListener(
                v -> onBackClick(v));

        findViewById(R.id.topRightLayout).setVisibility(View.GONE);
    }

    private void initUserRecycler() {
        RecyclerView mListView = (RecyclerView) findViewById(R.id.lvKFriend);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mListView.setLayoutManager(linearLayoutManager);
        // The adapter receives the current mList and chorusUsers plus the mode. onUsersLoaded
        // calls this on every non-empty first load, while applyChorusUsers calls it only when no
        // adapter exists yet.
        adapter = new SingTogetherAdapter(mList, chorusUsers, mListView, this, this.Type);
        adapter.userId = songId;
        mListView.setAdapter(adapter);
    }

    // Resolves every user id passed in KEY_ALL_LIST, creating a bare entry when the room has no info for it
    private static ArrayList<UserInfo2> loadChorusUsers(LiveChorusChooseActivity activity) {
        // Runs on the task's worker thread. It gets the activity as an argument instead of
        // capturing it. A missing extra yields an empty list, which onUsersLoaded shows as the
        // empty tip.
        ArrayList<String> allUsers = activity.getIntent().getStringArrayListExtra("KEY_ALL_LIST");
        ArrayList<UserInfo2> users = new ArrayList<>();
        if (allUsers != null) {
            for (String userId : allUsers) {
                UserInfo2 user = LiveRoomManager.getInstance().getUserInfo(userId);
                // A placeholder with only the id and a null nickname keeps one row per id when the
                // room has no info for that user.
                if (user == null) {
                    user = new UserInfo2();
                    user.setUserId(userId);
                    user.setNickName(null);
                }
                users.add(user);
            }
        }
        return users;
    }

    private static void onUsersLoaded(LiveChorusChooseActivity activity, ArrayList<UserInfo2> users) {
        // The task finishes later than it started, so no views are touched once the activity is
        // finishing or destroyed.
        if (!activity.isFinishing() && !activity.destroyed) {
            activity.hideProgress();
            activity.mList = users;
            if (users != null && users.size() > 0)
                activity.initUserRecycler();
            else
                activity.showEmptyTip();
        }
    }

    /**
     * Chorus members come first, then requests. For example, with chorus [a] and requests [b, c],
     * mode 1 yields a, b, c and mode 2 yields only a. Duplicate ids are kept as they are.
     */
    private static ArrayList<UserInfo2> buildSongUsers(QueueSong song, LiveChorusChooseActivity activity) {
        ArrayList<String> userIds = new ArrayList<>();
        ArrayList<String> chorusIds = LiveRoomManager.getInstance().toStringList(song.chorusUsers);
        if (chorusIds != null && chorusIds.size() > 0)
            userIds.addAll(chorusIds);

        // Pending chorus requests are only listed in selection mode
        if (activity.Type == 1) {
            ArrayList<String> requestIds = LiveRoomManager.getInstance().toStringList(song.reqChorusUsers);
            if (requestIds != null && requestIds.size() > 0)
                userIds.addAll(requestIds);
        }

        ArrayList<UserInfo2> users = new ArrayList<>();
        for (String userId : userIds) {
            UserInfo2 user = LiveRoomManager.getInstance().getUserInfo(userId);
            if (user == null) {
                user = new UserInfo2();
                user.setUserId(userId);
                user.setNickName(null);
            }
            users.add(user);
        }
        return users;
    }

    private static void onSongUsersLoaded(QueueSong song, LiveChorusChooseActivity activity, ArrayList<UserInfo2> users) {
        if (!activity.isFinishing() && !activity.destroyed)
            activity.applyChorusUsers(song, users);
    }

    private void readIntentExtras() {
        // Absent extras fall back to selection mode, a limit of 0 and song id 0.
        Type = getIntent().getIntExtra("KEY_TYPE", 1);
        chorusMaxNum = getIntent().getIntExtra("KEY_CHORUS_MAX_COUNT", 0);
        songId = getIntent().getLongExtra("KEY_SONG_KEY", 0);
        chorusUsers = getIntent().getStringArrayListExtra("KEY_CHORUS_LIST");

        // The pre-execute step shows the progress layout, the async step builds the users and the
        // done callback applies them.
        WeakAsyncTask.factory.<LiveChorusChooseActivity, ArrayList<UserInfo2>>create(this)
                .setPreExecute(
                        activity -> showLoadingStatic(activity))
                .setAsyncExec(
                        activity -> loadChorusUsers(activity))
                .setDoneCallback(
                        (activity, users) -> onUsersLoaded(activity, users)).start();
    }

    private void showProgress() {
        ((LinearLayout) findViewById(R.id.progress)).setVisibility(View.VISIBLE);
    }

    private void showLoading() {
        ((LinearLayout) findViewById(R.id.loadingViews)).setVisibility(View.VISIBLE);
    }

    private void showEmptyTip() {
        TextView mEmptyView = (TextView)

                findViewById(R.id.tipView);

        mEmptyView.setText(R.string.live_room_chorus_no_users);

        mEmptyView.setVisibility(View.VISIBLE);

        findViewById(R.id.lvKFriend)
                .setVisibility(View.GONE);
    }

    /**
     * mCurrServerID becomes the song id matched against update iids, and mFavList becomes the
     * candidate list read by loadChorusUsers.
     */
    public static void start(Activity mActivity, int mType, int mMaxChorusNum, long mCurrServerID, ArrayList<String> mFavList, ArrayList<String> mChorusList) {
        Intent mIntent = new Intent(mActivity, LiveChorusChooseActivity.class);
        mIntent.putExtra("KEY_TYPE", mType);
        mIntent.putExtra("KEY_CHORUS_MAX_COUNT", mMaxChorusNum);
        mIntent.putExtra("KEY_SONG_KEY", mCurrServerID);
        mIntent.putStringArrayListExtra("KEY_ALL_LIST", mFavList);
        mIntent.putStringArrayListExtra("KEY_CHORUS_LIST", mChorusList);
        mActivity.startActivity(mIntent);
    }

    private void refreshChorusUsers(QueueSong song) {
        // A null song leaves the list unchanged and only clears the loading overlay through the
        // handler.
        if (song == null) {
            mHandler.sendEmptyMessage(1);
            return;
        }

        // Ignore updates for other songs
        if (song.iid != songId)
            return;

        // There is no pre-execute step here. The overlay shown by a tap stays up until
        // applyChorusUsers hides it.
        WeakAsyncTask.factory.<LiveChorusChooseActivity, ArrayList<UserInfo2>>create(this)
                .setAsyncExec(
                        activity -> buildSongUsers(song, activity))
                .setDoneCallback(
                        (activity, users) -> onSongUsersLoaded(song, activity, users)).start();
    }

    /**
     * chorusUsers is rebuilt from the song's chorus members only. A user who has only requested
     * therefore counts as not in the chorus, and tapping them accepts.
     */
    private void applyChorusUsers(QueueSong song, ArrayList<UserInfo2> user) {
        hideLoading();
        mList = user;

        chorusUsers = LiveRoomManager.getInstance().toStringList(song.chorusUsers);

        if (mList != null && mList.size() > 0) {
            showUserList();

            if (adapter == null)
                initUserRecycler();
            else {
                adapter.updateData(mList, chorusUsers);
                adapter.notifyDataSetChanged();
            }
        } else
            showEmptyTip();
    }

    @Override
    public void onSingTogetherClick(String userId) {
        // This toggles membership. For example, with a limit of 3 and chorusUsers [a, b, c],
        // tapping b asks to drop b, while tapping d shows the limit warning and sends nothing.
        if (chorusUsers != null && chorusUsers.contains(userId)) {
            showLoading();
            // The last argument is false here, whereas onDeleteClick passes true.
            LiveRoomManager.getInstance().exitChorus(songId, userId, false);
        } else {
            if (chorusUsers != null && chorusUsers.size() >= chorusMaxNum) {

                ToastDialogHelper.showWarningDialog(LiveChorusChooseActivity.this, AppUtils.getStringRes(R.string.live_chorus_max));

                return;
            }

            // The overlay is cleared only when a chorus callback for this song reaches
            // applyChorusUsers, or when a callback carries a null song.
            showLoading();
            LiveRoomManager.getInstance().acceptChorusUser(songId, userId);
        }
    }

    @Override
    public void onDeleteClick(String userId) {
        showLoading();
        LiveRoomManager.getInstance().exitChorus(songId, userId, true);
    }

    @Override
    protected void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.live_kfriend_layout);
        // Extras must be read before initTitleBar, which picks the title from Type.
        readIntentExtras();

        initTitleBar();
    }

    @Override
    protected void onDestroy() {
        // The panel is cleared before the adapter is unregistered and super runs.
        LiveRoomManager.getInstance().setSharePanel(null);

        if (adapter != null)
            adapter.unregister();

        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Set again on every resume, so the activity takes the panel back after returning from
        // another screen.
        LiveRoomManager.getInstance().setSharePanel(this);
    }

    private void onBackClick(View v) {
        finish();
    }

    private static void showLoadingStatic(LiveChorusChooseActivity activity) {
        activity.showProgress();
    }

    /**
     * Accept, exit and request events all take the same refresh path.
     */
    @Override
    public void onAcceptChorus(QueueSong song, QueueUser accept, QueueUser target) {
        refreshChorusUsers(song);
    }

    @Override
    public void onExitChorus(QueueSong song, QueueUser user, QueueUser admin) {
        refreshChorusUsers(song);
    }

    @Override
    public void onReqChorus(QueueSong song, QueueUser user) {
        refreshChorusUsers(song);
    }

    @Override
    public void onHeadClick(String userId) {
        // Tapping a row's avatar opens that user's profile space.
        UserSpaceInfoActivity.launch(this, userId);
    }
}
