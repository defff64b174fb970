/*
 * Shows a bottom-sheet profile card for one room member and wires its action buttons. setUserData
 * seeds a placeholder UserInfo2, and showDialog attaches the fragment. onActivityCreated binds
 * that placeholder, decodes a waiting animation, then starts a background fetch. loadUserInfo
 * replaces userInfo and frameInfo with server data off the main thread, and onUserInfoLoaded
 * rebinds the card through bindUserInfo, which fans out into the icon, figure, level-frame,
 * relation, car and photo binders; hasFrameUrl picks framed or unframed layouts in several of
 * them. Clicks go to a weakly held MessageCallback, to other activities, or to AttentionHelper,
 * whose results come back through the two attention callbacks. While the loading animation is
 * visible, chat, mention and follow clicks return early.
 */
package app.dialog2

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Message
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.app.hero.ui.R
import com.app.hero.ui.account.LoginShowDialogActivity
import com.app.hero.ui.album.AlbumHomeActivity
import com.app.hero.ui.context.ActivityStackManager
import com.app.hero.ui.context.HeroApplication
import com.app.hero.ui.context.ScreenAdapter
import com.app.hero.ui.customview.RoundAngleImageView
import com.app.hero.ui.live.AttentionHelper
import com.app.hero.ui.me.AttentActivity
import com.app.hero.ui.me.FansActivity
import com.app.hero.ui.me.RelationDetailInfoActivity
import com.app.hero.ui.talentspace.UserSpaceInfoActivity
import com.app.hero.ui.webview.WebViewOfBrowseActivity
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.opensource.svgaplayer.SVGAImageView

import com.opensource.svgaplayer.SVGAVideoEntity
import com.opensource.svgaplayer.SVGADrawable
import com.opensource.svgaplayer.SVGAParser

import java.lang.ref.WeakReference

import kotlin.math.min

import app.figure.FigureDialog
import app.hero.adapter.FriendListAdapter
import app.download2.AccountDbManager
import app.download2.SvgaLoader
import app.gift2.BadgeInfo
import app.gift2.SongInfo
import app.gift2.UserInfo2
import app.talent.model.ProfileInfo
import com.bumptech.glide.Glide
import app.image.ImageLoader
import app.live2.LevelManager
import app.live2.LiveRoomManager
import api.RoomApi
import app.hero.util.getNavigationBarHeight
import app.task.WeakAsyncTask
import app.async.function.BiCallback
import app.async.function.Consumer
import app.async.function.Transformer
import app.ui.dialog.DialogResultListener
import app.ui.dialog.IosAlertDialog
import app.util2.AppLog
import app.util2.AppUtils
import app.util2.DataCacheUtil
import app.util2.ImageUtils
import app.util2.TextUtil
import app.util2.ToastDialogHelper

/**
 * Implements AttentionHelper.AttentionCallback so follow and unfollow results requested from this
 * card come back here and flip the follow icon, the two follow labels and the cached isLiked flag.
 */
class UserInfoDialog : BottomSheetDialogFragment(), AttentionHelper.AttentionCallback {
    /**
     * Taken from the top of ActivityStackManager's stack at construction and replaceable through
     * setActivity. showDialog casts it to FragmentActivity; it is also the context for navigation,
     * the SVGA parser, car item inflation and AttentionHelper.
     */
    private var activity: Activity?
    private var listenerRef: WeakReference<MessageCallback>? = null
    /**
     * Assigned in onCreateView; showLoading, hideLoading and every binder look views up through
     * it, so none of them may run before onCreateView.
     */
    private lateinit var contentDialogView: View
    /**
     * Volatile because loadUserInfo replaces this object on a worker thread while click handlers
     * and binders read it on the main thread.
     */
    @Volatile
    private var userInfo: UserInfo2? = null
    /**
     * Passed with the user id to getRoomMemberInfo in loadUserInfo.
     */
    private var roomId: String? = null
    /**
     * Written by loadUserInfo and null until a fetch succeeds, so hasFrameUrl returns false during
     * the first bind, which uses the placeholder data.
     */
    @Volatile
    private var frameInfo: BadgeInfo? = null
    /**
     * Min height of userInfoCardConstraint as inflated, captured once in onCreateView.
     * bindUserInfo sets the card height from this base value on each pass, so repeated binds do
     * not stack their adjustments.
     */
    private var cardMinHeight: Int? = null
    /**
     * This icon and the two labels below show the follow state; bindUserInfo and both attention
     * callbacks keep exactly one of the two labels visible.
     */
    private var attentionIcon: ImageView? = null
    private var attentionText: TextView? = null
    private var haveAttentionText: TextView? = null
    /**
     * Its visibility serves as the "still loading" flag: chat, mention and follow clicks return
     * while it is VISIBLE, and avatar clicks act only when it is GONE.
     */
    private var loadingView: SVGAImageView? = null
    /**
     * At most one FigureDialog is kept; onGiftDialogClick dismisses the previous one before
     * creating the next.
     */
    private var giftDialog: FigureDialog? = null

    /**
     * Whatever activity is on top when the fragment is built becomes the host. If that may not be
     * a FragmentActivity, setActivity has to supply one before showDialog.
     */
    init {
        this.activity = ActivityStackManager.getInstance().getTopActivity()
    }

    /**
     * Call before showDialog: onActivityCreated binds this placeholder and fetches with its user
     * id and roomId. The fixed level "1", ID text and family text fill the card until loadUserInfo
     * swaps in the server object. songKey is stored in timestamp, which loadUserInfo copies onto
     * the fetched object so the gift click still passes it.
     */
    fun setUserData(headUrl: String?, userId: String?, userName: String?, roomId: String?, songKey: Long) {
        this.roomId = roomId
        userInfo = UserInfo2().also { it.userId = userId }
        userInfo?.nickName = userName
        userInfo?.iconUrl = headUrl
        userInfo?.timestamp = songKey
        userInfo?.userLevel = "1"
        userInfo?.deviceId = "暂无ID"
        userInfo?.badgeName = "暂未加入家族"
    }

    /**
     * 显示Dialog 使用此方法展示而不是Dialog的show()
     */
    fun showDialog() {
        // Throws if activity is null or is not a FragmentActivity.
        val fm = (activity as FragmentActivity).supportFragmentManager

        // Guards against showing the same fragment instance twice; a second call while it is
        // attached does nothing.
        if (!isAdded) {
            show(fm, null)
        }
    }

    /**
     * Marks the cached user as not followed, so the next follow click calls attendUser directly
     * instead of opening the confirmation. The non-null assertions require onCreateView to have
     * run before AttentionHelper reports back.
     */
    override fun onCancelAttentionSuccess(userId: String?) {
        userInfo?.isLiked = false
        ToastDialogHelper.showSuccessToast(AppUtils.getStringRes(R.string.cancel_attent_succ))
        attentionIcon!!.setImageResource(R.drawable.live_room_dia_to_atten_icon)
        attentionText!!.visibility = View.VISIBLE
        haveAttentionText!!.visibility = View.INVISIBLE
        val listener = listenerRef?.get()
        listener?.onTextReceived(userId)
    }

    /**
     * Marks the cached user as followed, so the next follow click opens the unfollow confirmation;
     * then switches the icon and labels to the followed state.
     */
    override fun onAttentionSuccess(userId: String?) {
        userInfo?.isLiked = true
        attentionIcon?.setImageResource(R.drawable.live_room_dia_have_atten_icon)
        haveAttentionText?.visibility = View.VISIBLE
        attentionText?.visibility = View.INVISIBLE
        val listener = listenerRef?.get()
        userId.let { listener?.onCancel(it) }
    }

    // Target for user click
    fun setListener(listener: MessageCallback) {
        // Wrapped in a WeakReference; see listenerRef.
        listenerRef = WeakReference(listener)
    }

    fun setActivity(activity: Activity?) {
        this.activity = activity
    }

    /**
     * Dismisses only while attached, so close buttons and click handlers can call it without
     * checking state first.
     */
    fun dismissDialog() {
        if (isAdded) {
            dismiss()
        }
    }

    /**
     * @see BottomSheetDialogFragment.onCreateDialog
     * */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The style is set before super.onCreateDialog so the themed dialog is the one that gets
        // created.
        setStyle(STYLE_NORMAL, R.style.Live_Theme_BottomSheetDialog)
        return super.onCreateDialog(savedInstanceState)
    }

    /**
     * @see BottomSheetDialogFragment.onCreateView
     * */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Small screens get the compact layout. Most lookups below are nullable, so a view absent
        // from one layout is skipped; the close icon lookup is not nullable and must exist in
        // both.
        val showSmall = ScreenAdapter.isSmallScreen()
        if (showSmall) contentDialogView = inflater.inflate(R.layout.live_user_info_min_dialog_layout, null)
        else contentDialogView = inflater.inflate(R.layout.live_user_info_2_dialog_layout, null)
        // Null when the inflated layout has no userInfoCardConstraint.
        cardMinHeight = contentDialogView.findViewById<ConstraintLayout?>(R.id.userInfoCardConstraint)?.minHeight
        val QuitIconIv: View = contentDialogView.findViewById(R.id.liver_user_info_frame_top_iv)
        QuitIconIv.setOnClickListener { dismissDialog() }
        loadingView = contentDialogView.findViewById(R.id.loadingDataView)
        attentionIcon = contentDialogView.findViewById(R.id.ivAttention)
        attentionText = contentDialogView.findViewById(R.id.tvAttention)
        haveAttentionText = contentDialogView.findViewById(R.id.tv_haveAttention)
        val lChat = contentDialogView.findViewById<View?>(R.id.lChat)
        lChat?.setOnClickListener {
            // Chatting with yourself is refused with a toast before any other check.
            if (userInfo?.getUserId().equals(AccountDbManager.getInstance().currentUserId)) {
                ToastDialogHelper.showFailToast("您不能与自己私聊")
                return@setOnClickListener
            }
            if (loadingView != null && loadingView!!.visibility == View.VISIBLE) return@setOnClickListener
            // When checkSpeakPermission returns false the dialog stays open and no message
            // callback is sent.
            if (LiveRoomManager.getInstance().checkSpeakPermission() ) {
                if (listenerRef != null) {
                    val listener = listenerRef!!.get()
                    // Sends a fresh UserInfo2 holding only the id and nickname, not the cached
                    // object that loadUserInfo may later replace.
                    listener?.onMessageFrom(UserInfo2(userInfo?.getUserId(), userInfo?.nickName), null)
                }
                dismissDialog()
            }
        }

        val lGift = contentDialogView.findViewById<View?>(R.id.lGift)
        // Unlike the other buttons, this one has no loading guard and does not dismiss. It
        // forwards the id, nickname and the songKey kept in timestamp, doing nothing if userInfo
        // is null or the listener is gone.
        lGift?.setOnClickListener {
            if (userInfo != null) {
                val k = userInfo!!.timestamp
                if (listenerRef != null) {
                    val listener = listenerRef!!.get()
                    if (listener != null) {
                        listener.onRecord(userInfo?.getUserId(), userInfo?.nickName, k)
                    }
                }
            }
        }

        val lAt = contentDialogView.findViewById<View?>(R.id.lAT)
        lAt?.setOnClickListener(View.OnClickListener {
            if (loadingView != null && loadingView!!.visibility == View.VISIBLE) return@OnClickListener
            if ( LiveRoomManager.getInstance().checkSpeakPermission()) {
                // The reference is copied before dismissal; the posted runnable resolves it 200 ms
                // later and reads the nickname at that time, after the dialog has closed.
                val listener = listenerRef
                dismissDialog()
                HeroApplication.postDelayedToMainThread(Runnable { listener?.get()?.onMentionUser(userInfo?.nickName) }, 200)
            }
        })

        val lAttention = contentDialogView.findViewById<View?>(R.id.lAttention)
        lAttention?.setOnClickListener {
            // The self-follow check comes before the loading check, so the warning shows even
            // while loading.
            if (AccountDbManager.getInstance().currentUserId.equals(userInfo?.getUserId())) {
                ToastDialogHelper.showWarningToast(AppUtils.getStringRes(R.string.error_attent))
                return@setOnClickListener
            }
            if (loadingView != null && loadingView!!.visibility == View.VISIBLE) return@setOnClickListener
            if (userInfo != null) {
                // A followed user gets a confirmation first; the dialog's result value 1 triggers
                // cancelAttendUser, and any other result does nothing.
                if (userInfo!!.isLiked()) {
                    // Casts the fragment's context to Activity; it is null once the fragment is
                    // detached.
                    val iosAlertDialog = IosAlertDialog(this.context as Activity?, DialogResultListener { result ->
                        if (result == 1) cancelAttendUser()
                    })
                    iosAlertDialog.setButtons(
                        HeroApplication.getInstance().getResources().getString(R.string.dia_ok_str),
                        HeroApplication.getInstance().getResources().getString(R.string.dia_cancel_str)
                    )
                    iosAlertDialog.setTitle(AppUtils.getStringRes(R.string.live_room_cancel_attention))
                    iosAlertDialog.setMessage(
                        AppUtils.getStringRes(R.string.live_room_sure_attention) + userInfo?.nickName + "?"
                    )
                    iosAlertDialog.show()
                } else {
                    attendUser()
                }
            } else {
                // With no cached user the follow request is still sent, with a null id.
                attendUser()
            }
        }
        return contentDialogView
    }

    /**
     * @see BottomSheetDialogFragment.onStart
     * */
    override fun onStart() {
        super.onStart()
        val dia = this.getDialog()
        if (dia is BottomSheetDialog) {
            val sheetDialog = dia
            val behavior = sheetDialog.behavior
            // Expands a collapsed sheet on every start, so the whole card shows without dragging.
            if (behavior != null && behavior.state == BottomSheetBehavior.STATE_COLLAPSED) {
                behavior.state = BottomSheetBehavior.STATE_EXPANDED
            }
        }
    }

    /**
     * @see BottomSheetDialogFragment.onViewCreated
     * */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val d = dialog
        val window = d?.window
        if (d != null && window != null) {
            // Requests dark status-bar icons for a light background.
            val controller = WindowCompat.getInsetsController(window, view)
            controller?.setAppearanceLightStatusBars(true)
        }

        if (dialog != null) {
            val window = dialog!!.window
            if (window != null) {
                // Dims the activity behind the sheet at half strength.
                window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
                window.setDimAmount(0.5f)
            }
        }

        // View elevation exists from API 21, so the call is guarded by that level.
        if (Build.VERSION.SDK_INT >= 21) {
            val bottomSheet = view.getParent() as View
            bottomSheet.elevation = 0f // 去除底层设置的阴影
        }


        // Pads the bottom of the card by the navigation bar height so its last row sits above the
        // bar. The insets are returned unchanged so other listeners still receive them.
        ViewCompat.setOnApplyWindowInsetsListener(view) { _: View, insets: WindowInsetsCompat ->

            val rootView = view
            val userInfoCardConstraint: View = rootView.findViewById(R.id.userInfoCardConstraint)
            val navigationBarHeight = insets.getNavigationBarHeight()
            userInfoCardConstraint.setPadding(userInfoCardConstraint.paddingLeft, userInfoCardConstraint.paddingTop, userInfoCardConstraint.paddingRight, navigationBarHeight)
            insets
        }

        // Taps on the area around the card close the sheet.
        val infoConstraint = view.findViewById<View>(R.id.infoConstraint)
        infoConstraint.setOnClickListener {
            dismiss()
        }

        // 拦截卡片上的点击
        view.findViewById<View>(R.id.userInfoCard).setOnClickListener {}
        // super is called after the setup above.
        super.onViewCreated(view, savedInstanceState)
    }

    /**
     * Stops and hides the animation and its background. Setting loadingView to GONE is what
     * re-enables the avatar clicks.
     */
    private fun hideLoading() {
        if (loadingView != null) {
            loadingView!!.stopAnimation()
            loadingView!!.visibility = View.GONE
        }
        val loadingViewBg = contentDialogView.findViewById<ImageView?>(R.id.loadingViewBg)
        if (loadingViewBg != null) {
            loadingViewBg.setVisibility(View.GONE)
        }
    }

    /**
     * Called from the task's pre-execute step, before loadUserInfo starts.
     */
    private fun showLoading() {
        if (loadingView != null) {
            loadingView!!.startAnimation()
            loadingView!!.visibility = View.VISIBLE
        }
        val loadingViewBg = contentDialogView.findViewById<ImageView?>(R.id.loadingViewBg)
        if (loadingViewBg != null) {
            loadingViewBg.setVisibility(View.VISIBLE)
        }
    }

    private fun runUserInfoTask() {
        // The task holds this dialog weakly and runs loadUserInfo off the main thread, passing its
        // result code in Message.what. The done callback applies the code only while the dialog is
        // added. A result that arrives after the dialog is removed is dropped.
        WeakAsyncTask.AsyncFactory.create<UserInfoDialog, Message>(this).setPreExecute(Consumer { obj: UserInfoDialog? -> obj!!.showLoading() }).setAsyncExec(Transformer { userInfo: UserInfoDialog? ->
            val message = Message.obtain()
            // loadUserInfo returns 1 on success and 2 on failure; onUserInfoLoaded switches on
            // that value.
            message.what = userInfo!!.loadUserInfo()
            message
        }).setDoneCallback(BiCallback { target: UserInfoDialog?, result: Message? -> if (target!!.isAdded) target.onUserInfoLoaded(result!!.what) }).start()
    }

    /**
     * Code 1 hides the loader and rebinds the card with the fetched data; code 2 closes the dialog
     * and toasts a failure; any other value is ignored.
     */
    private fun onUserInfoLoaded(what: Int) {
        when (what) {
            1 -> {
                hideLoading()
                bindUserInfo()
            }

            2 -> {
                // A result applied while the dialog is stopped comes after its state is saved.
                if (isStateSaved) dismissAllowingStateLoss() else dismissDialog()
                ToastDialogHelper.showFailToast("资料加载失败")
            }
        }
    }

    /**
     * The card is bound once with the placeholder so the name and avatar show at once. The fetch
     * starts only from the parse callbacks, so the animation has its drawable before showLoading
     * starts it; on a parse error the fetch still runs.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        bindUserInfo()
        val parser = SVGAParser(activity)
        parser.decodeFromAssets("ktv_getuserinfo_waiting.svga", object : SVGAParser.ParseCompletion {
            override fun onComplete(videoItem: SVGAVideoEntity) {
                val svga = SVGADrawable(videoItem)
                loadingView?.setImageDrawable(svga)

                runUserInfoTask()
            }

            override fun onError() {
                runUserInfoTask()
            }
        })
    }


    /**
     * Builds the FigureDialog from the current user's fields; with a null userInfo, giftDialog
     * becomes null and nothing is shown.
     */
    private fun onGiftDialogClick(onClickView: View?) {
        giftDialog?.dismiss()
        giftDialog = userInfo?.let { user -> FigureDialog(activity, user.avatarUrl, user.roomTitle, user.displayName, user.levelType, user.roomLevel, false) }
        giftDialog?.show()
    }

    /**
     * Runs once with the placeholder and again after a successful fetch. Each pass rewrites the
     * texts, visibilities and click listeners from the current userInfo and frameInfo, so the
     * visible state follows the newest data.
     */
    private fun bindUserInfo() {
        // id
        val userIDTxt = contentDialogView.findViewById<TextView>(R.id.userIDTxt)
        userIDTxt?.text = (userInfo?.deviceId)
        // 用户名
        val userNameTxt = contentDialogView.findViewById<TextView>(R.id.userNameTxt)
        userNameTxt?.text = (userInfo?.nickName)


        // set Mode
        bindIconMode()

        // set Figure
        bindFigureFrame()
        bindLevelFrame()

        // K Level
        val userKLvIconView = contentDialogView.findViewById<ImageView?>(R.id.userKLvIconView)
        if (userInfo != null) {
            val sessionFrame = userInfo!!.avatarFrame
            val seatLevel = userInfo!!.seatType
            // A positive seatType overrides the level derived from avatarFrame. With seatType 0
            // the level comes from getUserLevel(avatarFrame); with seatType 4, level 4 is shown.
            LevelManager.fitImageToLevel(userKLvIconView, if (seatLevel <= 0) LiveRoomManager.getInstance().getUserLevel(sessionFrame) else seatLevel)
            // A cached file at the gift icon path for avatarFrame takes precedence; otherwise
            // avatarFrame itself is loaded as an image URL.
            val drawable = ImageUtils.loadDrawableFile(DataCacheUtil.getGiftIconPath(sessionFrame))
            if (drawable != null) {
                userKLvIconView?.setImageDrawable(drawable)
            } else {
                ImageLoader.loadUrl(userKLvIconView, sessionFrame)
            }

        }

        val userLv_Sex_Region_Txt = contentDialogView.findViewById<TextView?>(R.id.userLv_Sex_Region_Txt)
        var sexStr: String
        // userSex "0" selects the first label; every other value, including null, selects the
        // second.
        if (userInfo?.userSex.equals("0")) sexStr = "男"
        else sexStr = "女"
        // With an empty title the line ends in the fallback text; otherwise it ends with the title
        // and carName, giving level, sex, title and car name separated by dots.
        if (userInfo?.title.isNullOrEmpty()) {
            userLv_Sex_Region_Txt?.text = ("LV." + userInfo?.userLevel + " ⦁ " + sexStr + " ⦁ " + "未知")
        } else {
            userLv_Sex_Region_Txt?.text = ("LV." + userInfo?.userLevel + " ⦁ " + sexStr + " ⦁ " + userInfo?.title + " ⦁ " + userInfo?.carName)
        }


        val fansTxt = contentDialogView.findViewById<TextView?>(R.id.fansTxt)
        fansTxt?.text = (userInfo?.levelTier.toString())
        fansTxt?.setOnClickListener {
            // Opens the page only if that activity is not already on top, so repeated taps do not
            // stack copies.
            if (ActivityStackManager.getInstance().topActivity.javaClass != FansActivity::class.java) {
                FansActivity.start(activity, userInfo?.getUserId())
            }
        }

        val guanzhuTxt = contentDialogView.findViewById<TextView?>(R.id.guanzhuTxt)
        guanzhuTxt?.text = (userInfo?.fansCount.toString())
        guanzhuTxt?.setOnClickListener {
            if (ActivityStackManager.getInstance().topActivity.javaClass != AttentActivity::class.java) {
                AttentActivity.launch(activity, userInfo?.getUserId())
            }
        }

        val qinmiduTxt = contentDialogView.findViewById<TextView?>(R.id.qinmiduTxt)
        // A value of zero or more shows the row with its title; a negative or null value hides
        // both.
        if (userInfo?.sortWeight != null && userInfo!!.sortWeight >= 0) {
            val qinmiduTitle = contentDialogView.findViewById<View?>(R.id.qinmiduTitle)
            qinmiduTitle?.visibility = View.VISIBLE
            qinmiduTxt?.visibility = View.VISIBLE
            qinmiduTxt?.text = (userInfo?.sortWeight.toString())
        } else {
            qinmiduTxt?.visibility = View.GONE
            val qinmiduTitle = contentDialogView.findViewById<View?>(R.id.qinmiduTitle)
            qinmiduTitle?.visibility = View.GONE
        }
        // 密友
        bindRelation()
        // 家族
        val familyNameTxt = contentDialogView.findViewById<TextView?>(R.id.familyNameTxt)
        // An empty badgeName leaves the text already on screen, which after the first pass is the
        // placeholder set in setUserData.
        if (!userInfo?.badgeName.isNullOrEmpty() && familyNameTxt != null) {
            familyNameTxt.text = (userInfo!!.getBadgeName())
        }
        // 个性标签
        val userDesTxt = contentDialogView.findViewById<TextView?>(R.id.userDesTxt)
        // Collapses each double line break into one.
        userDesTxt?.text = userInfo?.roomName?.replace("\n\n", "\n")

        // 座驾
        val carConstraint = contentDialogView.findViewById<View?>(R.id.carConstraint)
        // The car row is shown only for a non-empty car list.
        if (userInfo?.getCarList() != null &&
            userInfo?.getCarList()?.isEmpty() == false
        ) {
            carConstraint?.visibility = View.VISIBLE
            val mLinearLayout: LinearLayout? = carConstraint?.findViewById<LinearLayout?>(R.id.carLayout)
            addCarViews(mLinearLayout!!)

            val carMore: View? = carConstraint?.findViewById<View?>(R.id.ll_allCar)
            // The more link opens nobleName in a web view, and does nothing when that value is
            // empty.
            carMore?.setOnClickListener { page: View? ->
                val viewAlbum = userInfo?.nobleName
                if (viewAlbum != null && !viewAlbum.isEmpty()) {
                    WebViewOfBrowseActivity.openWebView(activity, userInfo?.nobleName, 0)
                }
            }
        } else {
            carConstraint?.visibility = View.GONE
        }

        // 相册
        val photoConstraint = (contentDialogView.findViewById<View>(R.id.photoConstraint) as ConstraintLayout)
        // With photos, the card gets back its original min height; without them, it is set to the
        // original minus 100 dp. For example, 1200 px at density 3 gives 1200 - 300 = 900 px. Both
        // start from cardMinHeight, so rebinding does not shrink the card twice.
        if (userInfo?.tags != null && !userInfo!!.tags!!.isEmpty()) {
            photoConstraint.visibility = View.VISIBLE
            cardMinHeight?.let { contentDialogView.findViewById<ConstraintLayout?>(R.id.userInfoCardConstraint)?.setMinHeight(it) }
            val mPhotoLayout: LinearLayout = photoConstraint.findViewById<View?>(R.id.photoLayout) as LinearLayout
            addPhotoViews(mPhotoLayout)

            val photoMore: View = photoConstraint.findViewById<View>(R.id.ll_photo)
            photoMore.setOnClickListener { page: View? ->
                if (!userInfo?.tags.isNullOrEmpty()) {
                    AppLog.logKlog("相册打开")
                    val viewAlbum = Intent(this.context, AlbumHomeActivity::class.java)
                    viewAlbum.putExtra("user_id", userInfo?.getUserId())
                    this.context?.startActivity(viewAlbum)
                }
            }
        } else {
            val userInfoCardConstraint = contentDialogView.findViewById<ConstraintLayout?>(R.id.userInfoCardConstraint)
            val viewMinHeight = cardMinHeight
            val photoHeight = AppUtils.dpToPxWithContext(activity, 100f)
            userInfoCardConstraint?.setMinHeight(viewMinHeight!! - photoHeight)
            photoConstraint.visibility = View.GONE
        }

        // 关注
        if (userInfo != null && userInfo!!.isLiked()) {
            attentionIcon?.setImageResource(R.drawable.live_room_dia_have_atten_icon)
            haveAttentionText?.visibility = View.VISIBLE
            attentionText?.visibility = View.INVISIBLE
        } else {
            attentionIcon?.setImageResource(R.drawable.live_room_dia_to_atten_icon)
            haveAttentionText?.visibility = View.INVISIBLE
            attentionText?.visibility = View.VISIBLE
        }

        // 调整高度
        val items = userInfo?.stageItems
        // The CP condition here needs a linked user and a visible car row.
        val cpVisible = userInfo?.linkedUser != null && (carConstraint != null && carConstraint.getVisibility() == View.VISIBLE)
        // By operator precedence this reads as (CP visible and stage items present and photos
        // visible) or a frame present. When it holds on a non-small screen taller than 1920 px,
        // the card is at least 580 dp with a frame and 560 dp without one. For example, a framed
        // profile on a 2340 px screen gets 580 dp.
        if ((cpVisible && items != null && items.size > 0) && photoConstraint.getVisibility() == View.VISIBLE
            || hasFrameUrl()
        ) {
            if (!(ScreenAdapter.isSmallScreen())) {
                if (ScreenAdapter.screenHeight > 1920) {
                    val userInfoCardConstraint = contentDialogView.findViewById<ConstraintLayout?>(R.id.userInfoCardConstraint)
                    if (hasFrameUrl()) userInfoCardConstraint?.setMinHeight(AppUtils.dpToPxWithContext(activity, 580f).toInt())
                    else if (userInfoCardConstraint != null) {
                        userInfoCardConstraint.setMinHeight(AppUtils.dpToPxWithContext(activity, 560f).toInt())
                    }
                }
            }
        }
    }

    /**
     * roomTitle is loaded as an image URL into the framed or unframed figure view chosen by
     * hasFrameUrl, and the other view is hidden. Tapping the image opens the FigureDialog; with an
     * empty roomTitle both views are hidden.
     */
    private fun bindFigureFrame() {
        if (!userInfo?.roomTitle.isNullOrEmpty()) {
            var figureImgIv: ImageView? = null
            val figureImgIv_lvFrame: ImageView? = contentDialogView.findViewById<View?>(R.id.figureImgIv_lvFrame) as ImageView?

            if (hasFrameUrl()) {
                figureImgIv = figureImgIv_lvFrame
                figureImgIv?.visibility = View.VISIBLE
                val figureImgIv_noLvFrame = contentDialogView.findViewById<View?>(R.id.figureImgIv_noLvFrame)
                figureImgIv_noLvFrame?.visibility = View.GONE
            } else {
                figureImgIv_lvFrame?.visibility = View.GONE
                figureImgIv = contentDialogView.findViewById<View?>(R.id.figureImgIv_noLvFrame) as ImageView?
                figureImgIv?.visibility = View.VISIBLE
            }


            ImageLoader.loadUrl(figureImgIv, userInfo?.getRoomTitle())
            figureImgIv?.setOnClickListener { v: View? -> this.onGiftDialogClick(v) }
        } else {
            val figureImgIv_lvFrame = contentDialogView.findViewById<View?>(R.id.figureImgIv_lvFrame)
            figureImgIv_lvFrame?.visibility = View.GONE
            val figureImgIv_noLvFrame = contentDialogView.findViewById<View?>(R.id.figureImgIv_noLvFrame)
            figureImgIv_noLvFrame?.visibility = View.GONE
        }
    }

    /**
     * Shows up to five decoration slots around the card when a frame exists. frameInfo is non-null
     * inside this branch because hasFrameUrl returned true. Each slot is shown and loaded when its
     * URL is non-null and hidden otherwise.
     */
    private fun bindLevelFrame() {
        val hasFrameUrl = hasFrameUrl()
        if (hasFrameUrl) {
            val lvFrameConstraint = contentDialogView.findViewById<View?>(R.id.userLvFrameConstraint)
            lvFrameConstraint?.visibility = View.VISIBLE
            val lvFrameCenterConstraint = contentDialogView.findViewById<View?>(R.id.userLvFrameCenterConstraint)
            lvFrameCenterConstraint?.visibility = View.VISIBLE

            val liver_user_info_frame_top = lvFrameConstraint?.findViewById<ImageView?>(R.id.liver_user_info_frame_top_iv)
            val liver_user_info_frame_left_top = lvFrameConstraint?.findViewById<ImageView?>(R.id.liver_user_info_frame_left_top_iv)
            val liver_user_info_frame_right_top = lvFrameConstraint?.findViewById<ImageView?>(R.id.liver_user_info_frame_right_top_iv)
            val liver_user_info_frame_left = lvFrameCenterConstraint?.findViewById<ImageView?>(R.id.liver_user_info_frame_left_iv)
            val liver_user_info_frame_right = lvFrameCenterConstraint?.findViewById<ImageView?>(R.id.liver_user_info_frame_right_iv)

            if (frameInfo!!.topUrl != null) {
                liver_user_info_frame_top?.visibility = View.VISIBLE
                ImageLoader.loadUrl(liver_user_info_frame_top, frameInfo!!.topUrl)
            } else {
                liver_user_info_frame_top?.visibility = View.GONE
            }

            if (frameInfo!!.leftTopUrl != null) {
                liver_user_info_frame_left_top?.visibility = View.VISIBLE
                ImageLoader.loadUrl(liver_user_info_frame_left_top, frameInfo!!.leftTopUrl)
            } else {
                liver_user_info_frame_left_top?.visibility = View.GONE
            }

            if (frameInfo!!.rightTopUrl != null) {
                liver_user_info_frame_right_top?.visibility = View.VISIBLE
                ImageLoader.loadUrl(liver_user_info_frame_right_top, frameInfo!!.rightTopUrl)
            } else {
                liver_user_info_frame_right_top?.visibility = View.GONE
            }

            if (frameInfo!!.leftUrl != null) {
                liver_user_info_frame_left?.visibility = View.VISIBLE
                ImageLoader.loadUrl(liver_user_info_frame_left, frameInfo!!.leftUrl)
            } else {
                liver_user_info_frame_left?.visibility = View.GONE
            }

            if (frameInfo!!.rightUrl != null) {
                liver_user_info_frame_right?.visibility = View.VISIBLE
                ImageLoader.loadUrl(liver_user_info_frame_right, frameInfo!!.rightUrl)
            } else {
                liver_user_info_frame_right?.visibility = View.GONE
            }
        } else {
            val lvFrameConstraint = contentDialogView.findViewById<View?>(R.id.userLvFrameConstraint)
            lvFrameConstraint?.visibility = View.GONE
            val lvFrameCenterConstraint = contentDialogView.findViewById<View?>(R.id.userLvFrameCenterConstraint)
            lvFrameCenterConstraint?.visibility = View.GONE
        }
    }

    private fun bindIconMode() {
        // The variable is pointed at whichever avatar container ends up visible, so every lookup
        // below targets the framed or unframed version currently shown.
        var LvFrameMode = contentDialogView.findViewById<View?>(R.id.LvFrameIconMode)
        val hasFrameUrl = hasFrameUrl()
        if (hasFrameUrl) {
            LvFrameMode?.visibility = View.VISIBLE
            val noLvFrameMode = contentDialogView.findViewById<View?>(R.id.noLvFrameIconMode)
            noLvFrameMode?.visibility = View.GONE
        } else {
            LvFrameMode?.visibility = View.GONE
            LvFrameMode = contentDialogView.findViewById<View?>(R.id.noLvFrameIconMode)
            LvFrameMode?.visibility = View.VISIBLE
        }
        val sex_login = LvFrameMode?.findViewById<ImageView?>(R.id.iv_sex)
        if ("0".equals(userInfo?.userSex)) sex_login?.setBackgroundResource(R.drawable.user_info_dialog_b)
        else sex_login?.setBackgroundResource(R.drawable.user_info_dialog_g)

        val iconIv_login = LvFrameMode?.findViewById<ImageView?>(R.id.userIconIv)
        if (!userInfo?.iconUrl.isNullOrEmpty()) {
            ImageLoader.loadUrl(iconIv_login, userInfo!!.getIconUrl())
        }
        val iconDressView = LvFrameMode?.findViewById<SVGAImageView?>(R.id.userIconDressView)
        val headFragmeUrl = userInfo?.headDress
        // headDressType 1 is treated as an SVGA animation loaded from the app image cache path,
        // with the Glide request bound to this fragment's lifecycle; any other type is loaded as a
        // static image.
        if (!headFragmeUrl.isNullOrEmpty()) {
            if (userInfo!!.headDressType == 1) {
                val url = DataCacheUtil.getAppImagePath(userInfo!!.headDress)
                SvgaLoader.loadSvga(userInfo!!.headDress, url, iconDressView!!, Glide.with(this))
            } else {
                ImageLoader.loadUrl(iconDressView, userInfo!!.headDress)
            }
        }

        val iconDressView_touch = LvFrameMode?.findViewById<View?>(R.id.userIconDressViewTouch)
        iconDressView_touch?.setOnClickListener { page: View? ->
            if (loadingView?.visibility == View.GONE) {
                UserSpaceInfoActivity.start(activity, userInfo?.getUserId())
            }
        }

        // CP 用户头像
        val cp_icon_view = LvFrameMode?.findViewById<View?>(R.id.rightIconConstraint)
        // A linked user fills the right-hand avatar slot using the same sex, icon and head-dress
        // rules as the main user; without one, both CP views are hidden.
        if (userInfo?.linkedUser != null) {
            val cpIconView = LvFrameMode?.findViewById<View?>(R.id.cp_icon_view)
            cpIconView?.visibility = View.VISIBLE
            cp_icon_view?.visibility = View.VISIBLE

            val linkedUserInfo = userInfo!!.linkedUser

            val sex_login_r = cp_icon_view?.findViewById<ImageView?>(R.id.iv_sex_r)
            if ("0".equals(linkedUserInfo!!.userSex)) sex_login_r?.setBackgroundResource(R.drawable.user_info_dialog_b)
            else sex_login_r?.setBackgroundResource(R.drawable.user_info_dialog_g)

            val userIconIv_r = cp_icon_view?.findViewById<ImageView?>(R.id.userIconIv_r)
            if (!linkedUserInfo.iconUrl.isNullOrEmpty()) ImageLoader.loadUrl(userIconIv_r, linkedUserInfo.getIconUrl())


            val iconDress_cp_View = cp_icon_view?.findViewById<SVGAImageView?>(R.id.userIconDressView_r)
            if (!linkedUserInfo.headDress.isNullOrEmpty()) {
                if (linkedUserInfo.headDressType == 1) {
                    val url = DataCacheUtil.getAppImagePath(linkedUserInfo.headDress)
                    SvgaLoader.loadSvga(linkedUserInfo.headDress, url, iconDress_cp_View!!, Glide.with(this))
                } else {
                    ImageLoader.loadUrl(iconDress_cp_View, linkedUserInfo.headDress)
                }
            }
            val iconDress_cp_View_touch = cp_icon_view?.findViewById<View?>(R.id.userIconDressViewTouch_r)
            iconDress_cp_View_touch?.setOnClickListener { c: View? -> this.onCpIconClick(c) }
        } else {
            var cpIconView = LvFrameMode?.findViewById<View?>(R.id.cp_icon_view)
            cpIconView?.visibility = View.GONE
            cp_icon_view?.visibility = View.GONE
        }
    }

    /**
     * Opens the linked user's space, with the same after-loading guard as the main avatar.
     */
    private fun onCpIconClick(v: View?) {
        if (loadingView?.visibility == View.GONE) {
            UserSpaceInfoActivity.start(activity, userInfo?.linkedUser?.getUserId())
        }
    }

    /**
     * Adds as many car items as fit in one row, computed by integer division. For example, a 1080
     * px screen with 30 px padding and 200 px per car gives (1080 - 60) / 200 = 5. Views are
     * appended to the layout and not cleared first.
     */
    private fun addCarViews(mLinearLayout: LinearLayout) {
        val screenWidth = ScreenAdapter.screenWidth
        val textPadding = AppUtils.getDimensionPixels(R.dimen.live_user_info_car_info_padding)
        val carWidth = AppUtils.getDimensionPixels(R.dimen.space_car_image_width) + AppUtils.getDimensionPixels(R.dimen.space_car_pading)
        val canShowCar = (screenWidth - textPadding * 2) / (carWidth)

        if (userInfo == null || userInfo!!.carList == null) return

        try {
            // Iterates over a copy, so changes to carList during the loop do not affect it.
            val cars: List<SongInfo?> = ArrayList<SongInfo?>(
                userInfo!!.carList!!
            )
            if (cars.size <= canShowCar) {
                for (song in cars) {
                    mLinearLayout.addView(createCarView(song!!.album, song.quality))
                }
            } else {
                for (i in 0..<canShowCar) {
                    mLinearLayout.addView(createCarView(cars[i]!!.album, cars[i]!!.quality))
                }
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    private fun addPhotoViews(photoLayout: LinearLayout) {
        // Fills up to five fixed slots. Each slot is reset to the default icon first, then loaded
        // if it has a tag or made INVISIBLE so the row keeps its spacing. For example, three tags
        // load slots 1 to 3 and hide slots 4 and 5.
        val size = min(5, userInfo!!.tags!!.size)

        val photo1: RoundAngleImageView? = photoLayout.findViewById<RoundAngleImageView?>(R.id.photo_1)
        photo1?.setImageResource(R.drawable.user_default_icon)
        if (size >= 1) {
            photo1?.visibility = View.VISIBLE
            ImageLoader.loadUrlWithPlaceholder(photo1, userInfo!!.tags!![0], R.drawable.user_default_icon)
        } else photo1?.visibility = View.INVISIBLE


        val photo2: RoundAngleImageView? = photoLayout.findViewById<RoundAngleImageView?>(R.id.photo_2)
        photo2?.setImageResource(R.drawable.user_default_icon)
        if (size >= 2) {
            photo2?.visibility = View.VISIBLE
            ImageLoader.loadUrlWithPlaceholder(photo2, userInfo!!.tags!![1], R.drawable.user_default_icon)
        } else photo2?.visibility = View.INVISIBLE


        val photo3: RoundAngleImageView? = photoLayout.findViewById<RoundAngleImageView?>(R.id.photo_3)
        photo3?.setImageResource(R.drawable.user_default_icon)
        if (size >= 3) {
            photo3?.visibility = View.VISIBLE
            ImageLoader.loadUrlWithPlaceholder(photo3, userInfo!!.tags!![2], R.drawable.user_default_icon)
        } else photo3?.visibility = View.INVISIBLE


        val photo4: RoundAngleImageView? = photoLayout.findViewById<RoundAngleImageView?>(R.id.photo_4)
        photo4?.setImageResource(R.drawable.user_default_icon)
        if (size >= 4) {
            photo4?.visibility = View.VISIBLE
            ImageLoader.loadUrlWithPlaceholder(photo4, userInfo!!.tags!![3], R.drawable.user_default_icon)
        } else photo4?.visibility = View.INVISIBLE


        val photo5: RoundAngleImageView? = photoLayout.findViewById<RoundAngleImageView?>(R.id.photo_5)
        photo5?.setImageResource(R.drawable.user_default_icon)
        if (size >= 5) {
            photo5?.visibility = View.VISIBLE
            ImageLoader.loadUrlWithPlaceholder(photo5, userInfo!!.tags!![4], R.drawable.user_default_icon)
        } else photo5?.visibility = View.INVISIBLE
    }

    /**
     * Fills the close-friends section. Logged-in users who tap it go to the relation detail page;
     * others go to the login screen unless it is already on top.
     */
    private fun bindRelation() {
        val relationRootLayout = contentDialogView.findViewById<View?>(R.id.relationRootLayout)
        val titleTxt = relationRootLayout?.findViewById<TextView?>(R.id.titleTxt)
        titleTxt?.text = "密友:"

        val miyouConstraint = contentDialogView.findViewById<View?>(R.id.miyouConstraint)
        val infoList = miyouConstraint?.findViewById<RecyclerView?>(R.id.infoList)
        val miyouTitle = miyouConstraint?.findViewById<TextView?>(R.id.miyouTitle)
        miyouConstraint?.setOnClickListener { miyouConstraint: View? ->
            // 密友跳转
            if (AccountDbManager.getInstance().hasLoginUser()) {
                val infoIntent = Intent(activity, RelationDetailInfoActivity::class.java)
                infoIntent.putExtra("userId", userInfo?.getUserId())
                val profileInfo = ProfileInfo()
                profileInfo.city = userInfo?.getUserId()
                profileInfo.region = userInfo?.getNickName()
                profileInfo.signature = userInfo?.getIconUrl()
                infoIntent.putExtra("userInfo", profileInfo)
                activity!!.startActivity(infoIntent)
            } else if (ActivityStackManager.getInstance().getTopActivity().javaClass != LoginShowDialogActivity::class.java) {
                val loginIntent = Intent(activity, LoginShowDialogActivity::class.java)
                activity!!.startActivity(loginIntent)
            }
        }
        // A non-empty stageItems list shows a horizontal friend list and hides the placeholder
        // title; null or empty shows the title instead.
        if (userInfo != null && userInfo?.stageItems != null) {
            if (userInfo!!.stageItems!!.size > 0) {
                // 赋值
                infoList?.visibility = View.VISIBLE
                miyouTitle?.visibility = View.GONE
                val mLayoutManager = LinearLayoutManager(activity)
                mLayoutManager.orientation = RecyclerView.HORIZONTAL
                infoList?.layoutManager = mLayoutManager
                val mAdapter = FriendListAdapter(activity!!)
                mAdapter.setDataList(userInfo?.stageItems!!)
                infoList?.adapter = mAdapter

                // Taps on the list go through a GestureDetector so a single tap opens the same
                // page as the section click. onDown returns false, so the down event still reaches
                // the RecyclerView and it can scroll.
                val mGestureListener: GestureDetector.OnGestureListener = object : GestureDetector.OnGestureListener {
                    override fun onSingleTapUp(e: MotionEvent): Boolean {
                        if (AccountDbManager.getInstance().hasLoginUser()) {
                            val infoIntent = Intent(activity, RelationDetailInfoActivity::class.java)
                            infoIntent.putExtra("userId", userInfo?.userId)
                            val profileInfo = ProfileInfo()
                            profileInfo.city = userInfo?.userId
                            profileInfo.region = userInfo?.nickName
                            profileInfo.signature = userInfo?.iconUrl
                            infoIntent.putExtra("userInfo", profileInfo)

                            activity!!.startActivity(infoIntent)
                        } else if (ActivityStackManager.getInstance().getTopActivity().javaClass != LoginShowDialogActivity::class.java) {
                            val loginIntent = Intent(activity, LoginShowDialogActivity::class.java)
                            activity!!.startActivity(loginIntent)
                        }
                        return true
                    }

                    override fun onDown(e: MotionEvent): Boolean {
                        return false
                    }

                    override fun onShowPress(e: MotionEvent) {
                    }

                    override fun onScroll(e1: MotionEvent, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
                        return false
                    }

                    override fun onLongPress(e: MotionEvent) {
                    }

                    override fun onFling(e1: MotionEvent, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
                        return false
                    }
                }
                val mGestureDetector = GestureDetector(activity, mGestureListener)
                // The detector's result is returned as the touch result: true after a single tap
                // consumes the event, and false lets the RecyclerView handle it.
                infoList?.setOnTouchListener { _, event ->
                    mGestureDetector.onTouchEvent(
                        event
                    )
                }
            } else {
                miyouTitle?.visibility = View.VISIBLE
                infoList?.visibility = View.GONE
            }
        } else {
            miyouTitle?.visibility = View.VISIBLE
            infoList?.visibility = View.GONE
        }
    }

    /**
     * True when any of the five frame URLs is non-empty; false while frameInfo is still null
     * before a successful fetch.
     */
    private fun hasFrameUrl(): Boolean {
        val frameInfo: BadgeInfo = this.frameInfo ?: return false
        return (!frameInfo.topUrl.isNullOrEmpty()
                || !frameInfo.leftTopUrl.isNullOrEmpty()
                || !frameInfo.rightTopUrl.isNullOrEmpty()
                || !frameInfo.leftUrl.isNullOrEmpty()
                || !frameInfo.rightUrl.isNullOrEmpty())
    }


    /**
     * Inflates one car item without a parent. A quality above 1 shows a count such as "x3" for 3;
     * otherwise the count is INVISIBLE, so its space stays reserved.
     */
    private fun createCarView(picUrl: String?, quality: Int): View? {
        val v = LayoutInflater.from(activity).inflate(R.layout.talent_space_userinfo_car_item, null)

        val carCount = v.findViewById<View?>(R.id.carCountView) as TextView
        if (quality > 1) {
            carCount.visibility = View.VISIBLE
            carCount.text = "x" + quality
        } else {
            carCount.visibility = View.INVISIBLE
        }

        val carView: ImageView = v.findViewById<View?>(R.id.carView) as ImageView
        ImageLoader.loadUrl(carView, picUrl)
        return v
    }

    /**
     * 关注用户
     */
    private fun attendUser() {
        // Each request builds a new helper with this dialog as its callback; success comes back
        // through onAttentionSuccess.
        val helper = AttentionHelper(activity, this, AccountDbManager.getInstance().currentUserId)
        helper.attend(userInfo?.getUserId())
    }

    /**
     * 取消关注
     */
    private fun cancelAttendUser() {
        // Success comes back through onCancelAttentionSuccess, which resets the follow state.
        val helper = AttentionHelper(activity, this, AccountDbManager.getInstance().currentUserId)
        helper.cancelAttend(userInfo?.getUserId())
    }

    /**
     * Runs on the task's worker thread. A null response or any exception returns 2 and leaves the
     * placeholder in place. On success it returns 1 after writing userInfo and frameInfo, and the
     * done callback rebinds only after that.
     */
    private fun loadUserInfo(): Int {
        try {
            var userInfo = RoomApi().getRoomMemberInfo(this.userInfo?.getUserId(), roomId)
            if (userInfo != null) {
                val songKey = this.userInfo?.timestamp
                // Carries the songKey from the placeholder onto the server object, using 0 when
                // none was set.
                userInfo.timestamp = songKey ?: 0L
                userInfo.sdkVersion = LiveRoomManager.getInstance().getUserName(userInfo.userId)
                this.userInfo = userInfo
                // A non-blank avatarFrame selects the frame by item; otherwise it is looked up by
                // userLiveLevel. Either lookup may return null, which makes hasFrameUrl false.
                frameInfo = if (TextUtil.isNotBlank(userInfo.avatarFrame)) {
                    LiveRoomManager.getInstance().getUserItem(userInfo.avatarFrame)
                } else {
                    LiveRoomManager.getInstance().getPlayerItem(userInfo.userLiveLevel)
                }
                return 1
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return 2
    }
}
