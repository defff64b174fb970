/*
 * Builds a full-screen permission prompt on the top activity when constructed and reports the
 * user's choice to a listener passed to show. Type 1 uses a layout with reject and confirm buttons
 * and cannot be dismissed by back or by touches outside. Any other type uses a plain layout with
 * no wired buttons and is cancellable.
 */
package app.ui.dialog

import android.annotation.SuppressLint
import android.app.Dialog
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.app.hero.ui.R
import com.app.hero.ui.context.ActivityStackManager
import com.app.hero.ui.context.HeroApplication
import com.app.hero.ui.context.ScreenAdapter

@SuppressLint("MissingInflatedId")
class PermissionRequestDialog(type : Int) {

    interface PermissionListener {
        fun onConfirm()
        fun onReject()
    }

    private var dialog: Dialog? = null
    private var dialogType = type
    private var dialogType2: PermissionListener? = null

    init {
        // Any type other than 1 keeps this layout; type 1 replaces it before any view is looked
        // up.
        var dialogView = LayoutInflater.from(HeroApplication.getInstance()).inflate(R.layout.app_permission_req_in_layout, null)
        if (type == 1) {
            dialogView = LayoutInflater.from(HeroApplication.getInstance()).inflate(R.layout.app_permission_req_layout, null)
            val event_btn_reject = dialogView.findViewById<Button>(R.id.eventBtn_reject)
            val event_btn = dialogView.findViewById<Button>(R.id.eventBtn)
            event_btn_reject.setOnClickListener(::onRejectClick)
            event_btn.setOnClickListener(::onConfirmClick)
        }

        // The owning activity is whichever is on top when the dialog is constructed, not when it
        // is shown.
        dialog = Dialog(
            ActivityStackManager.getInstance().topActivity,
            R.style.KFriendsDialogStyle
        )
        if (type == 1) {
            dialog!!.setCancelable(false)
            dialog!!.setCanceledOnTouchOutside(false)
        } else {
            dialog!!.setCancelable(true)
            dialog!!.setCanceledOnTouchOutside(true)
        }
        dialog!!.setContentView(dialogView)
    }

    /**
     *
     * 取消按钮
     */
    private fun onRejectClick(v: View?) {
        if (dialog!!.isShowing) {
            dialog!!.dismiss()
        }

        // The dialog is dismissed before the listener runs; with a null listener the tap only
        // closes the dialog.
        dialogType2?.onReject()
    }

    private fun onConfirmClick(v: View?) {
        if (dialog!!.isShowing) {
            dialog!!.dismiss()
        }

        dialogType2?.onConfirm()
    }

    /**
     * 关闭对话框
     */
    fun dismiss() {
        if (dialog!!.isShowing) {
            dialog!!.dismiss()
        }
    }

    /**
     *  更新布局
     */
    fun setTitleAndMessage(titleStr: String?, messageStr: String?) {
        // A null argument leaves the current text; if the layout lacks the id, the lookup returns
        // null and nothing changes.
        if (titleStr != null) {
            val titleInfo = dialog?.findViewById<TextView>(R.id.title_info)
            titleInfo?.text = titleStr
        }
        if (messageStr != null) {
            val messageInfo = dialog?.findViewById<TextView>(R.id.message_info)
            messageInfo?.text = messageStr
        }
    }

    /**
     * 展示对话框
     */
    fun show(listener: PermissionListener?) {
        // The listener is replaced on every call, even when the dialog is already showing and the
        // sizing below is skipped.
        this.dialogType2 = listener

        if (!dialog!!.isShowing) {
            val attributes = dialog!!.window?.attributes
            attributes?.width = ScreenAdapter.screenWidth
            attributes?.height = ScreenAdapter.screenHeight
            dialog!!.window?.attributes = attributes
            dialog!!.window?.decorView?.setPadding(0, 0, 0, 0)
            dialog?.show()
        }
    }


}
