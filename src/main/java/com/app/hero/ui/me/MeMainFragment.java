/*
 * Shows the user's own profile page in a fragment: avatar and frame, nickname, VIP tag, level
 * progress, diamond and gold counts, a welfare count, server-driven order rows, a friends strip
 * and optional KTV and VIP level panels. When an account is signed in, a background thread first
 * restores the profile from MessageStore and a cached file, then fetches it from WelfareApi. It
 * posts integer codes to the handler, whose dispatchMessage applies them to the views. The
 * userInfo field is shared by that thread and the UI; the synchronized methods and the locked
 * block in loadServerData hold the fragment's lock while touching it. onResume compares the stored
 * userId with the current account and, on a change or a pending reload, clears state and reruns
 * initViews; the level upgrade runs through WeakAsyncTask and its reply is also applied by
 * dispatchMessage.
 */
package com.app.hero.ui.me;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.hero.ui.R;
import com.app.hero.ui.SetupActivity;
import com.app.hero.ui.account.LoginShowDialogActivity;
import com.app.hero.ui.account.TalentPersonalInfoEditActivity;
import com.app.hero.ui.context.ActivityStackManager;
import com.app.hero.ui.context.BaseFragment;
import com.app.hero.ui.context.ScreenAdapter;
import com.app.hero.ui.customview.InterceptScrollView;
import com.app.hero.ui.customview.MyCircleImageView;
import com.app.hero.ui.customview.ProgressBarOfText;
import com.app.hero.ui.family.FamilySetupActivity;
import com.app.hero.ui.guideInfo.AppTaskGuideMiniBar;
import com.app.hero.ui.market.AchieveActivity;
import com.app.hero.ui.talentspace.UserSpaceInfoActivity;
import com.app.hero.ui.webview.WebViewOfBrowseActivity;
import com.app.hero.ui.webview.WebViewController;
import com.gyf.immersionbar.ImmersionBar;
import com.opensource.svgaplayer.SVGAImageView;

import app.hero.adapter.FriendListAdapter;
import app.ui.dialog.IosAlertDialog;
import api.AccountApi;
import api.NotifyManager;
import api.WelfareApi;
import app.emoji.bean.AccountInfo2;
import app.emoji.bean.OptionItem;
import app.chat.ChatManager;
import app.dialog3.LevelUpgradeTipsDialog;
import app.dialog3.PosterReloadListener;
import app.dialog3.UpgradeRewardsDialog;
import app.error.DataFetchException;
import app.error.NetworkException;
import app.figure.MeMainManager;
import app.image.ImageLoader;
import app.live2.LevelManager;
import app.account.binding.LoginLauncher;
import app.download2.AccountDbManager;
import app.download2.NavigationHelper;
import app.download2.SvgaLoader;
import app.message2.MessageManager;
import app.message2.MessageStore;
import app.model3.Account;
import app.model3.LevelReward;
import app.model3.TrackInfo;
import app.net.ApiEndpoint;
import app.net.UrlConfig;
import app.pay.PayOrderManager;
import app.pay.SongPayListener;
import app.model4.ContentInfo;
import app.model4.CountStats;
import app.task.WeakAsyncTask;
import app.util2.AppLog;
import app.util2.AppUtils;
import app.util2.CacheKeys;
import app.util2.DataCacheUtil;
import app.util2.DeviceInfo;
import app.util2.ImageUtils;
import app.util2.PrefsHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Serves as the click listener for the page's bound views and as a PosterReloadListener whose
 * reloadPosters only posts a currency refresh; the list-scroll callbacks and onSongSelected have
 * empty bodies.
 */
public class MeMainFragment extends BaseFragment implements AbsListView.OnScrollListener, View.OnClickListener,PosterReloadListener,
        SongPayListener {
    private final boolean defaultFlag =true;

    /**
     * Message codes sent through handler and switched on in dispatchMessage: 1 to 3 end the
     * profile load (shown, data failure, network failure), 4 rewrites only the diamond text, 5
     * refreshes both currency counts, 6 to 9 end a level upgrade request, and 10 follows the cache
     * restore.
     */
    private final int statusCode1 = 1;//用户状态更新
    private final int statusCode2 = 2;
    private final int statusCode3 = 3;
    private final int statusCode4 = 4;

    private final int statusCode5 = 5;//价格状态更新

    private final int statusCode6 = 6;
    private final int statusCode7 = 7;
    private final int statusCode8 = 8;
    private final int statusCode9 = 9;//未开启升级
    private final int statusCode10 = 10;//框、等级、名字更新


    private TextView levelTitleView = null;
    private TextView nameView =null;
    private TextView errorView =null;
    private TextView achieveNewTagView =null;

    private ProgressBarOfText levelProgressBar = null;
    private RelativeLayout vipLayout =null;
    private LinearLayout vipUpCutRuleLayout =null;
    private boolean orderLoaded = false;

    /**
     * True when initViews found a usable account id, meaning not null, blank or "0"; onClick and
     * the friends-strip handlers use it to choose between opening pages and starting login.
     */
    private   boolean loggedIn = false;

    private TextView personalCenterNewTagView =null;
    /**
     * Profile model drawn by refreshUserUi; it is replaced or cleared from the loader thread and
     * from onResume, so those writes take the fragment's lock. It may be filled from the local
     * cache before the server reply, with its currency counts taken from MessageManager.
     */
    private ContentInfo userInfo = null;
    /**
     * Account whose profile is shown; onResume compares it with AccountDbManager's current id to
     * detect an account switch.
     */
    private String userId =null;
    private MessageStore meCache =null;
    private WelfareApi repository =null;
    private LinearLayout progressLayout =null;
    private MyCircleImageView headImageView =null;
    private SVGAImageView headFrameView = null;
    private InterceptScrollView scrollView = null;
    private RelativeLayout topLayout = null;
    private TextView diamondView = null;
    LinearLayout orderLayout = null;
    private TextView goldView = null;
    private TextView welfareDiamondView = null;

    private LinearLayout welfareLayout = null;

    /**
     * Rows for the order list, taken from the cached page file in refreshUserRowList.
     */
    private ArrayList<OptionItem> orderItems = null;
    private NavigationHelper listDataHolder =null;

    private ImageView vipTagImageView =null;

    private RelativeLayout shopLayout =null;
    private String vipUrl =null;
    private View noLoginTopView = null;
    private View topView = null;

    /**
     * Set when the friends detail page is opened from the strip; the next onResume then treats the
     * page as stale, reruns initViews and empties the relation and level fields even when the
     * account has not changed.
     */
    private boolean needReload = false;

    /**
     * Created on first use and shared by the order rows and the welfare button.
     */
    private WebViewController welfareCommandExecutor = null;






    /**
     * Bound to the looper of the thread that constructs the fragment, so background loads hand
     * their results to dispatchMessage on that thread. Messages that arrive after destroyed is set
     * are dropped. The callback returns false, so the Handler then calls its own handleMessage,
     * which this plain Handler leaves empty.
     */
    private Handler handler =
            new Handler(new WeakReference<>(new Handler.Callback() {

                @Override
                public boolean handleMessage(Message msg) {
                    if (destroyed)
                        return false;

                    dispatchMessage(msg);
                    return false;
                }
            }).get());



    /**
     * Created on first use; holds the per-account Account snapshot that loadCacheData reads and
     * saveUserInfoCache writes.
     */
    private   MessageStore getMeCache() {
        if (meCache == null) {
            meCache = new MessageStore();
        }
        return meCache;
    }


    /**
     * Copies the diamond and gold counts that MessageManager holds for userId into userInfo and
     * then into the two text views, so the views follow MessageManager rather than the last server
     * reply. It does nothing until the views are bound, a profile exists and userId is non-empty.
     * Holding the lock keeps it from interleaving with the profile swap in loadServerData.
     */
    private synchronized void refreshCurrencyViews() {
        if (userInfo == null || diamondView == null || goldView == null)
            return;

        if (userId == null || userId.length() <= 0)
            return;

        userInfo.setCount(MessageManager.getInstance().getStatus(userId));
        userInfo.setPageCount(MessageManager.getInstance().getCount(userId));

        diamondView.setText("" +userInfo.getCount());
        goldView.setText("" + userInfo.getPageCount());
    }


    /**
     * Runs on the loader thread. It fetches the profile and the message counters, stores the
     * reply, saves it to the local caches and ends by posting code 1. A null reply with no earlier
     * profile posts code 2. Each destroyed check follows a blocking call and stops the work once
     * the fragment is gone.
     */
    private void loadServerData() {
        try {
            ContentInfo anInfo = getRepository().getMeInfo(userId);
            if (destroyed)
                return;
            // Goes on when either the server or the cache gave a profile; with a null reply the
            // counters below are applied to the cached userInfo and the page still redraws from
            // it.
            if (anInfo != null || userInfo != null) {
                CountStats sumAtt = MessageManager.getInstance().fetchNewMsgCount();
                if (destroyed)
                    return;

                if (anInfo != null) {
                    AppLog.logKlog("regUserInfo MeMain getServerData loginUserId" + userId);
                    AppLog.logKlog("regUserInfo MeMain getServerData userName" + anInfo.getTitle());
                    // The reply's counts are stored before the reply is shown, under the lock that
                    // onResume's currency refresh holds, so that refresh never puts the older counts on it.
                    synchronized (this) {
                        MessageManager.getInstance().recordEvent(userId, anInfo.getCount(), anInfo.getPageCount());
                        userInfo = anInfo;
                    }
                    // Two of these preference values are read back on this page: the shop URL by
                    // refreshShopLayout and the shop click, and the auction URL by
                    // refreshSaleLayout and the sale click.
                    PrefsHelper.putStringPref("KUROK_OK_SHOP_URL", anInfo.getHash());

                    PrefsHelper.putStringPref("KURO_OK_AUCTION_URL", anInfo.getCacheKey());
                    PrefsHelper.putStringPref("KURO_OK_MY_CAR_URL", anInfo.getLocalPath());
                    PrefsHelper.putStringPref("KURO_OK_REWARD_URL", anInfo.getPath());
                    PrefsHelper.putIntPref("FAMILY_MENBER_NUM", userInfo.order);
                    PrefsHelper.putStringPref(AppUtils.nickNameKey, userInfo.getTitle());


                    // A type that is null, blank or "0" makes ChatManager delete this account's
                    // chats of kind 3.
                    if (userInfo.getType() == null || userInfo.getType().trim().length() <= 0 ||
                            userInfo.getType().equals("0")) {
                        ChatManager.getInstance().deleteChats(userId, 3);
                    }
                    MessageManager.getInstance().setFlag(userId, userInfo.groupId);

                }

                applyServerInfo(sumAtt);


                saveUserInfoCache();
                // For a real account id whose AccountDbManager entry does not need activation, the
                // activation flag is fetched again through AccountApi and stored in its string
                // form.
                if (userId != null && !userId.equals("0") &&
                        !AccountDbManager.getInstance().needsActivation(userId)) {
                    AccountInfo2 aInfo = new AccountApi().getUserInfo(userId);
                    if (aInfo != null)
                        AccountDbManager.getInstance().saveDefaultActivateState(userId, "" + aInfo.activateFlag);
                }
                handler.sendEmptyMessage(statusCode1);
            } else {
                handler.sendEmptyMessage(statusCode2);
            }



        } catch (NetworkException e) {
            // A failed network call with no profile yet shows the network error as code 3; with a
            // cached profile already on screen the failure is silent. DataFetchException below
            // follows the same rule with code 2.
            e.printStackTrace();
            if (userInfo == null)
                handler.sendEmptyMessage(statusCode3);
        } catch (DataFetchException e) {
            e.printStackTrace();
            if (userInfo == null)
                handler.sendEmptyMessage(statusCode2);
        }
    }

    /**
     * Runs the item's key as a command through the shared WebViewController and records the item's
     * version, so the next build of the list compares against it and keeps the new tag hidden.
     */
    private void openOrderItem( String itemId,int version){
        if (welfareCommandExecutor == null)
            welfareCommandExecutor = new WebViewController(getActivity());
        welfareCommandExecutor.handleOrder(itemId, null);
        PrefsHelper.putIntPref("KURO_OK_KSONG_ITEM_VERSION" + itemId, version);

    }
    private void hideAchieveTag(){

        if (achieveNewTagView!= null){
            achieveNewTagView.setVisibility(View.GONE);
        }

    }
    /**
     * Binds the page for the current account and, when signed in, starts a background load. The
     * order matters: setupStatusBar assigns topView, so it must run before the branch that shows
     * or hides topView, and it pads topLayout and noLoginTopView, which are found first. The
     * fields found at the end are used by dispatchMessage; when initViews runs on the handler's
     * thread, the load's messages are handled only after it returns, so those fields are set by
     * then.
     */
    private void initViews() {
        userId = AccountDbManager.getInstance().getCurrentUserId();

        scrollView  = requireView().findViewById(com.app.hero.ui.R.id.svMe);

        // Looked up and hidden only once; later calls keep whatever visibility onScrollChanged
        // gave it.
        if (topLayout==null) {
            topLayout = (RelativeLayout) requireView().findViewById(com.app.hero.ui.R.id.topLayout);
            topLayout.setVisibility(View.GONE);//默认不展示
        }

        noLoginTopView = requireView().findViewById(com.app.hero.ui.R.id.me_no_login_top);

        noLoginTopView.setVisibility(View.GONE);
        requireView().findViewById(com.app.hero.ui.R.id.welcome_setupLayout).setOnClickListener(this);
        bindRelationView();
        scrollView.setScrollChangedListener((scrollX, scrollY, oldScrollX, oldScrollY) -> {
            onScrollChanged( scrollX,  scrollY,  oldScrollX,  oldScrollY);

        });

        setupStatusBar();
        loggedIn = true;
        // 先获取用户信息，若用户信息为空，则提示用户登录
        if (userId == null || "0".equals(userId) || userId.trim().length() == 0) {
            // An id that is null, "0" or blank counts as signed out: the no-login header replaces
            // the profile header, and the VIP level, KTV level and friends list are hidden.
            loggedIn = false;
            noLoginTopView.setVisibility(View.VISIBLE);
            noLoginTopView.setOnClickListener(this);
            topView.setVisibility(View.GONE);
            requireView().findViewById(com.app.hero.ui.R.id.vipLayout).setOnClickListener(this);

            requireView().findViewById(com.app.hero.ui.R.id.shopLayout).setOnClickListener(this);
            requireView().findViewById(com.app.hero.ui.R.id.me_vip_lv_layout).setVisibility(View.GONE);
            requireView().findViewById(com.app.hero.ui.R.id.me_main_ktv_lv_bg).setVisibility(View.GONE);
            requireView().findViewById(com.app.hero.ui.R.id.infoList2).setVisibility(View.GONE);

        } else {
            showLoggedInView();
        }

        requireView().findViewById(com.app.hero.ui.R.id.infoLL).setOnClickListener(this);
        requireView().findViewById(com.app.hero.ui.R.id.llDiamond).setOnClickListener(this);
        requireView().findViewById(com.app.hero.ui.R.id.llCoin).setOnClickListener(this);
        requireView().findViewById(com.app.hero.ui.R.id.headDreeLayout).setOnClickListener(this);
         requireView().findViewById(com.app.hero.ui.R.id.enjoytheRideLayout).setOnClickListener(this);
         requireView().findViewById(com.app.hero.ui.R.id.figureLayout).setOnClickListener(this);
        requireView().findViewById(com.app.hero.ui.R.id.dailyTaskLayout).setOnClickListener(this);
         requireView().findViewById(com.app.hero.ui.R.id.personalCenterLayout).setOnClickListener(this);
        requireView().findViewById(com.app.hero.ui.R.id.achieveLayout).setOnClickListener(this);
        requireView().findViewById(com.app.hero.ui.R.id.setupLayout).setOnClickListener(this);
        requireView().findViewById(com.app.hero.ui.R.id.feedback_layout).setOnClickListener(this);
        // The daily-task row is hidden and the mini task bar is shown in its place; onClick
        // handles both ids in one branch.
        requireView().findViewById(com.app.hero.ui.R.id.dailyTaskLayout).setVisibility(View.GONE);
        requireView().findViewById(com.app.hero.ui.R.id.me_main_task_bar).setVisibility(View.VISIBLE);
        requireView().findViewById(com.app.hero.ui.R.id.me_main_task_bar).setOnClickListener(this);

        requireView().findViewById(com.app.hero.ui.R.id.my_info_Layout).setOnClickListener(this);
        levelTitleView = requireView().findViewById(com.app.hero.ui.R.id.tvLevelTitle);
        nameView = requireView().findViewById(com.app.hero.ui.R.id.tvName);
        errorView = requireView().findViewById(com.app.hero.ui.R.id.tvErr);
        requireView().findViewById(com.app.hero.ui.R.id
                .levelLayout).setOnClickListener(this);
        levelProgressBar = requireView().findViewById(com.app.hero.ui.R.id.levelProgress);
        achieveNewTagView = requireView().findViewById(com.app.hero.ui.R.id.achieveNewTag);
        vipLayout = requireView().findViewById(com.app.hero.ui.R.id.vipLayout);
        vipUpCutRuleLayout = requireView().findViewById(com.app.hero.ui.R.id.vipUpCutRule);
        orderLayout = requireView().findViewById(com.app.hero.ui.R.id.orderLayout);
        personalCenterNewTagView = requireView().findViewById(com.app.hero.ui.R.id.personalCenterNewTag);



    }

    /**
     * Finds the views that only the signed-in layout fills and refreshes the shop and sale entries
     * from preferences; the progressLayout found here is later shown or hidden by code 10.
     */
    private void bindUserViews() {

        progressLayout = (LinearLayout) requireView().findViewById(com.app.hero.ui.R.id.progressLayout);


        headImageView = (MyCircleImageView) requireView().findViewById(com.app.hero.ui.R.id.ivHead);

        headFrameView = (SVGAImageView) requireView().findViewById(com.app.hero.ui.R.id.iv_headFrame);


        vipTagImageView = (ImageView) requireView().findViewById(com.app.hero.ui.R.id.vipTagView);

        diamondView = (TextView) requireView().findViewById(com.app.hero.ui.R.id.tvDiamond);

        goldView = (TextView) requireView().findViewById(com.app.hero.ui.R.id.tvGold);
        welfareDiamondView = (TextView) requireView().findViewById(com.app.hero.ui.R.id.welfareDiamond);

        welfareLayout = (LinearLayout) requireView().findViewById(com.app.hero.ui.R.id.llWelfare);
        welfareLayout.setOnClickListener(this);

        refreshShopLayout();
        refreshSaleLayout();



    }

    /**
     * Runs loadData on a new plain thread; each call starts another one, and results reach the
     * views only through handler messages.
     */
    private void loadDataInBackground() {
        new Thread(() -> {
            loadData();

        }).start();
    }
    /**
     * Writes the author field into the level title; in refreshUserUi, updateLevelProgress then
     * writes the same view with the "Lv." text, and that text is what stays shown.
     */
    private void refreshLevelTitle() {
        if (levelTitleView != null && userInfo != null)
            levelTitleView.setText(userInfo.getAuthor());
    }

    /**
     * Switches to the profile header; bindUserViews runs before the load starts, so progressLayout
     * and the currency views exist when the cache message arrives.
     */
    private void showLoggedInView() {
        noLoginTopView.setVisibility(View.GONE);
        topView.setVisibility(View.VISIBLE);
        bindUserViews();
        loadDataInBackground();


    }
    /**
     * orderLoaded is set once rows are built and cleared when the account changes, so rows are
     * added once per account. Later calls from refreshUserUi then cannot append duplicates, but a
     * newer orderItems list for the same account is not shown either.
     */
    private void buildOrderList() {
        if (orderLoaded)
            return;

        if (orderItems == null || orderItems.size() <= 0 || orderLayout == null) {
            orderLayout.setVisibility(View.GONE);
            return;
        }
        orderLoaded = true;
        orderLayout.removeAllViews();
        orderLayout.setVisibility(View.VISIBLE);
        for (int i = 0; i < orderItems.size(); i++) {
            final OptionItem aMsg = orderItems.get(i);

            // Inflated without a parent, so the root layout attributes of the row's XML are not
            // applied and addView supplies the row's layout params.
            View itemView = LayoutInflater.from(getActivity()).inflate(com.app.hero.ui.R.layout.me_info_order_item, null);
            LinearLayout rootLayout = (LinearLayout) itemView.findViewById(com.app.hero.ui.R.id.rootLayout);

            final View newTagView = itemView.findViewById(com.app.hero.ui.R.id.orderNewTag);
            // The new tag shows while the stored version for the item key is below the server's:
            // stored 2 and item 3 show it. An unseen key reads 0, so any item with a positive
            // version starts out tagged.
            int version = PrefsHelper.getIntPref("KURO_OK_KSONG_ITEM_VERSION" + aMsg.itemKey, 0);
            if( version < aMsg.version)
                newTagView.setVisibility(View.VISIBLE);
            else
                newTagView.setVisibility(View.GONE);

            // Backgrounds round the group: a single row gets the cell background; otherwise the
            // first row gets top, the last gets bottom and the rest get middle, so three rows get
            // top, middle and bottom.
            if (orderItems.size() == 1)
                rootLayout.setBackgroundResource(com.app.hero.ui.R.drawable.me_list_cell_bg);
            else if (i == 0)
                rootLayout.setBackgroundResource(com.app.hero.ui.R.drawable.me_list_top_bg);
            else if (i == orderItems.size() - 1)
                rootLayout.setBackgroundResource(com.app.hero.ui.R.drawable.me_list_bottom_bg);
            else
                rootLayout.setBackgroundResource(com.app.hero.ui.R.drawable.me_list_middle_bg);

            // A tap runs the item, stores its version and hides the tag at once, so the row looks
            // seen without rebuilding the list.
            rootLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    openOrderItem(aMsg.itemKey, aMsg.version);
                    PrefsHelper.putIntPref("KURO_OK_KSONG_ITEM_VERSION" + aMsg.itemKey,aMsg.version);
                    newTagView.setVisibility(View.GONE);
                }
            });

            ImageView iconView = (ImageView) itemView.findViewById(com.app.hero.ui.R.id.orderIV);

            loadIcon(iconView,aMsg.iconUrl, com.app.hero.ui.R.drawable.ksong_item_default_icon);
            TextView titleView = (TextView) itemView.findViewById(com.app.hero.ui.R.id.orderTV);
            titleView.setText(aMsg.title);

            orderLayout.addView(itemView);
        }

    }
    /**
     * Shows the cached Account's age value as the personal-center badge: 0 or less hides it, 1 to
     * 99 show the number, and anything higher shows "99+", so 120 becomes "99+". The value is the
     * pending count that applyServerInfo puts into userInfo's status and saveUserInfoCache stores
     * as age.
     */
    private void refreshPersonalCenterTag(){
        Account cacheData = getMeCache().loadMessage(AccountDbManager.getInstance().getCurrentUserId());
        if(personalCenterNewTagView != null){
            personalCenterNewTagView.setVisibility(View.GONE);
            if(cacheData!= null)
             if(cacheData.getAge()>0){
                 personalCenterNewTagView.setVisibility(View.VISIBLE);
                 if(cacheData.getAge()>99){
                     personalCenterNewTagView.setText("99+");
                 }else {
                     personalCenterNewTagView.setText(cacheData.getAge() + "");
                 }
             }

        }
    }

    /**
     * Fills the friends strip, which is looked up in the activity's view tree rather than the
     * fragment's; without an activity or that layout it does nothing. The list is shown
     * horizontally only when userInfo has chapters. Each call makes a fresh adapter and gesture
     * detector, and refreshUserUi calls it after every profile redraw.
     */
    private void bindRelationView() {

        Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        View rootLayout = activity.findViewById(R.id.relationRootLayout);

        if(rootLayout==null) return;

        View icon = rootLayout.findViewById(R.id.icon);
        icon.setVisibility(View.VISIBLE);

        TextView titleTxt = (TextView) rootLayout.findViewById(R.id.titleTxt);
        titleTxt.setText("我的密友");

        ///////////////////////////////////// 密友
        rootLayout.findViewById(R.id.sp_layout).setVisibility(View.VISIBLE);
        RecyclerView infoList2 = (RecyclerView) rootLayout.findViewById(R.id.infoList2);
        if (userInfo != null && userInfo.chapters.size() > 0) {
            infoList2.setVisibility(View.VISIBLE);

            LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
            layoutManager.setOrientation(RecyclerView.HORIZONTAL);
            infoList2.setLayoutManager(layoutManager);

            FriendListAdapter r = new FriendListAdapter(activity);
            r.setDataList(userInfo.chapters);
            infoList2.setAdapter(r);
        } else {
            infoList2.setVisibility(View.GONE);
        }

        rootLayout.setOnClickListener(v -> onRelationClick(activity,v));

        // Touches on the list go through this detector. onDown returns false, so the list still
        // gets the down event and can scroll, and a single tap opens the detail page or the login
        // dialog. Unlike onRelationClick, this path does not set needReload.
        final GestureDetector detector=new GestureDetector(getContext(),new GestureDetector.OnGestureListener(){
            @Override
            public boolean onDown(MotionEvent motionEvent) {
                return false;
            }

            @Override
            public void onShowPress(MotionEvent motionEvent) {

            }

            @Override
            public boolean onSingleTapUp(MotionEvent motionEvent) {
                if(loggedIn){
                    Intent intent;
                    intent = new Intent(activity, RelationDetailInfoActivity.class);
                    activity.startActivity(intent);

                } else {
                    // The login dialog is not opened again when it is already the top activity.
                    if (ActivityStackManager.getInstance().getTopActivity().getClass() != LoginShowDialogActivity.class){
                        Intent intent;
                        intent = new Intent(activity,LoginShowDialogActivity.class);
                        activity.startActivity(intent);
                    }
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent motionEvent, MotionEvent motionEvent1, float v, float v1) {
                return false;
            }

            @Override
            public void onLongPress(MotionEvent motionEvent) {

            }

            @Override
            public boolean onFling(MotionEvent motionEvent, MotionEvent motionEvent1, float v, float v1) {
                return false;
            }
        });
        infoList2.setOnTouchListener((view, event) -> detector.onTouchEvent(event));


    }

    /**
     * The auction entry shows only when the KURO_OK_IS_SHOW_AUCTION flag is true and a non-blank
     * auction URL is stored; a missing flag reads false.
     */
    private void refreshSaleLayout() {
        View saleLayout = requireView().findViewById(com.app.hero.ui.R.id.saleLayout);
        String auctionUrl = PrefsHelper.getStringPref("KURO_OK_AUCTION_URL", null);
        boolean showAction = PrefsHelper.getBooleanPref("KURO_OK_IS_SHOW_AUCTION", false);
        if (!showAction || auctionUrl == null || auctionUrl.trim().length() <= 0) {
            saleLayout.setVisibility(View.GONE);
        } else {
            saleLayout.setVisibility(View.VISIBLE);
            saleLayout.setOnClickListener(this);
        }
    }
    /**
     * A missing preference falls back to UrlConfig's shop URL, so the entry hides only when both
     * are empty or the stored value is blank.
     */
    private void refreshShopLayout() {

        String shopUrl = PrefsHelper.getStringPref("KUROK_OK_SHOP_URL", UrlConfig.getShopUrl());

        shopLayout = (RelativeLayout) requireView().findViewById(com.app.hero.ui.R.id.shopLayout);

        if (shopUrl == null || shopUrl.trim().length() <= 0) {
            shopLayout.setVisibility(View.GONE);
        } else {
            shopLayout.setVisibility(View.VISIBLE);
            shopLayout.setOnClickListener(this);
        }
    }

    private void showRightIcon() {
        View rightView = requireView().findViewById(com.app.hero.ui.R.id.right_icon);
        rightView.setVisibility(View.VISIBLE);
        rightView.setOnClickListener(this);

    }

    /**
     * Pads the headers below the status bar and grows them by its height: with a 24 px status bar,
     * the profile header becomes 250 dp in px plus 24. The casts require topView's parent to be a
     * LinearLayout and topLayout's parent to be a RelativeLayout, or they throw
     * ClassCastException.
     */
    private void setupStatusBar() {
        ImmersionBar.with(getActivity())
                .statusBarDarkFont(true)
                .init();
        AppTaskGuideMiniBar taskBar =
                requireView().findViewById(com.app.hero.ui.R.id.taskMiniBar);
        if (taskBar != null)
            taskBar.applyTheme();
        topView = requireView().findViewById(com.app.hero.ui.R.id.top);
        int statusBarHeight = DeviceInfo.getStatusBarHeight(getActivity());
        topView.setPadding(0, statusBarHeight, 0, 0);
        ViewGroup.LayoutParams params = topView.getLayoutParams();
        LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) params;
        params2.height = AppUtils.dpToPxWithContext(getActivity(), 250) + statusBarHeight;
        topView.setLayoutParams(params2);

        // 顶部标题
        topLayout.setPadding(0, statusBarHeight, 0, 0);
        ViewGroup.LayoutParams params3 = topLayout.getLayoutParams();
        RelativeLayout.LayoutParams params4 = (RelativeLayout.LayoutParams) params3;
        params4.height = AppUtils.dpToPxWithContext(getActivity(), 50) + statusBarHeight;
        topLayout.setLayoutParams(params4);
        noLoginTopView.setPadding(0,statusBarHeight,0,0);
        showRightIcon();
    }

    /**
     * A non-blank note is the frame source: with level 1 it loads as an SVGA animation, and with
     * any other level it loads as an image through the shared cache path. Without a note the frame
     * is cleared. The height is set to 100 dp on the existing params object.
     */
    private void refreshHeadFrame() {
        if(headFrameView != null){
            ViewGroup.LayoutParams layoutParams = headFrameView.getLayoutParams();
            layoutParams.height = AppUtils.dpToPxWithContext(getActivity(), 100) ;
            if(userInfo != null && userInfo.note != null && userInfo.note.trim().length()>0){
                String path = DataCacheUtil.Paths.getAppImagePath(userInfo.note);
                if(userInfo.level == 1){
                    SvgaLoader.Companion.loadSvgaWithoutGlide(userInfo.note, path, headFrameView);
                } else {
                    ImageLoader.instance.load(headFrameView, path, userInfo.note, -1);
                }
            } else {
                headFrameView.setImageDrawable(null);
            }
        }
    }

    /**
     * Takes the avatar URL from the profile subtitle, then from the account database's head URL,
     * and falls back to the default icon when both are empty.
     */
    private void refreshHeadImage() {
        if(headImageView!= null){
            String iconUrl = null;
            if(userInfo != null)
                iconUrl = userInfo.getSubtitle();

            if (iconUrl == null || iconUrl.trim().length() <= 0) {
                AccountInfo2 accountInfo2 = AccountDbManager.getInstance().findUserInfo(userId);

                if (accountInfo2 != null)
                    iconUrl = accountInfo2.headUrl;
            }

            if (iconUrl != null && iconUrl.length() > 0) {
                String cacheFilePath = DataCacheUtil.Paths.getAppImagePath(iconUrl);
                ImageLoader.instance.load(headImageView, cacheFilePath, iconUrl, com.app.hero.ui.R.drawable.user_default_icon);
            }else {
                headImageView.setImageResource(com.app.hero.ui.R.drawable.user_default_icon);
            }
        }

    }

    private void setNickname(String nickname) {
        if (nameView != null)
            nameView.setText(nickname);
    }



    /**
     * The VIP tag follows a per-account preference keyed by the id plus "vipStatus"; only the
     * value 1 shows it, and a missing key reads 0.
     */
    private void refreshVipTag(String userId) {


        int vipFlag = PrefsHelper.getIntPref(userId + "vipStatus", 0);


        if (vipTagImageView != null) {
            if (vipFlag == 1)
                vipTagImageView.setVisibility(View.VISIBLE);
            else
                vipTagImageView.setVisibility(View.GONE);
        }
    }



    /**
     * The title bar shows at a scroll of 50 or more and hides at 0 or less; between those it keeps
     * its state. Scrolling down to 30 leaves it hidden, and scrolling back from 80 to 30 leaves it
     * visible.
     */
    private void onScrollChanged(int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        if(scrollY <= 0){
            topLayout.setVisibility(View.GONE);
        } else if(scrollY >= 50) {
            topLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Runs on the loader thread. It clears the stored family message count, restores the cached
     * profile and posts code 10 so the cache shows at once, then blocks on the server load. Both
     * messages go to the same handler, so code 10 is handled before the server's code 1.
     */
    private void loadData() {
        //清除家族消息数目
        MessageManager.saveNewFamilyMsgNum(0);
        loadCacheData();
        handler.sendEmptyMessage(statusCode10);
        loadServerData();

    }

    /**
     * When signed in, it marks the page for reload in onResume and opens the friends detail. When
     * signed out, it starts login for result with request code 200 unless the login dialog is
     * already on top.
     */
    private void onRelationClick(Activity activity,View v) {
        if(loggedIn){
            Intent intent;
            needReload = true;
            intent = new Intent(activity, RelationDetailInfoActivity.class);
            activity.startActivity(intent);

        } else {
            if (ActivityStackManager.getInstance().getTopActivity().getClass() != LoginShowDialogActivity.class){
                LoginLauncher launcher = new LoginLauncher(activity);
                launcher.putExtra("start_activity_state", Boolean.TRUE);
                launcher.startForResult(false, 200);
            }
        }
    }


    /**
     * Result step of the upgrade task. It is skipped once destroyed; otherwise it dismisses the
     * loading shown by runWithActivity and dispatches the reply directly instead of posting it to
     * handler.
     */
    private static void handleDelayedMessage(MeMainFragment context, Message msg) {
        if (context.destroyed)
            return;

        context.dismissLoading();
        context.dispatchMessage(msg);
    }

    private void loadIcon(ImageView iconView,String url,int defaultBtn){
        String filePath = DataCacheUtil.Paths.getAppImagePath(url);
        ImageLoader.instance.load(iconView, filePath, url, defaultBtn);
    }


    /**
     * Always hides the spinner; the error text is hidden only on success, so a failure keeps
     * whatever error is already shown.
     */
    private void hideProgress(boolean success) {
        if (progressLayout != null) {
            progressLayout.setVisibility(View.GONE);
        }
        if (success && errorView != null)
            errorView.setVisibility(View.GONE);
    }

    /**
     * Folds the message counters into userInfo under the lock: the pending count becomes status
     * (the personal-center badge), any downloads set hidden, a positive error count replaces rank
     * while zero keeps the old rank, and the queue count becomes priority. A null profile or null
     * counters leave it unchanged.
     */
    private synchronized void applyServerInfo(CountStats sumAtt) {
        if (userInfo == null || sumAtt == null)
            return;

        userInfo.setStatus(sumAtt.getPendingCount());
        if (sumAtt.getDownloadCount() > 0) {
            userInfo.setHidden(true);
        } else {
            userInfo.setHidden(false);
        }
        if (sumAtt.getErrorCount() > 0) {
            userInfo.setRank(sumAtt.getErrorCount());
        }
        userInfo.setPriority(sumAtt.getQueueCount());
    }

    /**
     * Applies one message code to the views directly, so callers must be on the UI thread.
     */
    private void dispatchMessage(Message msg) {
        if (msg == null) {
            return;
        }

        switch (msg.what) {
            case statusCode1:
                refreshUserUi();
                hideProgress(true);
                break;

            // Code 2 shows the data-failure text and code 3 shows the network error; in both cases
            // the spinner goes away and any earlier error stays visible.
            case statusCode2:
                hideProgress(false);
                showErrorTip(2);
                break;

            case statusCode3:
                hideProgress(false);
                showErrorTip(3);
                break;

            // Rewrites only the diamond text from MessageManager, looking the view up again, and
            // skips the update when the fragment has no view.
            case statusCode4:
                if (getView() != null) {
                    int diamond = MessageManager.getInstance().getStatus(userId);
                    String text = "" + diamond;

                    TextView tvDiamond = (TextView) requireView().findViewById(com.app.hero.ui.R.id.tvDiamond);
                    tvDiamond.setText(text);
                }

                break;

            case statusCode5:
                refreshCurrencyViews();

                break;

            case statusCode6://升级
                // Upgrade success: shows the rewards dialog, stores the new range in the cache and
                // redraws the progress. Each reward range with start 0 adds its end to the gold
                // count, and start 1 adds it to the diamonds; gold 40 plus a range (0, 10) gives
                // 50. Ranges with other starts are ignored, and refreshCurrencyViews then copies
                // the new counts to the views.
                TrackInfo msgBody = (TrackInfo) msg.obj;

                if (msgBody != null) {
                    showTaskDialog(msgBody);

                    getMeCache().saveRange(userId,
                            msgBody.getStart(), msgBody.getEnd(), false, msgBody.note);
                    updateLevelProgress(msgBody.getCode(), msgBody.getStart(), msgBody.getEnd(), msgBody.note);
                    ArrayList<LevelReward> ranges = msgBody.getRanges();

                    if ( ranges!=null && ranges.size() > 0) {
                        for (int i = 0; i < ranges.size(); i++) {
                            if (ranges.get(i).getStart() == 0) {
                                MessageManager.getInstance().setMsgCount(userId, MessageManager.getInstance().getCount(userId) + ranges.get(i).getEnd());
                            } else if (ranges.get(i).getStart() == 1) {
                                int oldDiamond = MessageManager.getInstance().getStatus(userId);
                                MessageManager.getInstance().setStatus(userId, oldDiamond + ranges.get(i).getEnd());
                            }
                        }
                    }

                    refreshCurrencyViews();
                }
                break;

            case statusCode7:
                showPromptDialog(AppUtils.getStringRes(com.app.hero.ui.R.string.upgrade_fail));
                break;

            case statusCode8:
                showPromptDialog(AppUtils.getStringRes(com.app.hero.ui.R.string.net_error));
                break;

            case statusCode9:
                // 尚未开启升级功能
                showPromptDialog(AppUtils.getStringRes(com.app.hero.ui.R.string.upgrade_lack_ex));
                break;
            // Follows the cache restore: with a cached profile the spinner hides and the page
            // draws; without one the spinner stays until the server result arrives.
            case statusCode10:
                if(userInfo!=null){
                    progressLayout.setVisibility(View.GONE);
                    refreshUserUi();
                }else {
                    progressLayout.setVisibility(View.VISIBLE);
                }
                break;

            default:
                break;
        }
    }

    /**
     * Runs the level upgrade request: the pre-step shows a cancellable loading, fetchMessage runs
     * in the background step, and handleDelayedMessage applies its reply. Each step receives the
     * fragment from the builder as self.
     */
    private void startLoginFlow() {
        WeakAsyncTask.AsyncBuilder<MeMainFragment, Message> builder = WeakAsyncTask.factory.with(this);

        builder.setPreExecute(self -> runWithActivity(builder,self))
        .background(self -> fetchInBackground(self))
        .result((self, result) -> handleDelayedMessage(self, result))
        .execute();

    }

    /**
     * Registers the fragment with NotifyManager under the keys refreshDim and
     * MeMainReloadMeInfoNotify, paired with the names of getMsg and reloadMeInfo; onDestroy
     * removes both keys.
     */
    private void registerNotifications(){

        NotifyManager.getInstance().addListener(this, "getMsg:", "refreshDim");

        NotifyManager.getInstance().addListener(this, "reloadMeInfo", "MeMainReloadMeInfoNotify");


    }



    /**
     * Writes the profile back to MessageStore as an Account, field by field the reverse of
     * loadCacheData (title as phone, position as region, author as address and so on). It mirrors
     * the head info and nickname into AccountDbManager. The currency counts go to MessageManager
     * instead of the Account.
     */
    private void saveUserInfoCache() {
        if(userInfo!= null ){

            Account aMsg = new Account();


            aMsg.setName(userId);
            aMsg.setPhone(userInfo.getTitle());
            aMsg.setVerified(userInfo.isLocked());
            aMsg.setRegion(userInfo.getPosition());
            aMsg.setAddress(userInfo.getAuthor());
            aMsg.setAvatar(userInfo.getSubtitle());

            MessageManager.getInstance().recordEvent(userId,userInfo.getCount(), userInfo.getPageCount());

            aMsg.setAge(userInfo.getStatus());

            aMsg.setRank(userInfo.getRank());
            aMsg.setCreatedAt(userInfo.getSize());
            aMsg.setUpdatedAt(userInfo.getTimestamp());
            aMsg.setSessionId(userInfo.getDescription());
            aMsg.setActive(userInfo.isSelected());
            aMsg.tag = userInfo.coverPath;

            getMeCache().saveMessage(aMsg);
            AccountDbManager.getInstance().updateHeadInfo(userId,userInfo.getSubtitle(),userInfo.getPosition(),
                    userInfo.getAuthor(),userInfo.getLanguage());
            AccountDbManager.getInstance().saveNickName(userInfo.getTitle(),userId);
        }
    }


    /**
     * Redraws the whole signed-in page from userInfo under the lock, so a background swap cannot
     * happen halfway through. It needs the views bound in initViews and bindUserViews. Besides the
     * header and counts, it rebuilds the friends strip, opens the upgrade prompt when the
     * profile's selected flag is set, and shows the VIP link and the KTV and VIP level panels only
     * when their fields are non-empty.
     */
    private synchronized void refreshUserUi() {

        if (userInfo != null ) {
            refreshHeadImage();
            refreshHeadFrame();
            setNickname(userInfo.getTitle());
            refreshVipTag(userId);
            refreshLevelTitle();
            updateLevelProgress(userInfo.getPosition(), userInfo.getSize(), userInfo.getTimestamp(), userInfo.coverPath);
            diamondView.setText("" + userInfo.getCount());
            goldView.setText("" + userInfo.getPageCount());
            welfareDiamondView.setText("" + userInfo.groupId);

            hideAchieveTag();
            MessageManager.getInstance().updateFamilyTag();
            bindRelationView();

            // Each redraw with the flag set shows the prompt again, unless it is already showing.
            if (userInfo.isSelected()) {
                showUpgradeDialog();
            }
            if (userInfo.vipPageUrl != null && userInfo.vipPageUrl.trim().length() > 0 && vipLayout!= null) {
                vipUrl = userInfo.vipPageUrl;
                vipLayout.setVisibility(View.VISIBLE);
                vipLayout.setOnClickListener(this);
                if(vipUpCutRuleLayout!=null)
                    vipUpCutRuleLayout.setVisibility(View.VISIBLE);
            } else {
                vipLayout.setVisibility(View.GONE);
                if(vipUpCutRuleLayout!=null)
                    vipUpCutRuleLayout.setVisibility(View.GONE);
            }
            // Rows are added only once per account; see buildOrderList.
            buildOrderList();
            String ktvLvTitle = userInfo.updateTime;
            if (ktvLvTitle != null && !ktvLvTitle.isEmpty()) {
                requireView().findViewById(R.id.me_main_ktv_lv_bg).setVisibility(View.VISIBLE);
                requireView().findViewById(R.id.me_main_ktv_lv).setOnClickListener(this);
                TextView tv = (TextView) requireView().findViewById(R.id.me_main_ktv_lv_name_tv);
                tv.setText(userInfo.updateTime);
                String levelIconUrl = userInfo.rankImageUrl;
                // The level icon needs a URL and a positive height. It first tries a decoded file
                // in the gift-icon cache and loads from the URL only when that gives null.
                if (levelIconUrl != null
                        && !levelIconUrl.isEmpty()
                        && userInfo.rankImageHeight > 0) {
                    ImageView levelIcon = (ImageView) requireView().findViewById(R.id.me_main_ktv_lv_lv_icon);
                    // the height is cut to int for the level-fitting call.
                    LevelManager.fitImageToLevel(levelIcon, (int) userInfo.rankImageHeight);
                    Drawable drawable = ImageUtils.loadDrawableFile(
                            DataCacheUtil.Paths.getGiftIconPath(
                                    userInfo.rankImageUrl));
                    if (drawable != null) {
                        levelIcon.setImageDrawable(drawable);
                    } else {
                        ImageLoader.loadUrl(levelIcon, userInfo.rankImageUrl);
                    }
                } else {
                    ImageView levelIcon = (ImageView) requireView().findViewById(R.id.me_main_ktv_lv_lv_icon);
                    levelIcon.setImageDrawable(null);
                }
                if (userInfo.lyricId != null && !userInfo.lyricId.isEmpty()) {
                    TextView tv2 = (TextView) requireView().findViewById(R.id.me_main_ktv_lv_rank_tv);
                    tv2.setText("排名 " + userInfo.lyricId);
                } else {
                    TextView tv2 = (TextView) requireView().findViewById(R.id.me_main_ktv_lv_rank_tv);
                    tv2.setText(null);
                }
            } else {
                requireView().findViewById(R.id.me_main_ktv_lv_bg).setVisibility(View.GONE);
            }

            String vipLvTitle = userInfo.createTime;
            String vipLvUrl = userInfo.md5;
            if (vipLvTitle != null && !vipLvTitle.isEmpty() && vipLvUrl != null && !vipLvUrl.isEmpty()) {
                requireView().findViewById(R.id.me_vip_lv_layout).setVisibility(View.VISIBLE);
                requireView().findViewById(R.id.me_vip_lv_layout).setOnClickListener(this);
                TextView tv = (TextView) requireView().findViewById(R.id.me_vip_lv_title_tv);
                tv.setText(userInfo.createTime);
                String rankInfo = userInfo.extraInfo;
                // Without extra info, the rank text keeps what it showed before.
                if (rankInfo != null && !rankInfo.isEmpty()) {
                    TextView tv2 = (TextView) requireView().findViewById(R.id.me_vip_lv_rank_tv);
                    tv2.setText(userInfo.extraInfo);
                }
            } else {
                requireView().findViewById(R.id.me_vip_lv_layout).setVisibility(View.GONE);
            }


        }

    }

    private void hideLoadingView() {
        if (progressLayout != null)
            progressLayout.setVisibility(View.GONE);
    }




    private void showErrorTip(int errCode) {
        if (errorView == null)
            return;

        errorView.setVisibility(View.VISIBLE);
        switch (errCode) {
            case 2:
                errorView.setText(AppUtils.getStringRes(com.app.hero.ui.R.string.get_data_fail));
                break;
            case 3:
                errorView.setText(AppUtils.getStringRes(com.app.hero.ui.R.string.net_error));
                break;
            default:
                break;
        }

    }
    /**
     * Called from the task's background step; maps the upgrade reply to a message code. Name "0"
     * gives code 6 with the reply attached, "2" gives code 9, any other name or a null reply gives
     * code 7, and a NetworkException gives code 8. Every path that returns sets what, so the
     * initial -1000 is never returned.
     */
    private Message fetchMessage() {
        Message msg = Message.obtain();
        msg.what = -1000;

        try {
            TrackInfo msgBody = getRepository().updateUserLevel(userId);


            if (msgBody != null) {
                if ("0".equals(msgBody.getName())) {
                    msg.what = statusCode6;
                    msg.obj = msgBody;
                } else if ("2".equals(msgBody.getName())){//尚未开启升级
                    msg.what = statusCode9;
                }else {
                    msg.what = statusCode7;
                }
            } else {
                msg.what = statusCode7;
            }
        } catch (NetworkException e) {
            e.printStackTrace();
            msg.what = statusCode8;
        }

        return msg;
    }
    private LevelUpgradeTipsDialog levelDialog = null;

    /**
     * The window width is set after show(), to the screen width minus 100 scaled units.
     */
    private void showLevelDialog(String description) {
        if (levelDialog == null) {
            levelDialog = new LevelUpgradeTipsDialog(getActivity());
            levelDialog.setContent(description);
        }

        levelDialog.show();

        WindowManager.LayoutParams lp = levelDialog.getWindow().getAttributes();
        lp.width = ScreenAdapter.screenWidth - ScreenAdapter.scaleIntToPx(100);
        levelDialog.getWindow().setAttributes(lp);
    }

    /**
     * Passes the profile's welfare command to the shared WebViewController; a null or empty
     * command is logged and ignored.
     */
    private void execWelfareCmd(String cmd) {
        AppLog.logKlog("welfare--->>> execCmd cmd:" + cmd);
        if (cmd == null || cmd.isEmpty())
            return;

        if (welfareCommandExecutor == null)
            welfareCommandExecutor = new WebViewController(getActivity());

        welfareCommandExecutor.handleOrder(cmd, null);
    }

    /**
     * A new one-button dialog is built for each prompt.
     */
    private void showPromptDialog(String msg) {
        IosAlertDialog anIOSAlerDialog = new IosAlertDialog(getActivity(), null);
        anIOSAlerDialog.setTitle(AppUtils.getStringRes(com.app.hero.ui.R.string.dia_prompt_str));
        anIOSAlerDialog.setMessage(msg);
        anIOSAlerDialog.setButtons(AppUtils.getStringRes(com.app.hero.ui.R.string.dia_ok_str), null);
        anIOSAlerDialog.show();
    }
    private IosAlertDialog upgradeDialog = null;

    private UpgradeRewardsDialog taskDialog = null;

    /**
     * Button 1 starts the upgrade request; button 0 does nothing here.
     */
    private void onUpgradeDialogClick(int position) {
            switch (position) {
                case 0:
                    break;

                case 1:
                    startLoginFlow();
                    break;
            }

    }

    // 显示/重新显示对话框
    private void showUpgradeDialog() {
        // Built once with this fragment's click handler; the isShowing check keeps a second show
        // from stacking on the first.
        if (upgradeDialog == null) {
            upgradeDialog = new IosAlertDialog(getActivity(), this::onUpgradeDialogClick);
            upgradeDialog.setTitle(AppUtils.getStringRes(com.app.hero.ui.R.string.dia_warm_prompt));
            upgradeDialog.setMessage(AppUtils.getStringRes(com.app.hero.ui.R.string.upgrade_tips));
            upgradeDialog.setButtons(AppUtils.getStringRes(com.app.hero.ui.R.string.upgrade_tips2), AppUtils.getStringRes(com.app.hero.ui.R.string.dia_cancel_str));
        }

        if (!upgradeDialog.isShowing())
            upgradeDialog.show();
    }

    /**
     * Restores userInfo from the MessageStore snapshot, creating it if needed, with the currency
     * counts taken from MessageManager instead of the snapshot. It then parses the cached page
     * file and, when parsing succeeds, takes the order rows, the VIP link, and the frame note and
     * level from it. Fields absent from the snapshot, such as the KTV and VIP level texts, keep
     * their current values.
     */
    private synchronized void loadCacheData() {
        Account aMsg = getMeCache().loadMessage(userId);

        if(aMsg!= null){
            AppLog.logChunked("regUserInfo MeMain getCatchData","loginUserId" + userId);
            AppLog.logChunked("regUserInfo MeMain getCatchData","userName" + aMsg.getPhone());

            if (userInfo == null)
                userInfo = new ContentInfo();

            userInfo.setTitle(aMsg.getPhone());
            userInfo.setLocked(aMsg.isVerified());
            userInfo.setAuthor(aMsg.getAddress());
            userInfo.setPosition(aMsg.getRegion());
            userInfo.setSubtitle(aMsg.getAvatar());
            userInfo.setCount(MessageManager.getInstance().getStatus(userId));
            userInfo.setPageCount(MessageManager.getInstance().getCount(userId));
            userInfo.setStatus(aMsg.getAge());
            userInfo.setRank(aMsg.getRank());
            userInfo.setSize(aMsg.getCreatedAt());
            userInfo.setTimestamp(aMsg.getUpdatedAt());
            userInfo.setDescription(aMsg.getSessionId());
            userInfo.setSelected(aMsg.isActive());
            userInfo.coverPath = aMsg.tag;
        }
        //界面缓存
        ContentInfo c = getRepository().parseMeInfo(DataCacheUtil.Paths.readText(
                CacheKeys.AccountInfo.getMeInfoPath()));
        if(c != null)
         refreshUserRowList(c);

    }

    /**
     * orderItems is replaced here, but buildOrderList renders it only until it has built rows for
     * the account.
     */
    private void refreshUserRowList(ContentInfo c) {
        orderItems = c.getTagList();

        if (userInfo != null) {
            userInfo.vipPageUrl = c.vipPageUrl;
            userInfo.note = c.note;
            userInfo.level = c.level;
        }
    }

    private void showTaskDialog(TrackInfo msgBody) {

        if (msgBody == null) {
            return;
        }

        // The dialog is built once and takes the latest upgrade info on each show.
        if (taskDialog == null) {
            taskDialog = new UpgradeRewardsDialog(getActivity());
        }
        taskDialog.setUpgradeInfo(msgBody);

        taskDialog.show();

    }

    private WelfareApi getRepository() {
        if (repository == null) {
            repository = new WelfareApi();
        }
        return repository;
    }

    private void openSetup() {
        AppUtils.fromSetup = false;
        SetupActivity.startSetupActivity(getActivity(), false);
    }

    /**
     * Shows "Lv." plus the level and a percentage of start over current: start 30 and current 120
     * give 100*30/120 = 25. A current of 0 or less leaves the bar at 0 and skips the division. The
     * bar's label is "start/current", as in "30/120", unless a non-blank note replaces it.
     */
    public void updateLevelProgress(String levelStr, long start, long current, String note) {
        if (levelTitleView != null) {
            String text = "Lv." + levelStr;
            levelTitleView.setText(text);
        }

        if (levelProgressBar != null) {
            levelProgressBar.setMax(100);
            int len = 0;
            if (current > 0)
                len = (int) (100 * start / current);
            levelProgressBar.setProgress(len);

            if (note == null || note.trim().length() == 0)
                levelProgressBar.setText(start + "/" + current);
            else
                levelProgressBar.setText(note);
        }
    }


    /**
     * Paired with the refreshDim key in registerNotifications. An Integer amount is taken off the
     * diamond count when it is positive and no larger than the balance: 50 minus 20 leaves 30 in
     * userInfo and MessageManager, while an amount of 60 leaves 50 untouched. Only the stored
     * values change; the diamond text updates on a later currency refresh. Other parameter types
     * are ignored.
     */
    public void getMsg(Object param) {
        if (diamondView != null && userInfo != null) {
            if (param instanceof Integer) {

                int time = (Integer) param;
                if (userInfo.getCount() >= time && time > 0) {
                    int diamond = userInfo.getCount() - time;
                    userInfo.setCount(diamond);
                    MessageManager.getInstance().setStatus(userId,diamond);
                }
            }
        }
    }



    /**
     * Acts only on RESULT_OK. Code 11 rebinds to the current account and starts a load. Code 12
     * returns from the profile editor and redraws the header from the account database. Code 13
     * returns from the achievements page, hides its tag and marks type 1 as read.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                 Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK)
            return;

        switch (requestCode) {

            case 11:
                userId = AccountDbManager.getInstance().getCurrentUserId();
                showRightIcon();
                showLoggedInView();

                break;
            case 12:
                refreshHeadImage();
                refreshHeadFrame();
                setNickname(AccountDbManager.getInstance().getNickName(userId));
                refreshVipTag(userId);
                break;

            case 13:

                hideAchieveTag();
                MessageManager.getInstance().markTypeRead(1);

                break;
            default:
                break;
        }

    }

    /**
     * Ignores clicks that AppUtils.canTriggerClick rejects. When signed in, each view id opens its
     * page or dialog; the sale and achievements entries first check that their page is not already
     * on top. When signed out, the setup buttons still open setup, and any other view starts
     * login: with saved accounts it starts directly, otherwise it starts for result with request
     * code 200.
     */
    @Override
    public void onClick(View v) {

        if (!AppUtils.canTriggerClick())
            return;

        Intent anIntent = null;
        if(loggedIn){
            if (v.getId() == com.app.hero.ui.R.id.infoLL) {

                UserSpaceInfoActivity.launch(getActivity(),userId);

            } else if (v.getId() == com.app.hero.ui.R.id.llDiamond) {
                MessageManager.openDiamondPurchase(getActivity(),userId);

            } else if (v.getId() == com.app.hero.ui.R.id.llCoin) {
                MessageManager.openCoinPurchase(getActivity(),userId);

            } else if (v.getId() == com.app.hero.ui.R.id.levelLayout) {
                if (userInfo == null)
                    return;

                // Without a level description there is nothing for the dialog to show.
                if (userInfo.getDescription() == null || userInfo.getDescription().length() <= 0)
                    return;

                showLevelDialog(userInfo.getDescription());

            }  else if (v.getId() == com.app.hero.ui.R.id.shopLayout) {
                String shopUrl = PrefsHelper.getStringPref("KUROK_OK_SHOP_URL", UrlConfig.getShopUrl());
                if (shopUrl == null || shopUrl.trim().length() <= 0)
                    return;
                WebViewOfBrowseActivity.openWebViewOrLogin(shopUrl);

            } else if (v.getId() == com.app.hero.ui.R.id.vipLayout) {
                if(vipUrl != null && vipUrl.trim().length()> 0){
                    anIntent = new Intent(getActivity(), WebViewOfBrowseActivity.class);
                    anIntent.putExtra("key_url", vipUrl);
                    anIntent.putExtra("key_ui_type", 0);
                    startActivity(anIntent);
                }
            } else if(v.getId() == com.app.hero.ui.R.id.dailyTaskLayout || v.getId() == R.id.me_main_task_bar) {

                if(userInfo != null && userInfo.getTaskUrl() != null && userInfo.getTaskUrl().length() > 0) {
                    String url = userInfo.getTaskUrl();
                    WebViewOfBrowseActivity.openWebView(getActivity(), url, 0);
                }
            } else if (v.getId() == com.app.hero.ui.R.id.personalCenterLayout) {
                int family = 0;
                if (userInfo != null)
                    family = userInfo.getStatus();

                MyPersonalCenterActivity.launch(getActivity(),family);

            } else if (v.getId() == com.app.hero.ui.R.id.saleLayout) {
                if (ActivityStackManager.getInstance().getTopActivity().getClass() != WebViewOfBrowseActivity.class) {
                    anIntent = new Intent(getActivity(), WebViewOfBrowseActivity.class);
                    anIntent.putExtra("key_url", PrefsHelper.getStringPref("KURO_OK_AUCTION_URL", null));
                    anIntent.putExtra("key_ui_type", 0);
                    startActivity(anIntent);
                }

            } else if (v.getId() == com.app.hero.ui.R.id.achieveLayout) {
                if (ActivityStackManager.getInstance().getTopActivity().getClass() != AchieveActivity.class) {
                    anIntent = new Intent(getActivity(), AchieveActivity.class);
                    startActivityForResult(anIntent, 13);
                }
            } else if (v.getId() == com.app.hero.ui.R.id.feedback_layout) {
                String url = UrlConfig.resolveUrl(ApiEndpoint.FEED_BACK_HTTP);

                anIntent = new Intent(getActivity(), WebViewOfBrowseActivity.class);
                anIntent.putExtra("key_url", url);
                anIntent.putExtra("key_ui_type", 0);
                startActivity(anIntent);
            } else if(v.getId() == com.app.hero.ui.R.id.my_info_Layout){
                AppLog.logKlog("MeMainManager   out");
                MeMainManager meMainManager = new MeMainManager();
                meMainManager.openPersonalInfoEdit(getActivity(),userId, 12);

            } else if (v.getId() == com.app.hero.ui.R.id.figureLayout) {

                anIntent = new Intent(getActivity(), MyFigureShowActivity.class);
                startActivity(anIntent);


            } else if (v.getId() == R.id.enjoytheRideLayout) {

                // The car page URL comes from the repository's cached web URL, falling back to the
                // resolved API address; opening it clears the KURO_OK_IS_SHOW_CAR flag.
                String url = getRepository().getCachedWebUrl(R.string.CAR_URL);


                if(url== null ||url.trim().length()==0)
                {
                    url = UrlConfig.resolveApiUrl(ApiEndpoint.MY_CAR_INFO);

                }
                WebViewOfBrowseActivity.openWebView(getActivity(),url,0);


                PrefsHelper.putBooleanPref("KURO_OK_IS_SHOW_CAR",false);


            } else if (v.getId() == com.app.hero.ui.R.id.headDreeLayout) {

                String url = PrefsHelper.getStringPref("headDressManageUrl", "");

                if(url== null ||url.trim().length()==0)
                {
                    return;

                } else {
                    WebViewOfBrowseActivity.openWebView(getActivity(),url,0);
                }


            } else if (v.getId() == com.app.hero.ui.R.id.setupLayout || v.getId() == R.id.right_icon) {

                openSetup();
            } else if (v.getId() == R.id.llWelfare) {
                AppLog.logKlog("welfare--->>> clicked welfare");

                if (userInfo != null)
                    execWelfareCmd(userInfo.contentId);
            }else if (v.getId() == R.id.me_main_ktv_lv) {
                Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                activity.startActivity(new Intent(activity, MyKtvLevelStatisticsActivity.class));
            } else if (v.getId() == R.id.me_vip_lv_layout) {
                WebViewOfBrowseActivity.openWebView(getActivity(),
                        userInfo.md5, 0);
            }
        }else {
            if (v.getId() == R.id.right_icon
                    || v.getId() == R.id.welcome_setupLayout) {
                openSetup();
            } else {
                AppLog.logKlog("LoginShowDialogActivity  show");
                ArrayList<AccountInfo2> accountInfo2s=AccountDbManager.getInstance().getAllUserInfos();

                LoginLauncher launcher = new LoginLauncher(getActivity());
                if(accountInfo2s!=null&&accountInfo2s.size()>0)
                    launcher.start(false);
                else {
                    launcher.putExtra("start_activity_state", Boolean.TRUE);
                    launcher.putExtra("requestCode", 200);
                    launcher.startForResult(true,200);
                }

            }
        }

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {

    }

    @Override
    public void onSongSelected(String message) {

    }

    /**
     * Hides the spinner and removes the two notification keys that registerNotifications added.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        hideLoadingView();
        NotifyManager.getInstance().removeKey("refreshDim");
        NotifyManager.getInstance().removeKey("MeMainReloadMeInfoNotify");
    }

    /**
     * Shows the pay verification dialog when a payment is pending, then checks whether the shown
     * account is stale. Stale means a different current id, a null id while a current one exists,
     * an id of "0", or needReload. A stale page gets a fresh userId and reruns initViews.
     * Otherwise, a family update triggers a plain data reload.
     */
    @Override
    public void onResume() {
        super.onResume();
        onSongSelected(null);

        boolean isPending = PayOrderManager.getInstance().isPayPending();
        if (isPending) {
            PayOrderManager.getInstance().showVerifyDialog();
        }

        boolean manualRefresh = false;
        if ((userId != null && !userId.equals(AccountDbManager.getInstance().getCurrentUserId()))
                || (userId == null && AccountDbManager.getInstance().getCurrentUserId() != null)
                || "0".equals(userId)||needReload)  {
            // Only a real account change drops the profile, under the same lock as its other
            // writers, and resets orderLoaded so buildOrderList adds rows for the new account.
            if (userId == null || !userId.equals(AccountDbManager.getInstance().getCurrentUserId())) {
                synchronized (this) {
                    userInfo = null;
                }
                orderLoaded = false;
            }
            userId = AccountDbManager.getInstance().getCurrentUserId();
            manualRefresh = true;
            // When the account is unchanged, the profile is kept but its friends and level-panel
            // fields are emptied before the reload.
            if (userInfo != null){
                userInfo.chapters.clear();
                userInfo.createTime = "";
                userInfo.extraInfo = "";
                userInfo.md5 = "";
                userInfo.updateTime = "";
            }
        }
        refreshCurrencyViews();

        resetCache();
        refreshPersonalCenterTag();



        // A profile edit flagged by TalentPersonalInfoEditActivity, or a stale page, redraws the
        // header from the local cache before any server reply; clearing the flag makes this happen
        // once per edit.
        if ((userId != null && userId.trim().length() > 0 && TalentPersonalInfoEditActivity.profileUpdated) || manualRefresh) {

            TalentPersonalInfoEditActivity.profileUpdated = false;
            loadCacheData();
            refreshHeadImage();
            refreshHeadFrame();
            if (userInfo!= null)
                setNickname(userInfo.getTitle());
            refreshVipTag(userId);
        }

        if (manualRefresh) {
            initViews();
        } else {
            if (FamilySetupActivity.familyUpdated){
                loadDataInBackground();
            }
        }
        needReload = false;
    }



    /**
     * Binds the page and registers notifications once the view exists, since initViews reads every
     * view through requireView().
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
        registerNotifications();
    }

    /**
     * Paired with the MeMainReloadMeInfoNotify key; reruns initViews, which starts a new
     * background load when signed in.
     */
    public void reloadMeInfo(){
        AppLog.logChunked("regUserInfo MeMain reloadMeInfo","loginUserId" + userId);
        initViews();
    }

    /**
     * Only asks MessageManager to update the family tag.
     */
    private void resetCache() {
        MessageManager.getInstance().updateFamilyTag();

    }

    private static void cancelTask(WeakAsyncTask.AsyncBuilder builder) {
        builder.cancel();
    }

    /**
     * Pre-step of the upgrade task: shows the loading with a callback that cancels the task's
     * builder.
     */
    private void runWithActivity(WeakAsyncTask.AsyncBuilder builder, MeMainFragment self) {
        self.showLoading(getActivity(), () -> cancelTask(builder));
    }

    private static Message fetchInBackground(MeMainFragment self) {
        return self.fetchMessage();
    }

    /**
     * Posts code 5 instead of touching views, so the currency refresh runs on the handler's thread
     * whichever thread calls this.
     */
    @Override
    public void reloadPosters() {
        handler.sendEmptyMessage(statusCode5);
    }




    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);


    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    /**
     * Inflates the page without attaching it; the fragment framework adds the returned view to
     * container.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.me_new_activity_layout, container, false);
    }
}
