/*
 * Shows a dialog listing the friends in a live room, paging more in as the list is scrolled to its
 * end. show() sizes the window, then prepareRoomInfo picks the room id and loadAsync runs one page
 * fetch through WeakAsyncTask. A pre-step adjusts the views, the async step calls RoomApi and
 * packs the outcome into a Message, and the done step hands it to handleMessage while the dialog
 * is still showing. page, friends, lastResult, noMore and loadingMore are shared across these
 * steps. reset returns them to their start values, and every way of closing the dialog reaches
 * reset.
 */
package app.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.download2.AccountDbManager;
import app.emoji.bean.SongDetail;
import app.error.NetworkException;
import app.gift2.ListSection;
import app.gift2.RoomDetail;
import app.gift2.SongList;
import app.live.adapter.FriendListAdapter;
import app.task.WeakAsyncTask;
import app.util2.AppUtilsKt;
import app.util2.ToastDialogHelper;

import api.RoomApi;

import com.app.hero.ui.R;
import com.app.hero.ui.account.LoginShowDialogActivity;
import com.app.hero.ui.context.ScreenAdapter;
import com.app.hero.ui.live.LiveMainActivity;
import com.app.hero.ui.talentspace.UserSpaceInfoActivity;

import java.util.ArrayList;

/**
 * Android直播间，观众K友列表View
 */

public class LiveFriendDialog implements View.OnClickListener, FriendListAdapter.ItemClickListener, AbsListView.OnScrollListener {
    /**
     * Message.what codes: the first two mark a page-1 refresh, the last two a further page.
     */
    private final int refreshSuccess = 1;
    private final int refreshFailed = 2;
    private final int loadMoreSuccess = 3;
    private final int loadMoreFailed = 4;
    private SongDetail liveInfo = null;
    private RoomDetail roomInfo = null;
    private Context context;
    private FriendListAdapter adapter = null;
    private Dialog dialog = null;
    private ArrayList<SongList> friends = null;
    /**
     * Last page merged into friends; starts at 1 and is advanced only by appendFriends.
     */
    private int page; //页
    private ListView listView;
    private TextView friendNumView, roomIdView, loadingView;
    private RelativeLayout closeLayout;
    private Button enterRoomButton;
    // K房roomId
    private String roomId = null, roomTitle = null;
    // 最后一次结果
    private ListSection lastResult = null;
    /**
     * Set when the latest result is not expanded or a page comes back empty; stops paging and
     * hides the footer.
     */
    private boolean noMore = false;
    /**
     * Prevents a second load-more from starting while one is running; both load-more outcomes
     * clear it.
     */
    private boolean loadingMore = false;
    private View footerView = null;
    private LinearLayout moreLayout;
    private TextView moreText;

    /**
     * @param context 上下文
     * @param roomDetail 房间Model
     */
    public LiveFriendDialog(Context context, RoomDetail roomDetail) {
        this.context = context;
        this.roomInfo = roomDetail;
        page = 1;
        initDialog();
    }

    /**
     * @param context 上下文
     * @param liveDetail 直播信息
     */
    public LiveFriendDialog(Context context, SongDetail liveDetail) {
        this.context = context;
        this.liveInfo = liveDetail;
        page = 1;
        initDialog();
    }

    private void initDialog() {
        initFooter();
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.live_k_friend_dialog_layout, null);
        listView = (ListView) view.findViewById(R.id.lvKFriend);
        listView.setOnScrollListener(this);
        // Added as a non-selectable footer, so getCount includes it and reaching it means the end
        // of the list is visible.
        listView.addFooterView(footerView, null, false);
        friendNumView = (TextView) view.findViewById(R.id.k_friend_num_tv);
        roomIdView = (TextView) view.findViewById(R.id.k_room_id);
        closeLayout = (RelativeLayout) view.findViewById(R.id.close_rel);
        loadingView = (TextView) view.findViewById(R.id.loadinig_tv);
        enterRoomButton = (Button) view.findViewById(R.id.enter_liveRoom_btn);
        // 设置基础信息
        String friendsNum = null;
        // This local shadows the roomId field, which stays null until prepareRoomInfo sets it when
        // the dialog is shown.
        String roomId = null;
        if (liveInfo != null) {
            roomId = liveInfo.songId;
            friendsNum = liveInfo.artist;
        } else if (roomInfo != null) {
            roomId = roomInfo.sourceKey;
            friendsNum = roomInfo.extra;
        }
        friendNumView.setText(AppUtilsKt.joinValues(friendsNum));
        if (roomId != null) {
            roomIdView.setVisibility(View.VISIBLE);
            roomIdView.setText(AppUtilsKt.joinValues("房间号 ", roomId));
        }
        closeLayout.setOnClickListener(this);
        enterRoomButton.setOnClickListener(this);
        dialog = new Dialog(context, R.style.KFriendsDialogStyle);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(view);
        dialog.setOnDismissListener(this::onDismissed);
    }

    private boolean checkLogin() {
        //如果未登录，跳登录
        if (AccountDbManager.getInstance().getCurrentUserId() == null) {
            Intent intent = new Intent(context, LoginShowDialogActivity.class);
            context.startActivity(intent);
            return false;
        }
        return true;
    }

    /**
     * A result with sortIndex 0 is a success and replaces friends with its page; any other value
     * fails with the result's title as the message, and a null result or NetworkException fails
     * with no message, so handleMessage falls back to its default text.
     */
    private Message loadFriendsPage() {
        Message message = Message.obtain();
        try {
            RoomApi api = new RoomApi();
            lastResult = api.getKRoomFriends(roomId, page);
            if (lastResult != null) {
                if (lastResult.sortIndex == 0) {
                    friends = lastResult.songs;
                    message.what = refreshSuccess;
                } else {
                    message.what = refreshFailed;
                    message.obj = lastResult.title;
                }
            } else {
                message.what = refreshFailed;
            }
        } catch (NetworkException e) {
            message.what = refreshFailed;
        }
        return message;
    }

    private Message loadMorePage() {
        Message message = Message.obtain();
        try {
            RoomApi api = new RoomApi();
            // Requests the page after the current one without advancing page, so a failed fetch
            // retries the same page; with page 2 this fetches page 3, and page becomes 3 only in
            // appendFriends.
            lastResult = api.getKRoomFriends(roomId, page + 1);
            if (lastResult != null) {
                if (lastResult.sortIndex == 0) {
                    // The new rows travel in the Message and are merged in handleMessage, not in
                    // this step.
                    message.obj = lastResult.songs;
                    message.what = loadMoreSuccess;
                } else {
                    message.what = loadMoreFailed;
                    message.obj = lastResult.title;
                }
            } else {
                message.what = loadMoreFailed;
            }
        } catch (NetworkException e) {
            message.what = loadMoreFailed;
        }
        return message;
    }

    private void handleMessage(Message message) {
        if (message == null) {
            return;
        }
        switch (message.what) {
            case refreshSuccess:
                showFriends();
                break;
            case refreshFailed:
                // Blank or missing server text is replaced by the default failure text, shown in
                // the loading view in place of the list.
                String msgString = (String) message.obj;
                if (msgString == null || msgString.trim().length() == 0) {
                    msgString = "获取K友列表失败";
                }
                loadingView.setText(msgString);
                break;
            case loadMoreSuccess:
                appendFriends(message);
                loadingMore = false;
                break;
            case loadMoreFailed:
                loadingMore = false;
                String errString = (String) message.obj;
                if (errString == null || errString.trim().length() == 0) {
                    errString = "加载更多失败";
                }
                ToastDialogHelper.showFailToast(errString);
            default:
                break;
        }
    }

    // 点击查看，加载K友列表
    private void prepareRoomInfo() {
        // Each show reloads from page 1 using the room id of whichever model the constructor
        // received.
        if (liveInfo != null) {
            roomTitle = liveInfo.album;
            roomId = liveInfo.songId;
        } else if (roomInfo != null) {
            roomTitle = Integer.toString(roomInfo.typeValue);
            roomId = roomInfo.sourceKey;
        }
        loadAsync(false);
    }

    // 初始化列表页脚-加载中
    private void initFooter() {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.footer_more_view, null);
        footerView = view;
        // The footer starts visible and is hidden only by updateMoreLayout once noMore is set;
        // onDismissed shows it again.
        moreLayout = (LinearLayout) footerView.findViewById(R.id.moreLayout);
        moreLayout.setVisibility(View.VISIBLE);
        moreText = (TextView) footerView.findViewById(R.id.moreTxt);
        moreText.setOnClickListener(this);
    }

    /**
     * These static helpers take the instance as a parameter, so the lambdas in loadAsync use the
     * instance the task hands them instead of capturing this.
     */
    private static Message loadPage(boolean isMore, LiveFriendDialog that) {
        if (isMore) {
            return that.loadMorePage();
        } else {
            return that.loadFriendsPage();
        }
    }

    private void onDismissed(DialogInterface dialog) {
        if (adapter != null) {
            adapter.release();
            adapter = null;
        }
        // reset restores the paging state, and the footer views that updateMoreLayout may have
        // hidden are shown again for the next show.
        reset();
        moreLayout.setVisibility(View.VISIBLE);
        moreText.setVisibility(View.VISIBLE);
    }

    private static void showEmptyState(boolean isMore, LiveFriendDialog that) {
        // Only a first-page load swaps the list for the loading view; a load-more keeps the list
        // on screen.
        if (!isMore) {
            that.loadingView.setVisibility(View.VISIBLE);
            that.listView.setVisibility(View.GONE);
        }
    }

    private static void handleResult(LiveFriendDialog self, Message result) {
        // A result that arrives after the dialog has closed is dropped and touches no views.
        if (!self.dialog.isShowing()) {
            return;
        }
        self.handleMessage(result);
    }

    //修改加载更多Layout
    private void updateMoreLayout() {
        if (noMore) {
            moreLayout.setVisibility(View.GONE);
            moreText.setVisibility(View.GONE);
        }
    }

    private void appendFriends(Message message) {
        if (message == null) {
            return;
        }
        // A latest result with expanded false was the final page.
        if (lastResult != null && !lastResult.expanded) {
            noMore = true;
        }
        ArrayList<SongList> mList = (ArrayList<SongList>) message.obj;
        // An empty page also ends paging; page is still advanced in either case.
        if (mList == null || mList.size() <= 0 || friends == null) {
            noMore = true;
        } else {
            friends.addAll(mList);
            if (adapter != null) {
                adapter.setDataList(friends);
                adapter.notifyDataSetChanged();
            }
        }
        page++;
        updateMoreLayout();
    }

    //加载-分页
    private void loadAsync(boolean isMore) {
        WeakAsyncTask.AsyncFactory.<LiveFriendDialog, Message>create(this)
                .setPreExecute(self -> showEmptyState(isMore, self))
                .setAsyncExec(self -> loadPage(isMore, self))
                .setDoneCallback((self, result) -> handleResult(self, result))
                .start();
    }

    //显示-好友列表
    private void showFriends() {
        if (lastResult != null && !lastResult.expanded) {
            noMore = true;
        }
        if (friends == null || friends.size() <= 0) {
            listView.setVisibility(View.GONE);
            loadingView.setVisibility(View.VISIBLE);
            loadingView.setText("暂无K友");
        } else {
            listView.setVisibility(View.VISIBLE);
            loadingView.setVisibility(View.GONE);
            // The adapter is created on the first non-empty load and reused afterwards;
            // onDismissed releases it.
            if (adapter == null) {
                adapter = new FriendListAdapter(context, listView, friends, this);
                listView.setAdapter(adapter);
            } else {
                adapter.setDataList(friends);
                adapter.notifyDataSetChanged();
            }
        }
        updateMoreLayout();
    }

    @Override
    public void onItemClick(int index) {
        try {
            // Any exception, such as an index past the end of the list, is swallowed so the tap
            // does nothing; blank user ids are ignored.
            SongList song = friends.get(index);
            if (song != null) {
                String userId = song.getUserId();
                if (userId != null && userId.trim().length() > 0)
                    UserSpaceInfoActivity.launch(context, userId);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Restores page 1 and paging flags for the next show. Closing by back key or outside touch
     * restores them in onDismissed.
     */
    public void reset() {
        if (dialog != null) {
            dialog.dismiss();
        }
        if (friends != null) {
            friends.clear();
            friends = null;
        }
        noMore = false;
        loadingMore = false;
        page = 1;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.close_rel) {
            reset();
        } else if (v.getId() == R.id.enter_liveRoom_btn) {
            if (!checkLogin())
                return;
            // The context must be an Activity for this cast; the dialog is reset after the room is
            // entered.
            LiveMainActivity.enterLiveRoom((Activity) context, roomId);
            reset();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (adapter != null) {
            adapter.onScrollStateChange(scrollState);
        }
        if (noMore) {
            return;
        }
        // With 20 friends plus the footer, getCount is 21 and loading starts once position 20, the
        // footer, is the last visible one; this check runs on each scroll-state change, not in
        // onScroll.
        if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
            if (moreLayout.getVisibility() == View.VISIBLE) {
                if (loadingMore) {
                    return;
                }
                loadingMore = true;
                loadAsync(true);
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    public void show() {
        android.view.WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = ScreenAdapter.screenWidth;
        dialog.getWindow().setAttributes(lp);
        dialog.getWindow().getDecorView().setPadding(0, 0, 0, 0);
        dialog.show();
        // Loading starts after show, so handleResult finds the dialog showing when the result
        // comes back.
        prepareRoomInfo();
    }
}
