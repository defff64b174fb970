/*
 * Shows a dialog anchored to the bottom of the screen that tells the user how many cards an action
 * needs and how many they hold, with two buttons that close it and report the choice. The
 * constructor inflates the layout, sizes the window, picks the right button's label from the
 * counts, type and isInvite, and then fills in the texts through refreshMessage. Each button click
 * reads the listener only when it happens, so setListener can be called any time before the click.
 * Closing the dialog with back or an outside touch never calls the listener.
 */
package app.dialog

import android.app.Activity
import android.app.Dialog
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.TextView

import com.app.hero.ui.R
import com.app.hero.ui.context.ScreenAdapter

class CardDeficiencyDialog {
    private var activity: Activity? = null
    /**
     * Chooses the message wording in refreshMessage. Values 1 to 6 each have their own text, and
     * any other value gets a generic one. Value 6 also changes the right button's label.
     */
    private var type = 0
    private var isInvite = false
    private var needCardCount = 0
    private var haveCardCount = 0
    /**
     * When this is non-null it replaces the whole built message, including the shortage line. The
     * card count label is still filled in.
     */
    private var alertMsg: String? = null
    private lateinit var contentDialogView: View
    private lateinit var contentDialog: Dialog
    private var listener: ChoiceListener? = null

    constructor(activity: Activity, type: Int, isInvite : Boolean, needCardCount : Int, haveCardCount : Int, alertMsg : String?) {
        this.activity = activity
        this.type = type
        this.isInvite = isInvite
        this.needCardCount = needCardCount
        this.haveCardCount = haveCardCount
        this.alertMsg = alertMsg

        contentDialogView = LayoutInflater.from(activity).inflate(R.layout.friendshipcard_deficiency_dialog_layout, null)

        // The dialog uses the activity passed in just above, so the non-null assertion holds here.
        contentDialog = Dialog(this.activity!!, R.style.AlertDialogIOSStyle)
        contentDialog.setCancelable(true)
        contentDialog.setCanceledOnTouchOutside(true)
        contentDialog.setContentView(contentDialogView)
        val window = contentDialog.window
        if (window != null) {
            window.setGravity(Gravity.BOTTOM or Gravity.LEFT)
            window.setDimAmount(0.3f)
            val lp = window.attributes
            // The changes are made on the attributes object and only take effect when that object
            // is assigned back below. If the window is null, both sides of that assignment are
            // null and nothing changes.
            lp.width = ScreenAdapter.screenWidth
            lp.height = ScreenAdapter.getContentHeight()
        }
        contentDialog.window?.attributes = window?.attributes

        val  leftBtn = contentDialogView.findViewById<Button>(R.id.leftBtn)
        leftBtn?.setOnClickListener(object: View.OnClickListener {
            override fun onClick(view: View?) {
                // The dialog is dismissed before the callback, so a listener that opens another
                // screen does not leave this dialog showing. The left button always reports
                // isCancel = true.
                dismiss()
                listener?.onChoice(true)
            }
        })
        val rightBtn = contentDialogView.findViewById<Button>(R.id.rightBtn)
        // Zero cards never counts as enough, even when zero are needed. For example, need 3 and
        // have 5 gives the action label, while need 0 and have 0 gives the shop label.
        if(haveCardCount >= needCardCount && haveCardCount != 0) {
            //够情谊卡
            if(type == 6){
                //守护
                rightBtn?.setText("开通守护")
            }else{
                if(isInvite){
                    rightBtn?.setText("邀请")
                }else{
                    rightBtn?.setText("发送申请")
                }
            }
        }else{
            //不够情谊卡
            rightBtn?.setText("前往商店")
        }
        // The right button reports false whatever its label says, so the caller has to tell the
        // shop case from the action case by its own counts.
        rightBtn?.setOnClickListener(object: View.OnClickListener {
            override fun onClick(view: View?) {
                dismiss()
                listener?.onChoice(false)
            }
        })

        refreshMessage()
    }

    /**
     * Builds the message only when alertMsg is null. The result is a per-type sentence containing
     * needCardCount, plus a second line when the user holds fewer cards than needed.
     */
    private fun refreshMessage() {
        var content = alertMsg
        if(content == null){
            when(type){
                1 -> {
                    content = if(isInvite){
                        "邀请CP需要使⽤" + needCardCount + "张情谊卡"
                    }else{
                        "申请CP需要使用" + needCardCount + "张情谊卡"
                    }
                }
                2 -> {
                    content = if(isInvite){
                        "拜师需要使⽤" + needCardCount + "张情谊卡"
                    }else{
                        "申请拜师需要使用" + needCardCount + "张情谊卡"
                    }
                }
                3 -> {
                    content = if(isInvite){
                        "收徒需要使⽤" + needCardCount + "张情谊卡"
                    }else{
                        "申请收徒需要使用" + needCardCount + "张情谊卡"
                    }
                }
                4 -> {
                    content = if(isInvite){
                        "邀请基友需要使⽤" + needCardCount + "张情谊卡"
                    }else{
                        "申请基友需要使用" + needCardCount + "张情谊卡"
                    }
                }
                5 -> {
                    content = if(isInvite){
                        "邀请闺蜜需要使⽤" + needCardCount + "张情谊卡"
                    }else{
                        "申请闺蜜需要使用" + needCardCount + "张情谊卡"
                    }
                }
                6 -> {
                    content = if(isInvite){
                        "守护我需要使⽤" + needCardCount + "张情谊卡"
                    }else{
                        "守护Ta需要使⽤" + needCardCount + "张情谊卡"
                    }
                }
                else -> {
                    content = if(isInvite){
                        "邀请建立此关系需要使⽤" + needCardCount + "张情谊卡"
                    }else{
                        "申请建立此关系需要使⽤" + needCardCount + "张情谊卡"
                    }
                }
            }
            if(haveCardCount < needCardCount){
                // With need 3 and have 0, the "no cards" line is added. With need 3 and have 1,
                // the "not enough cards" line is added. With need 3 and have 3, nothing is added.
                content += if(haveCardCount <= 0){
                    "\n您当前没有情谊卡哦～"
                }else{
                    "\n您当前没有足够的情谊卡哦～"
                }
            }
        }

        val titleTxt = contentDialogView.findViewById<TextView>(R.id.titleTxt)
        titleTxt?.setText(content)
        val carNumTxt = contentDialogView.findViewById<TextView>(R.id.carNumTxt)
        // Shows the number of cards held, followed by a unit character, with no formatting.
        carNumTxt?.setText("" + haveCardCount + "张")
    }

    /**
     * Replaces any earlier listener, since only one listener is kept.
     */
    fun setListener(l: ChoiceListener) {
        listener = l
    }

    /**
     * The isShowing check makes this do nothing if the dialog was never shown or has already been
     * closed, so the button handlers can always call it.
     */
    fun dismiss() {
        if (contentDialog.isShowing()) {
            contentDialog.dismiss()
        }
    }

    fun show() {
        contentDialog.show()
    }

    /**
     * isCancel is true for the left button and false for the right one.
     */
    interface ChoiceListener {
        fun onChoice(isCancel: Boolean)
    }
}
