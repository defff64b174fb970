/*
 * Shows the accounts that have signed in on this device and lets the user switch to one or remove
 * one. refreshAccountList reads users and connections from AccountDbManager. It deletes invalid or
 * surplus accounts and copies connection fields onto each account. It also picks the most recent
 * login, and updateViews then hands the result to RecentLoginStateAdapter. onResume runs this
 * through reloadAccounts. buildLoginMessage and buildRemoveAccountMessage do the work for a chosen
 * account and return a Message whose what code handleMessage turns into a toast, a finish or a
 * login screen. accountList, connectionList and lastLoginUserId are filled by refreshAccountList
 * and read by the builders, so the list must be loaded before a switch is built.
 */
package com.app.hero.ui.account

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Message
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import api.AccountApi
import api.ChatMessageSync
import api.GroupManager
import app.account.binding.LoginLauncher
import app.account.binding.RecentLoginStateAdapter
import app.chat.ChatManager
import app.download2.AccountDbManager
import app.download2.AppSystemMessageManager
import app.emoji.bean.AccountInfo
import app.emoji.bean.AccountInfo2
import app.error.NetworkException
import app.live2.LiveRoomManager
import app.message2.MessageManager
import app.order.UserSelection
import app.util2.AppLog
import app.util2.AppUtils
import app.util2.ToastDialogHelper
import com.app.hero.ui.R
import com.app.hero.ui.context.ActivityStackManager
import com.app.hero.ui.context.SwipeBackActivity
import com.app.hero.ui.customview.BaseRecyclerView
import androidx.activity.result.contract.ActivityResultContracts

/**
 * Implements View.OnClickListener itself so the title bar's back button and edit button share one
 * handler, onClick.
 */
class RecentLoginStateActivity : SwipeBackActivity(), View.OnClickListener {
    private var recyclerView: BaseRecyclerView? = null
    private var accountAdapter: RecentLoginStateAdapter? = null
    /**
     * Accounts as read from AccountDbManager, then enriched in place with connection fields; it is
     * null until the first refresh.
     */
    private var accountList: java.util.ArrayList<AccountInfo2>? = null

    /**
     * Past this count, refreshAccountList deletes the oldest entries from storage. It never
     * deletes the current user.
     */
    private val MAX_DISPLAY_COUNT: Int = 5

    /**
     * what codes shared between the build* methods and handleMessage; handleMessage has branches
     * for 2, 4, 7 and 8.
     */
    private val MSG_SWITCH_ACCOUNT: Int = 1
    private val MSG_LOGIN_SUCCESS: Int = 2
    private val MSG_SWITCH_FAILED: Int = 4
    private val MSG_SHOW_LOGIN_DIALOG: Int = 7
    private val MSG_PHONE_LOGIN: Int = 8

    private var needSort = false
    /**
     * Toggled by the top-right button and mirrored into the adapter by updateEditState.
     */
    private var isEditMode = false
    /**
     * userId of the connection with the greatest lastUpdateTime; it is passed to the adapter
     * through setAccountId.
     */
    private var lastLoginUserId: String? = null
    /**
     * Per-account login records (type, account, password, area code) that the merge in
     * refreshAccountList and buildLoginMessage look up by userId.
     */
    private var connectionList: ArrayList<AccountInfo>? = null

    /**
     * Initialised only on Android R and newer. handleMessage reads it only under the same version
     * check, so older devices never touch the uninitialised property.
     */
    private lateinit var activityResultLauncher: androidx.activity.result.ActivityResultLauncher<Intent>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.recent_login_state_activity_layout)

        // Registration happens in onCreate because the Activity Result API requires it before the
        // activity is started. A RESULT_OK finishes this screen, matching the onActivityResult
        // branch used on older versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            activityResultLauncher =
                registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result: androidx.activity.result.ActivityResult ->
                    AppLog.logKlog("ActivityResult   " + result.resultCode)
                    if (result.resultCode == Activity.RESULT_OK) {
                        finish()
                    }
                }
        }

        needSort = true
        setSwipeEnabled(true)
        // Only the views are set up here; the account data is loaded by onResume through
        // reloadAccounts.
        initRecyclerView()
    }

    /**
     * Fetches the push settings for whatever user id AccountDbManager reports at call time and
     * stores them through AppUtils.
     */
    private fun reportCurrentUser() {
        val s: ChatMessageSync = ChatMessageSync()
        val information = s.getUserPushSetting(AccountDbManager.getInstance().getCurrentUserId())
        AppUtils.saveNotificationSettings(information)
    }

    /**
     * Makes the top-right button visible and clickable on every call. It stores the mode, switches
     * the label between edit_over and edit_info, and pushes the mode to the adapter if one exists.
     */
    private fun updateEditState(isSelected: Boolean) {
        val topRightLayout = this@RecentLoginStateActivity.findViewById<View>(R.id.topRightLayout)
        topRightLayout.setVisibility(View.VISIBLE)
        topRightLayout.setOnClickListener(this)

        isEditMode = isSelected
        val titleTV = this@RecentLoginStateActivity.findViewById<View>(R.id.topRightTV) as TextView
        titleTV.setVisibility(View.VISIBLE)

        if (isEditMode) {
            titleTV.setText(R.string.edit_over)
        } else {
            titleTV.setText(R.string.edit_info)
        }
        accountAdapter?.setEditMode(isEditMode)
    }

    /**
     * Sets the title, wires the back button and starts the screen outside edit mode.
     */
    private fun initTitleBar() {
        val titleTV = this@RecentLoginStateActivity.findViewById<View>(R.id.titleTV) as TextView
        titleTV.setText(R.string.login_history)

        val topLeftLayout = findViewById<View>(R.id.topLeftLayout)
        topLeftLayout.setVisibility(View.VISIBLE)
        topLeftLayout.setOnClickListener(this)

        updateEditState(false)
    }

    /**
     * Loads accounts and connections, prunes storage and prepares the fields that updateViews
     * shows. Whenever it deletes something, it calls reloadAccounts(true) and returns, so the
     * whole pass repeats on the re-read data.
     */
    private fun refreshAccountList(): kotlin.Unit {
        //获取所有用户
        this@RecentLoginStateActivity.accountList = AccountDbManager.getInstance().getAllUserInfos()
        // With no stored accounts, the login screen is started and this one finished. finish()
        // does not return, so the method keeps running, and the last block resets edit mode.
        if (this@RecentLoginStateActivity.accountList == null || this@RecentLoginStateActivity.accountList!!.isEmpty()) {
            noAnimation = true
            val startLoginActivity = LoginLauncher(this@RecentLoginStateActivity)
            startLoginActivity.start(true)
            this@RecentLoginStateActivity.finish()
        }
        this@RecentLoginStateActivity.connectionList =
            AccountDbManager.getInstance().getConnections()
        var isNeedReload = false
        if ((this@RecentLoginStateActivity.accountList != null) && (this@RecentLoginStateActivity.accountList!!.size > 0)) {
            for (user in this@RecentLoginStateActivity.accountList!!) {
                AppLog.logKlog("Delete UserId   checkId   " + user.userId)
                // Any account whose userId is null, empty or "0" is deleted from storage. The loop
                // walks the in-memory list, which removeUser does not shrink.
                if (user.userId.isNullOrEmpty() || user.userId == "0") {
                    AccountDbManager.getInstance().removeUser(user.userId)
                    isNeedReload = true
                }
            }
            if (isNeedReload) {
                this@RecentLoginStateActivity.reloadAccounts(true)
                return
            }
        }

        // The trim, merge and last-login search run only when both lists are non-empty. Otherwise
        // lastLoginUserId keeps its previous value.
        if ((this@RecentLoginStateActivity.accountList != null) && (this@RecentLoginStateActivity.accountList!!.size > 0) && (this@RecentLoginStateActivity.connectionList != null) && (this@RecentLoginStateActivity.connectionList!!.size > 0)) {
            if (this@RecentLoginStateActivity.accountList!!.size > this@RecentLoginStateActivity.MAX_DISPLAY_COUNT) {
                // 超过最大限制数，删除多余的账户
                val blankCount =
                    this@RecentLoginStateActivity.accountList!!.size - this@RecentLoginStateActivity.MAX_DISPLAY_COUNT
                for (index in 0..<blankCount) {
                    val accountId: String? =
                        this@RecentLoginStateActivity.accountList!!.get(index).userId
                    AppLog.logKlog("AccountManagerActivity   accList    (" + accountId + "," + this@RecentLoginStateActivity.accountList!!.get(index).nickName + ")")
                    if (accountId != AccountDbManager.getInstance().getCurrentUserId()) {
                        AccountDbManager.getInstance().removeUser(accountId)
                        isNeedReload = true
                    }
                }
                if (isNeedReload) {
                    this@RecentLoginStateActivity.reloadAccounts(true)
                    return
                }
            } else {
                if (isNeedReload) {
                    this@RecentLoginStateActivity.reloadAccounts(true)
                    return
                }

                // 检查当前账号是否在列表中
                var isCurrentExist = false
                for (infoUser in this@RecentLoginStateActivity.accountList!!) {
                    if (infoUser.userId == AccountDbManager.getInstance()
                            .getCurrentUserId()
                    ) {
                        isCurrentExist = true
                    }
                }
                if (!isCurrentExist) {
                    val u: AccountInfo2? =
                        AccountDbManager.getInstance().findUserInfo(AccountDbManager.getInstance().getCurrentUserId())
                    val info: AccountInfo? =
                        AccountDbManager.getInstance().findConnection(AccountDbManager.getInstance().getCurrentUserId())
                    if ((info != null) && (u != null)) {
                        this@RecentLoginStateActivity.accountList!!.add(u)
                    } else {
                        AccountDbManager.getInstance().onLoginChanged(true)
                    }
                }
            }

            // Copies connection fields onto the matching account and stops at the first match. contact
            // is only overwritten when accountType is not "0". kgId and countryCode keep their old values when the
            // connection field is null.
            for (user in this@RecentLoginStateActivity.accountList!!) {
                val userId: String? = user.userId
                for (info in this@RecentLoginStateActivity.connectionList!!) {
                    val Id: String? = info.userId
                    if ((userId != null) && (userId == Id)) {
                        user.accountType = info.accountType
                        if ("0" != user.accountType) {
                            user.contact = info.account
                        }
                        val prefix: String? = info.kgId
                        if (prefix != null) {
                            user.kgId = prefix
                        }
                        val areaCode: String? = info.areaCode
                        if (areaCode != null) {
                            user.countryCode = areaCode
                        }
                        break
                    }
                }
            }

            // 找到最后登录的用户
            var maxTime = ""
            for (info in this@RecentLoginStateActivity.connectionList!!) {
                if (info.lastUpdateTime.compareTo(maxTime) > 0) {
                    maxTime = info.lastUpdateTime
                    this@RecentLoginStateActivity.lastLoginUserId = info.userId
                }
            }
        }

        // An empty list leaves nothing to edit, so the title button goes back to its non-edit
        // label.
        if ((this@RecentLoginStateActivity.accountList == null) || this@RecentLoginStateActivity.accountList!!.isEmpty()) {
            this@RecentLoginStateActivity.updateEditState(false)
        }
    }

    /**
     * Forwards the last-login id and the list, which may be null, to the adapter; it does nothing
     * when the adapter was never attached.
     */
    private fun updateViews(): kotlin.Unit {
        AppLog.logKlog("RecentLoginStateActivity  accList   " + (this@RecentLoginStateActivity.accountList == null) + "      count   " + this@RecentLoginStateActivity.accountList?.size)

        this@RecentLoginStateActivity.accountAdapter?.setAccountId(this@RecentLoginStateActivity.lastLoginUserId)
        this@RecentLoginStateActivity.accountAdapter?.setUserList(this@RecentLoginStateActivity.accountList)
    }

    private fun initRecyclerView() {
        val recyclerLayoutManager = LinearLayoutManager(this@RecentLoginStateActivity)
        recyclerLayoutManager.setOrientation(LinearLayoutManager.VERTICAL)

        this@RecentLoginStateActivity.recyclerView =
            this@RecentLoginStateActivity.findViewById<BaseRecyclerView?>(R.id.recent_account_list) as BaseRecyclerView?
        this@RecentLoginStateActivity.recyclerView?.setLayoutManager(recyclerLayoutManager)
        // The adapter is read back from the RecyclerView with a safe cast, so accountAdapter stays
        // null if the view is missing; every later use goes through ?.
        val accountAdapter: RecentLoginStateAdapter =
            RecentLoginStateAdapter(this@RecentLoginStateActivity, this@RecentLoginStateActivity)
        this@RecentLoginStateActivity.recyclerView?.setAdapter(accountAdapter)
        this@RecentLoginStateActivity.accountAdapter =
            this@RecentLoginStateActivity.recyclerView?.getAdapter() as? RecentLoginStateAdapter
        // ScrollListener overrides nothing, so attaching it leaves scrolling unchanged.
        this@RecentLoginStateActivity.recyclerView?.addOnScrollListener(ScrollListener())

        initTitleBar()
    }

    /**
     * Runs after a successful switch. reportCurrentUser runs before setCurrentUserId, so it uses
     * the id AccountDbManager held on entry, while chats, live room and push upload use
     * loginUserId directly.
     */
    private fun completeLogin(loginUserId: String) {
        // 上传推送信息
        AppUtils.uploadPushInfo(loginUserId)
        this.reportCurrentUser()
        ChatManager.getInstance().reloadChats(loginUserId)
        MessageManager.getInstance().fetchNewMsgCount()
        LiveRoomManager.getInstance().currentUserId = loginUserId

        AccountDbManager.getInstance().setCurrentUserId(loginUserId)

        val pendingUrl = AppSystemMessageManager.getInstance().pendingUrl
        AppSystemMessageManager.getInstance().updateUrl(pendingUrl)
    }

    // 账号切换逻辑
    private fun switchAccountInternal(
        account: String?,
        password: String?,
        accountModeManager: AccountApi,
        isPhoneLogin: Boolean,
        areaCode: String?,
    ): Int {
        // Returns 0 only when the first result entry starts with "0" and has at least five fields;
        // it returns 1 when the result list is null, empty or unrecognised. Example: "0|123|a|b|7"
        // saves protocol version 7 for user "123" and returns 0. "0|msg" throws
        // NetworkException("msg"). A non-numeric version makes toInt throw, and callers catch that
        // as a failure.
        var errCode: Int = 1
        AppLog.logKlog("======================>切换账号 传输账号 " + account + "   " + "******" + "  " + isPhoneLogin + " " + areaCode)
        // 3 手机登录
        val accessLevel: String
        // A phone login with area code "86" sends "3|86". A null area code is rendered by the
        // string template as "3|null".
        if (isPhoneLogin) {
            accessLevel = "3|$areaCode"
        } else {
            accessLevel = "1"
        }
        val resultList = accountModeManager.talentLogin(account, password, accessLevel, 1)
        if ((resultList == null) || resultList.isEmpty()) {
            return 1
        }
        val result = resultList.get(0) as String?
        if (!result.isNullOrEmpty()) {
            // Trailing empty fields are dropped, so "0|123|||" becomes two parts and takes the
            // exception branch instead of the success branch.
            val parts = result.split("\\|".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            if (parts.isNotEmpty() && parts[0] == "0") {
                if (parts.size >= 5) {
                    val userId = parts[1]
                    val version = parts[4]
                    if (version != null && !version.trim { it <= ' ' }.isEmpty()) {
                        AccountDbManager.getInstance()
                            .saveProtocolVersion(userId, version.toInt(), 0)
                    }
                    errCode = 0
                } else if (parts.size >= 2) {
                    throw NetworkException(parts[1])
                }
            }
        }
        // Groups are saved even when errCode stays 1. Elements that are not UserSelection become
        // null entries in the list.
        if (resultList.size >= 2) {
            val ownerGroups = resultList.get(1)
            if (ownerGroups is java.util.ArrayList<*>) {
                val groups = java.util.ArrayList<UserSelection?>()
                for (o in ownerGroups) {
                    groups.add(o as? UserSelection)
                }
                //本地保存群
                GroupManager.getInstance().saveLocalGroups(groups)
            }
        }
        return errCode
    }

    /**
     * If the removed user is the current one, onLoginChanged(false) runs before the row is
     * deleted. A null userId is still passed to removeUser.
     */
    fun buildRemoveAccountMessage(userId: String?): Message {
        if (userId != null && userId == AccountDbManager.getInstance().getCurrentUserId()) {
            AccountDbManager.getInstance().onLoginChanged(false)
        }

        // 删除用户
        AccountDbManager.getInstance().removeUser(userId)

        val msg = Message.obtain()
        msg.what = MSG_SWITCH_ACCOUNT
        return msg
    }

    /**
     * Performs the switch for the tapped account and reports the outcome as a Message. When the
     * screen is destroyed or accountInfo is null, it skips every step and still returns
     * MSG_LOGIN_SUCCESS.
     */
    fun buildLoginMessage(accountInfo: AccountInfo2?): Message {
        if (!destroyed && accountInfo != null) {
            val accountModeManager: AccountApi = AccountApi()
            var targetInfo: AccountInfo? = null

            if (this@RecentLoginStateActivity.connectionList != null && this@RecentLoginStateActivity.connectionList!!.size > 0) {
                // No break, so if several connections share the userId, the last one wins.
                for (info in this@RecentLoginStateActivity.connectionList!!) {
                    if (accountInfo.userId != null && accountInfo.userId == info.userId) {
                        targetInfo = info
                    }
                }
            }

            val msg = Message.obtain()
            if (AccountDbManager.getInstance().hasExitState(accountInfo.userId)) {
                // 用户退出，再次登陆时，重新弹出一遍警告框
                runOnUiThread(object : Runnable {
                    override fun run() {
                        ToastDialogHelper.showWarningDialog(
                            this@RecentLoginStateActivity,
                            "账号已过期，请重新登录"
                        )
                    }
                })
                // An exited account is deleted and the user is sent to the login dialog.
                // targetInfo may be null here.
                AccountDbManager.getInstance().removeUser(accountInfo.userId)
                msg.what = MSG_SHOW_LOGIN_DIALOG
                msg.obj = targetInfo
                return msg
            }

            if (targetInfo != null) {
                // When the device check returns true, the account takes the same path as an exited
                // one: it is deleted and the login dialog is requested.
                if (accountModeManager.validateLoginDevice(accountInfo.userId, targetInfo.accountType)) {
                    AccountDbManager.getInstance().removeUser(accountInfo.userId)
                    msg.what = MSG_SHOW_LOGIN_DIALOG
                    msg.obj = targetInfo
                    return msg
                } else {
                    // Only the exact values "0|ID" and "0|Email" are remapped, to "6" and "4". Any
                    // other type that still contains the character "0" skips every server login
                    // below and only logs out.
                    var loginType: String = targetInfo.accountType
                    if (("0|ID" == loginType)) {
                        loginType = "6"
                    } else if (("0|Email" == loginType)) {
                        loginType = "4"
                    }

                    if (!loginType.contains("0")) {
                        if (loginType == ("5")) {
                            // When targetInfo.isUpdatedToday() is false, this returns before logout, so the
                            // current session stays intact while the phone login screen opens.
                            if (!targetInfo.isUpdatedToday()) {
                                // 手机账号，需要重新登录
                                msg.what = MSG_PHONE_LOGIN
                                msg.obj = accountInfo
                                return msg
                            }
                            // The local logout happens before the phone switch is tried. A failure
                            // therefore returns MSG_SWITCH_FAILED with the previous session
                            // already closed.
                            AccountDbManager.getInstance().onLoginChanged(false)
                            MessageManager.getInstance().logout()

                            try {
                                val phone: String? = targetInfo.account
                                val countryCode: String? = targetInfo.areaCode
                                val result: Int = switchAccountInternal(
                                    phone,
                                    "99999999",
                                    accountModeManager,
                                    true,
                                    countryCode
                                )

                                if (result != 0) {
                                    // 失败处理
                                    msg.what = MSG_SWITCH_FAILED
                                    // No obj is set, so handleMessage shows its default failure
                                    // text. The exception branches pass e.message instead.
                                    return msg
                                }
                            } catch (e: Exception) {
                                e.printStackTrace()
                                msg.what = MSG_SWITCH_FAILED
                                msg.obj = e.message
                                return msg
                            }
                        } else {
                            // Types other than "5" with a stored account and password use the
                            // password login. If either is missing, the profile fields go to
                            // thirdPartyLogin.
                            val ownerEmail: String? = targetInfo.account
                            val userPassword: String? = targetInfo.password
                            if ((ownerEmail == null) || (ownerEmail == "") || (userPassword == null) || (userPassword == "")) {
                                AccountDbManager.getInstance().onLoginChanged(false)
                                MessageManager.getInstance().logout()

                                try {
                                    val data =
                                        accountModeManager.thirdPartyLogin(
                                            loginType,
                                            accountInfo.userId,
                                            accountInfo.nickName,
                                            accountInfo.sex,
                                            accountInfo.province,
                                            accountInfo.city,
                                            accountInfo.school,
                                            accountInfo.headUrl,
                                            1,
                                            false
                                        )
                                    // Any non-null data counts as success, and saveFbQqLogin
                                    // records the mapped loginType for this user.
                                    if (data == null) {
                                        // 失败处理
                                        msg.what = MSG_SWITCH_FAILED
                                        return msg
                                    } else {
                                        // 标识登录类型
                                        AccountDbManager.getInstance()
                                            .saveFbQqLogin(accountInfo.userId, loginType)
                                    }
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                    msg.what = MSG_SWITCH_FAILED
                                    // Unlike the other catch blocks, this one sets no obj, so the
                                    // default failure text appears.
                                    return msg
                                }
                            } else {
                                AccountDbManager.getInstance().onLoginChanged(false)
                                MessageManager.getInstance().logout()

                                try {
                                    val result: Int = switchAccountInternal(
                                        ownerEmail,
                                        userPassword,
                                        accountModeManager,
                                        false,
                                        ""
                                    )

                                    if (result != 0) {
                                        // 失败处理
                                        msg.what = MSG_SWITCH_FAILED
                                        return msg
                                    }
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                    msg.what = MSG_SWITCH_FAILED
                                    msg.obj = e.message
                                    return msg
                                }
                            }
                        }
                    } else {
                        AccountDbManager.getInstance().onLoginChanged(false)
                        MessageManager.getInstance().logout()
                    }
                }
            } else {
                // With no matching connection, the account is switched to after only a local
                // logout.
                AccountDbManager.getInstance().onLoginChanged(false)
                MessageManager.getInstance().logout()
            }

            // Every path that did not return early reaches this point, refreshing the stored user
            // and then running completeLogin.
            AccountDbManager.getInstance().refreshUserAfterModify(accountInfo.userId)
            completeLogin(accountInfo.userId)
        }
        val msg = Message.obtain()
        msg.what = MSG_LOGIN_SUCCESS
        return msg
    }


    /**
     * Maps a result code from the builders to UI; null messages and codes without a branch are
     * ignored.
     */
    fun handleMessage(msg: Message?): kotlin.Unit {
        if (msg == null) {
            return
        }
        if (msg.what == MSG_LOGIN_SUCCESS) {
            ToastDialogHelper.showSuccessToast("登录成功")
            this@RecentLoginStateActivity.finish()
        } else if (msg.what == MSG_SWITCH_FAILED) {
            // obj holds an exception message or null; null falls back to the default failure text.
            ToastDialogHelper.showFailToast((msg.obj as String?) ?: "切换账号失败！")
        } else if (msg.what == MSG_SHOW_LOGIN_DIALOG) {
            // Checks the top activity's class so a second LoginShowDialogActivity is not stacked
            // on one already showing.
            val activityClass: Class<*> = ActivityStackManager.getInstance().getTopActivity().javaClass
            if (activityClass != LoginShowDialogActivity::class.java) {
                this@RecentLoginStateActivity.startActivity(
                    Intent(
                        this@RecentLoginStateActivity,
                        LoginShowDialogActivity::class.java
                    )
                )
            }
        } else if (msg.what == MSG_PHONE_LOGIN) {
            val activityClass: Class<*> = ActivityStackManager.getInstance().getTopActivity().javaClass
            if (activityClass != TePhoneNewLoginActivity::class.java) {
                // The cast relies on buildLoginMessage putting the AccountInfo2 into obj for
                // MSG_PHONE_LOGIN.
                val info: AccountInfo2 = msg.obj as AccountInfo2
                val intent: Intent = Intent(this@RecentLoginStateActivity, TePhoneNewLoginActivity::class.java)
                val code = info.countryCode
                // The phone field is prefilled only for a null or "86" country code and a contact
                // of exactly 11 characters; otherwise the screen opens empty.
                if (code == null || code == "86") {
                    val phone = info.contact
                    if (phone != null && phone.length == 11) {
                        intent.putExtra("phone", info.contact)
                        intent.putExtra("areaCode", "86")
                        intent.putExtra("area", "中国大陆")
                    }
                }
                intent.putExtra("start_activity_state", true)
                // 200 matches the request code that onActivityResult checks on older Android
                // versions.
                intent.putExtra("requestCode", 200)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    this@RecentLoginStateActivity.activityResultLauncher.launch(intent)
                } else {
                    this@RecentLoginStateActivity.startActivityForResult(intent, 200)
                }
            }
        }
    }

    /**
     * When refreshAccountList calls this recursively and returns, the outer call still runs
     * updateViews, so the views refresh twice with the same data.
     */
    fun reloadAccounts(needSort: Boolean): kotlin.Unit {
        this.needSort = needSort
        //活的所有账号
        refreshAccountList()
        //加载数据
        updateViews()
    }

    /**
     * Covers the startActivityForResult path used below Android R, with the same toast and finish
     * as MSG_LOGIN_SUCCESS.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        AppLog.logKlog("requestCode     " + requestCode + "           resultCode_OK       " + (resultCode == Activity.RESULT_OK) + "       resultCode     " + resultCode)
        if (requestCode == 200 && resultCode == Activity.RESULT_OK) {
            ToastDialogHelper.showSuccessToast("登录成功")
            this@RecentLoginStateActivity.finish()
        }
    }

    override fun onResume() {
        super.onResume()
        // Reloads every time the screen is shown again, including after a login screen is closed
        // without a result.
        this@RecentLoginStateActivity.reloadAccounts(false)
    }

    /**
     * A null view is ignored. The back button finishes the screen and the right button flips edit
     * mode.
     */
    override fun onClick(v: View?) {
        if (v != null) {
            val id = v.getId()
            if (id == R.id.topLeftLayout) {
                this@RecentLoginStateActivity.finish()
            } else if (id == R.id.topRightLayout) {
                this@RecentLoginStateActivity.updateEditState(!this@RecentLoginStateActivity.isEditMode)
            }
        }
    }

    private class ScrollListener : RecyclerView.OnScrollListener()
}
