/*
 * Shows the seats of the live room held by LiveRoomManager, or, when the manager has no pending
 * ids, a buy panel whose button opens the car market. The seat adapter reports taps back through
 * onIndexChanged and onPageChanged. The first opens a reusable UserInfoDialog, and the second
 * opens a reusable CarSuccessDialog. Callbacks from the dialogs either start LiveGiftTypeActivity
 * or set a result Intent and finish. A result with request code 1 and a positive price plays a
 * floating score animation over the root layout, and that animation removes itself when it ends.
 */
package com.app.hero.ui.live;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.download2.AccountDbManager;
import app.live.adapter.SeatAdapter;
import app.room.callback.GestureListener;
import app.dialog2.CarSuccessDialog;
import app.dialog2.MessageCallback;
import app.dialog2.UserInfoDialog;
import app.gift2.GiftMessage;
import app.gift2.RoomDetail;
import app.gift2.SongInfo;
import app.gift2.SongInfo2;
import app.gift2.UserInfo2;
import app.live2.LiveRoomManager;
import app.talent.widget.FloatingScoreView;
import app.talent.widget.OnAnimationEndListener;

import com.app.hero.ui.R;
import com.app.hero.ui.context.SwipeBackActivity;
import com.app.hero.ui.customview.BaseRecyclerView;

public class LiveRoomCarActivity extends SwipeBackActivity implements MessageCallback, OnAnimationEndListener, View.OnClickListener, GestureListener {

    /**
     * Copied from roomInfo.sourceKey in initViews and passed on to both dialogs, so it is null
     * until onCreate has run.
     */
    private String roomId = null;
    private BaseRecyclerView carList = null;
    private SeatAdapter carAdapter = null;
    private RoomDetail roomInfo = null;
    private UserInfoDialog userInfoDialog = null;
    /**
     * Created lazily in showGiftAnim and reused for every animation, so only one floating view
     * exists per activity.
     */
    private FloatingScoreView giftAnimView = null;

    /**
     * Looked up lazily in showGiftAnim; it stays null if no animation has ever played, which is
     * why onAnimationEnd checks it.
     */
    private FrameLayout rootLayout = null;

    /**
     * Built once and then refilled through setData on each showConfirmDialog call.
     */
    private CarSuccessDialog confirmDialog = null;

    private void openCarMarket() {
        CarMarketActivity.openCarMarketPage(this, AccountDbManager.getInstance().getCurrentUserId());
    }

    private void showBuyPanel() {
        // Hides the list and shows the buy layout instead; clicks on btn_sale arrive in onClick,
        // which opens the market.
        findViewById(R.id.listViewLayout).setVisibility(View.GONE);
        findViewById(R.id.ll_buy).setVisibility(View.VISIBLE);
        findViewById(R.id.btn_sale).setOnClickListener(this);
    }

    private void initCarList() {
        carList = (BaseRecyclerView) findViewById(R.id.lvContent);
        carList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // The adapter exists only when initViews took the non-empty branch, so in
                // buy-panel mode scroll events are ignored.
                if (carAdapter != null)
                    carAdapter.onScrollStateChange(newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }

    private void initTitleBar() {
        TextView titleTV = (TextView) findViewById(R.id.titleTV);
        titleTV.setText(R.string.live_room_vip_seat);

        View topLeftLayout = findViewById(R.id.topLeftLayout);
        topLeftLayout.setVisibility(View.VISIBLE);
        topLeftLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The top-right action opens the same market page as the buy panel's btn_sale.
        View topRightLayout = findViewById(R.id.topRightLayout);
        topRightLayout.setVisibility(View.VISIBLE);
        topRightLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCarMarket();
            }
        });

        TextView topRightTV = (TextView) findViewById(R.id.topRightTV);
        topRightTV.setVisibility(View.VISIBLE);
        topRightTV.setText(R.string.live_room_vip_car_market);
    }

    /**
     * 显示礼物动画
     */
    private synchronized void showGiftAnim(int goodPrice, int goodCount) {
        // The listener is set once at creation so that onAnimationEnd can detach the view after
        // each run.
        if (giftAnimView == null) {
            giftAnimView = new FloatingScoreView(this);
            giftAnimView.setListener(this);
        }
        if (rootLayout == null) {
            rootLayout = (FrameLayout) findViewById(R.id.rootLayout);
        }

        // Removing before adding attaches the view exactly once, even if a previous run is still
        // attached, because Android throws when a view that already has a parent is added again.
        rootLayout.removeView(giftAnimView);
        rootLayout.addView(giftAnimView);

        // A count of 1 passes 1, and any other count passes 3. For example, a count of 5 passes 3,
        // and the default type 0 from onActivityResult also passes 3.
        if (goodCount == 1) {
            giftAnimView.show(goodPrice, 1);
        } else {
            giftAnimView.show(goodPrice, 3);
        }

        giftAnimView.start();
    }

    @Override
    public void onAnimationEnd() {
        if (rootLayout != null) {
            rootLayout.removeView(giftAnimView);
        }
    }


    @Override
    public void onMessageTouch(MotionEvent event) {

    }

    private void showConfirmDialog(SongInfo car, String userId, String userName, String roomId, int level, String avatarFrame, int type) {
        if (confirmDialog == null) {
            confirmDialog = new CarSuccessDialog(this);
        }

        confirmDialog.setData(car, userId, userName, roomId, level, avatarFrame, type);
        confirmDialog.show();
    }

    @Override
    public void onIndexChanged(int index) {
        // Indexes at or past the end of the adapter's display list are ignored.
        if (carAdapter == null || index >= carAdapter.getDisplayList().size()) {
            return;
        }

        Object clickUser = carAdapter.getDisplayList().get(index);
        UserInfo2 onSeatUser = null;

        // The display list mixes UserInfo2 entries and Long seat ids. A Long becomes a bare
        // UserInfo2 holding only the id as text, so 42L becomes user id "42" with a null icon and
        // name, and any other type opens nothing.
        if (clickUser instanceof UserInfo2) {
            onSeatUser = (UserInfo2) clickUser;
        } else if (clickUser instanceof Long) {
            long seatID = ((Long) clickUser).longValue();
            onSeatUser = new UserInfo2();
            onSeatUser.setUserId("" + seatID);
        }

        if (onSeatUser != null) {
            openGiftPanel(onSeatUser.getIconUrl(), onSeatUser.getUserId(), onSeatUser.getNickName(), roomId);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1 with RESULT_OK is handled. A missing or zero price plays nothing,
        // and a missing type defaults to 0, which showGiftAnim treats as a multi-item animation.
        if (resultCode == RESULT_OK && requestCode == 1) {
            int price = data.getIntExtra("GIFT_ANIM_PRICE_DATA", 0);
            if (price > 0) {
                int type = data.getIntExtra("GIFT_ANIM_TYPE_DATA", 0);
                showGiftAnim(price, type);
            }
        }
    }

    @Override
    public void onPageChanged(int index) {
        if (carAdapter == null || index >= carAdapter.getDisplayList().size()) {
            return;
        }

        Object clickUser = carAdapter.getDisplayList().get(index);

        if (clickUser instanceof UserInfo2) {
            UserInfo2 onSeatUser = (UserInfo2) clickUser;
            // Only UserInfo2 entries with a non-empty icon URL open the confirm dialog; Long seat
            // entries are skipped here. The last argument is always 2.
            if (onSeatUser.getIconUrl() != null && onSeatUser.getIconUrl().length() > 0) {
                showConfirmDialog(onSeatUser.getCurrentCar(), onSeatUser.getUserId(), onSeatUser.getNickName(), roomId, onSeatUser.getUserLiveLevel(), onSeatUser.getAvatarFrame(), 2);
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == R.id.btn_sale) {
            openCarMarket();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.live_room_vip_seat_layout);
        initViews();
    }

    @Override
    public void onRecord(String userCode, String userName, long seatId) {
        SongInfo2 bottomSong = null;

        // A seat id of 0 means no seat, so the song is looked up by user code instead.
        if (seatId != 0L) {
            bottomSong = LiveRoomManager.getInstance().findSeatById(seatId);
        } else {
            bottomSong = LiveRoomManager.getInstance().findSongById(userCode);
        }

        LiveGiftTypeActivity.start(this, userCode, userName, roomInfo, bottomSong, null, 1);
    }

    @Override
    public void onMessageFrom(UserInfo2 user, String message) {
        // The result is set with type 2 before the check below, so it is kept even when the
        // activity stays open.
        Intent intent = new Intent();
        intent.putExtra("RESULT_TYPE", 2);
        intent.putExtra("RESULT_USER_NAME", message);
        intent.putExtra("RESULT_USER_INFO", user);
        setResult(RESULT_OK, intent);

        if (user != null && user.getUserId() != null) {
            // The activity finishes only when the user is someone other than the current account;
            // for the current user, or a null user or id, it stays open.
            if (!AccountDbManager.getInstance().getCurrentUserId().equals(user.getUserId())) {
                finish();
            }
        }
    }

    @Override
    public void onTextReceived(String message) {

    }

    @Override
    public void onNameChanged(String old, GiftMessage gift) {

    }

    @Override
    public void onTitleChanged(String title) {

    }

    @Override
    public void onSeatSelected(GiftMessage gift, int action) {

    }

    @Override
    public void onMentionUser(String message) {
        // Type 1 carries only the message, and unlike onMessageFrom this callback always finishes.
        Intent intent = new Intent();
        intent.putExtra("RESULT_TYPE", 1);
        intent.putExtra("RESULT_USER_NAME", message);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onCancel(String message) {

    }

    private void openGiftPanel(String anchorAvatar, String anchorCode, String anchorName, String roomId) {
        // The dialog is reused, but its activity and listener are set again on every call; seat id
        // 0L is always passed.
        if (userInfoDialog == null) {
            userInfoDialog = new UserInfoDialog();
        }
        userInfoDialog.setActivity(this);
        userInfoDialog.setListener(this);
        userInfoDialog.setUserData(anchorAvatar, anchorCode, anchorName, roomId, 0L);
        userInfoDialog.showDialog();
    }

    private void initViews() {
        // Requires LiveRoomManager to hold room info before this activity starts, because
        // sourceKey is read without a null check.
        roomInfo = LiveRoomManager.getInstance().getRoomInfo();
        roomId = roomInfo.sourceKey;

        initTitleBar();
        initCarList();
        // No asynchronous load happens here, so the progress layout is hidden right away.
        findViewById(R.id.progressLayout).setVisibility(View.GONE);

        // With no pending ids, carAdapter stays null and the list is never shown. Otherwise the
        // adapter is attached, the list is made visible and updateCarList(null) fills it.
        if (LiveRoomManager.getInstance().getPendingIds().size() == 0) {
            showBuyPanel();
        } else {
            if (carAdapter == null) {
                carAdapter = new SeatAdapter(this, carList, this);
            }
            carList.setAdapter(carAdapter);
            findViewById(R.id.listViewLayout).setVisibility(View.VISIBLE);

            carAdapter.updateCarList(null);
        }
    }
}
