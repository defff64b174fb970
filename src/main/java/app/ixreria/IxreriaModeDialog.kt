/*
 * Builds one full-screen, non-cancelable dialog from ixreria_alert_layout at construction and
 * reuses it for three prompts. Each show method returns early if the dialog is already up;
 * otherwise it fills in or keeps the texts, shows the dialog and binds the link and the OK button.
 * The start prompt's link opens IxreriaSetActivity and closes the dialog, and its OK only closes
 * it. The other two prompts' link opens the same screen but leaves the dialog up, and their OK
 * calls restartApp. Because the dialog is shared, texts set by one prompt stay for a later prompt
 * that doesn't set them.
 */
package app.ixreria

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.app.hero.ui.R
import com.app.hero.ui.context.ActivityStackManager
import com.app.hero.ui.context.ScreenAdapter
import com.app.hero.ui.ixreria.IxreriaSetActivity

class IxreriaModeDialog(private val activity: Activity) {

    private var dialog: Dialog? = null

    /**
     * Building the dialog here makes it non-null before any show method runs, and the !! uses
     * depend on that.
     */
    init {
        createDialog()
    }

    /**
     * 创建提示弹窗
     */
    private fun createDialog() {
        //加载弹窗视图
        val inflater = LayoutInflater.from(activity)
        val layout = inflater.inflate(R.layout.ixreria_alert_layout, null)

        // Minimum width and height from ScreenAdapter stretch the content to the full screen size.
        layout.minimumWidth = ScreenAdapter.screenWidth
        layout.minimumHeight = ScreenAdapter.screenHeight

        dialog = Dialog(activity, R.style.ListDialogIOSStyle)
        // The local val shadows the field, so the setup below works on one fixed reference.
        val dialog = dialog
        dialog!!.setContentView(layout)
        // Neither the back key nor a touch outside closes it; only the button handlers dismiss it.
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        //获取弹窗所在的窗体
        val dialogWindow = dialog.window
        //设置Dialog从窗体左下角弹出
        dialogWindow?.setGravity(Gravity.BOTTOM or Gravity.LEFT)
        //获得窗体的属性
        var lp = dialogWindow?.attributes
        // Bottom-left gravity with zero offsets and screen width pins the window to the left and
        // bottom edges of the screen.
        lp?.x = 0 //设置x坐标
        lp?.y = 0 //设置y坐标
        lp?.width = ScreenAdapter.screenWidth//设置窗口宽度
        //将属性设置给窗体
        dialogWindow?.attributes = lp
    }

    /**
     * 青少年模式提示弹窗
     */
    fun showStartDialog() {
        dialog!!.apply {
            // Returning when the dialog is already showing avoids showing it twice and rebinding
            // listeners on the visible dialog.
            if (isShowing) return
            //显示弹窗
            dialog!!.show()

            //点击青少年模式设置页面跳转
            val goIxreriaMode: TextView? = dialog!!.findViewById(R.id.go_ixreria_mode)
            goIxreriaMode?.setOnClickListener {

                openSettingsAndDismiss(it)
            }

            val ixreriaBtn: Button? = dialog!!.findViewById(R.id.ixreria_ok_btn)
            ixreriaBtn?.setOnClickListener {
                dismissDialog(it)
            }
        }
    }

    /**
     * 青少年模式提示弹窗
     */
    fun showIxreriaModeDialog() {
        dialog!!.apply {
            if (isShowing) return

            val title: TextView? = findViewById(R.id.ixreria_title)
            // Title, content and link text are all set before show, so the dialog first appears
            // with this prompt's texts.
            title?.text = "青少年模式"
            val content: TextView? = findViewById(R.id.ixreria_content)
            content?.text = "\u4e3a\u4e86\u4fdd\u969c\u5145\u2f9c\u7684\u4f11\u606f\u65f6\u95f4\uff0c\u2ed8\u5c11\u5e74\u6a21\u5f0f\u4e2d\u665a\u4e0a22\u65f6\u2f84\u65e9\u4e0a6\u65f6\u671f\u95f4\u2f46\u6cd5\u4f7f\u7528K\u6b4c\u8fbe\u4eba"
            val goIxreriaMode: TextView? = findViewById(R.id.go_ixreria_mode)
            goIxreriaMode?.text = "关闭青少年模式 >"

            dialog!!.show()

            //点击青少年模式设置页面跳转
            goIxreriaMode?.setOnClickListener {
                // Opens the settings screen without dismissing the dialog, unlike the start
                // prompt's link.
                openSettingsFromUnlock(it)
            }

            val ixreriaBtn: Button? = dialog!!.findViewById(R.id.ixreria_ok_btn)
            ixreriaBtn?.setOnClickListener {
                // The OK button calls restartApp on ActivityStackManager instead of dismissing the
                // dialog.
                onIxreriaOkClick(it)
            }
        }
    }

    /**
     * 青少年模式提示弹窗
     */
    fun showAntiAddictionDialog() {
        dialog!!.apply {
            if (isShowing) return

            // Same flow as showIxreriaModeDialog, differing only in the title and content texts.
            val title: TextView? = findViewById(R.id.ixreria_title)
            title?.text = "防沉迷提示"
            val content: TextView? = findViewById(R.id.ixreria_content)
            content?.text = "\u2ed8\u5c11\uf98e\u6a21\u5f0f\u4e2d\u9ed8\u8ba4\u9650\u5236\u4f7f\u7528\u65f6\u2ed3\u4e3a\u6bcf\u65e540\u5206\u949f\uff0c\u60a8\u7684\u4f7f\u7528\u5df2\u8d85\u65f6\uff0c\u65e0\u6cd5\u7ee7\u7eed\u4f7f\u2f64"
            val goIxreriaMode: TextView? = findViewById(R.id.go_ixreria_mode)
            goIxreriaMode?.text = "关闭青少年模式 >"

            dialog!!.show()

            //点击青少年模式设置页面跳转
            goIxreriaMode?.setOnClickListener {
                openSettingsFromLimit(it)
            }

            val ixreriaBtn: Button? = dialog!!.findViewById(R.id.ixreria_ok_btn)
            ixreriaBtn?.setOnClickListener {
                onLimitOkClick(it)
            }
        }
    }

    /**
     * Starts the settings screen first, then dismisses the dialog.
     */
    private fun openSettingsAndDismiss(view: View) {
        val intent = Intent(activity, IxreriaSetActivity::class.java)
        activity.startActivity(intent)
        dialog?.dismiss()
    }

    private fun dismissDialog(view: View) {
        dialog?.dismiss()
    }

    private fun openSettingsFromUnlock(view: View) {
        val intent = Intent(activity, IxreriaSetActivity::class.java)
        activity.startActivity(intent)
    }

    private fun onIxreriaOkClick(view: View) {
        ActivityStackManager.getInstance().restartApp()
    }

    private fun openSettingsFromLimit(view: View) {
        val intent = Intent(activity, IxreriaSetActivity::class.java)
        activity.startActivity(intent)
    }

    private fun onLimitOkClick(view: View) {
        ActivityStackManager.getInstance().restartApp()
    }
}
