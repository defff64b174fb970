/*
 * Lets the user edit and send a share for the current recording, an album, a live room or other
 * content, with a text box, an optional picture grid and a horizontal row of selectable share
 * items. onCreate reads intent extras and the static shareType and shareTarget, may load stored
 * account tokens, sets the text limit, then builds the text, the picture grid, the item row and
 * the title bar. The send button picks a path by shareType: queue the share in RecordStore, run a
 * comment step and then shareToThirdParty, share a live room, or share to a family. Background
 * results return through shareCallback and uiHandler as dialogs. Each picture change is saved as a
 * draft keyed by the current record's file key.
 */
package com.app.hero.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.hero.ui.context.BaseFragmentActivity;
import com.app.hero.ui.customview.HorizontalListView;

import app.ui.adapter2.PhotoGridAdapter;

import app.album.AlbumNavigator;
import app.album.ContentPathResolver;

import app.download.ShareController;

import app.emoji.bean.CacheRecInfo;
import app.emoji.bean.CategoryItem;
import app.emoji.bean.PlaybackSource;
import bean.ShareItem;
import app.emoji.bean.StringPair;

import api.CategoryCache;

import app.listener.ShareResultListener;

import app.ui.dialog.DialogResultListener;
import app.ui.dialog.IosAlertDialog;

import app.http.CommentPublisher;

import app.order.SongFileInfo;

import oauth.AuthCallback;
import oauth.OAuthSigner;
import oauth.WeiboConfig;

import app.share.OAuthResponse;

import app.download2.AccountDbManager;
import app.download2.ChorusDownloader;
import app.download2.ImagePicker;
import app.download2.RecordStore;
import app.download2.SongInfoDb;

import app.task.WeakAsyncTask;

import app.util2.AppUtils;
import app.util2.DataCacheUtil;
import app.util2.PrefsHelper;
import app.util2.ShareContent;
import app.util2.SongFileUtils;
import app.util2.ToastDialogHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Acts as its own click listener, as the AuthCallback given to WeiboConfig.init in checkSinaLogin,
 * and as the picture grid's listener for onImageClicked and onAddClicked.
 */
public class ShareWeiboActivity extends BaseFragmentActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener,AuthCallback, PhotoGridAdapter.PhotoGridListener {
    /**
     * Passed to ImagePicker and matched again in onActivityResult, so the two must stay equal.
     */
    private final int pickPicRequestCode = 3021;
    /**
     * Static and public, so its value is shared by every instance and kept between launches;
     * nearly every init and send method branches on it.
     */
    public static int shareType = 1;
    private final int talentChannelId = 1;
    private final int sinaChannelId = 1;
    private final int peopleChannelId = 2;
    /**
     * Passed as the last constructor argument of the final item in both lists built by
     * initShareItems.
     */
    private final int lineChannelId = 3;
    /**
     * Counts the "PIC_ADD_BTN" marker as an entry, so a full grid is nine pictures;
     * refreshPicAdapter trims back once the list reaches this size.
     */
    private final int maxPicCount = 10;
    /**
     * Applied by adjustMaxLength only when shareTarget is 2 or 3.
     */
    private final int weiboMaxLength = 130;
    private final int defaultMaxLength = 130;
    /**
     * Upper bound for the text box; drives both the remaining-count label and the truncation in
     * textWatcher, and stays 200 unless adjustMaxLength lowers it.
     */
    private int maxLength = 200;
    /**
     * Set in shareWithPermission's done callback as soon as the comment step returns, before the
     * third-party share thread reports back.
     */
    public static boolean shareSucceeded;

    /**
     * Guards submitShare so the record is queued at most once per instance, although its dialog is
     * shown on every call.
     */
    private boolean sharing = false;
    private EditText contentEdit = null;
    private TextView leaveCountText = null;
    private LinearLayout leaveContentLayout = null;
    /**
     * The three dialogs are created lazily and reused; onDestroy dismisses them.
     */
    private IosAlertDialog shareDialog = null;
    private IosAlertDialog promptDialog = null;
    private IosAlertDialog warmDialog = null;
    /**
     * Created lazily by shareLiveRoom, shareFamily or shareToThirdParty, whichever runs first.
     */
    private ShareController shareService = null;
    private String kGameSingleId = null;
    /**
     * Each entry is expected as "name:id"; joinSelectedIds keeps the part after the first colon.
     */
    private String[] friendNames = null;
    private String singerName = null;
    private String songName = null;
    private String playUrl = null;
    /**
     * Read from the serializable "onlineRecId" extra; its song id is the comment target in
     * shareToWeibo and the reply target in shareFamily.
     */
    private SongFileInfo onlineRecord = null;
    private InputMethodManager inputManager = null;
    /**
     * True only when initViews takes the picture branch; it then keeps the first share item
     * selected in initShareItems and in the item click handler.
     */
    private boolean picAddEnabled = false;
    private RelativeLayout picLayout = null;
    private GridView picGridView = null;
    private ImageView picAddImage = null;
    private RelativeLayout defaultAddPicLayout = null;
    /**
     * Holds picture paths, plus a trailing "PIC_ADD_BTN" marker whenever fewer than nine pictures
     * are shown; helpers that persist or pass the list on drop the marker first.
     */
    private ArrayList<String> picList = null;
    private PhotoGridAdapter picAdapter = null;
    private AlbumNavigator picSelector = null;
    private HorizontalListView shareListView = null;
    private ShareItem[] shareItems = null;
    private ShareTypeAdapter shareAdapter = null;
    /**
     * Draft pair: the first value is the record's file key and the second the '&'-joined picture
     * paths, as written by syncShareParams.
     */
    private  StringPair  shareParams = null;
    /**
     * Captured once in onCreate; the draft key in saveDraft and syncShareParams comes from this
     * and not from a fresh RecordStore lookup.
     */
    private CacheRecInfo currentRecord = null;
    /**
     * Static default 6; it decides the initial selection of the first three share items, the text
     * limit and whether initSinaIfNeeded loads account tokens.
     */
    public static int shareTarget = 6;
    /**
     * These three static fields are filled by loadSinaAccount and passed unchanged to
     * updateShareRecord and shareSongs.
     */
    public static String sinaUid =  null ;
    public static String  sinaAccessToken =  null ;
    public static String   sinaAccessSecret =  null ;
    private String albumId = null;
    private String albumName = null;
    private String shareContent = null;
    /**
     * A different ShareController from the one behind shareService: this one, from app.download2,
     * is built with the activity and is told the share kind, record and chosen channel.
     */
    private app.download2.ShareController shareHelper = null;
    private Button sendButton = null;
    private CheckBox commentCheckBox = null;
    /**
     * Created on first use in shareToWeibo and kept for later comments.
     */
    private CommentPublisher weiboApi = null;
    private String shareUrl = null;
    /**
     * For shareType 106, 0 selects the first title text and any other value the second.
     */
    private int talentOrFamily = 0;
    /**
     * 0 shares the current record's url in shareFamily; any other value uses onlineRecord's song
     * id.
     */
    private int familyShareOrReply = 0;
    /**
     * Time of the last click that onClick accepted, used for its 500 ms debounce.
     */
    private long lastClickTime = 0;

    /**
     * Binds the adapter to the row and tells shareHelper the share kind: 1 when neither singerName
     * nor kGameSingleId came in the intent, 2 otherwise. The record passed is looked up again from
     * RecordStore, not taken from currentRecord.
     */
    private void initShareListView()
    {
        shareListView = (HorizontalListView)findViewById(R.id.lvShareChose);
        if(shareAdapter == null)
        {
            shareAdapter = new ShareTypeAdapter();
        }
        // The adapter reads shareItems for its count, so initShareItems has to run first, as
        // setupShareUi arranges.
        shareListView.setAdapter(shareAdapter);
        if(singerName == null&&kGameSingleId == null)
        {
            shareHelper.setShareKind(1);
        }
        else
        {
            shareHelper.setShareKind(2);
        }
        shareHelper.setCurrentRecord(RecordStore.getInstance().getCurrentRecord());
        shareHelper.setOnlineSong(onlineRecord);
    }
    /**
     * Loads any stored draft, sets up the comment box and secret label, chooses one of three
     * picture-section layouts, then builds the share item row.
     */
    private void initViews()
    {
        // The draft has to be loaded before loadPicList, which reads shareParams to restore
        // pictures.
        if(currentRecord!=null)
            shareParams = RecordStore.getInstance().queryRecordShareEditInfo(currentRecord.getFileKey());
        picLayout = (RelativeLayout)findViewById(R.id.pic_Layout);
        picGridView = (GridView)findViewById(R.id.gvPic);
        picAddImage = (ImageView) findViewById(R.id.ivPicAdd);
        defaultAddPicLayout = (RelativeLayout) findViewById(R.id.llDefaultAddPic);

        sendButton = (Button) findViewById(R.id.send_Btn);
        sendButton.setOnClickListener(this);
        commentCheckBox = (CheckBox) findViewById(R.id.comment_check_box);
        // Shown only for shareType 102 with a non-blank singerName; shareWithPermission reads its
        // checked state to decide whether to post a comment.
        if (ShareWeiboActivity.shareType == 102 && singerName != null && singerName.trim().length() > 0)
        {
            commentCheckBox.setVisibility(View.VISIBLE);
            commentCheckBox.setText("同时评论给" + singerName);
        }
        else
        {
            commentCheckBox.setVisibility(View.GONE);
        }
        CacheRecInfo recInfo = RecordStore.getInstance().getCurrentRecord();
        TextView secret_tv = (TextView) findViewById(R.id.secret_tv);
        if (shareType ==3)
        {
            secret_tv.setVisibility(View.VISIBLE);
        }
        else
        {
            secret_tv.setVisibility(View.GONE);
        }
        // A singer share with no kGame id never offers pictures, and picAddEnabled stays false.
        if (singerName != null&&kGameSingleId == null)
        {
            picLayout.setVisibility(View.GONE);
        }
        else if(recInfo!=null && (recInfo.getUrl() == null || recInfo.getUrl().length() <= 0))
        {
            // For shareType 3 the section is hidden, yet picAddEnabled is still set, so the first
            // share item stays locked on.
            if (shareType == 3)
            {
                picLayout.setVisibility(View.GONE);
            }
            picAddEnabled = true;
            // Sizes the add icon to the grid's thumbnail size so it lines up with picture cells.
            picAddImage.getLayoutParams().width = PhotoGridAdapter.thumbSize;
            picAddImage.getLayoutParams().height = PhotoGridAdapter.thumbSize;
            defaultAddPicLayout .setOnClickListener(this);
            // Both touch listeners return false, so the keyboard is hidden without consuming the
            // event and clicks still arrive.
            defaultAddPicLayout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    hideKeyboard();
                    return false;
                }
            });
            defaultAddPicLayout.setVisibility(View.VISIBLE);
            picGridView.setVisibility(View.GONE);
            picGridView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    hideKeyboard();
                    return false;
                }
            });
            picAddImage.setOnClickListener(this);
            loadPicList();
        }
        else
        {
            picAddEnabled = false;
            picLayout.setVisibility(View.GONE);
        }
        // Must follow the picture setup because initShareItems reads picAddEnabled.
        setupShareUi();
    }
    /**
     * Builds four items for shareType 103 and eight otherwise. The first three start from
     * shareTarget matching 6, 3 and 2, the first also from picAddEnabled or a kGame id; every
     * later item is passed true.
     */
    private void initShareItems()  {
        if(shareType == 103)
        {
            shareItems = new ShareItem[]{
                    new ShareItem((picAddEnabled||(kGameSingleId!=null)||(6 == shareTarget))?true:false,R.drawable.share_talent_open, R.drawable.share_talent_close,6,0),
                    new ShareItem((3 == shareTarget)?true:false,R.drawable.share_sina_open, R.drawable.share_sina_close,3, 0),
                    new ShareItem((2 == shareTarget)?true:false,R.drawable.share_people_open, R.drawable.share_people_close,2, 0),
                    new ShareItem(true,R.drawable.share_line_open, R.drawable.share_line_open, 0, lineChannelId)
            };
        }
        else
        {
            shareItems = new ShareItem[]{
                    new ShareItem((picAddEnabled||(kGameSingleId!=null)||(6 == shareTarget))?true:false,R.drawable.share_talent_open, R.drawable.share_talent_close,6, 0),
                    new ShareItem((3 == shareTarget)?true:false,R.drawable.share_sina_open, R.drawable.share_sina_close,3, 0),
                    new ShareItem((2 == shareTarget)?true:false,R.drawable.share_people_open, R.drawable.share_people_close,2, 0),
                    new ShareItem(true, R.drawable.share_qq_space_open, R.drawable.share_qq_space_open, 0, 5),
                    new ShareItem(true,R.drawable.share_friend_open, R.drawable.share_friend_open, 0, 2),
                    new ShareItem(true,R.drawable.share_weixin_open, R.drawable.share_weixin_open, 0, 1),
                    new ShareItem(true,R.drawable.share_qq_open, R.drawable.share_qq_open, 0, 4),
                    new ShareItem(true,R.drawable.share_line_open, R.drawable.share_line_open, 0, lineChannelId)
            };
        }
    }
    /**
     * Order matters: items first, then the list that counts them, then the click handler that
     * indexes them.
     */
    private void setupShareUi()
    {
        initShareItems();
        initShareListView();
        setupChannelClick();
    }
    /**
     * Picks the initial text by shareType, fills the text box, wires the watcher and sets the
     * first remaining count.
     */
    private void initContent()
    {
        contentEdit = (EditText)findViewById(R.id.content);
        contentEdit.setOnClickListener(this);

        String recContent = "";
        if(shareType == 104||shareType == 105)
        {
            // Types 104 and 105 use the "shareContent" extra as is, or an empty text when it is
            // absent.
            recContent = shareContent != null ? shareContent : "";
        }
        else if (shareType == 106)
        {
            recContent = "#K歌达人#"+shareContent;
        }
        else if(shareType == 1||shareType == 3||shareType == 6 ||shareType == 7)
        {
            recContent = buildShareContent();
        }
        else if(shareType == 2)
        {
            // Text is produced only when the category cache is loaded and holds an item for
            // kGameSingleId; that item also supplies friendNames used later by joinSelectedIds.
            // Otherwise the text stays empty.
            CategoryItem categoryItem;
            if(CategoryCache.getInstance().getCategories()!= null&&CategoryCache.getInstance().getCategories().size() > 0 && (categoryItem = CategoryCache.getInstance().findCategoryItem(kGameSingleId)) != null)
            {
                recContent = ShareContent.kGameShareContent(categoryItem.name, RecordStore.getInstance().getCurrentRecord().getAlbumId(), RecordStore.getInstance().getCurrentRecord().getBitrate());
                setFriendNames(categoryItem.weiboAttention);
            }
        }
        else if(shareType == 101)
        {
            recContent = ShareContent.picShareContent();
        }
        else if(shareType == 103)
        {
            Intent intent = getIntent();
            String shareLiveUrl = intent.getStringExtra("liveShareContent");
            if(shareLiveUrl!=null)
            {
                recContent = shareLiveUrl;
            }
        }
        // Text is rendered with Html.fromHtml only when non-blank; the watcher is added
        // afterwards, so this initial fill neither shows the over-length toast nor truncates.
        if(recContent!=null &&recContent.trim().length()>0)
            contentEdit.setText(Html.fromHtml(recContent));
        contentEdit.addTextChangedListener(textWatcher);
        contentEdit.requestFocus();

        leaveContentLayout = (LinearLayout)findViewById(R.id.leave_content_Layout);
        leaveContentLayout.setOnClickListener(this);
        leaveCountText = (TextView)findViewById(R.id.leaveContent);
        // Counts the raw string, including any markup, not the rendered text; the watcher
        // recomputes from the edit text on the first change.
        int leaveCount = maxLength-recContent.length();
        leaveCountText.setText(leaveCount + "");
    }

    /**
     * Fills the static token fields by one of two routes, depending on WeiboConfig.supportsSso.
     * Any exception here ends silently in initSinaIfNeeded's catch.
     */
    private void loadSinaAccount() {
        if (WeiboConfig.getInstance().supportsSso()) {
            // The stored row is read as token, secret, uid at indexes 0, 1 and 2.
            String[] tupleRet = AccountDbManager.getInstance().getTableRow("DB_SINA_OAUTH_TWO_ACCOUNT_TABLE");
            if (tupleRet != null && tupleRet.length > 0) {
                sinaAccessToken = tupleRet[0];
                sinaAccessSecret = tupleRet[1];
                sinaUid = tupleRet[2];
            }

            // Saves a user entry under kind 3 only if one is not stored yet, built from
            // parseUserInfo indexes 2 and 0.
            if (!AccountDbManager.getInstance().hasWeiboUser(3)) {
                String [] userInfo = WeiboConfig.getInstance().parseUserInfo(sinaUid);
                AccountDbManager.getInstance().saveWeiboUser(new PlaybackSource(sinaUid,
                        userInfo[2], userInfo[0], 3));
            }
        }
        else
        {
            // Without the "oauth_verifier_url" extra there is nothing to exchange, so the fields
            // are left as they were.
            String oauthverifierUrl = getIntent().getStringExtra("oauth_verifier_url");
            if (oauthverifierUrl == null)
                return;

            Uri responseUri = Uri.parse(oauthverifierUrl);
            String verifierStr = responseUri.getQueryParameter("oauth_verifier");

            OAuthSigner.getInstance().setVerifier(verifierStr);
            String authUrl = OAuthSigner.getInstance().getAuthUrl();

            OAuthResponse oauthresult = new OAuthResponse(authUrl);
            sinaAccessToken = oauthresult.getToken();
            sinaAccessSecret = oauthresult.getTokenSecret();
            sinaUid = oauthresult.getUserId();

            // All three values must be non-empty before anything is stored.
            if(sinaAccessToken != null && sinaAccessSecret != null && sinaUid!=null
                    && sinaAccessToken.length() > 0
                    && sinaAccessSecret.length() > 0
                    && sinaUid.length() > 0)
            {
                String [] userInfo = WeiboConfig.getInstance().parseUserInfo(sinaUid);
                Long ret = AccountDbManager.getInstance().insertConnectionRecord("DB_SINA_OAUTH_TWO_ACCOUNT_TABLE", sinaAccessToken,
                        sinaAccessSecret, userInfo[2], sinaUid);
                AccountDbManager.getInstance().saveWeiboUser(new PlaybackSource(sinaUid,
                        userInfo[2], userInfo[0], 3));

                // A null or -1 insert result leaves the refresh flag and the binding preference
                // untouched.
                if (ret != null && ret != -1) {
                    AccountDbManager.needsRefresh = true;
                    PrefsHelper.putBooleanPref("KURO_OK_SINA_ACCOUNT_IS_BINDING_OAUTH2", true);
                }
            }
        }
    }
    /**
     * Picks the title by shareType and talentOrFamily; the top-left area simply finishes the
     * activity.
     */
    private void initTitleBar()
    {
        TextView titleTv = (TextView)findViewById(R.id.titleTV);
        if(shareType == 103)
        {
            titleTv.setText(AppUtils.getStringRes(R.string.share_live_room));
        }
        else if(shareType == 104)
        {
            titleTv.setText("分享专辑");
        }
        else if(shareType == 105)
        {
            titleTv.setText("分享");
        }
        else if(shareType == 106)
        {
            if(talentOrFamily == 0)
            {
                titleTv.setText("分享达人空间");
            }
            else
            {
                titleTv.setText("分享家族");
            }
        }
        else if(shareType == 7)
        {
            titleTv.setText("分享到家族");
        }
        else
        {
            titleTv.setText(AppUtils.getStringRes(R.string.share_rec));
        }

        View topLeftLayout = findViewById(R.id.topLeftLayout);
        topLeftLayout.setVisibility(View.VISIBLE);
        topLeftLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * 保存草稿
     */
    private void saveDraft()
    {
        // Refreshes the pair first so the stored picture string matches the grid; with no current
        // record nothing is written.
        syncShareParams();
        if(currentRecord != null)
        {
            if (RecordStore.getInstance().hasShareEditInfo(currentRecord.getFileKey()))
            {
                RecordStore.getInstance().updateSharePicPath(shareParams);
            }
            else
            {
                RecordStore.getInstance().insertShareEditInfo(shareParams);
            }
        }
    }
    /**
     * When supportsSso is false it starts WeiboConfig.init with this activity as callback and
     * returns false, so the tapped item is not selected yet.
     */
    private boolean checkSinaLogin()
    {
        if (!WeiboConfig.getInstance().supportsSso())
        {
            WeiboConfig.getInstance().init(this, this);
            return false;
        }
        return true;
    }

    /**
     * Posts a comment only when isComment is true; any exception is swallowed and null is always
     * returned, so the done step of shareWithPermission runs either way.
     */
    private Void shareToWeibo( boolean isComment, String content) {
        try
        {
            if (isComment)
            {
                String passport =
                        AccountDbManager.getInstance().getCurrentUserId();
                if (weiboApi == null) {
                    weiboApi = new CommentPublisher();
                }
                weiboApi.publish(2,
                        passport, onlineRecord.getSongId(), null, content, false, null, null);
            }
        }
        catch (Exception e)
        {

        }
        return null;
    }

    /**
     * Shows a loading dialog, then calls the share service off the main thread; shareCallback
     * dismisses the dialog when the result comes back.
     */
    private void shareLiveRoom(final String content)
    {
        ToastDialogHelper.showLoadingDialog(ShareWeiboActivity.this, null);
        if(shareService == null)
            shareService = new ShareController();
        new Thread()
        {
            @Override
            public void run() {
                String passport = AccountDbManager.getInstance().getCurrentUserId();
                shareService.onShareResult(albumId, albumName, content, passport, shareCallback,
                        shareTarget, shareType);
            }
        }.start();
    }

    /**
     * 提交录音分享
     *
     * @param content  录音内容
     */
    private void submitShare(String content)
    {
        if (! sharing)
        {
            CacheRecInfo recInfo = RecordStore.getInstance().getCurrentRecord();
            if(recInfo == null)
                return;
            String shareId = "";
            if(shareType == 2)
            {
                // Example: friendNames {"a:11","b:22"} gives "11,22", stored as "1:11,22"; no ids
                // leaves the value empty or null.
                shareId  =  joinSelectedIds();
                if(shareId!=null&&shareId.trim().length() > 0)
                {
                    shareId = "1:" + shareId ;
                }
            }
            if(!RecordStore.getInstance().isPlaying())
            {
                RecordStore.getInstance().updateShareRecord(recInfo.getSongId(),recInfo.getFileKey(),
                        sinaAccessToken,sinaAccessSecret,sinaUid,
                        shareTarget, 0,content,shareType,kGameSingleId,
                        shareId,joinPicPaths(),joinChannelIds());
                RecordStore.getInstance().onRecordSelected(RecordStore.getInstance().getCurrentRecord().getFileKey());
            }
            else
            {
                RecordStore.getInstance().updateShareRecord(recInfo.getSongId(),recInfo.getFileKey(),
                        sinaAccessToken,sinaAccessSecret,sinaUid,
                        shareTarget,2,content,shareType,kGameSingleId,
                        shareId,joinPicPaths(),joinChannelIds());
            }
            sharing = true;
        }
        // Shown even when sharing was already true; confirming it with result 1 finishes the
        // activity.
        showWarmPrompt(AppUtils.getStringRes(R.string.dia_warm_prompt), AppUtils.getStringRes(R.string.request_sended) +
                AppUtils.getStringRes(R.string.share_data_wating_prompt));
    }

    /**
     * Runs on the calling thread with no loading dialog; it does nothing when the needed record or
     * online song is missing.
     */
    private void shareFamily(String content)
    {
        if(shareService == null)
            shareService = new ShareController();
        if(familyShareOrReply == 0)
        {
            CacheRecInfo recInfo = RecordStore.getInstance().getCurrentRecord();
            if(recInfo!=null)
            {
                shareService.startShare(ShareWeiboActivity.this,recInfo.getUrl(),content,familyShareOrReply);
            }
        }
        else
        {
            if(onlineRecord!=null)
            {
                shareService.startShare(ShareWeiboActivity.this,onlineRecord.getSongId(),content,familyShareOrReply);
            }
        }
    }

    /**
     * Runs shareSongs on a worker thread; shareType 106 sends shareUrl, all others playUrl, with
     * the selected channel ids from collectSelectedChannels.
     */
    private void shareToThirdParty(final String content)
    {
        if(shareService == null)
            shareService = new ShareController();
        new Thread()
        {
            @Override
            public void run()
            {
                shareService.shareSongs(getIntent().getStringExtra("rec_id"), sinaAccessToken, sinaAccessSecret, content,
                        shareTarget,shareType == 106 ? shareUrl : playUrl, songName, getIntent().getStringExtra("share_id"), singerName, shareCallback,
                        ShareWeiboActivity.shareType,collectSelectedChannels());
            }
        }.start();
    }

    /**
     * Reuses one dialog with no result listener, updating its text even while it is showing.
     */
    private void showPrompt(String title, String content)
    {
        if (promptDialog == null) {
            promptDialog = new IosAlertDialog(ShareWeiboActivity.this, null);
        }
        promptDialog.setTitle(title);
        promptDialog.setMessage(content);
        if (!promptDialog.isShowing()) {
            promptDialog.show();
        }
    }

    /**
     * autoDismiss is false, so the dialog stays up unless result 1 dismisses it and finishes the
     * activity.
     */
    private void showShareDialog(String title, String content)
    {
        if (shareDialog == null) {
            shareDialog = new IosAlertDialog(ShareWeiboActivity.this, new DialogResultListener()
            {
                @Override
                public void onResult(int which) {
                    if (which == 1) {
                        shareDialog.dismiss();
                        finish();
                    }
                }
            });
        }
        shareDialog.setTitle(title);
        shareDialog.setMessage(content);
        shareDialog.autoDismiss = false;
        if (!shareDialog.isShowing()) {
            shareDialog.show();
        }
    }

    /**
     * Same pattern as showShareDialog, handled by handleWarmResult.
     */
    private void showWarmPrompt(String title, String content) {
        if (warmDialog == null) {
            warmDialog = new IosAlertDialog(this, result -> handleWarmResult(result));
        }
        warmDialog.setTitle(title);
        warmDialog.setMessage(content);
        warmDialog.autoDismiss = false;
        if (!warmDialog.isShowing()) {
            warmDialog.show();
        }
    }

    private void handleWarmResult(int result) {
        if (result == 1) {
            warmDialog.dismiss();
            finish();
        }
    }

    /**
     * Clicks within 500 ms of the last accepted one are dropped without updating lastClickTime:
     * accepted at 1000, dropped at 1300, accepted again at 1501.
     */
    public void onClick(View view)
    {
        if ((System.currentTimeMillis() - lastClickTime) <500){
            return;
        }else {
            lastClickTime = System.currentTimeMillis();
        }
        if(view.getId() == R.id.send_Btn)
        {
            // Blank text only shows a toast; nothing is sent.
            String content = contentEdit.getText().toString();
            if(content ==null||content.trim().length() <=0)
            {
                ToastDialogHelper.showWarningToast(AppUtils.getStringRes(R.string.share_content_str));
                return;
            }
            if(shareType == 1||shareType == 2
                    ||shareType == 3||shareType == 6)
            {
                // 获取当前的录音记录
                CacheRecInfo recRecord = RecordStore.getInstance().getCurrentRecord();
                if (recRecord == null) {
                    return;
                }
                // Track number 2 and 1 each block the share with their own toast before
                // submitShare is reached.
                if (recRecord.getTrackNo() == 2) {
                    ToastDialogHelper.showWarningToast(AppUtils.getStringRes(R.string.SWA_rec_wait_share));
                    return;
                }

                if (recRecord.getTrackNo() == 1) {
                    ToastDialogHelper.showWarningToast(AppUtils.getStringRes(R.string.SWA_rec_on_share));
                    return;
                }
                submitShare(content);
            }
            else if(shareType == 100||shareType == 102||shareType == 103||shareType == 106)
            {
                shareWithPermission(content);
            }
            else if(shareType == 104)
            {
                shareLiveRoom(content);
            }
            else if(shareType == 7)
            {
                shareFamily(content);
            }
        }
        else if (view == defaultAddPicLayout)
        {
            hideKeyboard();
        }
        else if (view == picAddImage)
        {
            pickImage();
        }
        else if(view == contentEdit)
        {
            showKeyboard();
        }
        else if(view.getId() == R.id.leave_content_Layout)
        {
            // Clearing the text also fires the watcher, which sets the same count.
            contentEdit.setText("");
            leaveCountText.setText(maxLength+"");
        }
    }
    /**
     * Loads tokens only when shareTarget is 3; exceptions are swallowed so onCreate carries on.
     */
    private void  initSinaIfNeeded()
    {
        try
        {
            if(3 ==  shareTarget)
            {
                loadSinaAccount();
            }
        }
        catch (Exception e)
        {

        }
    }
    /**
     * Blank or null input keeps any previous names.
     */
    private void  setFriendNames(String friendName)
    {
        if(friendName!=null&&friendName.trim().length() > 0)
            friendNames = friendName.split(",");
    }
    /**
     * 加载图片
     */
    private void loadPicList() {
        if(shareParams!=null)
        {
            picList = splitPicPaths(shareParams.getSecond());
            if (picList != null ) {
                if (picList.size() > 0 && picList.size() <= 9) {
                    if (picList.size() < 9) {
                        picList.add("PIC_ADD_BTN");
                    }

                    if (picAdapter == null) {
                        picAdapter = new PhotoGridAdapter(ShareWeiboActivity.this, picList,1);
                        picGridView.setAdapter(picAdapter);
                    } else {
                        picAdapter.notifyDataSetChanged();
                    }

                    defaultAddPicLayout.setVisibility(View.GONE);
                    picGridView.setVisibility(View.VISIBLE);
                    picAdapter.setListener(this);
                } else if (picList.size() <= 0) {
                    picList.clear();

                    defaultAddPicLayout.setVisibility(View.VISIBLE);
                    picGridView.setVisibility(View.GONE);
                }
            } else {
                defaultAddPicLayout.setVisibility(View.VISIBLE);
                picGridView.setVisibility(View.GONE);
            }
        }
    }
    /**
     * Can be called from worker threads, so it only packs the result into a Message: arg1 0 for
     * success, 1 for failure.
     */
    private ShareResultListener shareCallback = new ShareResultListener()
    {
        @Override
        public void onShareResult(String msg, boolean success)
        {
            ToastDialogHelper.dismissProgressDialog();
            Message message = Message.obtain();
            message.obj = msg;
            if(success == true)
            {
                message.arg1 = 0;
            }
            else
            {
                message.arg1 = 1;
            }
            uiHandler.sendMessage(message);
        }
    };

    /**
     * Created on the thread constructing the activity, the main thread, so dialogs are shown
     * there; messages after destroyed are ignored.
     */
    private Handler uiHandler = new Handler(new WeakReference<Handler.Callback>(new Handler.Callback() {

        public boolean handleMessage(android.os.Message msg) {
            if (destroyed) {
                return false;
            }
            String prompt = (String) msg.obj;
            // A success dialog finishes the activity on confirm; a failure shows a prompt only
            // when a message text came back.
            if(msg.arg1 == 0)
            {
                showShareDialog(AppUtils.getStringRes(R.string.dia_prompt_str), prompt);
            }
            else
            {
                if(prompt !=null)
                    showPrompt(AppUtils.getStringRes(R.string.dia_prompt_str), prompt);
            }
            return false;
        }
    }).get());
    /**
     * Updates the remaining count on each change and, when the text exceeds maxLength, deletes the
     * overflow just before the cursor.
     */
    TextWatcher textWatcher=new TextWatcher(){

        @Override
        public void afterTextChanged(Editable edit) {
            int editStart=contentEdit.getSelectionStart();
            int editEnd = contentEdit.getSelectionEnd();
            int countLen = edit.toString().length();
            leaveCountText.setText(String.valueOf(maxLength-countLen));
            boolean isOverLong = countLen  > maxLength;
            if(isOverLong)
            {
                ToastDialogHelper.showWarningToast(AppUtils.getStringRes(R.string.enter_ch_overlong));
                if((editStart-(countLen - maxLength)) >=0 && editEnd >= 0)
                {
                    // Example with maxLength 130: a paste leaving 135 chars and the cursor at 135
                    // deletes 130..135. The delete fires this watcher again, now at 130, so it
                    // stops.
                    edit.delete(editStart-(countLen - maxLength), editEnd);
                }
            }
        }

        @Override
        public void beforeTextChanged(CharSequence input, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence input, int start, int before, int count) {
        }
    };
    private void pickImage()
    {
        ImagePicker.pickFromAlbum(this,pickPicRequestCode);
    }

    /**
     * Applies a list returned from the album editor. One to eight paths get the marker appended to
     * the given list, then replace picList; nine or more change nothing; an empty list shows the
     * add area.
     */
    private void updatePicList(ArrayList<String> list) {
        if (list != null) {
            if (list.size() > 0 && list.size() < 9) {
                list.add("PIC_ADD_BTN");
                picList.clear();
                picList.addAll(list);
                if (picAdapter == null)
                {
                    picAdapter = new PhotoGridAdapter(ShareWeiboActivity.this, picList,1);
                    picGridView.setAdapter(picAdapter);
                } else
                {
                    picAdapter.notifyDataSetChanged();
                }

            } else if (list.size() <= 0) {
                picList.clear();
                defaultAddPicLayout.setVisibility(View.VISIBLE);
                picGridView.setVisibility(View.GONE);
            }
        } else
        {
            defaultAddPicLayout.setVisibility(View.VISIBLE);
            picGridView.setVisibility(View.GONE);
        }
    }

    /**
     * Runs after a picture is inserted. Below ten entries it restores a missing marker; at ten
     * entries it drops the last one. Example: eight pictures plus marker plus one new gives ten,
     * index 9 goes and nine pictures remain. The list must be non-empty.
     */
    private void refreshPicAdapter()
    {
        if (this.picList.size() < maxPicCount && !"PIC_ADD_BTN".equals(this.picList.get(this.picList.size() - 1)))
        {
            this.picList.add("PIC_ADD_BTN");
        }
        else if (this.picList.size() == maxPicCount) {
            this.picList.remove(maxPicCount - 1);
        }

        if (this.picAdapter == null)
        {
            this.picAdapter = new PhotoGridAdapter(ShareWeiboActivity.this, this.picList,1);
            picGridView.setAdapter(this.picAdapter);
        }
        else
        {
            this.picAdapter.notifyDataSetChanged();
        }
        // 保存草稿
        saveDraft();
    }

    /**
     * Saves the draft even when updatePicList left the list unchanged.
     */
    private void onAlbumUpdated(ArrayList<String> list)
    {
        updatePicList(list);
        // 保存草稿
        saveDraft();
    }

    /**
     * The file key is set only when a current record exists; the picture string never contains the
     * marker because joinPicPaths strips it.
     */
    private void syncShareParams() {
        if (shareParams == null) {
            shareParams = new StringPair();
        }

        if (currentRecord != null) {
            shareParams.setFirst(currentRecord.getFileKey());
        }
        shareParams.setSecond(joinPicPaths());
    }

    /**
     * initContent runs first so contentEdit exists before initViews wires listeners that hide the
     * keyboard through it.
     */
    private void initUi() {
        // 录音分享内容
        initContent();

        // 录音分享Views
        initViews();
    }

    /**
     * Only targets 2 and 3 lower the limit to 130; every other target keeps 200. onCreate runs
     * this before initUi so the first remaining count already uses it.
     */
    private void adjustMaxLength() {
        switch (shareTarget) {
            case 2:
                maxLength = weiboMaxLength;
                break;
            case 3:
                maxLength = weiboMaxLength;
                break;
        }
    }

    /**
     * 基类方法，当子Activity退出本页面时调用
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored for every request code.
        if (resultCode != RESULT_OK) {
            return;
        }

        if (requestCode ==pickPicRequestCode)
        {
            final String picPath = ContentPathResolver.getInstance().getPath(data.getData());

            if (picPath != null)
            {
                // Default limit is 3 * 1024 * 1024 = 3,145,728 bytes unless a preference overrides
                // it; files that reach the limit are rejected.
                long maxImgSize = PrefsHelper.getLongPref(AppUtils.getStringRes(R.string.SP_KEY_SHARE_IMG_SIZE), 3 * 1024 * 1024);
                if (SongFileUtils.isFileAtLeast(maxImgSize, picPath)) {
                    ToastDialogHelper.showFailToast("图片太大，请重新选择！");
                }
                else {
                    ToastDialogHelper.showLoadingDialog(ShareWeiboActivity.this,null);
                    new Thread()
                    {
                        @Override
                        public void run() {
                            // The copy runs off the main thread; its result is posted to uiHandler
                            // so picList and the views change only on the main thread.
                            final String copiedPath = ContentPathResolver.getInstance().copyPathToCache(picPath, false);
                            uiHandler.post(new Runnable() {
                                @Override
                                public void run()
                                {
                                    if(copiedPath != null)
                                    {
                                        if(picList == null)
                                        {
                                            picList = new ArrayList<String>();
                                        }
                                        // Inserts before the last entry so the "PIC_ADD_BTN"
                                        // marker stays last; with an empty list the path is just
                                        // appended.
                                        if(picList.size() > 0)
                                            picList.add(picList.size() - 1,copiedPath);
                                        else
                                            picList.add(copiedPath);
                                        refreshPicAdapter();
                                        picAdapter .setListener(ShareWeiboActivity.this);
                                        defaultAddPicLayout.setVisibility(View.GONE);
                                        picGridView.setVisibility(View.VISIBLE);
                                    }
                                    ToastDialogHelper.dismissProgressDialog();
                                }
                            });
                        }
                    }.start();
                }
            }
            else
            {
                ToastDialogHelper.showFailToast("图片选取失败");
            }
        }
        else if(requestCode == 292)
        {
            // Request code 292 carries the edited picture list under "update_album".
            onAlbumUpdated(data.getStringArrayListExtra("update_album"));
        }
        else if(requestCode == 1)
        {
            // Request code 1 marks the third share item selected and redraws the row.
            shareItems[2].setSelected(true);
            shareAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 基类方法，当此Activity创建时调用
     */
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        overridePendingTransition(0, 0);
        kGameSingleId = getIntent().getStringExtra("kGameSingleId");
        singerName = getIntent().getStringExtra("singerName");
        songName = getIntent().getStringExtra("songName");
        playUrl = getIntent().getStringExtra("playUrl");
        onlineRecord = (SongFileInfo) getIntent().getSerializableExtra("onlineRecId");
        albumId = getIntent().getStringExtra("albumId");
        albumName = getIntent().getStringExtra("albumName");
        shareContent = getIntent().getStringExtra("shareContent");
        shareUrl = getIntent().getStringExtra("shareUrl");
        talentOrFamily = getIntent().getIntExtra("talentOrFamily",0);
        familyShareOrReply= getIntent().getIntExtra("familyShareOrReply",0);
        inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        currentRecord = RecordStore.getInstance().getCurrentRecord();
        shareHelper = new app.download2.ShareController(ShareWeiboActivity.this);
        initSinaIfNeeded();
        // 根据分享目标，修改分享内容最大长度
        adjustMaxLength();
        setContentView(R.layout.share_weibo_ui);
        initUi();
        initTitleBar();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppUtils.unbindLayout(findViewById(R.id.rootLayout));
        shareService = null;
        if(warmDialog != null)
            warmDialog.dismiss();
        warmDialog = null;
        if(shareDialog != null)
            shareDialog.dismiss();
        shareDialog = null;
        if(promptDialog != null)
            promptDialog.dismiss();
        shareDialog = null;
        if(shareAdapter != null)
        {
            shareAdapter = null;
        }
        if(picAdapter!=null)
        {
            picAdapter.clearImageCache();
            picAdapter = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        hideKeyboard();
    }

    /**
     * Showing dialogs are dismissed and shown again to redisplay them; a set competitionVerified
     * flag triggers submitShare once with the current text and is then reset.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if(shareDialog!=null&&shareDialog.isShowing())
        {
            shareDialog.dismiss();
            shareDialog.show();
        }
        if(promptDialog!=null&&promptDialog.isShowing())
        {
            promptDialog.dismiss();
            promptDialog.show();
        }
        boolean needShare  = com.app.hero.ui.webview.WebViewController.competitionVerified;
        if(needShare)
        {
            submitShare(contentEdit.getText().toString());
            com.app.hero.ui.webview.WebViewController.competitionVerified = false;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        hideKeyboard();
    }

    /**
     * Opens the album editor with the picture paths minus the marker and the grid's cell
     * rectangles.
     */
    @Override
    public void onImageClicked(int position) {
        if (picSelector == null) {
            picSelector = new AlbumNavigator();
        }

        ArrayList<String> list = new ArrayList<String>(picList);
        ArrayList<Rect> rectList = picAdapter.getItemRects();
        if ("PIC_ADD_BTN".equals(this.picList.get(this.picList.size() - 1))) {
            list.remove(picList.size() - 1);
        }

        AlbumNavigator.startAlbumShareEdit(position, list, rectList, ShareWeiboActivity.this);
    }

    /**
     * Maps the tapped item's type to a shareHelper channel (1 to 7, 2 to 8, 3 to 9, 4 to 6, 5 to
     * 5; other types leave it unchanged), then toggles the item's selection.
     */
    private void setupChannelClick() {
        shareListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                int type = shareItems[position].getType();
                switch (type) {
                    case 1:
                        shareHelper.setShareChannel(7);
                        break;
                    case 2:
                        shareHelper.setShareChannel(8);
                        break;
                    case 3:
                        shareHelper.setShareChannel(9);
                        break;
                    case 4:
                        shareHelper.setShareChannel(6);
                        break;
                    case 5:
                        shareHelper.setShareChannel(5);
                        break;
                }

                if (shareItems[position].isSelected()) {
                    // the first channel stays selected while pictures or a kGame song are shared
                    if((picAddEnabled||(kGameSingleId!=null))&&position == 0)
                    {

                    }
                    else
                    {
                        shareItems[position].setSelected(false);
                    }
                } else {
                    // Selecting an item whose channel is 3 first needs checkSinaLogin to return
                    // true; other items select at once.
                    if (shareItems[position].getChannel() == 3 ? checkSinaLogin() : true) {
                        shareItems[position].setSelected(true);
                    }
                }
                shareAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Shows a loading dialog, runs shareToWeibo with the checkbox state and current text, then, if
     * the activity is still alive, starts shareToThirdParty with the text captured at click time.
     */
    private void shareWithPermission(final String content)
    {
        WeakAsyncTask.factory.<ShareWeiboActivity, Void>create(this)
                .setPreExecute(act ->
                        act.showLoadingDialog(null)
                )
                .setAsyncExec(act ->
                        act.shareToWeibo(commentCheckBox.isChecked(),
                                contentEdit.getText().toString()))
                .setDoneCallback((act, result)->
                {
                    if (!act.isFinishing() && !act.destroyed) {
                        shareSucceeded = true;
                        act.shareToThirdParty(content);
                        act.dismissLoadingDialog();
                    }
                }).start();
    }

    /**
     * Both keyboard helpers use contentEdit's window token, so they need initContent to have run.
     */
    private void showKeyboard()
    {
        inputManager.showSoftInputFromInputMethod(contentEdit.getWindowToken(),
                0);
    }

    private void hideKeyboard()
    {
        inputManager.hideSoftInputFromWindow(contentEdit.getWindowToken(),0);
    }

    /**
     * Tapping the grid's add cell opens the same picker as the add icon.
     */
    @Override
    public void onAddClicked() {
        pickImage();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

    }

    /**
     * One cell per share item; each cell shows the open icon when selected and the close icon
     * otherwise. Cells are recycled through a ViewHolder kept in the view tag.
     */
    private class ShareTypeAdapter extends BaseAdapter
    {
        private ViewHolder holder = null;

        @Override
        public int getCount() {
            if(shareItems != null)
                return shareItems.length;
            else
                return 0;
        }

        @Override
        public Object getItem(int arg0) {
            return shareItems[arg0];
        }

        @Override
        public long getItemId(int arg0) {
            return 0;
        }

        @Override
        public View getView(int arg0, View convertView, ViewGroup arg2) {
            if(convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(ShareWeiboActivity.this).inflate(R.layout.sharetype_chose_list_item, null);
                holder.icon = (ImageView) convertView.findViewById(R.id.ivShareIcon);
                convertView.setTag(holder);
            } else {

                holder = (ViewHolder)convertView.getTag();
            }
            if(shareItems[arg0].isSelected() == true)
            {
                holder.icon.setImageResource(shareItems[arg0].getOpenIcon());
            } else {
                holder.icon.setImageResource(shareItems[arg0].getCloseIcon());
            }
            return convertView;
        }

        private class ViewHolder
        {
            ImageView icon;
        }
    }
    /**
     * 拼接好友名单中冒号后的部分，以逗号分隔
     */
    private String joinSelectedIds()
    {
        if (friendNames != null && friendNames.length > 0)
        {
            String ids = "";
            for (int i = 0; i < friendNames.length; i++)
            {
                String[] parts = friendNames[i].split(":");
                if (parts != null && parts.length >= 2)
                {
                    if (ids != null && ids.trim().length() > 0)
                    {
                        ids = ids + "," + parts[1];
                    }
                    else
                    {
                        ids = ids + parts[1];
                    }
                }
            }
            return ids;
        }
        return null;
    }
    /**
     * Splits on '&' and keeps only paths DataCacheUtil still finds; null for empty input, an empty
     * list when no file exists.
     */
    private ArrayList<String> splitPicPaths(String picPaths)
    {
        if (picPaths == null || picPaths.length() <= 0) {
            return null;
        }

        String[] pathArray = picPaths.split("&");
        if (pathArray == null || pathArray.length <= 0) {
            return null;
        }

        ArrayList<String> pathList = new ArrayList<String>();
        for (int i = 0; i < pathArray.length; ++i) {
            if (DataCacheUtil.INSTANCE.fileExists(pathArray[i])) {
                pathList.add(pathArray[i]);
            }
        }
        return pathList;
    }
    /**
     * 拼接分享图片地址
     */
    private String joinPicPaths()
    {
        StringBuffer buffer = null;
        if (picList != null && picList.size() > 0)
        {
            ArrayList<String> tmpList = new ArrayList<String>(picList);
            if ("PIC_ADD_BTN".equals(tmpList.get( tmpList.size() - 1))) {
                tmpList.remove(tmpList.get(tmpList.size() - 1));
            }
            buffer = new StringBuffer();
            for (int i = 0; i < tmpList.size(); i++) {
                if (i != (tmpList.size() - 1)) {
                    buffer.append(tmpList.get(i) + "&");
                } else {
                    buffer.append(tmpList.get(i));
                }
            }
        }

        return buffer != null ? buffer.toString() : "";
    }
    /**
     * Prefixes a private-upload tag for file type 3, then appends text chosen by record state 1, 2
     * or 3; any other state returns only the prefix or "".
     */
    private String buildShareContent()
    {
        CacheRecInfo currentInfo = RecordStore.getInstance().getCurrentRecord();
        if(currentInfo == null)
            return "";
        String displayContent = "";
        if (currentInfo.getFileType() == 3) {// 是否是私密上传
            displayContent += " [私密上传] ";
        }
        switch (currentInfo.getState())
        {
            case 1:
            {
                // A zero file size flagged by SongInfoDb picks normalShareContent with the
                // bitrate; every other state-1 record uses songShareContent.
                if (currentInfo.getFileSize() == 0 &&
                        SongInfoDb.getInstance().isSongFlagged(currentInfo.getSongId(),
                                currentInfo.getDuration(), currentInfo.getFileSize())) {
                    displayContent +=

                            ShareContent.normalShareContent(currentInfo.getAlbumId(),
                                    currentInfo.getBitrate());
                } else {
                    displayContent += ShareContent.songShareContent(currentInfo.getAlbumId());
                }
            }
            break;
            case 2:
            {
                displayContent += ShareContent.chorusShareContent(RecordStore.getInstance().getCurrentRecord().getAlbumId());
            }
            break;
            case 3:
            {
                String nickName =  ChorusDownloader.getInstance().getUserName(RecordStore.getInstance().getCurrentRecord().getQuality());
                displayContent += ShareContent.partInChorusShareContent(nickName == null?"": nickName, RecordStore.getInstance().getCurrentRecord().getAlbumId());
            }
            break;
        }

        return displayContent;
    }

    /**
     * Collects the non-zero channel of every selected item in list order; returns null when none
     * qualify or shareItems is null.
     */
    private ArrayList<Integer> collectSelectedChannels()
    {
        if(shareItems == null)
            return null;
        ArrayList<Integer> channelIdList = null;
        for(int i=0;i<shareItems.length;i++)
        {
            if(shareItems[i].isSelected() && shareItems[i].getChannel() != 0)
            {
                if(channelIdList == null)
                {
                    channelIdList = new ArrayList<Integer>();
                }
                channelIdList.add(shareItems[i].getChannel());
            }
        }
        return channelIdList;
    }

    /**
     * Joins collectSelectedChannels with '&': channels 5 and 1 give "5&1"; none gives "".
     */
    private String joinChannelIds()
    {
        StringBuffer buffer = null;
        ArrayList<Integer> channels = collectSelectedChannels();
        if(channels != null && channels.size() > 0)
        {
            for(int j=0;j<channels.size();j++)
            {
                if(buffer == null)
                {
                    buffer = new StringBuffer();
                }
                if(j != channels.size() - 1)
                {
                    buffer.append(channels.get(j) + "&");
                }else{
                    buffer.append(channels.get(j) + "");
                }
            }
        }
        return buffer != null ? buffer.toString() : "";
    }

}
