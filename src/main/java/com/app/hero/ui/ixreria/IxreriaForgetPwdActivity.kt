/*
 * Walks a user through password recovery on three screens hosted by this same activity, chosen by
 * the "forget_step" extra: phone number entry, an image captcha, then an SMS code. Steps 0 and 1
 * check input locally and start a fresh instance with the next step and the phone number as
 * extras. Step 2 sends and verifies the SMS code on background threads, which report back by
 * posting to the main thread. isCounting and countdownRunnable, running on a main-looper handler,
 * enforce a 60-second resend lockout. The server's verification result decides whether the
 * set-password screen, a feedback web page or an error toast follows.
 */
package com.app.hero.ui.ixreria

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.app.hero.ui.R
import com.app.hero.ui.context.ActivityStackManager
import com.app.hero.ui.context.HeroApplication
import com.app.hero.ui.context.SwipeBackActivity
import com.app.hero.ui.webview.WebViewOfBrowseActivity
import app.lantarix.IxreriaApi
import api.PhoneAccountApi
import app.net.ApiEndpoint
import app.net.UrlConfig
import util.VerifyCodeGenerator
import app.util2.RichTextBuilder
import app.util2.ToastDialogHelper

/**
 * Ixreria 模式忘记密码页面
 * 第一步：输入手机号码
 * 第二步：输入图片验证码
 * 第三步：发送并输入短信验证码
 */
class IxreriaForgetPwdActivity : SwipeBackActivity() {

    /**
     * Holds whichever input the current step shows (phone, captcha or SMS code), so onResume and
     * onPause can aim the keyboard at it.
     */
    private var phoneEditText: EditText? = null
    private var resendTextView: TextView? = null
    /**
     * Set before a send starts and cleared when the countdown ends or the send fails; sendCode
     * refuses to start while it is true.
     */
    private var isCounting = false
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Seconds left in the resend lockout; reset to 60 when the countdown ends, so the next send
     * starts from the full value.
     */
    private var countdown = 60

    /**
     * Runs on the main looper once per second and shows the value before decrementing it. After
     * startCountdownUi shows 60, the ticks show 60, 59 … 1. The tick that shows 1 drops countdown
     * to 0, which resets it to 60 and restores the resend label.
     */
    private val countdownRunnable = object : Runnable {
        override fun run() {
            resendTextView?.text = RichTextBuilder().colorHighlights(
                "接收短信大约需要${countdown}秒",
                Color.parseColor("#FF5575")
            )
            isCounting = true
            countdown--
            if (countdown > 0 && !destroyed) {
                handler.postDelayed(this, 1000)
            } else {
                countdown = 60
                isCounting = false
                resendTextView?.text = "重新发送验证码"
            }
        }
    }

    // ========== Lifecycle ==========

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A missing extra defaults to 0, so the first launch shows the phone-number screen.
        val step = intent.getIntExtra("forget_step", 0)
        when (step) {
            1 -> {
                // 第二步：输入图片验证码
                setContentView(R.layout.activity_ixreria_forget_pwd_loc_code)
                findViewById<TextView>(R.id.titleTV).text = "输入图片验证码"
                phoneEditText = findViewById(R.id.codeText)
                val verifyCodeImage = findViewById<ImageView>(R.id.verifyCodeImage)
                // The same generator instance supplies the code checked in onOptionClick, so the
                // image shown and the answer compared come from one shared source.
                verifyCodeImage.setImageBitmap(VerifyCodeGenerator.getInstance().verifyCodeBitmap)
                findViewById<TextView>(R.id.nextCode).setOnClickListener {
                    refreshVerifyCodeImage(verifyCodeImage, it)
                }
            }
            2 -> {
                // 第三步：输入短信验证码
                setContentView(R.layout.activity_ixreria_forget_pwd_verify_code)
                // Without the extra, phoneNum is empty and sendCode does nothing, because of its
                // non-empty check.
                val phoneNum = if (intent != null && intent.hasExtra("phoneNum")) {
                    intent.getStringExtra("phoneNum")!!
                } else ""
                findViewById<TextView>(R.id.titleTV).text = ""
                findViewById<TextView>(R.id.phoneNumber).text = phoneNum
                phoneEditText = findViewById(R.id.phoneCodeInput)
                resendTextView = findViewById(R.id.codeRevTrip)
                // Kept hidden until the first send either succeeds or fails; both result paths
                // make it visible.
                resendTextView?.visibility = View.INVISIBLE
                resendTextView?.isEnabled = true
                resendTextView?.setOnClickListener {
                    onResendClick(this@IxreriaForgetPwdActivity, phoneNum, it)
                }
                // 设置右上角"下一步"按钮
                val rightText = findViewById<TextView>(R.id.topRightTV)
                rightText.text = "下一步"
                rightText.visibility = View.VISIBLE
                findViewById<View>(R.id.topRightLayout).setOnClickListener {
                    onNextClick(this@IxreriaForgetPwdActivity, phoneNum, it)
                }
                // 延迟自动发送验证码
                HeroApplication.postDelayedToMainThread({
                    autoSendCode(this@IxreriaForgetPwdActivity, phoneNum)
                }, 300)
            }
            else -> {
                // 第一步：输入手机号码
                setContentView(R.layout.activity_ixreria_forget_pwd)
                findViewById<TextView>(R.id.titleTV).text = "找回密码"
                phoneEditText = findViewById(R.id.phoneNumber)
            }
        }

        // 返回按钮
        findViewById<View>(R.id.topLeftLayout).setOnClickListener {
            onBackClick(this@IxreriaForgetPwdActivity, it)
        }

        // 第一步和第二步的确定按钮
        if (step == 0 || step == 1) {
            findViewById<Button>(R.id.option_btn).setOnClickListener {
                onOptionClick(step, this@IxreriaForgetPwdActivity, it)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Focuses the step's input and forces the keyboard open each time the screen returns to
        // the foreground.
        showSoftKeyboard()
    }

    override fun onPause() {
        super.onPause()
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Uses the focused view's window token when one exists, and otherwise falls back to the
        // step's input.
        currentFocus?.let {
            imm.hideSoftInputFromWindow(it.windowToken, 0)
        } ?: run {
            imm.hideSoftInputFromWindow(phoneEditText?.windowToken, 0)
        }
    }

    override fun finish() {
        super.finish()
        // Removing the pending tick here stops countdownRunnable from rescheduling itself after
        // the screen is closed.
        removeCountdown()
    }

    // ========== Click Handlers ==========

    private fun onOptionClick(step: Int, activity: IxreriaForgetPwdActivity, @Suppress("UNUSED_PARAMETER") view: View) {
        if (step == 0) {
            val phoneNumStr = phoneEditText?.text?.toString()
            if (phoneNumStr!!.isEmpty()) {
                ToastDialogHelper.showFailToast("请输入手机号码")
                return
            }
            // Only a minimum of 11 characters is enforced; longer input is passed on unchanged.
            if (phoneNumStr.length < 11) {
                ToastDialogHelper.showFailToast("手机号不完整")
                return
            }
            val nextIntent = Intent(
                activity,
                IxreriaForgetPwdActivity::class.java
            )
            nextIntent.putExtra("forget_step", 1)
            nextIntent.putExtra("phoneNum", phoneNumStr)
            activity.startActivity(nextIntent)
        } else if (step == 1) {
            // Both sides are lowercased, so the captcha check ignores letter case. Null text gives
            // null, which never matches and so shows the error toast.
            val inputVerifyCode = activity.findViewById<EditText>(R.id.codeText).text?.toString()?.lowercase()
            if (inputVerifyCode != VerifyCodeGenerator.getInstance().getCode().lowercase()) {
                ToastDialogHelper.showFailToast("验证码不正确")
                return
            }
            val nextIntent = Intent(
                activity,
                IxreriaForgetPwdActivity::class.java
            )
            nextIntent.putExtra("forget_step", 2)
            // Forwards the phone number received from step 0 unchanged.
            nextIntent.putExtra("phoneNum", activity.intent.getStringExtra("phoneNum"))
            activity.startActivity(nextIntent)
        }
    }

    private fun onResendClick(activity: IxreriaForgetPwdActivity, phoneNum: String, @Suppress("UNUSED_PARAMETER") view: View) {
        activity.sendCode(phoneNum)
    }

    private fun onNextClick(activity: IxreriaForgetPwdActivity, phoneNum: String, @Suppress("UNUSED_PARAMETER") view: View) {
        activity.verifyCode(phoneNum)
    }

    private fun refreshVerifyCodeImage(iv: ImageView, @Suppress("UNUSED_PARAMETER") view: View) {
        iv.setImageBitmap(VerifyCodeGenerator.getInstance().verifyCodeBitmap)
    }

    private fun onBackClick(activity: IxreriaForgetPwdActivity, @Suppress("UNUSED_PARAMETER") view: View) {
        activity.finish()
    }

    private fun autoSendCode(activity: IxreriaForgetPwdActivity, phoneNum: String) {
        activity.sendCode(phoneNum)
    }

    // ========== Private Helpers ==========

    private fun verifyCode(phoneNumStr: String) {
        val codeStr = findViewById<EditText>(R.id.phoneCodeInput).text.toString()
        showLoadingDialog(null)
        val activity = this
        // Runs the network call off the main thread; the finally block in verifyCodeInBackground
        // dismisses the loading dialog shown above.
        Thread {
            verifyCodeInBackground(phoneNumStr, codeStr, activity)
        }.start()
    }

    /**
     * 后台线程：校验短信验证码
     */
    private fun verifyCodeInBackground(phoneNumStr: String, codeStr: String, activity: IxreriaForgetPwdActivity) {
        Thread.currentThread().priority = Thread.MAX_PRIORITY
        val api = IxreriaApi()
        try {
            val resStr = api.findBackPassword(phoneNumStr, codeStr)
            HeroApplication.postToMainThread {
                handleVerifyResult(resStr, activity)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            // Posted from finally, so the loading dialog is dismissed whether the call returned or
            // threw; on an exception, no toast is shown.
            HeroApplication.postToMainThread { hideLoading(activity) }
        }
    }

    /**
     * 验证结果回调辅助 -- 处理验证码校验结果
     */
    private fun handleVerifyResult(resStr: String, activity: IxreriaForgetPwdActivity) {
        // Only "0" and "5" are treated as outcomes. Any other returned string, including an empty
        // one, is shown as-is in a failure toast.
        if (resStr == "0") {
            // Closes any open IxreriaSetActivity before opening the password-set screen.
            ActivityStackManager.getInstance().finishActivityByClass(
                IxreriaSetActivity::class.java
            )
            activity.startActivity(Intent(
                activity,
                IxreriaSetPwdActivity::class.java
            ))
        } else if (resStr == "5") {
            // 跳到 WebView
            val url = UrlConfig.resolveUrl(ApiEndpoint.FEED_BACK_HTTP)
            val nextIntent = Intent(
                activity,
                WebViewOfBrowseActivity::class.java
            )
            nextIntent.putExtra("key_url", url)
            nextIntent.putExtra("key_ui_type", 0)
            nextIntent.putExtra("ixreriaWJMM", true)
            activity.startActivity(nextIntent)
        } else {
            ToastDialogHelper.showFailToast(resStr)
        }
    }

    private fun sendCode(phoneNumStr: String) {
        // Ignores a tap or the auto-send while a send or countdown is active, and never sends for
        // an empty number.
        if (!isCounting && phoneNumStr.isNotEmpty()) {
            // Set at once, before the thread starts, so another tap in the meantime cannot start a
            // second request.
            isCounting = true
            showLoadingDialog(null)
            val activity = this
            Thread {
                sendCodeInBackground(phoneNumStr, activity)
            }.start()
        }
    }

    /**
     * 后台线程：发送短信验证码
     */
    private fun sendCodeInBackground(phoneNumStr: String, activity: IxreriaForgetPwdActivity) {
        Thread.currentThread().priority = Thread.MAX_PRIORITY
        val api = PhoneAccountApi()
        // Country code 86 is fixed in the form-encoded body.
        val msg = "areaCode=86&phoneNum=$phoneNumStr"
        var jsonStr: String? = null
        try {
            jsonStr = api.sendVerifyCode(msg)
            if (jsonStr != null) {
                val message = api.parseErrorMessage(jsonStr)
                // A null or empty parsed error message counts as success; any message counts as
                // failure.
                if (message.isNullOrEmpty()) {
                    activity.onSendCodeSuccess()
                } else {
                    activity.onSendCodeFailed()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // Reports failure here only if a response had arrived. A throw before assignment is
            // left to the finally block, so failure is reported once either way.
            if (jsonStr != null) {
                activity.onSendCodeFailed()
            }
        } finally {
            // 未拿到响应时按发送失败处理
            if (jsonStr == null) {
                // Covers both a null response and an exception thrown by sendVerifyCode itself.
                activity.onSendCodeFailed()
            }
        }
    }

    private fun onSendCodeSuccess() {
        // Checked on the background thread; a destroyed screen gets no UI update.
        if (destroyed) return
        val activity = this
        HeroApplication.postToMainThread { startCountdownUi(activity) }
    }

    private fun startCountdownUi(activity: IxreriaForgetPwdActivity) {
        activity.dismissLoadingDialog()
        activity.resendTextView?.visibility = View.VISIBLE
        activity.resendTextView?.text = RichTextBuilder().colorHighlights(
            "接收短信大约需要${activity.countdown}秒",
            Color.parseColor("#FF5575")
        )
        activity.isCounting = true
        // The first tick comes one second later and, because the runnable prints before
        // decrementing, shows 60 again.
        activity.handler.postDelayed(activity.countdownRunnable, 1000)
        // Posted as a separate main-thread message, so the toast follows the label update.
        HeroApplication.postToMainThread { showSendCodeSuccessToast() }
    }

    private fun onSendCodeFailed() {
        if (destroyed) return
        val activity = this
        HeroApplication.postToMainThread { onSendCodeFailedUi(activity) }
    }

    private fun onSendCodeFailedUi(activity: IxreriaForgetPwdActivity) {
        activity.dismissLoadingDialog()
        // Clearing the flag lets the user tap resend again right away.
        activity.isCounting = false
        activity.resendTextView?.text = "重新发送验证码"
        activity.resendTextView?.visibility = View.VISIBLE
        HeroApplication.postToMainThread { showSendCodeFailedToast() }
    }

    private fun showSoftKeyboard() {
        phoneEditText?.requestFocus()
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(phoneEditText, InputMethodManager.SHOW_FORCED)
    }

    // ========== Other Helpers ==========

    private fun removeCountdown() {
        handler.removeCallbacks(countdownRunnable)
    }

    private fun hideLoading(activity: IxreriaForgetPwdActivity) {
        activity.dismissLoadingDialog()
    }

    private fun showSendCodeFailedToast() {
        ToastDialogHelper.showFailToast("验证码发送失败")
    }

    private fun showSendCodeSuccessToast() {
        ToastDialogHelper.showFailToast("验证码发送成功")
    }
}
