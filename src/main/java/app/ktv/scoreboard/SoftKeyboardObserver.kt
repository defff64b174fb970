/*
 * Detects the soft keyboard by watching the window's visible height on every global layout and
 * reports jumps larger than 200 px as shown or hidden. The first measured height becomes the
 * baseline, and each reported change moves the baseline to the new height. attach keeps no
 * reference, so the observer lives as long as its layout listener on the decor view.
 */
package app.ktv.scoreboard

import android.app.Activity
import android.graphics.Rect
import android.view.View
import android.view.ViewTreeObserver

/**
 * 通过 SoftKeyboardObserver.attach(activity, listener) 开启对键盘状态的监听
 */
class SoftKeyboardObserver(private var activity: Activity) {
    private val decorView: View
    private var listener: OnSoftKeyBoardChangeListener? = null
    /**
     * Holds the last accepted visible window height in px, used as the baseline; 0 means nothing
     * has been measured yet.
     */
    private var keyboardHeight = 0

    private fun setListener(listener: OnSoftKeyBoardChangeListener?) {
        this.listener = listener
    }

    interface OnSoftKeyBoardChangeListener {
        /**返回键盘显示的高*/
        fun onKeyboardShown(keyboardHeight: Int)

        /**返回键盘隐藏的高度*/
        fun onKeyboardHidden(keyboardHeight: Int)
    }

    companion object {
        /**
         * Each call registers a separate observer, so calling twice gives two callbacks per
         * change.
         */
        fun attach(activity: Activity, listener: OnSoftKeyBoardChangeListener) {
            SoftKeyboardObserver(activity).setListener(listener)
        }
    }

    init {
        decorView = activity.getWindow().getDecorView()

        // 注册布局变化监听
        decorView.getViewTreeObserver()
                .addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                    override fun onGlobalLayout() {

                        // 判断窗口可见区域大小
                        val r = Rect()
                        decorView.getWindowVisibleDisplayFrame(r)
                        // Height in px of the visible part of the window, which shrinks when the
                        // keyboard covers it.
                        val visibleHeight = r.height()
                        // The first layout only records the baseline and reports nothing.
                        if (keyboardHeight == 0) {
                            keyboardHeight = visibleHeight
                            return
                        }
                        if (keyboardHeight == visibleHeight) {
                            return
                        }
                        // Changes of 200 px or less are ignored and the baseline stays, so small
                        // shifts are measured against the old height. Example: baseline 1800,
                        // visible 1000 gives onKeyboardShown(800) and baseline 1000; visible 1800
                        // then gives onKeyboardHidden(800).
                        if (keyboardHeight - visibleHeight > 200) { // 200可以认为键盘已变为键盘显示状态
                            if (listener != null) {
                                listener!!.onKeyboardShown(keyboardHeight - visibleHeight)
                            }
                            keyboardHeight = visibleHeight
                        } else if (visibleHeight - keyboardHeight > 200) { // 键盘由打开变成关闭，高度差值变大
                            if (listener != null) {
                                listener!!.onKeyboardHidden(visibleHeight - keyboardHeight)
                            }
                            keyboardHeight = visibleHeight
                        }
                    }
                })
    }
}
