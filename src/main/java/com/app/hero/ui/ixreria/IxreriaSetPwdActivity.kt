/*
 * Drives a four-character password screen that runs in one of three modes held in step. Mode 0
 * takes a new password and relaunches this same activity with it in the pwdInfo extra. Mode 1
 * checks a second entry against that extra and saves it. Mode 2 asks IxreriaApi to verify an
 * entry. Typing updates four indicator views, and the Next button routes by step. Saving and
 * verifying run on a worker thread and post the result back to the main thread. There a "0" reply
 * switches the activity stack between HomeActivity and IxreriaHomeActivity and sets or removes the
 * IXRERIA_MODE_STATUS preference.
 */
package com.app.hero.ui.ixreria

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.util2.PrefsHelper
import app.util2.ToastDialogHelper
import app.lantarix.IxreriaApi
import app.lantarix.IxreriaManager
import com.app.hero.ui.HomeActivity
import com.app.hero.ui.R
import com.app.hero.ui.context.ActivityStackManager
import com.app.hero.ui.context.HeroApplication
import com.app.hero.ui.context.SwipeBackActivity

class IxreriaSetPwdActivity:SwipeBackActivity() {

    private var pwdEditText:EditText?=null
    private var pwdTitleView:TextView?=null
    private var nextButton:Button?=null

    /**
     * Screen mode: 0 is first entry, 1 is confirmation and 2 is verification. It is read from the
     * "step" extra in onCreate but forced to 1 whenever a pwdInfo extra is present.
     */
    private var step = 0

    /**
     * One indicator per password character; the count of 4 matches the exact length that step 0
     * demands.
     */
    private val pwdItemViews= arrayOfNulls<ImageView>(4)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_ixreria_set_pwd)

        val topLeftLayout:View = findViewById(R.id.topLeftLayout)
        topLeftLayout!!.setOnClickListener(this::onBackClick)
        val titleView:TextView = findViewById(R.id.titleTV)
        titleView!!.text = "设置密码"

        pwdEditText = findViewById(R.id.pwd_edit_txt)
        pwdTitleView = findViewById(R.id.pwdSetTitle)
        val pwdInput:LinearLayout = findViewById(R.id.pwdEditInput)
        pwdInput!!.setOnClickListener(this::onPwdEditClick)
        pwdItemViews[0] = findViewById(R.id.pwd_item_view1)
        pwdItemViews[1] = findViewById(R.id.pwd_item_view2)
        pwdItemViews[2] = findViewById(R.id.pwd_item_view3)
        pwdItemViews[3] = findViewById(R.id.pwd_item_view4)

        nextButton = findViewById(R.id.pwdNextBtn)

        step = intent.getIntExtra("step",0)
        val pwdInfo = intent.getStringExtra("pwdInfo")
        // A pwdInfo extra marks the confirmation pass started from step 0, so it overrides any
        // step extra and the step == 2 branch below can then no longer match.
        if(pwdInfo != null) {
            pwdTitleView?.text = "确认密码"
            nextButton?.text = "确认"
            step = 1
        }

        if(step == 2) {
            pwdTitleView?.text = "输入密码"
            nextButton?.text = "确认"
        }

        pwdEditText?.addTextChangedListener(object:TextWatcher {
            override fun beforeTextChanged(s:CharSequence?,start:Int,count:Int,after:Int) {
            }
            // Marks the first min(length, 4) indicators as selected and resets the rest: for "12",
            // items 0 and 1 are selected and items 2 and 3 are plain. Characters beyond the fourth
            // light nothing more.
            override fun onTextChanged(s:CharSequence?,start:Int,before:Int,count:Int) {
                val inputStr = s.toString()
                val size = pwdItemViews.size
                for(i in 0..size - 1) {
                    if(i < inputStr.length) {
                        pwdItemViews.get(i)?.setBackgroundResource(R.drawable.pwd_item_style_selected)
                    } else {
                        pwdItemViews.get(i)?.setBackgroundResource(R.drawable.pwd_item_style)
                    }
                }
            }
            override fun afterTextChanged(s:Editable?) {
            }

        })

        // pwdInfo is captured here so that the confirmation in onNextClick compares against the
        // value passed by the earlier screen.
        nextButton?.setOnClickListener { v ->
            onNextClick(pwdInfo,v)
        }
    }

    /**
     * Hides the keyboard using the focused view's window token, or the password field's token when
     * nothing has focus; onResume opens it again.
     */
    override fun onPause() {
        super.onPause()
        val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
        val focusView = currentFocus
        if(focusView != null) {
            imm.hideSoftInputFromWindow(focusView.windowToken, 0)
        } else {
            imm.hideSoftInputFromWindow(pwdEditText?.windowToken, 0)
        }
    }

    override fun onResume() {
        super.onResume()
        showSoftKeyboard()
    }

    private fun onBackClick(view:View) {
        finish()
    }

    private fun onPwdEditClick(view:View) {
        showSoftKeyboard()
    }

    /**
     * Step 0 needs exactly four characters, while steps 1 and 2 accept any non-empty text. Every
     * other case, such as a three-character first entry, only shows a warning toast. Step 0 starts
     * a new instance without finishing this one, so the first screen stays on the stack under the
     * confirmation screen.
     */
    private fun onNextClick(pwdInfo:String?,view:View) {
        val inputStr = pwdEditText?.text?.toString()
        if(step == 0 && inputStr != null && inputStr.length == 4) {
            val intent = Intent(this,IxreriaSetPwdActivity::class.java)
            intent.putExtra("pwdInfo",pwdEditText?.text?.toString())
            startActivity(intent)
        } else if(step == 1 && inputStr != null && inputStr.length > 0) {
            // A mismatch stops here without saving, and the user stays on the confirmation screen.
            if(inputStr != pwdInfo) {
                ToastDialogHelper.showFailToast("密码输入不一致")
                return
            }

            setPassword(inputStr)

        } else if(step == 2 && inputStr != null && inputStr.length > 0) {
            verifyPassword(inputStr)
        } else {
            ToastDialogHelper.showWarningToast("请输入密码")
        }
    }

    private fun showSoftKeyboard() {
        pwdEditText?.requestFocus()
        (getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager).showSoftInput(pwdEditText,InputMethodManager.SHOW_FORCED)

    }

    /**
     * The loading dialog stays up until onSetPasswordResult dismisses it. The API call runs on a
     * new thread so the UI thread is not blocked while it waits.
     */
    private fun setPassword(pwd:String) {
        showLoadingDialog(null)
        val activity :IxreriaSetPwdActivity = this
        Thread { setPasswordInBackground(pwd,activity)}.start()
    }

    private fun setPasswordInBackground(pwd:String,activity:IxreriaSetPwdActivity) {
        Thread.currentThread().setPriority(Thread.MAX_PRIORITY)
        val resInfo = IxreriaApi().setPassword(pwd,0)
        // The result is handled on the main thread because it touches dialogs, views and activity
        // navigation.
        HeroApplication.postToMainThread(Runnable { activity?.onSetPasswordResult(resInfo)})
    }

    private fun onSetPasswordResult(resInfo:String) {
        dismissLoadingDialog()
        // "0" is the only reply treated as success; any other string is shown as-is in a failure
        // toast.
        if("0" == resInfo) {
            // The mode flag is stored before the stack is cleared down to HomeActivity and the
            // ixreria home is opened.
            PrefsHelper.putBooleanPref("IXRERIA_MODE_STATUS",true)
            // HomeActivity stays underneath with its content hidden, and the manager is refreshed
            // only after IxreriaHomeActivity has been started.
            val homeActivity = ActivityStackManager.getInstance().getHomeActivity()
            homeActivity?.hideContent()
            ActivityStackManager.getInstance().finishActivitiesUntilWithTransition(HomeActivity::class.java,false)
            startActivity(Intent(this,IxreriaHomeActivity::class.java))
            IxreriaManager.getInstance().refresh()
        } else {
            ToastDialogHelper.showFailToast(resInfo)
        }
    }

    private fun verifyPassword(pwd:String) {
        showLoadingDialog(null)
        val activity :IxreriaSetPwdActivity = this
        Thread{verifyPasswordInBackground(pwd,activity)}.start()
    }

    private fun verifyPasswordInBackground(pwd:String,activity:IxreriaSetPwdActivity) {
        Thread.currentThread().setPriority(Thread.MAX_PRIORITY)
        val resInfo = IxreriaApi().verifyPassword(pwd)
        HeroApplication.postToMainThread(Runnable {activity?.onVerifyResult(resInfo)})
    }

    /**
     * Verification success reverses the set-password path. The mode flag is removed and the stack
     * is cleared down to IxreriaHomeActivity. HomeActivity is then started and its content shown
     * again, and the manager is reset.
     */
    private fun onVerifyResult(resInfo:String) {
        dismissLoadingDialog()
        if("0" == resInfo) {
            // The keyboard is hidden first, in the same way as in onPause, because this screen is
            // about to be left.
            val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
            val focusView = currentFocus
            if(focusView != null) {
                imm.hideSoftInputFromWindow(focusView.windowToken, 0)
            } else {
                imm.hideSoftInputFromWindow(pwdEditText?.windowToken, 0)
            }
            PrefsHelper.removePref("IXRERIA_MODE_STATUS")
            ActivityStackManager.getInstance().finishActivitiesUntilWithTransition(IxreriaHomeActivity::class.java,false)
            startActivity(Intent(this,HomeActivity::class.java))
            val homeActivity = ActivityStackManager.getInstance().getHomeActivity()
            homeActivity?.showContent()
            IxreriaManager.getInstance().reset()
        } else {
            ToastDialogHelper.showFailToast(resInfo)
        }
    }
}
