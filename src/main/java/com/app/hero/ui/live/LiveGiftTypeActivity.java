/*
 * Gift picker for sending a gift to a chosen user in a live room. initData reads the intent extras
 * and sets up the title bar. loadData then runs fetchData in the background: it reads the user's
 * info, loads the gift list from cache or network, and queries honor info. The returned message
 * code drives handleResult. On success it builds one grid page per category in a ViewPager, linked
 * both ways to a horizontal tab strip. A chosen gift arrives in onSubmitResult, which prepares the
 * GiftSender with the current recipient and shows its send dialog. When several users were passed
 * in, a picker dialog can change the recipient.
 */
package com.app.hero.ui.live;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.download2.AccountDbManager;
import app.live.adapter.GiftGridAdapter;
import app.live.adapter.GridPagerAdapter;
import api.WelfareApi;
import app.room.callback.ResultListener;
import app.model2.CouponInfo;
import app.dialog2.SendGiftDialog;
import app.model3.GiftGroup;
import app.model3.GiftItem;
import app.gift3.GiftListManager;
import app.gift3.GiftPackManager;
import app.gift3.GiftSender;
import app.live.honor.HonorInfoStore;
import app.gift2.UserEnjoyInfo;
import app.gift2.RoomDetail;
import app.gift2.SongInfo2;
import app.gift2.UserInfo2;
import app.live.lottery.GiftTypeAdapter;
import app.live.lottery.OnItemClickListener;
import app.task.WeakAsyncTask;
import app.util2.AppUtils;
import app.util2.DeviceInfo;
import app.util2.PermissionUtils;
import app.util2.PrefsHelper;
import app.util2.TextUtil;

import com.app.hero.ui.R;
import com.app.hero.ui.context.SwipeBackActivity;
import com.app.hero.ui.customview.CustomGridView;
import com.app.hero.ui.customview.MyViewPager;
import com.gyf.immersionbar.ImmersionBar;

import java.util.ArrayList;
import java.util.Arrays;

public class LiveGiftTypeActivity extends SwipeBackActivity implements ResultListener, GiftSender.GiftActivityListener, View.OnTouchListener {
    /**
     * fetchData sets what to msgSuccess or msgFail. handleResult ignores the initial value of
     * -1000.
     */
    private final int msgSuccess = 4;
    private final int msgFail = 5;
    private final int msgNetError = 6;
    private MyViewPager viewPager;
    private GridPagerAdapter pagerAdapter;
    private String userId = null;
    private String userName = null;
    private String roomId = null;
    /**
     * Holds the current account id from AccountDbManager and is used as the key for honor queries.
     */
    private String sourceType = null;
    private RoomDetail roomInfo = null;
    /**
     * Written by fetchData off the main thread, then handed to each grid adapter and to giftPanel.
     */
    private UserEnjoyInfo seatInfo = null;
    private SongInfo2 liveSongInfo = null;
    /**
     * Kept index-aligned with the groups from buildCategories: entry i titles tab i and page i.
     */
    private ArrayList<String> categoryNames = null;
    private RecyclerView tabRecycler = null;
    private GiftTypeAdapter tabAdapter = null;
    private ArrayList<GiftGridAdapter> gridAdapters = null;
    private GiftListManager giftManager = new GiftListManager();
    /**
     * Created in initData before loadData, which fetchData needs because it calls queryHonor on
     * it.
     */
    private HonorInfoStore seatLoader = null;
    /**
     * Created lazily by whichever runs first, setupViewPager or onSubmitResult.
     */
    private GiftSender giftPanel = null;

    /**
     * Runs on the task's worker thread. The giftManager and seatInfo state it fills is read later
     * on the UI thread by setupViewPager and buildCategories.
     */
    private Message fetchData() {
        Message mMessage = Message.obtain();
        mMessage.what = -1000;

        try {
            WelfareApi mService = new WelfareApi();
            UserEnjoyInfo mUseriInfo = mService.getUserEnjoyInfo();

            giftManager.setInfo(mUseriInfo);

            // The cached list is tried first, and the network is asked only if the gift map is
            // still empty.
            giftManager.loadCachedGiftList();

            if (giftManager.getGiftMap().size() == 0)
                giftManager.fetchGiftList(roomId, true);

            seatInfo = seatLoader.queryHonor(sourceType);

            // Row and column are copied from the fetched user info only when both objects exist.
            if (mUseriInfo != null && seatInfo != null) {
                seatInfo.setColumn(mUseriInfo.getColumn());
                seatInfo.setRow(mUseriInfo.getRow());
            }

            mMessage.what = msgSuccess;
        } catch (Exception e) {
            e.printStackTrace();
            mMessage.what = msgFail;
        }

        return mMessage;
    }

    /**
     * Order: server tabs that have gifts, then the fixed label group with index -2, then a tip
     * group with index -3 when the room tip is not blank. For example, tabs A (3 gifts) and B
     * (empty) with no tip give the names [A, the fixed label].
     */
    private ArrayList<GiftGroup> buildCategories() {
        if (categoryNames == null)
            categoryNames = new ArrayList<>();
        // Cleared so that a repeat call does not duplicate names.
        categoryNames.clear();

        ArrayList<GiftGroup> mList = new ArrayList<>();

        if (giftManager != null && giftManager.getTabs().size() > 0) {
            for (GiftGroup mGroup : giftManager.getTabs()) {
                if (mGroup.children.size() > 0) {
                    categoryNames.add(mGroup.getLabel());
                    mList.add(mGroup);
                }
            }
        }

        GiftGroup mUsedGroup = new GiftGroup();
        mUsedGroup.setLabel("常用");
        mUsedGroup.setIndex(-2);
        mList.add(mUsedGroup);
        categoryNames.add(mUsedGroup.getLabel());

        // The preference stores gift keys joined by '|'. Each key is looked up in the gift map,
        // and missing gifts or gifts with sort order 3 are skipped. For example, "g1|g2" with g2
        // absent yields only g1.
        String mTempValue = PrefsHelper.getStringPref(PrefsHelper.sendGiftKey, "");

        if (mTempValue != null) {
            String[] gifts = mTempValue.split("\\|");

            if (gifts != null && gifts.length > 0) {
                ArrayList<String> mSave = new ArrayList<>(Arrays.asList(gifts));

                for (String gift : mSave) {
                    GiftItem mSett = giftManager.getGiftMap().get(gift);
                    if (mSett != null && mSett.getSortOrder() != 3)
                        mUsedGroup.children.add(mSett);
                }
            }
        }

        // Lists every gift of sort order other than 3 for which GiftPackManager reports a coupon
        // count above 0 under the gift's host. The label is the room's tip text.
        if (roomInfo != null && roomInfo.tip != null && roomInfo.tip.trim().length() > 0) {
            GiftGroup mTibGroup = new GiftGroup();
            mTibGroup.setLabel(roomInfo.tip);
            mTibGroup.setIndex(-3);
            mList.add(mTibGroup);

            categoryNames.add(mTibGroup.getLabel());

            for (GiftItem item : giftManager.getGiftMap().values()) {

                if (item.getSortOrder() != 3) {
                    CouponInfo mCouponInfo = GiftPackManager.Companion.getOrCreateInstance().getGiftInfo(item.getHost());
                    if (mCouponInfo != null && mCouponInfo.getCount() > 0)
                        mTibGroup.children.add(item);
                }
            }
        }

        return mList;
    }

    private ArrayList<CustomGridView> buildGiftPages() {
        ArrayList<CustomGridView> mViewPagers = new ArrayList<>();

        ArrayList<GiftGroup> mGroup = buildCategories();

        if (mGroup != null) {
            gridAdapters = new ArrayList<>();

            for (int i = 0; i < mGroup.size(); i++) {
                // One grid per group, inflated without a parent so that the pager adapter can
                // attach it.
                CustomGridView mCustomGridView = (CustomGridView) LayoutInflater.from(LiveGiftTypeActivity.this).inflate(R.layout.live_gift_fragment, null);

                // An empty group gets a single column.
                if (mGroup.get(i).children.size() == 0)
                    mCustomGridView.setNumColumns(1);

                GiftGridAdapter mGridAdapter = new GiftGridAdapter(mGroup.get(i).children, mCustomGridView, LiveGiftTypeActivity.this, seatInfo);

                mCustomGridView.setAdapter(mGridAdapter);
                // gridAdapters follows the page order, so onDestroy can release every page's
                // adapter.
                gridAdapters.add(mGridAdapter);
                mViewPagers.add(mCustomGridView);
            }
        }

        return mViewPagers;
    }

    /**
     * A null message or an unknown code leaves the screen unchanged.
     */
    private void handleResult(Message msg) {
        if (msg == null) return;

        switch (msg.what) {
            case msgSuccess:
                hideMessage();
                setupViewPager();
                break;
            case msgFail:
                showGetDataFail();
                break;
            case msgNetError:
                showNetError();
                break;
        }
    }

    private void hideMessage() {
        TextView msgLayout = (TextView) findViewById(R.id.messageText);
        msgLayout.setVisibility(View.GONE);
    }

    private void hideLoading() {
        LinearLayout progressLayout = (LinearLayout) findViewById(R.id.progressLayout);
        progressLayout.setVisibility(View.GONE);
    }

    private void setupViewPager() {
        viewPager = findViewById(R.id.livegiftvp);
        viewPager.setOnTouchListener(this);
        pagerAdapter = new GridPagerAdapter(buildGiftPages());

        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(new PageChangeListener());

        tabRecycler = (RecyclerView) findViewById(R.id.gifttaballRecyclerView);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        tabRecycler.setLayoutManager(linearLayoutManager);

        tabRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Swipe-back is enabled only while the tab strip is scrolled fully to its start,
                // so a drag further back does not compete with scrolling the tabs.
                int topRowVerticalPosition = (recyclerView == null || recyclerView.getChildCount() == 0) ? 0 : recyclerView.getChildAt(0).getTop();
                setSwipeEnabled(topRowVerticalPosition >= 0 && recyclerView != null && !recyclerView.canScrollHorizontally(-1));
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
        });

        tabAdapter = new GiftTypeAdapter(this);
        tabRecycler.setAdapter(tabAdapter);
        tabAdapter.setTitles(categoryNames);
        // A tab tap moves the pager, and PageChangeListener moves the tab selection back, keeping
        // the two in step.
        tabAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int pos) {
                viewPager.setCurrentItem(pos, true);
            }
        });

        // The panel gets the gift list loaded by fetchData. queryHonorAsync then runs with the
        // account id.
        if (giftPanel == null)
            giftPanel = new GiftSender(this, roomInfo, this, true, false, giftManager.getGiftList());
        giftPanel.queryHonorAsync(sourceType);
    }

    private void setupTitleBar() {
        ImmersionBar.with(this).statusBarDarkFont(true).init();

        int mStatusBarHeight = DeviceInfo.getStatusBarHeight(this);
        View mStatusBarLayout = findViewById(R.id.topbarPadding);
        mStatusBarLayout.setPadding(0, mStatusBarHeight, 0, 0);

        // The bar height is the status bar plus 57dp. For example, at density 2 with a 48px status
        // bar, the height is 48 + 114 = 162px.
        int mActionBarHeight = mStatusBarHeight + AppUtils.dpToPxWithContext(this, 57);
        mStatusBarLayout.getLayoutParams().height = mActionBarHeight;

        refreshUserTitle();

        ImageView mBack = (ImageView) findViewById(R.id.backIv);
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    private void refreshUserTitle() {
        TextView mTitleTv = (TextView) findViewById(R.id.userTv);
        // The title joins the give_who text, a space and userName. It is called again whenever the
        // picker changes the recipient.
        mTitleTv.setText(TextUtil.concat(AppUtils.getStringRes(R.string.give_who), " ", userName));
    }

    private static void onFetchDone(LiveGiftTypeActivity mActivity, Message msg) {

        // The task can finish after the screen has closed, so the views are left alone once the
        // activity is finishing or destroyed.
        if (mActivity.isFinishing() || mActivity.destroyed) {
            return;
        }
        mActivity.hideLoading();
        mActivity.handleResult(msg);
    }

    /**
     * Pre-execute shows the progress and hides the old message, the async step runs fetchData and
     * the done callback hides the progress and applies the result.
     */
    private void loadData() {
        WeakAsyncTask.factory.<LiveGiftTypeActivity, Message>create(this)
                .setPreExecute(
                        activity -> showLoadingStatic2(activity))
                .setAsyncExec(
                        activity -> fetchDataStatic(activity))
                .setDoneCallback(
                        (activity, result) -> onFetchDone(activity, result)).start();

    }


    private void showGetDataFail() {
        TextView msgLayout = (TextView) findViewById(R.id.messageText);
        msgLayout.setVisibility(View.VISIBLE);
        msgLayout.setText(AppUtils.getStringRes(R.string.get_data_fail));
    }

    private void showNetError() {
        TextView msgLayout = (TextView) findViewById(R.id.messageText);
        msgLayout.setVisibility(View.VISIBLE);
        msgLayout.setText(AppUtils.getStringRes(R.string.net_error));
    }

    private void showLoadingStatic() {
        LinearLayout progressLayout = (LinearLayout) findViewById(R.id.progressLayout);
        progressLayout.setVisibility(View.VISIBLE);
        hideMessage();
    }

    /**
     * Returning false lets the ViewPager keep handling touches normally.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }

    /**
     * The picker appears only when more than one user was passed. A choice replaces userId and
     * userName, which onSubmitResult uses for the next gift.
     */
    private void showUserPicker() {
        ArrayList<UserInfo2> mUsers = (ArrayList<UserInfo2>) getIntent().getSerializableExtra("INTENT_USER_LIST");

        if (mUsers != null && mUsers.size() > 1) {
            SendGiftDialog mDialog = new SendGiftDialog(this, new SendGiftDialog.OnGiftSelectListener() {
                @Override
                public void onGiftSelected(String userId, String name) {
                    userName = name;
                    LiveGiftTypeActivity.this.userId = userId;

                    refreshUserTitle();
                }
            });
            mDialog.setUsers(mUsers);
            mDialog.show();
        }
    }

    @Override
    public void onGiftPriced(int singlePrice, int totalPrice) {

    }

    /**
     * Started for a result with reqcode. The room and song objects travel as serializable extras.
     */
    public static void start(Activity act, String userId, String userName, RoomDetail roomInfo, SongInfo2 songInfo, ArrayList<UserInfo2> users, int reqcode) {
        Intent mIntent = new Intent(act, LiveGiftTypeActivity.class);
        mIntent.putExtra("INTENT_USER_ID", userId);
        mIntent.putExtra("INTENT_USER_NAME", userName);
        mIntent.putExtra("INTENT_ROOM_INFO", roomInfo);
        mIntent.putExtra("INTENT_LIVE_SONGINFO", songInfo);
        mIntent.putExtra("INTENT_USER_LIST", users);
        act.startActivityForResult(mIntent, reqcode);
    }

    private void initData() {
        sourceType = AccountDbManager.getInstance().getCurrentUserId();

        userId = getIntent().getStringExtra("INTENT_USER_ID");
        userName = getIntent().getStringExtra("INTENT_USER_NAME");
        roomInfo = (RoomDetail) getIntent().getSerializableExtra("INTENT_ROOM_INFO");
        liveSongInfo = (SongInfo2) getIntent().getSerializableExtra("INTENT_LIVE_SONGINFO");
        seatLoader = new HonorInfoStore();

        // Without room info roomId stays null, and that null is what fetchGiftList receives.
        if (roomInfo != null)
            roomId = roomInfo.sourceKey;

        // The title uses userName read just above. loadData starts the background fetch, and the
        // picker dialog can show before it finishes.
        setupTitleBar();

        loadData();

        showUserPicker();

        PermissionUtils.requestStoragePermission(PermissionUtils.PermissionScene.KLive, null);
    }

    @Override
    protected void onCreate(final Bundle mBundle) {
        super.onCreate(mBundle);
        setContentView(R.layout.live_gift_activity);

        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Releases each page adapter's event registration, then pending gift manager work, then
        // the root layout's views.
        if (gridAdapters != null) {
            for (int i = 0; i < gridAdapters.size(); i++)
                gridAdapters.get(i).unregisterEvent();
        }

        if (giftManager != null)
            giftManager.clearPending();

        AppUtils.unbindLayout(findViewById(R.id.rootLayout));
    }

    private void applySelectedGift(GiftItem item) {
        // Relies on giftPanel having been created, which onSubmitResult ensures before posting
        // this.
        giftPanel.showGiftDialog(item);
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public void onSubmitResult(final GiftItem item) {
        // Sets the latest recipient and honor info on every submit, so a change from the picker
        // applies to the next gift.
        if (giftPanel == null)
            giftPanel = new GiftSender(LiveGiftTypeActivity.this, roomInfo, LiveGiftTypeActivity.this, true, false, giftManager.getGiftList());
        giftPanel.setSongTarget(userId, userName, liveSongInfo);
        giftPanel.setHonorInfo(seatInfo);

        // runOnUiThread runs the step at once on the UI thread, or posts it there when called from
        // another thread.
        runOnUiThread(() -> applySelectedGift(item));
    }

    private static void showLoadingStatic2(LiveGiftTypeActivity mGiftTypeActivity) {
        mGiftTypeActivity.showLoadingStatic();
    }

    private static Message fetchDataStatic(LiveGiftTypeActivity mGiftTypeActivity) {
        return mGiftTypeActivity.fetchData();
    }

    /**
     * Depends on tab index i matching page i. Selecting a page scrolls the tab strip to it and
     * redraws the tabs with the new selection.
     */
    private class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageSelected(int position) {

            tabRecycler.smoothScrollToPosition(position);

            tabAdapter.setSelectedIndex(position);
            tabAdapter.notifyDataSetChanged();
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }
    }

}
