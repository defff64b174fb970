/*
 * Keeps up to three on-screen combo views for gift messages, each on a slot tag from 0 to 2.
 * onMessage routes a message to the visible view of the same sender. Otherwise it opens a view in
 * a free slot, or evicts the view with the largest average interval and reuses its slot. A shared
 * Timer ticks all views every 500 ms on the UI thread while any exist. onDismissed drops a view
 * and stops the timer once the list is empty.
 */
package app.live.gift2

import android.view.ViewGroup

import androidx.fragment.app.FragmentActivity

import app.gift2.GiftMessage
import app.gift2.UserInfo2

import java.util.Timer
import java.util.TimerTask

class PrizeEffectManager(private val activity: FragmentActivity, private val rootLayout: ViewGroup, private val singHeight: Int) : GiftComboListener {

    private val views : ArrayList<GiftComboView> = ArrayList()
    private var timer : Timer? = null

    private fun updateViews() {
        // Ticks a copy so the loop is unaffected if the list changes during onTick.
        val viewsCopy = ArrayList<GiftComboView?>()
        viewsCopy.addAll(views)

        for (view in viewsCopy) {
            view?.onTick()
        }
    }

    private fun addView(point: Int, msg: GiftMessage) {
        GiftComboView(activity, rootLayout, point, singHeight).let {
            it.setListener(this)
            views.add(it)
            it.updateWithMessage(msg)
        }
    }

    override fun onDismissed(view: GiftComboView) {
        views.remove(view)
        if (views.size > 0)
            return

        timer?.cancel()
        timer = null
    }

    fun onMessage(msg: GiftMessage) {
        // 看看有没有连击中的连击
        var handled = false
        for (view in views) {
            if (!view.visible) continue
            if (view.sendUserId == msg.sendUserId) {
                view.updateWithMessage(msg)
                handled = true
                break
            }
        }

        if (!handled) {
            // 去创建一个新的吧
            if (views.size < 3) {
                // The free slot is the lowest tag that no tracked view holds, e.g. views on 0 and
                // 2 leave slot 1. Hidden views still in the list keep their tag.
                val tags = arrayListOf(0, 1, 2)
                for (view in views) {
                    tags.remove(view.pointTag)
                }

                addView(tags.first(), msg)
            } else {
                // 干掉平均周期最大的那个
                val now = System.currentTimeMillis()
                var max = views.first()
                for (view in views) {
                    if (view.getAverageInterval(now) > max.getAverageInterval(now)) {
                        max = view
                    }
                }

                // The new view takes over the evicted view's slot tag.
                val tag = max.pointTag
                max.dismiss()

                addView(tag, msg)
            }
        }

        // The timer is created only when none is running, and its first tick runs immediately.
        if (timer == null) {
            val task = object : TimerTask() {
                override fun run() {
                    activity.runOnUiThread { updateViews() }
                }
            }
            timer = Timer().apply {
                schedule(task, 0L, 500L)
            }
        }
    }

    /**
     * Forgets all views and stops ticking without calling dismiss on them.
     */
    fun reset() {
        views.clear()
        timer?.cancel()
        timer = null
    }

    fun updateUserInfo(userInfo: UserInfo2) {
        for (view in views) {
            if (!view.visible) continue
            if (view.sendUserId != userInfo.userId) continue
            view.updateUserInfo(userInfo)
            break
        }
    }
}
