/*
 * Shows the account's bound phone number in masked form and lets the user open the binding screen
 * to change it. onCreate reads the number and area code from the launching intent, builds the
 * views, then registers onPhoneNumChanged with NotifyManager under a key that onDestroy removes. A
 * change notification replaces both stored values and redraws the masked text. The bind button
 * passes the current values on to BindingTelephoneActivity.
 */
package com.app.hero.ui.account.kt

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.app.hero.ui.R
import com.app.hero.ui.account.BindingTelephoneActivity
import com.app.hero.ui.context.SwipeBackActivity
import com.app.hero.ui.customview.TopBarView

import api.NotifyManager

/**
 * 账号绑定手机
 */
class AccountPhoneActivity : SwipeBackActivity() {

    private var topBarView: TopBarView? = null
    private var phoneTextView: TextView? = null
    private var phoneNum: String? = null
    private var areaCode: String? = null

    /**
     * Keeps the leading and trailing digits with four asterisks between them, and prefixes "+code
     * " when an area code is given; for example "13812345678" becomes "138****5678" and "1234567"
     * becomes "12****67".
     */
    private fun maskPhone(phone: String?, areaCode: String?): String {

        var newStr = ""

        if (phone == null || phone.isEmpty()) return newStr

        if (areaCode == null) {
            // Lengths below 7 and exactly 10 match neither branch, so the result stays empty.
            if (phone.length in 7..9) {
                newStr = phone.substring(0, 2) + "****" + phone.substring(phone.length - 2)
            } else if (phone.length > 10) {
                newStr = phone.substring(0, 3) + "****" + phone.substring(phone.length - 4)
            }
        } else {
            if (phone.length in 7..9) {
                newStr = "+" + areaCode + " " + phone.substring(0, 2) + "****" + phone.substring(phone.length - 2)
            } else if (phone.length > 10) {
                newStr = "+" + areaCode + " " + phone.substring(0, 3) + "****" + phone.substring(phone.length - 4)
            }
        }

        return newStr
    }

    fun initViews() {

        topBarView = findViewById(R.id.account_phone_topbar)
        topBarView!!.setTitle("手机号绑定")
        topBarView!!.findViewById<LinearLayout>(R.id.topLeftLayout).setOnClickListener { goBack(this, it) }

        phoneTextView = findViewById(R.id.account_phone_tv)
        // This reads phoneNum and areaCode, so onCreate must fill them from the intent before
        // calling initViews.
        phoneTextView!!.text = maskPhone(phoneNum, areaCode)

        findViewById<TextView>(R.id.account_phone_set_btn).setOnClickListener { openBindingPhone(this, it) }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        phoneNum = intent.getStringExtra("phone")
        areaCode = intent.getStringExtra("areaCode")

        setContentView(R.layout.account_phone_layout)
        setSwipeEnabled(true)
        initViews()

        // The listener is named by a method-name string, so onPhoneNumChanged has no direct caller
        // in this class.
        NotifyManager.getInstance().addListener(this, "onPhoneNumChanged:", "account_phone_changed_2")
    }

    override fun onDestroy() {
        super.onDestroy()
        NotifyManager.getInstance().removeKey("account_phone_changed_2")
    }

    /**
     * 修改了手机号码
     */
    @Suppress("unused")
    fun onPhoneNumChanged(obj: Any) {
        try {
            // The payload must be a Pair of area code and number; anything else is ignored, and a
            // non-String element becomes null.
            val param = obj as? Pair<*, *> ?: return
            areaCode = param.first as? String
            phoneNum = param.second as? String
            phoneTextView!!.text = maskPhone(phoneNum, areaCode)
        } catch (e: Exception) {
        }
    }

    /**
     * The top bar's back button also routes here through goBack.
     */
    override fun onBackPressed() {
        finish()
    }

    companion object {
        private fun openBindingPhone(context: AccountPhoneActivity, view: View) {
            val intent = Intent(context, BindingTelephoneActivity::class.java)
            intent.putExtra("isShowPwd", 0)
            intent.putExtra("viewType", 1)
            // The current values are forwarded so the binding screen starts from them.
            intent.putExtra("phoneNum", context.phoneNum)
            intent.putExtra("areaCode", context.areaCode)
            context.startActivity(intent)
        }

        private fun goBack(context: AccountPhoneActivity, view: View) {
            context.onBackPressed()
        }
    }
}
