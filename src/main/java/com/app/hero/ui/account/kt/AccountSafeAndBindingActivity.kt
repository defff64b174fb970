/*
 * Shows the account security and binding screen, loading the current user's account details in the
 * background each time the activity starts. onStart calls loadAccountInfo, which shows a loading
 * dialog and fetches and parses the user info. applyAccountInfo then either embeds an
 * AccountSafeFragment or fills the plain views and wires their click listeners. The plain rows
 * open sub-screens, and the results for request codes 1110, 1111 and 1112 update both the views
 * and the cached accountInfo in place. Once the fragment exists, activity results go to it
 * instead, and a phone-change notification also refreshes the phone row.
 */
package com.app.hero.ui.account.kt

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import app.account.binding.AccountSafeFragment
import app.async.function.BiCallback
import app.async.function.Consumer
import app.async.function.Transformer
import app.download2.AccountDbManager
import app.emoji.bean.AccountInfo2
import app.net.ApiEndpoint
import app.net.UrlConfig
import app.task.WeakAsyncTask
import app.util2.TextUtil
import app.util2.ToastDialogHelper

import api.AccountApi
import api.NotifyManager

import com.app.hero.ui.ModifyPasswordActivity
import com.app.hero.ui.R
import com.app.hero.ui.account.AccountQQMergeActivity
import com.app.hero.ui.account.BindingTelephoneActivity
import com.app.hero.ui.account.FindPasswordActivity
import com.app.hero.ui.account.TalentPersonIDSetUp
import com.app.hero.ui.account.TalentPersonSetPwd
import com.app.hero.ui.context.ActivityStackManager
import com.app.hero.ui.context.SwipeBackActivity
import com.app.hero.ui.customview.TopBarView
import com.app.hero.ui.webview.WebViewOfBrowseActivity

class AccountSafeAndBindingActivity : SwipeBackActivity(), View.OnClickListener {

    private lateinit var topBarView: TopBarView
    private lateinit var idTextView: TextView
    private lateinit var nicknameTextView: TextView
    private lateinit var phoneTextView: TextView
    private lateinit var idArrow: ImageView
    private lateinit var pwdTextView: TextView
    private lateinit var findPwdLayout: RelativeLayout

    /**
     * Replaced by every load, since each onStart reloads it, and edited in place by activity
     * results and phone-change notifications so the cache matches what is shown.
     */
    private var accountInfo: AccountInfo2? = null
    /**
     * Created at most once and reused by later reloads; while it is non-null, onActivityResult
     * hands results to it instead of updating the plain views.
     */
    private var oldFragment: AccountSafeFragment? = null

    private val accountRepo = AccountApi()

    // Any login field that is present and bound makes the result true.
    private fun hasBoundAccount(): Boolean {
        // A non-null login field counts as bound when it is non-empty and not "0". For example, account "123"
        // with appleLogin "" gives true, and phoneNum "0" followed by qqLogin "55" gives true.
        val info = accountInfo ?: return false
        // The result starts false and is only ever ORed with later fields, so once one field
        // counts as bound, later fields can't clear it.
        var hasBound = false
        val account = info.account
        if (account != null) {
            hasBound = account.isNotEmpty() && account != "0"
        }
        info.phoneNum?.let { hasBound = hasBound || (it.isNotEmpty() && it != "0") }
        info.qqLogin?.let { hasBound = hasBound || (it.isNotEmpty() && it != "0") }
        info.wechatLogin?.let { hasBound = hasBound || (it.isNotEmpty() && it != "0") }
        info.facebookLogin?.let { hasBound = hasBound || (it.isNotEmpty() && it != "0") }
        info.appleLogin?.let { hasBound = hasBound || (it.isNotEmpty() && it != "0") }
        return hasBound
    }

    /**
     * Called from onCreate, before any load, so the top bar works while account info is still
     * loading; its left button goes through onBackPressed, which finishes the activity.
     */
    private fun initTopBar() {
        topBarView = findViewById(R.id.account_safe_topbar)
        topBarView.setTitle("账号安全与绑定")
        topBarView.findViewById<LinearLayout>(R.id.topLeftLayout).setOnClickListener { goBack(it) }
    }

    /**
     * Runs on each reload that takes the plain path, so texts, arrow state and listeners are
     * applied again every onStart.
     */
    private fun initViews() {
        idTextView = findViewById(R.id.account_safe_id_tv)
        nicknameTextView = findViewById(R.id.account_safe_nickname_tv)
        idArrow = findViewById(R.id.account_safe_id_arrow)
        pwdTextView = findViewById(R.id.account_safe_set_pwd_tv)
        phoneTextView = findViewById(R.id.account_safe_phone_tv)
        findPwdLayout = findViewById(R.id.account_safe_find_pwd_layout)

        val info = accountInfo ?: return

        idTextView.setText(info.userId)
        nicknameTextView.setText(info.nickName)

        // A null or empty number shows "尚未绑定"; any other value shows "已绑定".
        phoneTextView.setText(getPhoneBindText(info.phoneNum))

        // When modify is -1, the ID row gets no click listener and the ID can't be changed
        // here.
        if (info.modify == -1) {
            idArrow.visibility = View.INVISIBLE
        } else {
            idArrow.visibility = View.VISIBLE
            findViewById<RelativeLayout>(R.id.account_safe_id_layout).setOnClickListener(this)
        }

        // When defaultPass is 1, the row offers "设置密码" (set password) and find-password is hidden.
        // Code 1111 shows it again once a password has been set.
        if (info.defaultPass == 1) {
            pwdTextView.setText("设置密码")
            findPwdLayout.visibility = View.GONE
        } else {
            pwdTextView.setText("修改密码")
            findPwdLayout.setOnClickListener(this)
        }

        // These rows always get the activity as listener; onClick ignores every click until
        // accountInfo is loaded.
        findViewById<RelativeLayout>(R.id.account_safe_set_pwd_layout).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.account_safe_merge_layout).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.account_safe_phone_layout).setOnClickListener(this)
        findViewById<TextView>(R.id.account_safe_remove_btn).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.account_safe_online_device_layout).setOnClickListener(this)
    }

    /**
     * Receives the parsed result, or null when loading or parsing failed.
     */
    private fun applyAccountInfo(info: AccountInfo2?) {
        accountInfo = info

        info?.let {
            // The old fragment UI is used only when verification is required (accountState != 0), no
            // lock time remains (register <= 0) and some login is bound; otherwise the plain
            // views are filled in.
            val needOldUi = it.accountState != 0 && it.register <= 0 && hasBoundAccount()
            if (needOldUi) {
                if (oldFragment == null) {
                    oldFragment = AccountSafeFragment(this)
                    // Flushes any queued fragment transactions first, so the replace below runs on
                    // the current fragment state.
                    supportFragmentManager.executePendingTransactions()
                    val ft = supportFragmentManager.beginTransaction()
                    ft.replace(R.id.account_safe_old_layout, oldFragment!!)
                    ft.setTransition(0)
                    // The result can arrive after state has been saved, and a plain commit would
                    // throw an IllegalStateException then.
                    ft.commitAllowingStateLoss()
                }
                // Runs on every reload that needs the fragment, so an existing fragment gets fresh
                // data without being replaced.
                oldFragment!!.setAccountInfo(it)
            } else {
                initViews()
            }
        }

        // accountInfo was just set to info, so this fires only when the load returned null;
        // pressing OK finishes the screen.
        if (accountInfo == null) {
            ToastDialogHelper.showOkDialog(this, "获取账号信息失败...", { finishWithToast(it) })
        }
    }

    // Pre-execute step: shows the loading dialog; backing out of it cancels the task.
    class CancelBuilderTask(
        private val builder: WeakAsyncTask.AsyncBuilder<AccountSafeAndBindingActivity, AccountInfo2?>
    ) : Consumer<AccountSafeAndBindingActivity> {
        override fun accept(target: AccountSafeAndBindingActivity) {
            target.showLoadingDialog {
                runBuilderAction(builder)
            }
        }

        /**
         * Cancelling the builder stops the pending load, so its done callback doesn't fill the
         * screen after the user has backed out.
         */
        private fun runBuilderAction(builder: WeakAsyncTask.AsyncBuilder<AccountSafeAndBindingActivity, AccountInfo2?>) {
            builder.cancel()
        }
    }

    /**
     * Opens the phone-binding screen with the current number and area code; its result returns
     * under 1112 and is handled in onActivityResult.
     */
    private fun startBindingPhone() {
        val intent = Intent(this, BindingTelephoneActivity::class.java)
        intent.putExtra("isShowPwd", 1)
        intent.putExtra("viewType", 0)
        intent.putExtra("phoneNum", accountInfo?.phoneNum)
        intent.putExtra("areaCode", accountInfo?.areaCode)
        startActivityForResult(intent, 1112)
        oldFragment?.needRefresh = false
    }

    /**
     * Each call starts a new task; since onStart calls it, coming back from any sub-screen
     * triggers a full reload.
     */
    fun loadAccountInfo() {
        val builder: WeakAsyncTask.AsyncBuilder<AccountSafeAndBindingActivity, AccountInfo2?> =
            WeakAsyncTask.AsyncFactory.create<AccountSafeAndBindingActivity, AccountInfo2?>(this)
        builder.setPreExecute(CancelBuilderTask(builder))
            .setAsyncExec(object : Transformer<AccountSafeAndBindingActivity, AccountInfo2?> {
                // Any exception from the user-id lookup, the fetch or the parse becomes a null
                // result, which applyAccountInfo reports with the failure dialog.
                override fun apply(target: AccountSafeAndBindingActivity): AccountInfo2? {
                    try {
                        val userId = AccountDbManager.getInstance().currentUserId
                        val data = accountRepo.fetchUserInfoBytes(userId)
                        return accountRepo.parseUserInfo(data)
                    } catch (e: Exception) {
                        return null
                    }
                }
            })
            .setDoneCallback(object : BiCallback<AccountSafeAndBindingActivity, AccountInfo2?> {
                override fun accept(target: AccountSafeAndBindingActivity, result: AccountInfo2?) {
                    // When the activity is already destroyed or finishing, the result is dropped
                    // and the dialog is left as it is.
                    if (!target.destroyed && !target.isFinishing) {
                        target.dismissLoadingDialog()
                        applyAccountInfo(result)
                    }
                }
            })
            .start()
    }

    /**
     * Results are recognised by request code and extras alone; resultCode is not checked.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (oldFragment == null) {
            when (requestCode) {
                1110 -> {
                    // A blank new ID is ignored; a real one updates the view and the cache, and
                    // hiding the arrow blocks a second change, because onClick checks the arrow's
                    // visibility.
                    data?.extras?.getString("id", null)?.let { newId ->
                        if (newId.trim().isNotEmpty()) {
                            accountInfo?.let {
                                idTextView.text = newId
                                it.userId = newId
                            }
                            idArrow.visibility = View.INVISIBLE
                        }
                    }
                }
                1111 -> {
                    // Only an explicit isSetPwd of true switches the row to "修改密码" and brings back
                    // the find-password row with its listener.
                    data?.extras?.let { bundle ->
                        if (bundle.getBoolean("isSetPwd", false)) {
                            pwdTextView.text = "修改密码"
                            findPwdLayout.visibility = View.VISIBLE
                            findPwdLayout.setOnClickListener(this)
                        }
                    }
                }
                1112 -> {
                    data?.extras?.let { bundle ->
                        bundle.getString("phoneNum", "")?.let { phoneNum ->
                            if (phoneNum.trim().isNotEmpty()) {
                                accountInfo?.let {
                                    phoneTextView.text = getPhoneBindText(phoneNum)
                                    it.phoneNum = phoneNum
                                }
                            }
                        }
                    }
                }
            }
        } else if (oldFragment!!.isVisible) {
            oldFragment!!.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * Every branch reads the cached info, so clicks made before the first load finishes do
     * nothing.
     */
    override fun onClick(v: View) {
        val info = accountInfo ?: return
        when (v.id) {
            R.id.account_safe_id_layout -> {
                if (idArrow.visibility == View.VISIBLE) {
                    TalentPersonIDSetUp.start(this, accountInfo!!.account, 1110)
                }
            }
            R.id.account_safe_set_pwd_layout -> {
                oldFragment?.needRefresh = false
                if (info.defaultPass == 1) {
                    TalentPersonSetPwd.start(this, accountInfo!!.userId, 1111)
                } else {
                    val intent = Intent(this, ModifyPasswordActivity::class.java)
                    intent.putExtra("account", accountInfo!!.defaultAccount)
                    startActivity(intent)
                }
            }
            R.id.account_safe_merge_layout -> {
                // Only starts the merge screen when it is not already on top, so repeated taps
                // don't stack copies of it.
                if (ActivityStackManager.getInstance().topActivity.javaClass != AccountQQMergeActivity::class.java) {
                    oldFragment?.needRefresh = false
                    startActivity(Intent(this, AccountQQMergeActivity::class.java))
                }
            }
            R.id.account_safe_phone_layout -> {
                val phone = info.phoneNum
                // A null or empty number starts the binding flow, which returns a result; a bound
                // number opens AccountPhoneActivity without waiting for one.
                if (phone.isNullOrEmpty()) {
                    startBindingPhone()
                } else {
                    val intent = Intent(this, AccountPhoneActivity::class.java)
                    intent.putExtra("phone", accountInfo!!.phoneNum)
                    intent.putExtra("areaCode", accountInfo!!.areaCode)
                    startActivity(intent)
                }
            }
            R.id.account_safe_find_pwd_layout -> {
                // Uses the same top-activity check as the merge row, so FindPasswordActivity is
                // not started twice in a row.
                if (ActivityStackManager.getInstance().topActivity.javaClass != FindPasswordActivity::class.java) {
                    startActivity(Intent(this, FindPasswordActivity::class.java))
                    oldFragment?.needRefresh = false
                }
            }
            R.id.account_safe_online_device_layout -> {
                startActivity(Intent(this, OnlineDeviceActivity::class.java))
            }
            R.id.account_safe_remove_btn -> {
                var url: String? = null
                // An accountCancellationState of 1 opens the delete page and 2 opens the cancel-deletion page.
                // Any other value opens nothing.
                if (accountInfo!!.accountCancellationState == 1) {
                    oldFragment?.needRefresh = true
                    // Unlike the other rows, both web-page branches set needRefresh to true before
                    // leaving.
                    url = UrlConfig.resolveUrl(ApiEndpoint.DEL_ACCOUNT)
                } else if (accountInfo!!.accountCancellationState == 2) {
                    oldFragment?.needRefresh = true
                    url = UrlConfig.resolveUrl(ApiEndpoint.CANCEL_DEL_ACCOUNT)
                }
                // url stays null for other states, so this check skips the web view.
                if (TextUtil.isNotBlank(url)) {
                    WebViewOfBrowseActivity.openWebView(this, url, 0)
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_account_safe_and_binding)
        initTopBar()
        // Registers this activity under the key "account_phone_changed", with the string naming
        // onPhoneNumChanged; onDestroy removes the key again.
        NotifyManager.getInstance().addListener(this, "onPhoneNumChanged:", "account_phone_changed")
    }

    override fun onDestroy() {
        super.onDestroy()
        NotifyManager.getInstance().removeKey("account_phone_changed")
    }

    fun onPhoneNumChanged(obj: Any) {
        // The payload is cast to String, so a value of any other type throws ClassCastException.
        val newPhone = obj as String
        // Before the first load, accountInfo is null and the change is ignored; the next load then
        // supplies the number.
        accountInfo?.let {
            phoneTextView.text = getPhoneBindText(newPhone)
            it.phoneNum = newPhone
        }
    }

    override fun onStart() {
        super.onStart()
        loadAccountInfo()
    }

    private fun goBack(view: View) {
        onBackPressed()
    }

    /**
     * The argument is ignored; the method only finishes the activity.
     */
    private fun finishWithToast(i: Int) {
        finish()
    }

    private fun getPhoneBindText(phone: String?): String {
        return if (phone != null && phone.isNotEmpty()) "已绑定" else "尚未绑定"
    }

    /**
     * Finishes the activity directly, and goBack from the top bar goes through here as well.
     */
    override fun onBackPressed() {
        finish()
    }

    companion object
}
