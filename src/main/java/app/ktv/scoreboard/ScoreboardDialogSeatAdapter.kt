/*
 * Shows the scoreboard seats without holding data of its own: each row reads
 * Scoreboard.instance.sortedSeats at its position, and the count comes from seatCount, so callers
 * must notify the adapter when Scoreboard changes. For the owner, an empty seat acts as a settings
 * entry that saves the seats and opens the user chooser. An occupied seat posts that user's status
 * message in the live activity.
 */
package app.ktv.scoreboard

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.image.ImageLoader
import app.live2.LiveRoomManager
import app.scoreboard.Scoreboard
import app.scoreboard.ScoreMode
import app.seat.SeatInfo
import app.util2.DataCacheUtil
import com.app.hero.ui.R
import com.app.hero.ui.context.ActivityStackManager
import com.app.hero.ui.customview.CircleImageView
import com.app.hero.ui.live.LiveMainActivity
import com.app.hero.ui.live.kt.scoreboard.KtvScoreboardChooseUserActivity

class ScoreboardDialogSeatAdapter(
    private val context: Context
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    // 选择座席
    private fun onSettingsClick(view: View) {
        // Seats are saved before the chooser opens. The chooser is started from the live activity
        // on the stack, not from this adapter's context, so nothing opens when that activity is
        // absent.
        Scoreboard.instance.saveSeats()
        val liveActicity = ActivityStackManager.getInstance().liveMainActivity
        if (liveActicity != null) {
            liveActicity.startActivity(
                Intent(
                    liveActicity,
                    KtvScoreboardChooseUserActivity::class.java
                )
            )
        }
    }

    // 显示座位用户信息
    private fun onSeatClick(seat: SeatInfo, view: View) {
        val liveActicity = ActivityStackManager.getInstance().liveMainActivity
        // With no live activity on the stack, the tap does nothing.
        liveActicity?.runOnUiThread { showSeatUser(liveActicity, seat) }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewHolder = holder as SeatViewHolder
        val seat = Scoreboard.instance.sortedSeats[position]

        viewHolder.nameView.text = seat.nickname

        viewHolder.scoreView.text = seat.frameUrl
        // In MicOn mode, the score view is greyed on empty seats and on seats whose user is not a
        // room manager; for example, a seated ordinary user appears disabled while a seated room
        // manager appears white on the enabled background.
        if((Scoreboard.instance.mode == ScoreMode.MicOn)
            && (seat.isEmpty() || !LiveRoomManager.getInstance().isRoomManager(seat.userId))){
            // 话筒模式只让主持点分
            viewHolder.scoreView.setTextColor(Color.parseColor("#616161"))
            viewHolder.scoreView.setBackgroundResource(R.drawable.ktv_scoreboard_user_score_disable_bg)
        }else{
            viewHolder.scoreView.setBackgroundResource(R.drawable.ktv_scoreboard_user_score_bg)
            viewHolder.scoreView.setTextColor(Color.WHITE)
        }

        // 还原状态
        viewHolder.headView.setImageResource(R.drawable.ktv_scoreboard_def_seat)
        // Rows are recycled, so the default head and full opacity are restored before each seat is
        // drawn; otherwise a dimmed row could pass its dimming to an occupied seat.
        viewHolder.headView.alpha = 1f
        viewHolder.nameView.alpha = 1f
        if (seat.isEmpty()) {
            if (Scoreboard.instance.isOwner()) {
                // 主控座席栏做为“设定”功能
                viewHolder.nameView.text = "点击设定"
                viewHolder.headView.setOnClickListener { v: View -> onSettingsClick(v) }
            } else {
                // Clearing the listener stops a recycled holder from keeping an earlier seat's
                // click action.
                viewHolder.headView.setOnClickListener(null)
            }
            // 半透明
            viewHolder.nameView.alpha = 0.5f
        } else {
            // 加载头像
            var iconUrl = seat.headUrl
            if (iconUrl != null && iconUrl.isNotEmpty()) {
                val localpath = DataCacheUtil.getAppImagePath(iconUrl)
                ImageLoader.loadWithPlaceholder(viewHolder.headView, iconUrl, localpath,
                    R.drawable.user_def_icon2)
            } else {
                viewHolder.headView.setImageResource(R.drawable.user_def_icon2)
            }
            viewHolder.headView.setOnClickListener { v: View -> onSeatClick(seat, v) }
            // A seated user who is no longer in the room queue is drawn half transparent.
            if (!LiveRoomManager.getInstance().isUserInQueue(seat.userId)) {
                // 用户已离开K歌房，半透明
                viewHolder.headView.alpha = 0.5f
                viewHolder.nameView.alpha = 0.5f
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(context)
            .inflate(R.layout.live_scoreboard_dialog_item, parent, false)
        return SeatViewHolder(view)
    }

    private fun showSeatUser(liveActicity: LiveMainActivity, seat: SeatInfo) {
        liveActicity.postStatusMessage(seat.headUrl, seat.userId, seat.nickname)
    }

    override fun getItemCount(): Int {
        // sortedSeats must hold at least seatCount entries, since onBindViewHolder indexes it for
        // every position below this count.
        return Scoreboard.instance.seatCount
    }

    private inner class SeatViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var nameView: TextView
        var headView: CircleImageView
        var scoreView: TextView

        init {
            nameView = view.findViewById<View>(R.id.scoreboard_dialog_item_name) as TextView
            headView = view.findViewById<View>(R.id.scoreboard_dialog_item_head) as CircleImageView
            scoreView = view.findViewById<View>(R.id.scoreboard_dialog_item_score) as TextView
        }
    }
}
