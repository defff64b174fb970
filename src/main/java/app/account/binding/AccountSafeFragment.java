/*
 * Shows the current user's account security page and lets the user bind or unbind email, phone,
 * QQ, WeChat and Facebook, set or change the password, and open the account-deletion page. Account
 * data arrives through setAccountInfo, which posts to the main-thread uiHandler so that
 * refreshBindingState paints every row and then reveals the page. QQ, Facebook and WeChat logins
 * each end in startBind, which runs bindAccount as an async task and routes the resulting Message
 * to handleBindResult. Unbinding goes from a confirm dialog to a background thread that calls the
 * server, rewrites the stored login, and posts back to uiHandler. The needRefresh flag decides
 * whether onResume asks the host to reload the account data.
 */
package app.account.binding;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.hero.ui.ModifyPasswordActivity;
import com.app.hero.ui.R;
import com.app.hero.ui.account.AccountQQMergeActivity;
import com.app.hero.ui.account.BindingEmailActivity;
import com.app.hero.ui.account.BindingTelephoneActivity;
import com.app.hero.ui.account.FindPasswordActivity;
import com.app.hero.ui.account.TalentPersonIDSetUp;
import com.app.hero.ui.account.TalentPersonSetPwd;
import com.app.hero.ui.account.kt.AccountSafeAndBindingActivity;
import com.app.hero.ui.context.ActivityStackManager;
import com.app.hero.ui.context.BaseFragment;
import com.app.hero.ui.context.ScreenAdapter;
import com.app.hero.ui.webview.WebViewOfBrowseActivity;

import app.async.function.Consumer;
import qqshare.ShareUiListener;
import qqshare.AuthError;
import app.auth.AuthResultHandler;
import app.cache.PrivateStore;
import app.cache.UserInfoStore;
import app.callback2.ThirdPartyLogin;
import app.download2.AccountDbManager;
import app.emoji.bean.AccountInfo;
import app.emoji.bean.AccountInfo2;
import app.error.DataFetchException;
import app.error.NetworkException;
import app.live.model.AccountBindInfo;
import app.live.model.UserProfile;
import app.net.ApiEndpoint;
import app.net.UrlConfig;
import app.share.TencentShareHelper;
import app.share.WeChatApi;
import app.task.WeakAsyncTask;
import app.ui.dialog.IosAlertDialog;
import app.util2.AppUtils;
import app.util2.DataCacheUtil;
import app.util2.PrefsHelper;
import app.util2.TextUtil;
import app.util2.ToastDialogHelper;

import api.AccountApi;
import api.PhoneAccountApi;
import api.WelfareApi;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for every row on the page, and as the QQ helper's ResultCallback, so
 * the open id looked up after QQ login comes back through onResult.
 */
public class AccountSafeFragment extends BaseFragment implements View.OnClickListener, TencentShareHelper.ResultCallback {

    /**
     * Stays null until setAccountInfo stores a value; refreshBindingState runs only from message
     * 111, which is posted only when a non-null value was just stored.
     */
    private AccountInfo2 accountInfo = null;
    /**
     * Comes from the constructor or from onAttach. Many methods check it for null before using it
     * to start screens or finish the host.
     */
    private AccountSafeAndBindingActivity activity = null;
    private View rootView = null;
    /**
     * Hidden by initViews and shown only at the end of refreshBindingState, so the page content
     * appears only after account data has been painted.
     */
    private LinearLayout rootLinear = null;

    /**
     * The set-password, change-password and find-password rows; all three send their clicks to
     * onClick.
     */
    private RelativeLayout editPwdRel;
    private RelativeLayout findPwdRel;
    private RelativeLayout setPwdRel;

    /**
     * 昵称
     */
    private TextView nickNameTv = null;

    /**
     * 邮箱帐号
     */
    private TextView emailAccountTv = null;

    /**
     * 邮箱按钮
     */
    private TextView emailTv = null;

    /**
     * 电话号码
     */
    private TextView telephoneTv = null;

    /**
     * qq按钮
     */
    private TextView qqTv = null;
    /**
     * 微信按钮
     */
    private TextView wechatTv = null;

    /**
     * facebook按钮
     */
    private TextView facebookTv = null;

    /**
     * qq名称
     */
    private TextView qqNameTv = null;
    /**
     * 微信昵称
     */
    private TextView weChatNameTv = null;
    /**
     * facebook名称
     */
    private TextView fNameTv = null;

    /**
     * 电话号码
     */
    private TextView phoneNumberTv = null;

    /**
     * email icon
     */
    private ImageView emailIcon = null;
    /**
     * telephonhicon
     */
    private ImageView telephoneIcon = null;
    /**
     * qqicon
     */
    private ImageView qqIcon = null;
    /**
     * wechaticon
     */
    private ImageView wechatIcon = null;
    /**
     * facebookicon
     */
    private ImageView facebookIcon = null;

    /**
     * Exactly one of these two sections is visible at a time. refreshBindingState chooses by
     * defaultPass, and onActivityResult switches to the change section after a password or ID is
     * set.
     */
    private LinearLayout setPwdLayout;
    private LinearLayout changePwdLayout;
    /**
     * Copied from talentName in refreshBindingState and passed to the set-password screen.
     */
    private String nickName;

    /**
     * qq login
     */
    private TencentShareHelper qqLoginHelper = null;

    /**
     * qq open id
     */
    private String openId = null;

    /**
     * qq的token
     */
    private String accessToken;

    /**
     * qq到期时间
     */
    private String expiresIn;

    /**
     * account api client
     */
    private PhoneAccountApi apiClient = new PhoneAccountApi();

    private final int STATE_IDLE = 0;
    private final int STATE_LOADING = 1;
    private final int STATE_DONE = 2;

    /**
     * verifyCodeManager
     */
    private WelfareApi verifyCodeManager = new WelfareApi();

    /**
     * verifyCode
     */
    private String verifyCode = null;

    /**
     * unbind confirm dialog
     */
    private Dialog dialog = null;

    /**
     * view of dialog
     */
    private View dialogView = null;

    /**
     * we chat api
     */
    private WeChatApi weChatApi;

    /**
     * app id
     */
    private String weChatAppId = null;

    /**
     * code
     */
    private String weChatCode = null;

    /**
     * weChat login back
     */
    private boolean weChatLoginBack = false;

    /**
     * Result codes produced by fetchAccountInfo. They differ from 0, 1 and 2 because the WeChat
     * lookup and the bind request both report through handleBindResult.
     */
    private final int MSG_LOGIN_OK = 0x71A;
    private final int MSG_ERROR = 0x77F;

    /**
     * True while the change-password section is shown. The bind screens receive it inverted as the
     * isShowPwd extra: 0 when true, 1 when false.
     */
    private boolean changePwdShown = false;
    private TextView cancelAccountBtn = null;
    /**
     * Copied from idBindStatus. Tapping the ID row opens ID setup only when the value is 1, and a
     * successful ID setup resets it to -1.
     */
    public int cancellationState = -1;
    /**
     * Screen-opening clicks set this to false, so returning from those screens does not reload.
     * The QQ, WeChat, Facebook and deletion clicks set it to true. It starts true, so the first
     * onResume loads.
     */
    public boolean needRefresh = true; //是否需要刷新 在onresume里面刷新

    /**
     * Created on demand in bindFacebook and set back to null in both of its callbacks, so the next
     * tap starts a new login. onActivityResult forwards results to it while it is set.
     */
    private ThirdPartyLogin facebookLogin = null;

    /**
     * With this constructor the host is filled in later by onAttach.
     */
    public AccountSafeFragment() {
    }

    /**
     * Stores the host directly; onAttach then leaves it unchanged.
     */
    public AccountSafeFragment(AccountSafeAndBindingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fills the host only if no constructor set it and the context is the expected host type;
        // otherwise it stays null.
        if (this.activity == null && context instanceof AccountSafeAndBindingActivity) {
            this.activity = (AccountSafeAndBindingActivity) context;
        }
    }

    /**
     * Bound to the main looper, so the view updates below run on the UI thread whatever thread
     * posts. Codes: 111 means data arrived, 222 means data is null, 777 means unbind succeeded,
     * 888 means unbind failed with the error text in obj.
     */
    private Handler uiHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            if (msg == null) {
                return;
            }
            switch (msg.what) {
                case 111:
                    // Reads the accountInfo that setAccountInfo stored just before it posted this
                    // message.
                    refreshBindingState();
                    break;
                case 222:
                    dismissLoading2();
                    ToastDialogHelper.showFailToast("账号信息加载失败！");
                    break;
                case 777:
                    if (activity != null) {
                        // Asks the host to reload account data so the rows reflect the binding
                        // that was removed.
                        activity.loadAccountInfo();
                    }
                    ToastDialogHelper.showSuccessToast("解绑成功");
                    break;
                case 888:
                    dismissLoading2();
                    // The server's error text, taken from parseCommonMessage in unbindAsync.
                    String error = (String) msg.obj;
                    ToastDialogHelper.showFailToast(error);
                    break;
                default:
                    break;
            }
        }

    };

    /**
     * Request codes for the bind screens. Password setup uses REQ_SET_PASS (1111), declared near
     * the end; ID setup uses 1110, QQ auth uses 11101, and 12 is also handled in onActivityResult.
     */
    private final static int REQ_BIND_TELEPHONE = 1112;
    private final static int REQ_BIND_EMAIL = 1113;

    /**
     * read extras from intent
     */
    private void readIntentExtras() {
        // With no host the WeChat fields keep their defaults, so onViewCreated will not start a
        // WeChat bind.
        if (activity == null) {
            return;
        }
        Intent intent = activity.getIntent();
        // These three extras drive the WeChat bind in onViewCreated. The flag defaults to false
        // when the extra is absent.
        this.weChatLoginBack = intent.getBooleanExtra("weChatLoginBack", false);
        this.weChatAppId = intent.getStringExtra("weChatAppId");
        this.weChatCode = intent.getStringExtra("weChatCode");
    }

    /**
     * init title
     */
    private void initTitle() {
        if (rootView == null) {
            return;
        }
        // Assumes the inflated layout contains the title and back views. Each lookup runs only
        // after onCreateView has set rootView.
        TextView titleTV = (TextView) rootView.findViewById(R.id.titleTV);
        titleTV.setText("账号安全与绑定");

        View leftLargeLayout = rootView.findViewById(R.id.topLeftLayout);
        leftLargeLayout.setVisibility(View.VISIBLE);
        // The back area finishes the whole host activity, not just this fragment.
        leftLargeLayout.setOnClickListener(v -> onTitleBackClick(v));
    }

    /**
     * on title back click
     *
     * @param v view
     */
    private void onTitleBackClick(View v) {
        // Does nothing when the host is null.
        if (activity != null) {
            activity.finish();
        }

    }

    /**
     * init views
     */
    private void initViews() {
        // Must run before refreshBindingState, which uses every view bound here without checking
        // it.
        if (rootView == null) {
            return;
        }

        rootLinear = (LinearLayout) rootView.findViewById(R.id.root_linear);
        // Hidden until the first refreshBindingState reveals it, so empty rows are never shown.
        rootLinear.setVisibility(View.GONE);

        editPwdRel = (RelativeLayout) rootView.findViewById(R.id.edit_pwd_rel);
        findPwdRel = (RelativeLayout) rootView.findViewById(R.id.find_pwd_rel);
        setPwdRel = (RelativeLayout) rootView.findViewById(R.id.set_pwd_rel);
        changePwdLayout = (LinearLayout) rootView.findViewById(R.id.change_pwdall);
        setPwdLayout = (LinearLayout) rootView.findViewById(R.id.set_pwdall);
        cancelAccountBtn = (TextView) rootView.findViewById(R.id.account_cancellation_btn);
        // refreshBindingState makes this visible and gives it a listener only when the deletion
        // state is 1 or 2.
        cancelAccountBtn.setVisibility(View.GONE);

        RelativeLayout accountRel = (RelativeLayout) rootView.findViewById(R.id.account_rel);
        RelativeLayout accountMergeRel = (RelativeLayout) rootView.findViewById(R.id.account_merge_rel);
        RelativeLayout emailRel = (RelativeLayout) rootView.findViewById(R.id.email_rel);
        RelativeLayout telephoneRel = (RelativeLayout) rootView.findViewById(R.id.telePhone_rel);
        RelativeLayout qqRel = (RelativeLayout) rootView.findViewById(R.id.QQ_rel);
        RelativeLayout wechatRel = (RelativeLayout) rootView.findViewById(R.id.wechat_rel);
        RelativeLayout facebookRel = (RelativeLayout) rootView.findViewById(R.id.facebook_rel);

        nickNameTv = (TextView) rootView.findViewById(R.id.nick_name_tv);
        emailAccountTv = (TextView) rootView.findViewById(R.id.email_account_tv);
        emailTv = (TextView) rootView.findViewById(R.id.email_tv);
        telephoneTv = (TextView) rootView.findViewById(R.id.telephone_tv);
        qqTv = (TextView) rootView.findViewById(R.id.QQ_tv);
        wechatTv = (TextView) rootView.findViewById(R.id.wechat_tv);
        facebookTv = (TextView) rootView.findViewById(R.id.facebook_tv);

        qqNameTv = (TextView) rootView.findViewById(R.id.qName_tv);
        weChatNameTv = (TextView) rootView.findViewById(R.id.weChatName_tv);
        fNameTv = (TextView) rootView.findViewById(R.id.fName_tv);

        phoneNumberTv = (TextView) rootView.findViewById(R.id.phone_number_tv);

        emailIcon = (ImageView) rootView.findViewById(R.id.iv_email);
        telephoneIcon = (ImageView) rootView.findViewById(R.id.iv_telephone);
        qqIcon = (ImageView) rootView.findViewById(R.id.iv_QQ);
        wechatIcon = (ImageView) rootView.findViewById(R.id.iv_wechat);
        facebookIcon = (ImageView) rootView.findViewById(R.id.iv_facebook);

        // Every row sends its click to onClick, which switches on the view id.
        accountMergeRel.setOnClickListener(this);
        accountRel.setOnClickListener(this);
        emailRel.setOnClickListener(this);
        telephoneRel.setOnClickListener(this);
        qqRel.setOnClickListener(this);
        wechatRel.setOnClickListener(this);
        facebookRel.setOnClickListener(this);
        setPwdRel.setOnClickListener(this);
        editPwdRel.setOnClickListener(this);
        findPwdRel.setOnClickListener(this);
    }


    /**
     * refresh binding state in page
     */
    private void refreshBindingState() {
        // Reset here and set true below only when the change-password section becomes visible.
        this.changePwdShown=false;
        String email = accountInfo.email;
        // Holds the area code. The phone row counts as bound only when both this and phoneNum are
        // non-null.
        String phone = accountInfo.areaCode;
        String phoneNum = accountInfo.phoneNum;
        String qq = accountInfo.qqLogin;
        String weChat = accountInfo.wechatLogin;
        String facebook = accountInfo.facebookLogin;

        String qName = accountInfo.qqName;
        String weChatQName = accountInfo.wechatName;

        String fName = accountInfo.fbName;

        // Decides in onClick whether the ID row opens ID setup; only 1 does.
        cancellationState = accountInfo.idBindStatus;
        String talentName = accountInfo.talentName;
        nickName = talentName;
        if (talentName != null && nickNameTv != null) {
            nickNameTv.setText(talentName);
        }
        // The current user id is the key for the saved login entry rewritten in the email branch.
        String activateUser = AccountDbManager.getInstance().getCurrentUserId();
        // A defaultPass of 1 shows set-password. Any other value shows change-password and marks
        // changePwdShown.
        if (this.accountInfo.defaultPass == 1) {
            this.changePwdLayout.setVisibility(View.GONE);
            this.setPwdLayout.setVisibility(View.VISIBLE);
        } else {
            this.changePwdLayout.setVisibility(View.VISIBLE);
            this.setPwdLayout.setVisibility(View.GONE);
            this.changePwdShown=true;
        }
        // A null email shows the bind styling; -1 as a text color is opaque white. Any non-null
        // email, even empty, shows the unbind styling with the address.
        if (email == null) {
            emailTv.setBackgroundResource(R.drawable.binding_bg);
            emailTv.setTextColor(-1);
            emailTv.setText("绑定");
            emailIcon.setVisibility(View.VISIBLE);
            emailAccountTv.setVisibility(View.GONE);
        } else {
            emailTv.setBackgroundResource(R.drawable.cancle_binding_bg);
            emailTv.setTextColor(-8158333);
            emailTv.setText("解绑");
            emailIcon.setVisibility(View.GONE);
            emailAccountTv.setVisibility(View.VISIBLE);
            emailAccountTv.setText(email);
            // When a saved credential exists for this user, the stored login entry is rewritten to
            // the bound email with type "0" and the saved password. With no saved credential
            // nothing stored changes.
            UserInfoStore userStore = new UserInfoStore();
            AccountBindInfo model = userStore.load(activateUser);
            if(model!=null){
                AccountInfo userInfo = AccountDbManager.getInstance().findConnection(activateUser);
                // Starts a fresh entry when the user has none yet, so saveConnection always
                // receives a full record.
                if (userInfo == null) {
                    userInfo = new AccountInfo();
                }
                userInfo.account = email;
                userInfo.password = model.getPassword();
                userInfo.accountType = "0";
                String accountInfo = userInfo.toJson();
                AccountDbManager.getInstance().saveConnection(activateUser, accountInfo);
            }

        }
        // Either part missing means unbound. For example, an area code with a null phoneNum still
        // shows the bind button.
        if (phoneNum == null || phone == null) {
            telephoneTv.setBackgroundResource(R.drawable.binding_bg);
            telephoneTv.setTextColor(-1);
            telephoneTv.setText("绑定");
            phoneNumberTv.setVisibility(View.GONE);
            telephoneIcon.setVisibility(View.VISIBLE);
        } else {
            telephoneTv.setBackgroundResource(R.drawable.cancle_binding_bg);
            telephoneTv.setTextColor(-8158333);
            telephoneTv.setText("解绑");
            phoneNumberTv.setVisibility(View.VISIBLE);
            telephoneIcon.setVisibility(View.GONE);
            phoneNumberTv.setText(phoneNum);
        }
        // The qqLogin, wechatLogin and facebookLogin flags must be null or decimal integer
        // strings. Null or 0 means unbound, and any other number means bound. A non-numeric value
        // would throw NumberFormatException from Integer.valueOf. The same parse is repeated in
        // onClick.
        if (qq == null || Integer.valueOf(qq).intValue() == 0) {
            qqTv.setBackgroundResource(R.drawable.binding_bg);
            qqTv.setTextColor(-1);
            qqTv.setText("绑定");
            qqIcon.setVisibility(View.VISIBLE);
            qqNameTv.setVisibility(View.GONE);
        } else {
            qqTv.setBackgroundResource(R.drawable.cancle_binding_bg);
            qqTv.setTextColor(-8158333);
            qqTv.setText("解绑");
            qqIcon.setVisibility(View.GONE);
            // The name label is updated only when a name exists. With a null name the label keeps
            // its earlier visibility.
            if (qName != null) {
                qqNameTv.setVisibility(View.VISIBLE);
                qqNameTv.setText(qName);
            }
        }
        if (weChat == null || Integer.valueOf(weChat).intValue() == 0) {
            wechatTv.setBackgroundResource(R.drawable.binding_bg);
            wechatTv.setTextColor(-1);
            wechatTv.setText("绑定");
            wechatIcon.setVisibility(View.VISIBLE);
            weChatNameTv.setVisibility(View.GONE);
        } else {
            wechatTv.setBackgroundResource(R.drawable.cancle_binding_bg);
            wechatTv.setTextColor(-8158333);
            wechatTv.setText("解绑");
            wechatIcon.setVisibility(View.GONE);
            if (weChatQName != null) {
                weChatNameTv.setVisibility(View.VISIBLE);
                weChatNameTv.setText(weChatQName);
            }
        }
        if (facebook == null || Integer.valueOf(facebook).intValue() == 0) {
            facebookTv.setBackgroundResource(R.drawable.binding_bg);
            facebookTv.setTextColor(-1);
            facebookTv.setText("绑定");
            facebookIcon.setVisibility(View.VISIBLE);
            fNameTv.setVisibility(View.GONE);
        } else {
            facebookTv.setBackgroundResource(R.drawable.cancle_binding_bg);
            facebookTv.setTextColor(-8158333);
            facebookTv.setText("解绑");
            facebookIcon.setVisibility(View.GONE);
            if (fName != null) {
                fNameTv.setVisibility(View.VISIBLE);
                fNameTv.setText(fName);
            }
        }
        //注销账号
        if (accountInfo != null && accountInfo.accountCancellationState > 0 && accountInfo.accountCancellationState < 3) {
            // State 1 shows the delete-account label and state 2 shows the cancel-deletion label.
            // onClick opens the matching web page for the same two states.
            cancelAccountBtn.setText(accountInfo.accountCancellationState == 1 ? R.string.account_cancellation_btn : R.string.account_cancellation_cancel_btn);
            cancelAccountBtn.setVisibility(View.VISIBLE);
            cancelAccountBtn.setOnClickListener(this);
        } else {
            cancelAccountBtn.setVisibility(View.GONE);
        }


        // Ends whatever loading indicator was showing while the account data was fetched.
        dismissLoading2();

        // Reveals the page that initViews hid.
        rootLinear.setVisibility(View.VISIBLE);

    }

    /**
     * dismiss loading2
     */
    private void dismissLoading2() {
        this.dismissLoading();
    }


    /**
     * handle bind result
     *
     * @param msg message
     */
    private void handleBindResult(final Message msg) {
        // Handles both bind results (0 success, 1 server error, 2 network error) and WeChat lookup
        // results (MSG_LOGIN_OK, MSG_ERROR). A null message is ignored.
        if (msg == null) {
            return;
        }
        // Runs before every case, so each outcome ends the spinner. MSG_LOGIN_OK then starts a new
        // one through startBind.
        this.dismissLoading2();
        switch (msg.what) {
            case 0:
                if (this.activity != null) {
                    activity.loadAccountInfo();
                }
                ToastDialogHelper.showSuccessToast("绑定成功！");
                this.refreshAccountCache();
                break;
            case 1:
                String error = (String) msg.obj;
                // A blank or whitespace-only server message falls back to the generic bind-failed
                // text.
                if (error != null && error.trim().length() > 0) {
                    this.showWarning(error);
                } else {
                    this.showWarning("绑定失败");
                }
                break;
            case 2:
                this.showWarning(AppUtils.getStringRes(R.string.net_error));
                break;
            // The WeChat profile is ready, so the flow moves on to the server bind with type "4".
            case MSG_LOGIN_OK:
            	UserProfile userProfile = (UserProfile) msg.obj;
                 startBind("4", userProfile);
                break;
            // login fail
            case MSG_ERROR:
                String errorMsg = (String) msg.obj;
                // fetchAccountInfo leaves obj null on a null result or an exception, so those
                // cases show this fallback text.
                if (errorMsg == null || errorMsg.trim().length() == 0) {
                    errorMsg = "激活信息获取失败";
                }
                ToastDialogHelper.showFailToast(errorMsg);
                break;
            default:
                break;
        }
    }

    /**
     * refresh account cache
     */
    private void refreshAccountCache() {

        // Marks the default activate state as "1" only when the stored private profile's user id
        // equals the current user id in AccountDbManager; a null profile id never matches.
        PrivateStore privateStore = new PrivateStore();
        String userId = privateStore.getProfile().getUserId();

        String cacheUserId = AccountDbManager.getInstance().getCurrentUserId();

        // Calling equals on userId keeps a null cached id from throwing.
        if (userId != null && userId.equals(cacheUserId)) {
            AccountDbManager.getInstance().saveDefaultActivateState(AccountDbManager.getInstance().getCurrentUserId(), "1");
        }

    }

    /**
     * bind facebook
     */
    private void bindFacebook() {
        // When this boolean preference is false or absent, a warning is shown and no Facebook
        // login starts.
        if (!PrefsHelper.getBooleanPref("KURO_OK_OVERSEAS_IP", false)) {
            showWarning(AppUtils.getStringRes(R.string.facebook_invalide));
            return;
        }
        // Both callbacks below dismiss this loading indicator.
        this.showLoading();
        // An unfinished login is reused; each callback clears the field, so later taps build a new
        // one.
        if (this.facebookLogin == null) {
            this.facebookLogin = new ThirdPartyLogin();
        }
        facebookLogin.login(ThirdPartyLogin.LoginPlatform.FB, new app.callback2.AuthCallback() {
            @Override
            public void onError(String error) {
                dismissLoading2();
                if (error != null) {
                    showWarning(error);
                } else {
                    showWarning("Facebook登录失败");
                }
                // Cleared so onActivityResult stops forwarding to a finished login.
                facebookLogin = null;
            }

            @Override
            public void onSuccess(UserProfile user) {
                dismissLoading2();
                if (user != null) {
                	// A null user only dismisses the loading and starts no bind. A non-null user
                	// clears the default cache file and is tagged with the current user id before
                	// binding with type "3".
                	DataCacheUtil.INSTANCE.deleteDefaultFile();
                    user.setUrl(AccountDbManager.getInstance().getCurrentUserId());
                    // bind account
                    startBind("3", user);
                }
                facebookLogin = null;
            }
        });
    }

    /**
     * bind qq
     */
    private void bindQq() {

        // Each tap builds a new helper. Setting the callback routes the open-id lookup to
        // onResult, and qqListener receives the login result.
        this.qqLoginHelper = new TencentShareHelper();
        this.qqLoginHelper.callback = this;
        this.qqLoginHelper.login(this.activity, this.qqListener);
    }

    private void bindWeChatApp(){
        WeChatApi weChatApi = this.getWeChatApi();
        // Without the WeChat client only a toast is shown; no loading was started for this path in
        // onClick.
        if (!weChatApi.isInstalled()) {
            ToastDialogHelper.showFailToast("请安装微信客户端");
        } else {
            // Only sends the auth request. onViewCreated starts the bind when the host intent
            // carries the login-back flag with a non-blank code and app id.
            this.getWeChatApi().sendAuthRequest("#bind#");
        }

    }

    /**
     * get we chat api
     */
    private WeChatApi getWeChatApi() {
        // Created once with the host activity and reused on later taps.
        if (this.weChatApi == null) {
            this.weChatApi = new WeChatApi(this.activity);
        }
        return this.weChatApi;
    }

    /**
     * bind account
     */
    private Message bindAccount(String bindType, UserProfile user) {
        // The result starts at -1000, which matches no case in handleBindResult; every outcome
        // below replaces it.
        Message result = Message.obtain();
        result.what = -1000;
        try {
            // The code is stored in the shared field that unbindAsync also writes, then passed to
            // activateUser.
            verifyCode = verifyCodeManager.getPaySecret();
            AccountApi api = new AccountApi();
            String userId = AccountDbManager.getInstance().getCurrentUserId();

            // Only "0" counts as success. Any other value, including null, gives what 1 with that
            // value as obj; a null obj makes handleBindResult show the generic failure text.
            String bindResult = api.activateUser(userId, "", "", "", "", bindType, user.getTitle(), user.getFileName(), verifyCode, "", "", "");
            if ("0".equals(bindResult)) {
                result.what = 0;
            } else {
                result.what = 1;
                result.obj = bindResult;
            }
        } catch (NetworkException ex) {
            // Becomes the network-error warning in handleBindResult.
            result.what = 2;
        } catch (DataFetchException ex) {
            // No obj is set here, so handleBindResult falls back to the generic bind-failed text.
            result.what = 1;
        }
        return result;
    }

    /**
     * bind account
     */
    private void startBind(final String bindType, final UserProfile user) {

        // The builder is created around this fragment. The pre-execute step shows a cancellable
        // loading, the async step runs bindAccount, and the Message goes to onQqBindDone for every
        // bind type, not just QQ.
        WeakAsyncTask.AsyncBuilder<AccountSafeFragment, Message> chainTask = WeakAsyncTask.AsyncFactory.create(this);

        // The builder is passed in so that dismissing the loading can cancel this chain.
        Consumer<AccountSafeFragment> preExec = taskSelf -> taskSelf.onBindTaskStart(chainTask);

        chainTask.setPreExecute(preExec)
                .setAsyncExec(taskSelf -> AccountSafeFragment.runBindRequest(bindType, user, taskSelf))
                .setDoneCallback(AccountSafeFragment::onQqBindDone).start();
    }

    /**
     * fetch account info
     *
     * @param appId  app id
     * @param weChat code
     * @return Message of fetch result
     */
    private Message fetchAccountInfo(String appId, String weChat) {
        // A non-null profile with retryCount 0 gives MSG_LOGIN_OK carrying the profile. A nonzero
        // retryCount, such as 3, gives MSG_ERROR with localPath as the text. A null profile or any
        // exception gives MSG_ERROR with no text.
        Message result = Message.obtain();

        AccountApi api = new AccountApi();
        try {
            UserProfile data = api.getWechatUserInfo(appId, weChat);
            if (data != null) {
                if (data.retryCount == 0) {
                    result.obj = data;
                    result.what = MSG_LOGIN_OK;
                } else {
                    result.obj = data.localPath;
                    result.what = MSG_ERROR;
                }
            } else {
                result.what = MSG_ERROR;
            }
        } catch (Exception ex) {
            result.what = MSG_ERROR;
        }
        return result;
    }

    /**
     * bind we chat
     */
    private void bindWeChat(String appId, String code) {

        // Mirrors startBind, but the async step is the WeChat profile lookup. Its MSG_LOGIN_OK
        // result then leads to a second task, the bind itself.
        WeakAsyncTask.AsyncBuilder<AccountSafeFragment, Message> chainTask = WeakAsyncTask.AsyncFactory.create(this);

        Consumer<AccountSafeFragment> preExec = taskSelf -> taskSelf.onWeChatTaskStart(chainTask);

        chainTask.setPreExecute(preExec)
                .setAsyncExec(taskSelf -> AccountSafeFragment.runWeChatBind(appId, code, taskSelf))
                .setDoneCallback(AccountSafeFragment::onWeChatBindDone).start();
    }

    /**
     * show warning
     *
     * @param msg text
     */
    private void showWarning(String msg) {
        // Dismissing first means every failure path that warns also ends the spinner. getResources
        // needs the fragment to be attached.
        this.dismissLoading2();

        // Built with the host activity each time; a new dialog is shown for every warning.
        IosAlertDialog alertDialog = new IosAlertDialog(this.activity, null);
        alertDialog.setTitle(getResources().getString(R.string.dia_warm_prompt));
        alertDialog.setMessage(msg);
        alertDialog.show();
    }

    /**
     * authListener
     */
    ShareUiListener qqListener = new ShareUiListener() {

        @Override
        public void onError(AuthError error) {
            if (error != null) {
                showWarning(error.errorMessage);
            } else {
                showWarning(AppUtils.getStringRes(R.string.acc_auth_fail));
            }
        }

        @Override
        public void onCancel() {
            showWarning(AppUtils.getStringRes(R.string.acc_auth_cancel));
        }

        @Override
        public void onWarning(int progress) {

        }

        @Override
        public void onComplete(Object object) {

            // The object is cast to a JSON object. A response without an openid key fails at once.
            JSONObject json = (JSONObject) object;
            boolean status = json.has("openid");
            if (status) {
                try {
                    openId = json.getString("openid");
                } catch (JSONException e) {
                }
                // A blank open id is treated as an auth failure, and the chain stops here.
                if (openId == null || openId.trim().length() <= 0) {
                    showWarning(AppUtils.getStringRes(R.string.acc_auth_fail));
                    return;
                }

                // optString gives an empty string when a key is missing. Both values are kept for
                // setAuthInfo in onResult.
                accessToken = json.optString("access_token");
                expiresIn = json.optString("expires_in");
                // onResult, registered as the helper's callback in bindQq, receives the looked-up
                // open id next.
                qqLoginHelper.loadOpenIdAsync(accessToken);
            } else {
                showWarning(AppUtils.getStringRes(R.string.acc_auth_fail));
            }

        }
    };

    /**
     * authListener
     */
    private ShareUiListener qqUserInfoListener = new ShareUiListener() {

        @Override
        public void onError(AuthError error) {
            if (error != null) {
                showWarning(error.errorMessage);
            } else {
                showWarning(AppUtils.getStringRes(R.string.acc_auth_fail));
            }
        }

        @Override
        public void onCancel() {
            showWarning(AppUtils.getStringRes(R.string.acc_auth_cancel));
        }

        @Override
        public void onWarning(int progress) {

        }

        @Override
        public void onComplete(Object object) {
            try {
                JSONObject json = (JSONObject) object;
                // A negative ret fails. A missing ret is treated as success.
                if (json.has("ret")) {
                    int ret = json.getInt("ret");
                    if (ret < 0) {
                        showWarning(AppUtils.getStringRes(R.string.acc_auth_fail));
                        return;
                    }

                }
                UserProfile user = new UserProfile();
                // The open id saved in qqListener becomes the title that bindAccount sends to
                // activateUser.
                user.setTitle(openId);
                if (json.has("nickname")) {
                    user.setAlbum(json.getString("nickname"));
                }
                if (json.has("figureurl")) {
                    // Only when figureurl exists, the larger figureurl_qq_2 is preferred, with
                    // figureurl as the fallback.
                    user.setArtist(json.optString("figureurl_qq_2", json.getString("figureurl")));
                }

                // The gender value "男" maps to "0" and any other value to "1". A missing gender
                // leaves the field unset.
                if (json.has("gender")) {
                    String gender = json.getString("gender");
                    if ("男".equals(gender)) {
                        user.setCoverUrl("0");
                    } else {
                        user.setCoverUrl("1");
                    }

                }
                // Clears the default cache file and tags the profile with the current user id, as
                // the Facebook path does, before binding with type "2".
                DataCacheUtil.INSTANCE.deleteDefaultFile();
                user.setUrl(AccountDbManager.getInstance().getCurrentUserId());

                // bind account
                startBind("2", user);
            } catch (Exception ex) {
                // Any failure here, including a non-JSON object or a missing key, ends in the
                // generic auth-failure warning.
                showWarning(AppUtils.getStringRes(R.string.acc_auth_fail));
            }
        }
    };

    /**
     * Allows unbinding only when at least two of email, phoneNum, qqName, wechatName and fbName
     * are non-null. For example, email plus qqName gives 2 and passes; phoneNum alone gives 1 and
     * shows a toast. A null accountInfo returns false without a toast.
     */
    private boolean canUnbind() {

        boolean result = false;

        if (this.accountInfo != null) {

            int num = 0;

            // QQ, WeChat and Facebook are counted by their name fields here, while the rows use
            // the login flags.
            if (accountInfo.email != null) {
                num++;
            }
            if (accountInfo.phoneNum != null) {
                num++;
            }
            if (accountInfo.qqName != null) {
                num++;
            }
            if (accountInfo.wechatName != null) {
                num++;
            }
            if (accountInfo.fbName != null) {
                num++;
            }

            // The one being removed counts too, so at least one binding remains after unbinding.
            if (num >= 2) {
                result = true;
            } else {
                ToastDialogHelper.showWarningToast("至少有一种以上绑定关系才能解绑!");
            }

        }
        return result;
    }

    /**
     * request unbind
     *
     * @param type unbind account type
     */
    private void requestUnbind(int type) {
        // The user id is read on the calling thread, then a plain thread runs the network call.
        String userId = AccountDbManager.getInstance().getCurrentUserId();
        // A raw Thread is used, so the result reaches the UI only through the posts to uiHandler.
        new Thread(() -> unbindAsync(userId, type)).start();
    }

    /**
     * unbind async
     *
     * @param userId userId
     * @param type   type
     */
    private void unbindAsync(String userId, int type) {
        try {
            // Writes the same verifyCode field that bindAccount uses.
            verifyCode = verifyCodeManager.getPaySecret();

            // type is the dialog flag: 4 email, 6 phone, 2 QQ, 3 Facebook, 5 WeChat.
            String params = "userId=" + userId + "&type=" + type + "&verifyCode=" + verifyCode;
            String response = apiClient.cancelBinding(params);
            // A null parse result means success; any text is the server's error.
            String error = apiClient.parseCommonMessage(response);
            if (error == null) {
                // save bind state
                saveBindingState(userId, type);
                // The stored login is rewritten before the success message, so the reload
                // triggered by 777 finds it already updated.
                uiHandler.sendEmptyMessage(777);
            } else {
                Message msg = Message.obtain();
                msg.obj = error;
                msg.what = 888;
                uiHandler.sendMessage(msg);
            }
        } catch (DataFetchException ex) {
            // These exception paths only show a toast and post nothing to uiHandler.
            ToastDialogHelper.showFailToast("解绑失败");
        } catch (NetworkException ex) {
            ToastDialogHelper.showFailToast("解绑失败，请检查网络！");
        }
    }

    /**
     * save binding state
     *
     * @param userId userId
     * @param type   type
     */
    private void saveBindingState(String userId, int type) {
        // Chooses which remaining credential becomes this user's stored login after removing type.
        // It reads accountInfo as it was before the unbind, so the removed kind is skipped by its
        // case instead of by a null check.
        AccountInfo info = new AccountInfo();

        String account = null;
        String accountType = null;
        if (this.accountInfo != null) {
            // A null accountInfo leaves account and type null, and the entry is still saved.
            switch (type) {
                // Email removed: the priority order is exclusive ID ("6", only when a password is
                // set), phone "5", then QQ "1", WeChat "4", Facebook "2". The last three store no
                // account text.
                case 4:
                    if (this.accountInfo.talentName != null && this.accountInfo.defaultPass != 1) {
                        accountType = "6";
                        account = accountInfo.talentName;
                    } else if (this.accountInfo.phoneNum != null) {
                        accountType = "5";
                        account = accountInfo.phoneNum;
                    } else if (this.accountInfo.qqName != null) {
                        accountType = "1";
                    } else if (this.accountInfo.wechatName != null) {
                        accountType = "4";
                    } else if (this.accountInfo.fbName != null) {
                        accountType = "2";
                    }
                    break;
                // Phone removed: the same order, but email "3" takes the phone's place.
                case 6:
                    if (this.accountInfo.talentName != null && this.accountInfo.defaultPass != 1) {
                        accountType = "6";
                        account = accountInfo.talentName;
                    } else if (this.accountInfo.email != null) {
                        accountType = "3";
                        account = accountInfo.email;
                    } else if (this.accountInfo.qqName != null) {
                        accountType = "1";
                    } else if (this.accountInfo.wechatName != null) {
                        accountType = "4";
                    } else if (this.accountInfo.fbName != null) {
                        accountType = "2";
                    }
                    break;
                // QQ, WeChat or Facebook removed. For example, with no talentName and a null
                // email, type "5" is stored with phoneNum, even if phoneNum is null.
                default:
                    if (this.accountInfo.talentName != null && this.accountInfo.defaultPass != 1) {
                        accountType = "6";
                        account = accountInfo.talentName;
                    } else if (this.accountInfo.email != null) {
                        accountType = "3";
                        account = accountInfo.email;
                    } else {
                        accountType = "5";
                        account = accountInfo.phoneNum;
                    }
                    break;
            }
        }
        info.account = account;
        info.accountType = accountType;

        UserInfoStore userStore = new UserInfoStore();
        AccountBindInfo model = userStore.load(userId);
        // A saved credential keeps its password and gets the new account text. It is deleted and
        // saved again rather than updated in place.
        if (model != null) {
            info.password = model.getPassword();
            model.setAccount(account);
            userStore.delete(userId);
            userStore.save(model);
        } else {
            // Without a saved credential the stored login has no password.
            info.password = null;
        }

        String accountInfo = info.toJson();
        // Overwrites this user's stored login entry with the JSON built above.
        AccountDbManager.getInstance().saveConnection(userId, accountInfo);
    }

    /**
     * show unbind dialog
     *
     * @param flage flage
     */
    private void showUnbindDialog(final int flage) {
        // canUnbind shows its own toast when it refuses, so this returns silently.
        if (!canUnbind()) {
            return;
        }

        // The dialog is built once and reused. The text and listeners are set again on each call,
        // so confirm always uses the current flag.
        if (this.dialog == null) {
            this.dialogView = LayoutInflater.from(activity).inflate(R.layout.exit_record_dialog, null, false);
            this.dialog = new Dialog(this.activity, R.style.PlayerDialogStyle);
            this.dialog.setCancelable(false);
            this.dialog.setCanceledOnTouchOutside(false);
            this.dialog.setContentView(this.dialogView);
        }

        TextView tips = (TextView) this.dialogView.findViewById(R.id.exit_back_tips);
        // Flag codes: 4 email, 6 phone, 2 QQ, 3 Facebook, 5 WeChat. The same value is sent to the
        // server as the unbind type.
        if (flage == 4) {
            tips.setText("确定要注销邮箱绑定吗？");
        } else if (flage == 6) {
            tips.setText("确定要注销手机号绑定吗？");
        } else if (flage == 2) {
            tips.setText("确定要注销QQ绑定吗？");
        } else if (flage == 3) {
            tips.setText("确定要注销Facebook绑定吗？");
        } else if (flage == 5) {
            tips.setText("确定要注销微信绑定吗？");
        }

        Button ensureBtn = (Button) this.dialogView.findViewById(R.id.ensure_exit_record_btn);
        // Confirm dismisses the dialog and starts the unbind with this flag.
        ensureBtn.setOnClickListener(v -> onUnbindConfirm(flage, v));

        RelativeLayout cancelOut = (RelativeLayout) this.dialogView.findViewById(R.id.exit_record_rel);
        cancelOut.setOnClickListener(v -> onDialogCancel(v));

        // The window size is set after show, once the dialog's window is in use.
        dialog.show();
        //设置弹窗尺寸
        WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
        // Width is the screen width minus 100 scaled to pixels.
        p.width = ScreenAdapter.screenWidth - ScreenAdapter.scaleIntToPx(100);
        dialog.getWindow().setAttributes(p);
    }


    /**
     * Fragment onActivityResult callback
     *
     * @param requestCode request
     * @param resultCode  response code
     * @param data        data
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Forwarded for every request and result code, before the result-code filter below.
        if (this.facebookLogin != null) {
            this.facebookLogin.onActivityResult(requestCode, resultCode, data);
        }

        // Only RESULT_OK or code 4 is handled past this point. The branches below read data
        // without a null check.
        if (resultCode == Activity.RESULT_OK || resultCode == 4) {
            // ID setup, started with 1110 from the ID row.
            if (requestCode == 1110) {
                String nickName = data.getExtras().getString("id");
                this.needRefresh = data.getExtras().getBoolean("isBound", false);
                // Updates only when the screen reports isBound and a non-blank id. The page then
                // switches to change-password.
                if (needRefresh && nickName != null && nickName.trim().length() > 0) {
                    if (this.nickNameTv != null) {
                        this.nickNameTv.setText(nickName);
                        this.changePwdLayout.setVisibility(View.VISIBLE);
                        this.setPwdLayout.setVisibility(View.GONE);
                        this.changePwdShown = needRefresh;
                        // Setting -1 stops the ID row from reopening ID setup.
                        this.cancellationState = -1;

                    }
                }
            }

            // needRefresh follows the screen's refresh extra. The phone row is restyled as bound
            // only when a non-blank number comes back.
            if (requestCode == REQ_BIND_TELEPHONE) {
                this.needRefresh = data.getExtras().getBoolean("refresh", false);
                String _phoneNum = data.getExtras().getString("phoneNum", "");
                // The default of "" keeps trim from throwing when the extra is absent.
                if (needRefresh&&_phoneNum.trim().length()>0) {
                    this.telephoneTv.setBackgroundResource(R.drawable.cancle_binding_bg);
                    this.telephoneTv.setTextColor(-8158333);
                    this.telephoneTv.setText("解绑");
                    this.phoneNumberTv.setVisibility(View.VISIBLE);
                    this.telephoneIcon.setVisibility(View.GONE);
                    this.phoneNumberTv.setText(_phoneNum);
                    this.changePwdShown=needRefresh;
                }
            }
            // Same pattern as the phone result, using the returned email account.
            if (requestCode == REQ_BIND_EMAIL) {
                this.needRefresh = data.getExtras().getBoolean("refresh", false);
                String _account = data.getExtras().getString("account", "");
                if (needRefresh&&_account!=null&&_account.trim().length()>0) {
                    this.emailTv.setBackgroundResource(R.drawable.cancle_binding_bg);
                    this.emailTv.setTextColor(-8158333);
                    this.emailTv.setText("解绑");
                    this.emailIcon.setVisibility(View.GONE);
                    this.emailAccountTv.setVisibility(View.VISIBLE);
                    this.emailAccountTv.setText(_account);
                    this.changePwdShown=needRefresh;
                }
            }
            // Password setup (REQ_SET_PASS). isSetPwd true switches to change-password and turns
            // needRefresh on.
            if (requestCode == 1111) {
            	this.changePwdShown=data.getExtras().getBoolean("isSetPwd", false);
                if(this.changePwdShown){
                    this.changePwdLayout.setVisibility(View.VISIBLE);
                    this.setPwdLayout.setVisibility(View.GONE);
                    needRefresh=this.changePwdShown;
                }
            }
            // RESULT_OK finishes the host with RESULT_OK.
            if (requestCode == 12) {

                if (resultCode == Activity.RESULT_OK) {
                    finishWithResult(Activity.RESULT_OK);
                } else if (resultCode == 0) {
                    finishWithResult(0);
                }

            } else if (requestCode == 11101) {
                try {
                    // QQ auth results are routed to qqListener. Exceptions from the handler are
                    // dropped.
                    AuthResultHandler.handleResult(requestCode, resultCode, data, qqListener);
                } catch (Exception ex) {
                }
            }
        }
    }

    /**
     * finish with result
     *
     * @param _resultCode result code
     */
    private void finishWithResult(int _resultCode) {
        // Finishes the host with an empty result Intent; does nothing without a host.
        if (this.activity != null) {
            Intent intent = new Intent();
            this.activity.setResult(_resultCode, intent);
            this.activity.finish();
        }
    }


    @Override
    public void onResult(String openId) {
        // A non-blank open id plus the token and expiry saved in qqListener authorizes the helper.
        // Then qqUserInfoListener receives the profile request.
        if (openId != null && openId.trim().length() > 0) {
            // accessToken and expiresIn come from qqListener.onComplete and are empty strings if
            // those keys were absent.
            this.qqLoginHelper.setAuthInfo(openId, this.accessToken, this.expiresIn);
            this.qqLoginHelper.shareToQq(activity, qqUserInfoListener);
        } else {
            showWarning(AppUtils.getStringRes(R.string.acc_auth_fail));
        }
    }

    /**
     * set account info
     */
    public void setAccountInfo(AccountInfo2 info) {
        // Only stores the data and posts a message, so the painting runs on the main looper.
        this.accountInfo = info;
        // A null value shows a load-failure toast and leaves the page hidden.
        if (info == null) {
            uiHandler.sendEmptyMessage(222);
        } else {
            uiHandler.sendEmptyMessage(111);
        }
    }

    /**
     * on click
     *
     * @param v view
     */
    @Override
    public void onClick(View v) {
        // Several cases read accountInfo fields directly, so they assume data has already arrived.
        switch (v.getId()) {
            case R.id.account_merge_rel://账号合并
                // Skips the start when that screen is already on top, which keeps rapid taps from
                // stacking copies.
                if (this.activity != null&&ActivityStackManager.getInstance().getTopActivity().getClass()!=AccountQQMergeActivity.class) {
                    Intent intent=new Intent(this.activity, AccountQQMergeActivity.class);
                    startActivity(intent);
                    this.needRefresh=false;
                }
                break;
            case R.id.account_rel://设置专属ID
                // Only state 1 allows ID setup. Other values, including -1 after a successful
                // setup, ignore the tap.
                if (this.cancellationState == 1) {
                    if (this.activity != null) {
                        this.needRefresh = false;
                        // Request code 1110 matches the ID branch in onActivityResult.
                        TalentPersonIDSetUp.start(this.activity, this.accountInfo.email, 1110);
                    }
                }
                break;
            case R.id.set_pwd_rel://设置密码
                if (this.accountInfo != null) {
                	 this.needRefresh=false;
                    openSetPassword();
                }
                break;
            case R.id.edit_pwd_rel://修改密码
                // Changing the password needs an email, a phone number or an exclusive ID;
                // otherwise a toast explains why.
                if (this.accountInfo != null&&
                        (this.accountInfo.email!=null ||this.accountInfo.phoneNum!=null||
                                this.accountInfo.talentName!=null)) {
                    this.needRefresh=false;
                    openModifyPassword();
                }else{
                    ToastDialogHelper.showFailToast("绑定邮箱或手机号或拥有专属ID才可修改密码哦！");
                }
                break;
            case R.id.find_pwd_rel://找回密码
                if (this.activity != null&&ActivityStackManager.getInstance().getTopActivity().getClass()!=FindPasswordActivity.class) {
                    Intent intent=new Intent(this.activity, FindPasswordActivity.class);
                    this.needRefresh=false;
                    startActivity(intent);
                }
                break;
            case R.id.email_rel://绑定/解绑邮箱
                if (this.accountInfo.email == null) {
                    if(ActivityStackManager.getInstance().getTopActivity().getClass()!=BindingEmailActivity.class) {
                        Intent intent=new Intent(this.activity, BindingEmailActivity.class);
                        intent.putExtra("eMailBindingType", "ACCOUNT_SAFE_AND_BINDING");
                        // 0 when the change-password section is shown, 1 otherwise.
                        intent.putExtra("isShowPwd", this.changePwdShown?0:1);
                        this.needRefresh=false;
                        startActivityForResult(intent, REQ_BIND_EMAIL);
                    }
                } else {
                    this.showUnbindDialog(4);
                }
                break;
            case R.id.telePhone_rel://绑定/解绑手机
                // Either part missing means unbound, the same rule refreshBindingState uses.
                if (this.accountInfo.areaCode == null || this.accountInfo.phoneNum == null) {
                    if (this.activity != null&&ActivityStackManager.getInstance().getTopActivity().getClass()!=BindingTelephoneActivity.class) {
                        Intent intent=new Intent(this.activity, BindingTelephoneActivity.class);
                        intent.putExtra("isShowPwd", this.changePwdShown?0:1);
                        this.needRefresh=false;
                        startActivityForResult(intent, REQ_BIND_TELEPHONE);
                    }
                } else {
                    this.showUnbindDialog(6);
                }
                break;
            case R.id.QQ_rel://绑定/解绑QQ
                // Same flag parse as refreshBindingState: null or 0 means unbound.
                if (this.accountInfo.qqLogin == null || Integer.valueOf(this.accountInfo.qqLogin).intValue() == 0) {// 没有绑定QQ
                    // The loading shown here ends through showWarning on failure, or through
                    // handleBindResult after the bind.
                    this.showLoading();
                    this.bindQq();
                    this.needRefresh=true;
                }  else {
                    this.showUnbindDialog(2);
                }
                break;
            case R.id.account_cancellation_btn://注销账号
                String result = null;
                // State 1 opens the deletion page and state 2 opens the cancel-deletion page. Any
                // other state leaves result null and opens nothing.
                if (accountInfo.accountCancellationState == 1)  {
                    this.needRefresh = true;
                    result = UrlConfig.resolveUrl(ApiEndpoint.DEL_ACCOUNT);
                }
                else if (accountInfo.accountCancellationState == 2) {
                    this.needRefresh = true;
                    result = UrlConfig.resolveUrl(ApiEndpoint.CANCEL_DEL_ACCOUNT);
                }
                // needRefresh was set true above, so returning from the web page reloads the
                // account data.
                if(TextUtil.isNotBlank(result))
                    WebViewOfBrowseActivity.openWebView(activity, result, 0);
                break;
            case R.id.wechat_rel://绑定/解绑微信
                if (this.accountInfo.wechatLogin == null || Integer.valueOf(this.accountInfo.wechatLogin).intValue() == 0) {// 没有绑定微信
                    // No loading is shown for WeChat. The bind resumes through onViewCreated when
                    // the host is started with the login-back extras.
                    this.bindWeChatApp();
                    this.needRefresh=true;

                } else {
                    this.showUnbindDialog(5);
                }
                break;
            case R.id.facebook_rel://绑定/解绑Facebook
                if (this.accountInfo.facebookLogin == null || Integer.valueOf(this.accountInfo.facebookLogin).intValue() == 0) {// 没有绑定facebook
                    // bindFacebook shows its own loading, unless the preference check stops it
                    // first.
                    this.bindFacebook();
                    this.needRefresh=true;
                }  else {
                    this.showUnbindDialog(3);
                }
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only a helper created by bindQq needs releasing.
        if (this.qqLoginHelper != null) {
            this.qqLoginHelper.release();
        }
    }

    
    private void openSetPassword() {

        // REQ_SET_PASS (1111) matches the password-setup branch in onActivityResult.
        TalentPersonSetPwd.start(this.activity, nickName, REQ_SET_PASS);

    }

    private void openModifyPassword() {
        Intent intent = new Intent(activity, ModifyPasswordActivity.class);
        // Started without a request code, so no result returns. needRefresh was cleared in
        // onClick, so onResume does not reload.
        intent.putExtra("account", accountInfo.defaultAccount);
        startActivity(intent);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initTitle and initViews read this stored root in onViewCreated.
        this.rootView = inflater.inflate(R.layout.account_safe_and_binding, container, false);
        return this.rootView;
    }


    @Override
    public void onResume() {
        super.onResume();
        // Reloads only when needRefresh is true. setAccountInfo then repaints from the data it
        // receives.
        if(this.needRefresh){
            if (this.activity != null) {
                activity.loadAccountInfo();
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Must run first so that weChatLoginBack and the code are known before the checks below.
        readIntentExtras();
        if (this.weChatLoginBack) {
            // When arriving back from WeChat, the transition animation is turned off.
            activity.overridePendingTransition(0, 0);
        }

        initTitle();
        initViews();
        // The bind starts only when the login-back flag is set and both the code and the app id
        // are non-blank.
        if (this.weChatLoginBack && this.weChatCode != null && this.weChatCode.trim().length() > 0 && this.weChatAppId != null && this.weChatAppId.trim().length() > 0) {

            this.showLoading();
            this.bindWeChat(this.weChatAppId, this.weChatCode);
        }
    }

    /**
     * Cancels the chain whose loading indicator was dismissed.
     */
    private static void dismissBindTask(WeakAsyncTask.AsyncBuilder chainTask) {
        chainTask.cancel();
    }

    private void onBindTaskStart(WeakAsyncTask.AsyncBuilder chainTask) {
        // The loading indicator is given a callback that cancels the chain this task was started
        // from when the indicator is dismissed.
        this.showLoading(this.getActivity(), () -> dismissBindTask(chainTask));
    }

    /**
     * Runs in the task's async step, so the network calls in bindAccount happen there.
     */
    private static Message runBindRequest(String bindType, UserProfile user, AccountSafeFragment taskSelf) {
        return taskSelf.bindAccount(bindType, user);
    }

    /**
     * Handles the result of every startBind call, including Facebook and WeChat binds.
     */
    private static void onQqBindDone(AccountSafeFragment taskSelf, Message result) {
        // A destroyed fragment ignores the late result and touches no views.
        if (taskSelf.destroyed) {
            return;
        }
        taskSelf.dismissLoading();
        taskSelf.handleBindResult(result);
    }

    /**
     * As onBindTaskStart: dismissing the loading cancels the WeChat lookup chain.
     */
    private void onWeChatTaskStart(WeakAsyncTask.AsyncBuilder chainTask) {
        this.showLoading(this.getActivity(), () -> dismissWeChatTask(chainTask));
    }

    /**
     * Runs in the async step and returns fetchAccountInfo's Message.
     */
    private static Message runWeChatBind(String appId, String code, AccountSafeFragment taskSelf) {
        return taskSelf.fetchAccountInfo(appId, code);
    }

    /**
     * The WeChat lookup result goes to the same handler, where MSG_LOGIN_OK starts the bind task.
     */
    private static void onWeChatBindDone(AccountSafeFragment taskSelf, Message result) {
        if (taskSelf.destroyed) {
            return;
        }
        taskSelf.dismissLoading();
        taskSelf.handleBindResult(result);
    }

    private static void dismissWeChatTask(WeakAsyncTask.AsyncBuilder chainTask) {
        chainTask.cancel();
    }

    /**
     * Closes the confirm dialog without unbinding.
     */
    private void onDialogCancel(View v) {
        this.dialog.dismiss();
    }

    /**
     * The dialog closes before the background unbind starts.
     */
    private void onUnbindConfirm(int type, View v) {
        this.dialog.dismiss();
        requestUnbind(type);
    }

    /**
     * Dismiss callback for the plain loading overload, so dismissing that loading cancels nothing.
     */
    private static void noOp() {
    }

    /**
     * Matches the 1111 branch in onActivityResult.
     */
    private static final int REQ_SET_PASS = 1111;

    /**
     * Shown on the host activity rather than getActivity(), with a dismiss callback that does
     * nothing.
     */
    private void showLoading() {
        this.showLoading(this.activity, AccountSafeFragment::noOp);
    }
}
