package com.app.hero.ui.community;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.hero.ui.R;
import com.app.hero.ui.chat.ChatListActivity;
import com.app.hero.ui.context.BaseFragment;
import com.app.hero.ui.customview.InterceptScrollView;
import com.app.hero.ui.family.FamilyAllActivity;
import com.app.hero.ui.family.FamilyInfoActivity;
import com.app.hero.ui.family.FamilySetupActivity;
import com.app.hero.ui.market.MyGiftActivity;
import com.app.hero.ui.market.TalentScoutVoteActivity;
import com.app.hero.ui.qrcode.CustomCaptureActivity;
import com.app.hero.ui.talentspace.MyStatusActivity;
import com.app.hero.ui.webview.WebViewOfBrowseActivity;
import com.app.hero.ui.webview.WebViewController;
import com.gyf.immersionbar.ImmersionBar;

import com.google.zxing.integration.android.IntentIntegrator;

import app.account.binding.LoginLauncher;
import app.chat.ChatManager;
import app.download2.AccountDbManager;
import app.emoji.entity.MessageItem;
import app.error.DataFetchException;
import app.error.NetworkException;
import app.image.ImageLoader;
import app.message2.MessageManager;
import app.message2.MessageStore;
import app.model3.Account;
import app.model4.ContentInfo;
import app.model4.CountStats;
import app.net.ApiEndpoint;
import app.net.UrlConfig;
import app.pay.PayOrderManager;
import app.pay.SongPayListener;
import api.WelfareApi;
import app.util2.AppUtils;
import app.util2.CacheKeys;
import app.util2.DataCacheUtil;
import app.util2.DeviceInfo;
import app.util2.PermissionUtils;
import app.util2.PrefsHelper;

import java.lang.ref.WeakReference;

public class CommunityFragment extends BaseFragment implements
        View.OnClickListener, AbsListView.OnScrollListener, SongPayListener, MessageManager.MessageCountListener, ChatManager.ChatCountListener {
    private InterceptScrollView scrollView;
    private final int MSG_UPDATE_UI = 1;// 更新界面
    private final int MSG_DATA_FAIL = 2;
    private final int MSG_NET_ERROR = 3;
    private final int REQUEST_CODE_ACTIVITY = 101;
    private final int MSG_LOAD_DONE = 6;
    private boolean initialized = false;
    private TextView errorTextView = null;
    private ContentInfo userInfo = null;
    /**
     * Messages are ignored once the fragment is destroyed, so no view is touched after teardown.
     */
    private Handler handler = new Handler(new WeakReference<Handler.Callback>(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {

            if(destroyed){
                return false;
            }

            handleUiMessage(msg);
            return false;
        }
    }).get());
    private TextView friendStatusNewTag = null;
    private RelativeLayout familyIconLayout = null;
    private ImageView familyIconView = null;
    private TextView freeRewardNewTag = null;
    private TextView familyNewTag = null;
    private ImageView familyMsgNewTag = null;
    private CountStats homeStatus = null;
    private TextView chatNewTag = null;
    private String userId = null;
    private MessageStore userRepository = null;
    private WelfareApi cacheRepository = null;
    private TextView presentNewTag = null;
    private WebViewController webViewController = null;
    private void setupViews() {
        userId = AccountDbManager.getInstance().getCurrentUserId();
        setupStatusBar();

        // Data is loaded only for a real account id, meaning non-null, non-empty and not "0". The
        // null check must come first.
        if (userId != null && !"0".equals(userId) && !userId.isEmpty()) {
            loadData();
        }

        scrollView = requireView().findViewById(R.id.scrollView);
        scrollView.setScrollChangedListener(new InterceptScrollView.OnScrollChangedListener() {
            @Override
            public void onScrollPositionChanged(int l, int t, int oldl, int oldt) {
                // At the top (t <= 0) the default title shows. From 50 px down the focus title
                // shows. Between 1 and 49 the current state is kept.
                if (t <= 0) { // 初始状态
                    RelativeLayout topLayout = requireView().findViewById(R.id.topLayout);
                    topLayout.findViewById(R.id.top_def_titleView).setVisibility(View.VISIBLE);
                    topLayout.findViewById(R.id.top_focus_titleView).setVisibility(View.GONE);

                    RelativeLayout.LayoutParams lpq = (RelativeLayout.LayoutParams) topLayout.findViewById(R.id.right_icon).getLayoutParams();
                    // The right icon lines up with the default title's top margin while at the
                    // top, and with 0 in the focused state.
                    lpq.topMargin = ((RelativeLayout.LayoutParams) topLayout.findViewById(R.id.top_def_titleView).getLayoutParams()).topMargin;
                } else if (t >= 50) {
                    RelativeLayout topLayout = requireView().findViewById(R.id.topLayout);
                    topLayout.findViewById(R.id.top_def_titleView).setVisibility(View.GONE);
                    topLayout.findViewById(R.id.top_focus_titleView).setVisibility(View.VISIBLE);

                    RelativeLayout.LayoutParams lpq = (RelativeLayout.LayoutParams) topLayout.findViewById(R.id.right_icon).getLayoutParams();
                    lpq.topMargin = 0;
                }
            }
        });
        // 活动信息
        LinearLayout linearLayout = requireView().findViewById(R.id.activity_info_layout);
        // The activity entry shows only when defaultBase is non-empty. Opening it requires a
        // logged-in user.
        if (null != UrlConfig.getInstance().defaultBase && UrlConfig.getInstance().defaultBase.length() > 0) {
            linearLayout.setVisibility(View.VISIBLE);
            linearLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    boolean checkLogin = AccountDbManager.getInstance().hasLoginUser();
                    if (checkLogin) {
                        WebViewOfBrowseActivity.openWebView(getActivity(), UrlConfig.getInstance().defaultBase, 0);
                    } else {
                        startLogin();
                    }

                }
            });
        } else {
            linearLayout.setVisibility(View.GONE);
        }

        friendStatusNewTag = (TextView) requireView().findViewById(R.id.friend_status_new_tag);

        familyIconLayout = requireView().findViewById(R.id.familyIconLayout);
        familyIconView = requireView().findViewById(R.id.familyIconView);
        familyNewTag = requireView().findViewById(R.id.familNewTag);
        familyMsgNewTag = requireView().findViewById(R.id.familMsgNewTag);

        chatNewTag = requireView().findViewById(R.id.chat_new_tag);
        presentNewTag = requireView().findViewById(R.id.present_new_tag);
        errorTextView = (TextView) requireView().findViewById(R.id.tvErr);
    }

    private void setClickListeners() {
        requireView().findViewById(R.id.friend_status_layout).setOnClickListener(this);
        requireView().findViewById(R.id.family_layout).setOnClickListener(this);
        requireView().findViewById(R.id.family_task_layout).setOnClickListener(this);
        requireView().findViewById(R.id.chat_layout).setOnClickListener(this);
        requireView().findViewById(R.id.present_layout).setOnClickListener(this);
        requireView().findViewById(R.id.free_reward_layout).setOnClickListener(this);
        // The free reward entry is hidden on every resume, after its listener is set.
        requireView().findViewById(R.id.free_reward_layout).setVisibility(View.GONE);
        requireView().findViewById(R.id.my_scout_layout).setOnClickListener(this);
    }

    /**
     * The local record is loaded before the network fetch, so cached data can be shown while the
     * server call blocks.
     */
    private void loadDataInBackground() {

        new Thread(new Runnable() {

            @Override
            public void run() {
                // The stored count of new family messages is reset to 0 on every load.
                MessageManager.saveNewFamilyMsgNum(0);
                // 本地用户信息
                loadLocalUserInfo();
                handler.sendEmptyMessage(MSG_LOAD_DONE);
                // 服务器获取
                fetchUserInfo();
            }
        }).start();
    }

    /**
     * The icon shows only when the type is non-blank and not "0" and both views are bound. Either
     * way, the family "new" tag is hidden.
     */
    private void updateFamilyIcon() {
        if (userInfo != null
                && userInfo.getType() != null
                && userInfo.getType().trim().length() > 0
                && !userInfo.getType().equals("0")
                && familyIconLayout != null
                && familyIconView != null) {
            familyIconLayout.setVisibility(View.VISIBLE);
            hideFamilyNewTag();
            familyIconView.setOnClickListener(this);

            String url = userInfo.getCategory();
            String path = DataCacheUtil.INSTANCE.getAppImagePath(url);
            ImageLoader.instance.load(familyIconView, path, url, R.drawable.user_default_icon);

            // 小红点
            hideFamilyMsgBadge();
        }else {
            familyIconLayout.setVisibility(View.GONE);
            hideFamilyNewTag();
        }
    }

    private void loadData() {
        loadDataInBackground();
        loadAdInfo();
    }

    private void onDataLoaded() {
        hideFreeRewardTag();
    }

    /**
     * The top layout is pushed down by the status bar height so the title sits below the bar. The
     * second init with dark font is the one that takes effect.
     */
    private void setupStatusBar() {
        ImmersionBar.with(getActivity())
                .statusBarDarkFont(false)
                .init();

        RelativeLayout topLayout = requireView().findViewById(R.id.topLayout);
        int statusBarHeight = DeviceInfo.getStatusBarHeight(getActivity());
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) topLayout.getLayoutParams();
        lp.setMargins(0, statusBarHeight, 0, 0);
        topLayout.setLayoutParams(lp);
        ImmersionBar.with(getActivity())
                .statusBarDarkFont(true)
                .init();
        topLayout.findViewById(R.id.right_icon).setOnClickListener(view -> checkCameraAndScan(view));
    }

    private  void launchQrScanner(DialogInterface dialog, int whichButton) {
        IntentIntegrator builder = new IntentIntegrator(getActivity());
        builder.setPrompt("将二维码放入框内，即可自动扫描");
        builder.setOrientationLocked(false);
        builder.setDesiredBarcodeFormats("QR_CODE");
        builder.setCaptureActivity(CustomCaptureActivity.class);
        builder.initiateScan();
    }
    /**
     * requestCameraPermission returns true when the scanner can open right away. Otherwise, the
     * lambda passed in opens the same dialog through launchQrScanner, so both dialog setups must
     * stay identical.
     */
    private void checkCameraAndScan(View v) { // 检查是否有权限
        boolean hasPermission = PermissionUtils.requestCameraPermission(PermissionUtils.PermissionScene.QRCode,
                (dialog, whichButton) -> launchQrScanner(dialog, whichButton));

        if (hasPermission) {
            IntentIntegrator builder = new IntentIntegrator(getActivity());
            builder.setPrompt("将二维码放入框内，即可自动扫描");
            builder.setOrientationLocked(false);
            builder.setDesiredBarcodeFormats("QR_CODE");
            builder.setCaptureActivity(CustomCaptureActivity.class);
            builder.initiateScan(); // 扫码页面的intent
        }

    }

    /**
     * Maps the new-message counts onto userInfo. The rank is overwritten only when the error count
     * is positive. For example, a cached rank of 3 and an error count of 0 keep the rank at 3.
     */
    private void applyHomeStatus(CountStats homeInfo) {
        if (userInfo != null && homeInfo != null) {
            userInfo.setStatus(homeInfo.getPendingCount());
            if (homeInfo.getDownloadCount() > 0) {
                userInfo.setHidden(true);
            } else {
                userInfo.setHidden(false);
            }
            if (homeInfo.getErrorCount() > 0) {
                userInfo.setRank(homeInfo.getErrorCount());
            }
            userInfo.setPriority(homeInfo.getQueueCount());
        }
    }

    private void handleUiMessage(Message msg) {
        if (msg == null) {
            return;
        }
        switch (msg.what) {
            case MSG_DATA_FAIL:
                showError(MSG_DATA_FAIL);
                break;
            case MSG_NET_ERROR:
                showError(MSG_NET_ERROR);
                break;
            case MSG_UPDATE_UI:
                refreshUi();
                break;
        }
    }

    /**
     * This is the mirror of loadLocalUserInfo, and the field pairs must match on both sides:
     * title/phone, locked/verified, position/region, author/address, subtitle/avatar, status/age,
     * size/createdAt, timestamp/updatedAt, description/sessionId, selected/active. Count and
     * pageCount are stored through recordEvent, and read back with getStatus and getCount.
     */
    private void saveLocalCache() {
            ContentInfo homeContentInfo = userInfo;
            if (homeContentInfo != null) {
                Account account = new Account();
                account.setName(userId);
                account.setPhone(homeContentInfo.getTitle());
                account.setVerified(userInfo.isLocked());
                account.setRegion(userInfo.getPosition());
                account.setAddress(homeContentInfo.getAuthor());
                account.setAvatar(userInfo.getSubtitle());
                MessageManager.getInstance().recordEvent(userId, userInfo.getCount(), userInfo.getPageCount());
                account.setAge(homeContentInfo.getStatus());
                account.setRank(homeContentInfo.getRank());
                account.setCreatedAt(homeContentInfo.getSize());
                account.setUpdatedAt(homeContentInfo.getTimestamp());
                account.setSessionId(homeContentInfo.getDescription());
                account.setActive(homeContentInfo.isSelected());
                account.tag = homeContentInfo.coverPath;
                this.getUserRepository().saveMessage(account);
                AccountDbManager.getInstance().updateHeadInfo(this.userId, homeContentInfo.getSubtitle(), homeContentInfo.getPosition(), homeContentInfo.getAuthor(), homeContentInfo.getLanguage());
            }
        }
    /**
     * The friend-status badge shows the read count plus the chapter count.
     */
    private void refreshUi() {
        if (homeStatus != null) {
            onCountChanged(homeStatus.getReadCount() + homeStatus.getChapterCount());
        }

            if (userInfo != null) {
                // 团队
                updateFamilyIcon();
                // 小红点
                if(userInfo.getRank() > 0) {
                    updatePresentBadge();
                }else{
                    hidePresentBadge();
                }

                if (ChatManager.getInstance().getChatCount()>0
                        || ChatManager.getInstance().getGreetCount()>0){
                    updateFriendBadge();
                }else {
                    hideFriendBadge();
                }
                onDataLoaded();
            }
    }

    /**
     * Only the two error codes set a text. Any other code just makes the view visible.
     */
    private void showError(int type) {
        if (this.errorTextView != null) {
            this.errorTextView.setVisibility(View.VISIBLE);
            switch(type) {
                case MSG_DATA_FAIL:
                    this.errorTextView.setText(AppUtils.getStringRes(R.string.get_data_fail));
                    break;
                case MSG_NET_ERROR:
                    this.errorTextView.setText(AppUtils.getStringRes(R.string.net_error));
            }


        }
    }

    /**
     * Counts above 99 show as "99+" (150 gives "99+", 42 gives "42"). A total of 0 leaves the tag
     * unchanged, so callers hide it themselves.
     */
    private void updateFriendBadge(){
        int greetNum = ChatManager.getInstance().getChatCount()
                +ChatManager.getInstance().getGreetCount();
        if(greetNum>0 && chatNewTag != null){
            chatNewTag.setVisibility(View.VISIBLE);
            if(greetNum>99){
                chatNewTag.setText("99+");
            }else{
                chatNewTag.setText(""+greetNum);
            }
        }
    }
    /**
     * This uses the same 99+ cap. A stored count of 0 leaves the tag as it was.
     */
    private void updatePresentBadge(){
        int num = ChatManager.getInstance().getStoredGreetCount();
        if(num>0 && presentNewTag != null){
            presentNewTag.setVisibility(View.VISIBLE);
            if(num > 99){
                presentNewTag.setText("99+");
            }else{
                presentNewTag.setText(""+num);
            }
        }
    }
    private void startLogin() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("start_activity_state", true);
        LoginLauncher loginManager = new LoginLauncher(getActivity());
        loginManager.putExtras(bundle);
        loginManager.startForResult(true, REQUEST_CODE_ACTIVITY);// 此时因为登录而打开登录界面
    }

    /**
     * Does nothing when the fragment is not attached to an activity.
     */
    private void loadAdInfo() {
        if (null == getActivity()) {
            return;
        }
        // 支付检查
        PayOrderManager.isPayBlocked();
    }

    /**
     * A new userInfo is created only when a local record exists. The cached fileName is copied
     * only when userInfo is non-null after that step.
     */
    private void loadLocalUserInfo() {
        Account localUser = this.getUserRepository().loadMessage(this.userId);
        if (localUser != null) {
            if (this.userInfo == null) {
                this.userInfo = new ContentInfo();
            }
            this.userInfo.setTitle(localUser.getPhone());
            this.userInfo.setLocked(localUser.isVerified());
            this.userInfo.setAuthor(localUser.getAddress());
            this.userInfo.setPosition(localUser.getRegion());
            this.userInfo.setSubtitle(localUser.getAvatar());
            this.userInfo.setCount(MessageManager.getInstance().getStatus(this.userId));
            this.userInfo.setPageCount(MessageManager.getInstance().getCount(this.userId));
            this.userInfo.setStatus(localUser.getAge());
            this.userInfo.setRank(localUser.getRank());
            this.userInfo.setSize(localUser.getCreatedAt());
            this.userInfo.setTimestamp(localUser.getUpdatedAt());
            this.userInfo.setDescription(localUser.getSessionId());
            this.userInfo.setSelected(localUser.isActive());
            this.userInfo.coverPath = localUser.tag;
        }

        String localCache = DataCacheUtil.INSTANCE.readText(CacheKeys.AccountInfo.getMeInfoPath());
        ContentInfo cachedInfo = this.getCacheRepository().parseMeInfo(localCache);
        if (cachedInfo != null && this.userInfo != null) {
            this.userInfo.fileName = cachedInfo.fileName;
        }
    }

    private WelfareApi getCacheRepository() {
        if (cacheRepository == null) {
            cacheRepository = new WelfareApi();
        }

        return cacheRepository;
    }

    private MessageStore getUserRepository() {
        if (userRepository == null) {
            userRepository = new MessageStore();
        }

        return userRepository;
    }

    /**
     * Runs on the worker thread started by loadDataInBackground. The destroyed flag is checked
     * again after each blocking call, so nothing is cached or posted once the fragment is gone.
     */
    private void fetchUserInfo() {
        try {
            ContentInfo accountInfo = getCacheRepository().getMeInfo(userId);
            if (this.destroyed) {
                return;
            }
            // This is a failure only when the server returned nothing and no local copy was
            // loaded. If loadLocalUserInfo produced data, that data stays on screen.
            if (accountInfo == null && userInfo == null) {
                this.handler.sendEmptyMessage(MSG_DATA_FAIL);
            }else {
                homeStatus = MessageManager.getInstance().fetchNewMsgCount();
                if (this.destroyed) {
                    return;
                }

                // The server result replaces the whole object built by loadLocalUserInfo, not just
                // individual fields.
                if (accountInfo != null){
                    userInfo = accountInfo;
                    PrefsHelper.putStringPref("KUROK_OK_SHOP_URL", accountInfo.getHash());
                    PrefsHelper.putStringPref("KURO_OK_AUCTION_URL", accountInfo.getCacheKey());
                    PrefsHelper.putStringPref("KURO_OK_MY_CAR_URL", accountInfo.getLocalPath());
                    PrefsHelper.putStringPref("KURO_OK_REWARD_URL", accountInfo.getPath());
                    PrefsHelper.putIntPref("FAMILY_MENBER_NUM", userInfo.order);
                    PrefsHelper.putStringPref(AppUtils.nickNameKey, userInfo.getTitle());
                    // A null, blank or "0" type means the user has no family. Chats of type 3 are
                    // then deleted; type 3 is the family entry built in onClick for chat_layout.
                    if(userInfo.getType() == null
                            || userInfo.getType().trim().length()<=0
                            ||userInfo.getType().equals("0")) {
                        ChatManager.getInstance().deleteChats(userId, 3);
                    }
                }

                // The order matters. The counts are applied before saveLocalCache, so the stored
                // status and rank include them. The UI refresh goes through the handler because
                // this thread is not the main thread.
                applyHomeStatus(homeStatus);
                saveLocalCache();
                handler.sendEmptyMessage(MSG_UPDATE_UI);
            }

        } catch (NetworkException exception) {
            exception.printStackTrace();
            if (userInfo == null)
                this.handler.sendEmptyMessage(MSG_NET_ERROR);
        } catch (DataFetchException exception) {
            exception.printStackTrace();
            if (userInfo == null)
                this.handler.sendEmptyMessage(MSG_DATA_FAIL);
        }
    }

    private void hideFriendBadge(){
        if (chatNewTag != null) {
            chatNewTag.setVisibility(View.GONE);
        }
    }

    private void hideFamilyMsgBadge() {
        if (familyMsgNewTag != null)
            familyMsgNewTag.setVisibility(View.GONE);
    }

    private void hideFamilyNewTag() {
        if (familyNewTag != null)
            familyNewTag.setVisibility(View.GONE);
    }
    private void hidePresentBadge(){
        if (presentNewTag != null) {
            presentNewTag.setVisibility(View.GONE);
        }
    }
    private void hideFreeRewardTag() {
        if (freeRewardNewTag != null) freeRewardNewTag.setVisibility(View.GONE);
    }

    // 未读计数通知
    @Override
    public void onCountChanged(final int count) {
        if (friendStatusNewTag != null) {
            if (count > 0) {
                if (count > 99) {
                    friendStatusNewTag.setText("99+");
                } else {
                    friendStatusNewTag.setText("" + count);
                }
                friendStatusNewTag.setVisibility(View.VISIBLE);
            } else friendStatusNewTag.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK)
            return;
        // 102 is the request code used for MyStatusActivity in onClick. Returning from it
        // refreshes the friend-status count.
        if (requestCode == 102) {
            //计数刷新
            homeStatus = MessageManager.getInstance().fetchNewMsgCount();
            if (homeStatus != null) {
                onCountChanged(homeStatus.getReadCount() + homeStatus.getChapterCount());
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks rejected by canTriggerClick are dropped before any navigation.
        if (!AppUtils.canTriggerClick())
            return;
        // The status screen opens without an id. Every other entry needs a non-empty userId and
        // otherwise goes to login.
        if (v.getId() == R.id.friend_status_layout) {
            Intent intent = new Intent(getActivity(), MyStatusActivity.class);
            startActivityForResult(intent, 102);
        } else if (null != userId && userId.length() > 0) {
            // 团队
            if (v.getId() == R.id.family_layout) {
                AppUtils.setProgressBit(7);
                hideFamilyNewTag();
                MessageManager.getInstance().markTypeRead(6);
                FamilyAllActivity.start(getActivity());
                MessageManager.getInstance().markTypeRead(6);
            } else if (v.getId() == R.id.familyIconView) {
                // 小图标
                if (userInfo != null) {
                    FamilyInfoActivity.launch(getActivity(), userInfo.getType());
                    MessageManager.getInstance().markTypeRead(6);
                }
            } else if (v.getId() == R.id.family_task_layout) { // 团队任务
                // A blank cached task URL falls back to the FAMILY_TAK endpoint.
                String taskUrl = getCacheRepository().getCachedWebUrl(R.string.FAMILY_TASK_URL);
                if (taskUrl == null || taskUrl.trim().length() == 0) {
                    taskUrl = UrlConfig.resolveUrl(ApiEndpoint.FAMILY_TAK);
                }
                WebViewOfBrowseActivity.openWebView(getActivity(), taskUrl, 0);
            } else if (v.getId() == R.id.chat_layout) { // IM聊天
                if (null != userInfo)
                {
                    AppUtils.setProgressBit(3);
                    MessageItem family = null;
                    // A family entry is added unless the type is exactly "0". A null type still
                    // creates one.
                    if (!"0".equals(userInfo.getType())) {
                        family = new MessageItem();
                        family.setKey(userInfo.getType());
                        family.setSender(userInfo.coverUrl);
                        family.setPreview(userInfo.getCategory());
                        family.setType(3);
                    }

                    ChatListActivity.startChatList(this.getActivity(), 2, family, userInfo.order);
                }

            } else if (v.getId() == R.id.present_layout) { // 礼物
                AppUtils.setProgressBit(4);
                Intent giftIntent = new Intent(getActivity(), MyGiftActivity.class);
                giftIntent.putExtra("userId", userId);
                startActivity(giftIntent);
                MessageManager.getInstance().markTypeRead(5);
                hidePresentBadge();
            } else if (v.getId() == R.id.free_reward_layout) { // 免费领取礼品
                // A blank cached URL falls back to the FREE_GET_REWARD endpoint. Clearing the
                // preference keeps the reward tag from returning.
                String freeRewardUrl = getCacheRepository().getCachedWebUrl(R.string.FREE_REWARD_URL);
                if (freeRewardUrl == null || freeRewardUrl.trim().length() == 0) {
                    freeRewardUrl = UrlConfig.resolveUrl(ApiEndpoint.FREE_GET_REWARD);
                }
                WebViewOfBrowseActivity.openWebView(getActivity(), freeRewardUrl, 0);
                hideFreeRewardTag();
                PrefsHelper.putBooleanPref("KURO_OK_IS_SHOW_REWARD", false);
                MessageManager.getInstance().updateCommunityTag();
            } else if (v.getId() == R.id.my_scout_layout) {
                Intent contestsIn = new Intent(getActivity(), TalentScoutVoteActivity.class);
                startActivity(contestsIn);
            }
        } else {//未登录显示登录
            startLogin();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        ChatManager.getInstance().setCountListener(null);
        MessageManager.getInstance().setCountListener(null);
    }

    @Override
    public void onResume() {
        super.onResume();
        onSongSelected(null);
        if(PayOrderManager.getInstance().isPayPending()){
            PayOrderManager.getInstance().showVerifyDialog();
        }
        // 切换了用户或未登录时重新初始化
        if ((userId != null && !userId.equals(AccountDbManager.getInstance().getCurrentUserId())) || (userId == null && AccountDbManager.getInstance().getCurrentUserId() != null) || "0".equals(userId)) {
            setupViews();
        }
        // The listeners are registered here and cleared in onPause, so count callbacks arrive only
        // while the fragment is resumed.
        ChatManager.getInstance().setCountListener(this);
        MessageManager.getInstance().setCountListener(this);
        setClickListeners();

        // The flag is read but not reset here, so every resume reloads while it stays set.
        if(FamilySetupActivity.familyUpdated){
            loadDataInBackground();
        }
        //是否解散
        if(PrefsHelper.getBooleanPref("KURO_OK_IS_DISSOVLE_FAMILY", false) && userInfo != null){
            PrefsHelper.putBooleanPref("KURO_OK_IS_DISSOVLE_FAMILY", false);
            userInfo.setCategory(null);
            userInfo.setType(null);
            updateFamilyIcon();
        }


        if (ChatManager.getInstance().getChatCount()>0
                || ChatManager.getInstance().getGreetCount() > 0){
            updateFriendBadge();
        }else {
            hideFriendBadge();
        }

        // The free reward tag is looked up only here. Before the first resume, hideFreeRewardTag
        // does nothing.
        freeRewardNewTag = requireView().findViewById(R.id.free_reward_new_tag);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupViews();
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.community_fragment_layout,container,false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onSongSelected(String objNull) {

    }

    @Override
    public void onPushCountChanged() {
        updateFriendBadge();
    }

    @Override
    public void onGreetCountChanged() {
        updatePresentBadge();
    }
}
