/*
 * Lets the signed-in user link a Facebook account. Tapping next hides the card and starts a
 * ThirdPartyLogin for FB, and onActivityResult passes the result back to it. On success
 * startUpdate shows a loading dialog and runs updateFbId on a new thread, which posts the
 * encrypted userId/facebookId pair and stores any failure text in an AtomicReference it shares
 * with the final callback. showUpdateResult then closes the dialog and the activity, and shows a
 * warning only when a message was stored. The companion's updating flag can be read through
 * isUpdating, is set through setUpdating and is cleared in onDestroy.
 */
package com.app.hero.ui.login

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.TextView
import app.callback2.AuthCallback
import app.callback2.ThirdPartyLogin
import app.download2.AccountDbManager
import app.live.model.UserProfile
import app.net.ApiEndpoint
import app.net.NetworkClient
import app.net.UrlConfig
import app.util2.AppLog
import app.util2.AppUtils
import app.util2.DataCacheUtil
import app.util2.JsonUtil
import app.util2.ToastDialogHelper
import com.app.hero.ui.R
import com.app.hero.ui.context.ActivityStackManager
import com.app.hero.ui.context.BaseFragmentActivity
import com.app.hero.ui.context.HeroApplication
import org.json.JSONObject
import java.util.concurrent.atomic.AtomicReference

/**
 * 更新FBid
 */
class FBUpdateActivity : BaseFragmentActivity(), View.OnClickListener {
    /**
     * Created on each tap of next and kept so onActivityResult can pass it the login result.
     */
    private var loginManager: ThirdPartyLogin? = null
    /**
     * Created lazily by startUpdate and read by updateFbId through the activity reference.
     */
    private var api: NetworkClient? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val contentView = LayoutInflater.from(this).inflate(R.layout.activity_f_b_update, null)
        contentView.setBackgroundColor(0) // 透明背景
        setContentView(contentView)
        findViewById<Button>(R.id.exit_btn)?.setOnClickListener { onExitClick(it) }
        findViewById<Button>(R.id.next_btn)?.setOnClickListener(this)
        // The text comes from the launching Intent's msg_str extra, and without that extra the
        // view is given null.
        findViewById<TextView>(R.id.content_txt).setText(intent.getStringExtra("msg_str"))
    }

    private fun onExitClick(view: View) {
        finish()
    }

    override fun onClick(v: View?) {
        if (v != null && v.id == R.id.next_btn) {
            // The card is never shown again, because every later path (null profile, error,
            // finished update) ends by finishing the activity.
            findViewById<View>(R.id.root_cardView)?.visibility=View.GONE
            loginManager = ThirdPartyLogin()
            loginManager!!.login(ThirdPartyLogin.LoginPlatform.FB, object : AuthCallback {
                override fun onSuccess(userInfo: UserProfile?) {
                    if (userInfo == null) {
                        finish()
                        return
                    }
                    DataCacheUtil.deleteDefaultFile()
                    // The current user id is written into the profile's url field before the
                    // update starts.
                    userInfo.url= AccountDbManager.getInstance().getCurrentUserId()
                    startUpdate(userInfo)
                }

                override fun onError(errorStr: String?) {
                    errorStr?.apply {
                        ToastDialogHelper.showFailToast(this)
                    }
                    finish()
                }
            })
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // loginManager is null until next is tapped, so earlier results are ignored here.
        loginManager?.onActivityResult(requestCode, resultCode, data)
    }

    private fun startUpdate(userInfo: UserProfile?) {
        if (api == null) {
            api = NetworkClient()
        }
        if (userInfo != null) {
            // Starts out empty. If it is still null at the end, the update succeeded and no
            // warning is shown.
            val errorMsg = AtomicReference<String?>()
            showLoadingDialog(null)
            val context = this
            Thread(Runnable { updateFbId(userInfo, context, errorMsg) }).start()
        } else {
            finish()
        }
    }

    companion object {
        private var updating = false
        val isUpdating: Boolean
            get() = updating

        private fun updateFbId(fbInfo: UserProfile, activity: FBUpdateActivity, errorMsg: AtomicReference<String?>) {
            val url = UrlConfig.resolveUrl(ApiEndpoint.UPDATE_USER_FBID)
            // Example: user id 42 and profile title abc give userId=42&facebookId=abc, which
            // AppUtils.encryptString encrypts before the post.
            val params = "userId=" + AccountDbManager.getInstance().getCurrentUserId() + "&facebookId=" + fbInfo.title
            try {
                try {
                    val res: String? = activity.api?.sendPostForString(url, AppUtils.encryptString(params))
                    AppLog.logKlog("更新FBID的结果:$res")
                    val jo = JSONObject(res)
                    val o1 = JsonUtil.getJsonInt(jo, "o")
                    // A nonzero o field means failure. Its m text becomes the message, or the
                    // generic text when m is null or empty.
                    if (o1 != 0) {
                        errorMsg.set(JsonUtil.getJsonString(jo, "m"))
                        if (errorMsg.get().isNullOrEmpty()) {
                            errorMsg.set("Facebook授权更新失败")
                        }
                    }
                } catch (e: Exception) {
                    // Any exception from the request or JSON parsing keeps a message already
                    // stored, and otherwise stores the generic one.
                    e.printStackTrace()
                    if (errorMsg.get().isNullOrEmpty()) {
                        errorMsg.set("Facebook授权更新失败")
                    }
                }
            } finally {
                // Being in finally, showUpdateResult is handed to HeroApplication.postToMainThread
                // even after an exception, so the dialog still gets dismissed.
                HeroApplication.postToMainThread( {
                    showUpdateResult(activity, errorMsg)
                })
            }
        }

        private fun showUpdateResult(activity: FBUpdateActivity, errorMsg: AtomicReference<String?>) {
            activity.dismissLoadingDialog()
            activity.finish()
            val em: String? = errorMsg.get()
            if (em != null) {
                // The warning goes to the activity that ActivityStackManager reports as previous,
                // because this one is finishing.
                ToastDialogHelper.showWarningDialog(ActivityStackManager.getInstance().previousActivity, em)
            }
        }

        fun setUpdating(updating: Boolean) {
            FBUpdateActivity.updating= updating
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        AppLog.logKlog("FBUpdateActivity onDestory")
        // Clears the companion's shared updating flag when this activity goes away.
        updating = false
    }
}
