/*
 * Drives a two-stage third-party login: an authorization code is exchanged for a user profile,
 * that profile is sent to the third-party login endpoint, and the result decides which screen
 * comes next. Each stage is a WeakAsyncTask whose work step returns an android.os.Message and
 * whose done callback hands it to handleLoginMessage, which dispatches on what: 3 starts stage
 * two, 1 routes by session token, and 2 and 4 show errors. The object keeps userId and avatarUrl
 * between stages: startWxLogin clears them, processLoginResult fills them, and onLoginSucceeded
 * and routeAfterAuth read them. Both preExecute steps tag the top activity's intent with
 * requestCode 200, which routeAfterAuth later checks to choose the phone-binding route.
 */
package app.account.binding

import android.content.Intent
import android.os.Message
import app.chat.ChatManager
import app.cache.UserInfoStore
import app.download2.AccountDbManager
import app.emoji.bean.AccountInfo
import app.emoji.bean.AccountInfo2
import app.live.model.AccountBindInfo
import app.live2.LiveRoomManager
import app.message2.MessageManager
import app.task.WeakAsyncTask
import app.ui.dialog.IosAlertDialog
import app.util2.AppLog
import app.util2.CacheKeys
import app.util2.AppUtils
import app.util2.DataCacheUtil
import app.util2.ToastDialogHelper
import api.AccountApi
import api.ChatMessageSync
import com.app.hero.ui.R
import com.app.hero.ui.account.BindingTelephoneActivity
import com.app.hero.ui.account.LoginShowDialogActivity
import com.app.hero.ui.account.RecentLoginStateActivity
import com.app.hero.ui.account.kt.RegisteredAddUserInfoActivity
import com.app.hero.ui.context.ActivityStackManager
import com.app.hero.ui.context.BaseFragmentActivity
import com.app.hero.ui.context.HeroApplication
import com.app.hero.ui.live.LiveMainActivity
import com.app.hero.ui.market.GiftActivity
import app.live.model.UserProfile
import com.app.hero.ui.page.live.LiveActivity

object LoginFlow {

    // ── Login state ─────────────────────────────────────────────────────────
    private var userId:    String = ""
    /**
     * userId above holds the profile url from the login response and feeds onLoginSucceeded and
     * saveFbQqLogin. avatarUrl is passed to the profile-completion screen as headerIcon and is set
     * only when the session token is "1".
     */
    private var avatarUrl: String? = null

    // ── Network call ────────────────────────────────────────────────────────
    private fun fetchLoginInfo(appId: String, code: String): Message {
        // Stage one calls getWechatUserInfo with appId and code. A retryCount of 0 yields what = 3
        // carrying the whole profile. Any other count yields what = 4 carrying localPath as the
        // text for the failure toast.
        val msg = Message.obtain()
        val loginServer = AccountApi()
        try {
            val userInfo = loginServer.getWechatUserInfo(appId, code)
            AppLog.logKlog("LoginShowDialogActivity     userInfo   $userInfo    msg   $msg")
            if (userInfo.retryCount == 0) {
                msg.obj = userInfo
                msg.what = 3
            } else {
                msg.obj = userInfo.localPath
                msg.what = 4
            }
        } catch (e: Exception) {
            // On an exception obj stays null, so handleLoginMessage uses its fixed fallback text.
            msg.what = 4
        }
        return msg
    }

    // ── Third-party login + evaluate login result ───────────────────────────
    private fun processLoginResult(type: String, userInfoJson: UserProfile?): Message {
        // Stage two. If userInfoJson is null, the message keeps the what of a freshly obtained
        // Message (0), which handleLoginMessage ignores, so the flow stops without feedback.
        val msg = Message.obtain()
        if (userInfoJson != null) {
            msg.what = -1000
            try {
                val loginServer = AccountApi()
                // For type "3", coverUrl is inverted before sending: "1" becomes "0", and anything
                // else, including null, becomes "1".
                if (type == "3") {
                    if ("1" == userInfoJson.coverUrl) {
                        userInfoJson.coverUrl = "0"
                    } else {
                        userInfoJson.coverUrl = "1"
                    }
                }
                loginServer.loginType = userInfoJson.progress
                val dto = loginServer.thirdPartyLogin(
                    type, userInfoJson.title, userInfoJson.album,
                    userInfoJson.coverUrl, userInfoJson.fileName,
                    userInfoJson.lyricUrl, userInfoJson.songId,
                    userInfoJson.artist, 2, false
                )
                val profile = dto?.profile
                // Both the response and its profile are required. If either is null, the result is
                // what = 2, the auth-failure dialog.
                if (dto != null && profile != null) {
                    // This must be set before the when below, because onLoginSucceeded reads
                    // userId for the push upload and the chat reload.
                    userId = profile.url
                    val userInfo = profile.toSongInfo()
                    // Token "0" runs the success hooks here inside the work step. Token "1" only
                    // records the avatar. Any other token does neither.
                    when (dto.sessionToken) {
                        "0" -> onLoginSucceeded()
                        "1" -> {
                            avatarUrl = userInfo.headUrl
                            if (type == "3") userInfo.wechatName = userInfoJson.album
                            // A non-empty artist from the request overrides headUrl; with headUrl
                            // "a" and artist "b" the screen gets "b".
                            if (userInfoJson.artist != null && userInfoJson.artist!!.isNotEmpty()) {
                                avatarUrl = userInfoJson.artist
                            }
                        }
                    }
                    AppLog.logKlog("WXLoginResDoHttpRequestManger  userInfo   ${userInfo.nickname}")
                    // The default activation state is stored as "1" only if the account logging in
                    // is the one already current and it needs no activation. A different or absent
                    // current user skips this.
                    val oldUserId = AccountDbManager.getInstance().currentUserId
                    if (oldUserId != null) {
                        val newUserId = userInfo.userId
                        if (newUserId != null && oldUserId == newUserId &&
                            !AccountDbManager.getInstance().needsActivation(oldUserId)) {
                            AccountDbManager.getInstance().saveDefaultActivateState(oldUserId, "1")
                        }
                    }
                    // Records which third-party type this userId logged in with.
                    AccountDbManager.getInstance().saveFbQqLogin(userId, type)
                    // Type "3" is stored as account type "4"; other types are stored unchanged.
                    val accountType = if (type == "3") "4" else type
                    // The password is always null here, so saveLoginState never writes an
                    // AccountBindInfo on this path.
                    saveLoginState(userInfo, userInfo.account, null, accountType)
                    // obj carries the raw session token so that handleLoginMessage can route on
                    // it.
                    msg.what = 1
                    msg.obj  = dto.sessionToken
                } else {
                    msg.what = 2
                }
            } catch (e: Exception) {
                msg.what = 2
            }
        }
        return msg
    }

    // ── Finish the current login page ───────────────────────────────────────
    private fun finishLoginPage(resultCode: Int) {
        // Closes the top activity after login, but only if it is a BaseFragmentActivity. Three
        // cases are checked in order: a caller waiting for a result, a named destination activity,
        // or neither.
        val current = ActivityStackManager.getInstance().topActivity
        val activity = current as? BaseFragmentActivity
        if (activity != null) {
            val distActivityName = activity.intent.getStringExtra("dst_activity_name")
            val needCallback     = activity.intent.getBooleanExtra("start_activity_state", false)
            AppLog.logKlog("LoginShowDialogActivity   did    finishLogin     需要回调    $needCallback    活动名称     $distActivityName")
            if (needCallback) {
                val intent = Intent()
                // Returns an empty Intent with resultCode; routeAfterAuth passes -1, which equals
                // Activity.RESULT_OK.
                activity.setResult(resultCode, intent)
                if (!activity.isFinishing) activity.finish()
            } else if (distActivityName != null && distActivityName.trim { it <= ' ' }.isNotEmpty()) {
                try {
                    // GiftActivity is opened through its open helper with the INTENT_KEY_DATA
                    // extra. Any other name is loaded by reflection, and an unknown name is only
                    // logged before the page is finished anyway.
                    if (distActivityName == GiftActivity::class.java.name) {
                        GiftActivity.open(activity,
                            activity.intent.getStringExtra("INTENT_KEY_DATA"), null)
                    } else {
                        activity.startActivity(
                            Intent(activity, Class.forName(distActivityName))
                        )
                    }
                } catch (e: ClassNotFoundException) {
                    e.printStackTrace()
                }
                if (!activity.isFinishing) activity.finish()
            } else {
                if (!activity.isFinishing) activity.finish()
            }
        }
    }

    // ── Sync push settings after login ──────────────────────────────────────
    private fun syncUserInfo() {
        // Fetches push settings for the user AccountDbManager reports as current and stores them
        // with AppUtils.saveNotificationSettings.
        val userInfo = ChatMessageSync().getUserPushSetting(
            AccountDbManager.getInstance().currentUserId)
        AppUtils.saveNotificationSettings(userInfo)
    }

    // ══════════════════════════════════════════════════════════════════════
    // Public entry-point
    // ══════════════════════════════════════════════════════════════════════

    /**
     * Fetches the login user info for the given app id and authorization code,
     * then continues with the third-party login.
     */
    @JvmStatic
    fun startWxLogin(appId: String, code: String) {
        // Clears values from a previous attempt so that its avatar or id cannot carry into this
        // login.
        avatarUrl = null
        userId    = ""
        AppLog.logKlog("WXLoginResDoHttpRequestManger     appId   $appId    code   ***")

        WeakAsyncTask.AsyncFactory.create<LoginFlow, Message?>(this)
            .setPreExecute { target ->
                val cur = ActivityStackManager.getInstance().topActivity
                val a   = cur as? BaseFragmentActivity
                if (a != null) {
                    AppLog.logKlog("currentActivity      ${a.javaClass}   ")
                    // Tags the page with 200. routeAfterAuth reads this tag from whatever activity
                    // is on top when the result arrives, so the tag takes effect only if this same
                    // page is still on top.
                    a.intent.putExtra("requestCode", 200)
                }
            }
            .setAsyncExec { target -> target.fetchLoginInfo(appId, code) }
            .setDoneCallback { target, msg -> target.handleLoginMessage(msg) }
            .start()
    }

    /**
     * Runs the third-party login with the fetched user info in the background.
     */
    private fun startLoginTask(type: String, userInfo: UserProfile?) {
        // Same task shape as startWxLogin, but the work step is processLoginResult, whose what
        // value of 1 or 2 reaches handleLoginMessage.
        WeakAsyncTask.AsyncFactory.create<LoginFlow, Message?>(this)
            .setPreExecute { target ->
                val cur = ActivityStackManager.getInstance().topActivity
                val a   = cur as? BaseFragmentActivity
                if (a != null) a.intent.putExtra("requestCode", 200)
            }
            .setAsyncExec { target -> target.processLoginResult(type, userInfo) }
            .setDoneCallback { target, msg -> target.handleLoginMessage(msg) }
            .start()
    }

    // ══════════════════════════════════════════════════════════════════════
    // Task result handling
    // ══════════════════════════════════════════════════════════════════════

    private fun handleLoginMessage(msg: Message?) {
        // Values 3 and 4 come from fetchLoginInfo, and 1 and 2 come from processLoginResult. Any
        // other value, such as 0, is ignored.
        if (msg == null) return
        when (msg.what) {
            1 -> {
                val token = msg.obj as? String
                // A non-String obj is dropped without feedback.
                if (token != null) routeAfterAuth(token)
            }
            2 -> showLoginError(AppUtils.getStringRes(R.string.acc_auth_fail))
            3 -> {
                // Hard cast: what = 3 is only set together with a UserProfile object.
                val info = msg.obj as UserProfile
                AppLog.logKlog("WXLoginResDoHttpRequestManger       UserProfile    $info")
                // Always continues as type "3", which processLoginResult uses for the coverUrl
                // flip and maps to account type "4".
                startLoginTask("3", info)
            }
            4 -> {
                val errorMsg = msg.obj as? String
                // Blank or missing text, as after an exception, falls back to a fixed message.
                ToastDialogHelper.showFailToast(
                    if (errorMsg == null || errorMsg.trim { it <= ' ' }.isEmpty()) "登录信息获取失败" else errorMsg
                )
            }
        }
    }

    // ── Finish / navigate after login ───────────────────────────────────────
    private fun routeAfterAuth(type: String) {
        // Token "1" sends the user to complete the profile. Every other token, including "0",
        // closes the login page and heads back toward the live room.
        if ("1" == type) {
            val cur = ActivityStackManager.getInstance().topActivity
            val activity = cur as? BaseFragmentActivity
            if (activity != null) {
                // -1 is the default when the tag is absent, so it never matches 200.
                val reqCode = activity.intent.getIntExtra("requestCode", -1)
                AppLog.logKlog("WXLoginResDoHttpRequestManger   requestCode    $reqCode")
                // With the 200 tag, both login screens are closed and BindingTelephoneActivity
                // opens first, carrying the profile-completion intent in its jumpIntent extra.
                if (reqCode == 200) {
                    ActivityStackManager.getInstance()
                        .finishActivityByClass(RecentLoginStateActivity::class.java)
                    ActivityStackManager.getInstance()
                        .finishActivityByClass(LoginShowDialogActivity::class.java)
                    val registeredIntent = Intent(activity, BindingTelephoneActivity::class.java)
                    registeredIntent.putExtra("isShowPwd", 0)
                    registeredIntent.putExtra("viewType", 0)
                    registeredIntent.putExtra("requestCode", reqCode)
                    val addUserInfoIntent = Intent(activity, RegisteredAddUserInfoActivity::class.java)
                    val headerIcon = avatarUrl
                    if (headerIcon != null && headerIcon.isNotEmpty()) addUserInfoIntent.putExtra("headerIcon", headerIcon)
                    addUserInfoIntent.putExtra("requestCode", reqCode)
                    registeredIntent.putExtra("jumpIntent", addUserInfoIntent)
                    activity.startActivity(registeredIntent)
                } else {
                    // Without the tag, the profile screen is started directly for request code
                    // 101.
                    val addUserInfoIntent = Intent(activity, RegisteredAddUserInfoActivity::class.java)
                    val headerIcon = avatarUrl
                    if (headerIcon != null && headerIcon.isNotEmpty()) addUserInfoIntent.putExtra("headerIcon", headerIcon)
                    activity.startActivityForResult(addUserInfoIntent, 101)
                }
            }
        } else {
            // -1 is Activity.RESULT_OK for a caller that asked for a result.
            finishLoginPage(-1)
            // Runs returnToLiveRoom on the main thread 50 ms after the login page has been told to
            // finish.
            HeroApplication.postDelayedToMainThread({ returnToLiveRoom() }, 50L)
        }
    }

    // ── Return to live room ─────────────────────────────────────────────────
    private fun returnToLiveRoom() {
        // Does nothing unless a live activity is in the stack.
        if (!ActivityStackManager.getInstance().hasLiveActivity()) return
        val roomDetail = LiveRoomManager.getInstance().getRoomInfo()
        if (roomDetail != null) {
            // freeCount is zeroed in the stored room info before the room is left.
            roomDetail.freeCount = 0
            LiveRoomManager.getInstance().setRoomInfo(roomDetail)
        }
        // Unwinds the stack to LiveActivity and then to LiveMainActivity before leaving the room
        // with leaveKRoom.
        ActivityStackManager.getInstance().finishActivitiesUntil(LiveActivity::class.java, false)
        ActivityStackManager.getInstance().finishActivitiesUntil(LiveMainActivity::class.java, false)
        LiveRoomManager.getInstance().leaveKRoom()
    }

    // ── Core success path ───────────────────────────────────────────────────
    private fun onLoginSucceeded() {
        // Runs only for session token "0", from within processLoginResult's work step.
        // uploadPushInfo and reloadChats take userId from the response, so it must already be set.
        AppUtils.uploadPushInfo(userId)
        syncUserInfo()
        ChatManager.getInstance().reloadChats(userId)
        MessageManager.getInstance().fetchNewMsgCount()
    }
    // ── Persist login state ────────────────────────────────────────────────
    private fun saveLoginState(
        userInfo: AccountInfo2?,
        account: String?,
        password: String?,
        accountType: String?
    ) {
        // The cached avatar file is deleted on every call, even when userInfo is null.
        DataCacheUtil.deleteFile(CacheKeys.AccountInfo.getAvatarCachePath())
        if (userInfo != null) {
            AccountDbManager.getInstance().saveUserInfo(userInfo)
            val aiTemp = AccountInfo()
            aiTemp.account   = account
            aiTemp.password  = password
            aiTemp.accountType = accountType
            aiTemp.qqName    = userInfo.qqName
            aiTemp.fbName    = userInfo.fbName
            aiTemp.wechatName = userInfo.wechatName
            // Account, password, account type and the three third-party names are stored as JSON
            // under the user id through saveConnection.
            val json = aiTemp.toJson()
            AccountDbManager.getInstance().saveConnection(userInfo.userId, json)
            // A bind record is written only when both account and password are non-blank after
            // trimming characters up to space.
            if (account != null && account.trim { it <= ' ' }.isNotEmpty() && password != null &&
                password.trim { it <= ' ' }.isNotEmpty()) {
                UserInfoStore().save(AccountBindInfo(userInfo.userId, account, password))
            }
        }
    }

    /**
     * Shows a dialog with a warning title on the top BaseFragmentActivity. If no such activity is
     * on top, nothing is shown.
     */
    private fun showLoginError(msg: String?) {
        val cur = ActivityStackManager.getInstance().topActivity
        val activity = cur as? BaseFragmentActivity
        if (activity != null) {
            val dialog = IosAlertDialog(activity, null)
            dialog.setTitle(activity.resources.getString(R.string.dia_warm_prompt))
            // A null or blank message uses the generic login_fail text.
            if (msg != null && msg.trim { it <= ' ' }.isNotEmpty()) {
                dialog.setMessage(msg)
            } else {
                dialog.setMessage(AppUtils.getStringRes(R.string.login_fail))
            }
            dialog.show()
        }
    }
}
