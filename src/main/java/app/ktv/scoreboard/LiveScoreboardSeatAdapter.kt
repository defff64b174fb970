/*
 * Shows one row per saved scoreboard seat, reading the count and each seat from the shared
 * Scoreboard.instance, so the list must be notified after the saved seats change. Empty seats get
 * a dimmed default avatar. Occupied seats load their avatar and become tappable, and are dimmed
 * with an offline label when their user is not in the room queue. A tap hands the seat's user to
 * the live activity on its UI thread.
 */
package app.ktv.scoreboard

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.gift2.UserInfo2
import app.image.ImageLoader
import app.live2.LiveRoomManager
import app.scoreboard.Scoreboard
import app.seat.SeatInfo
import app.util2.DataCacheUtil
import com.app.hero.ui.R
import com.app.hero.ui.context.ActivityStackManager
import com.app.hero.ui.customview.CircleImageView
import com.app.hero.ui.live.LiveMainActivity

class LiveScoreboardSeatAdapter(private val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {


    private inner class SeatViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val headView: CircleImageView? = itemView.findViewById(R.id.scoreboard_start_item_head)
        val nameView: TextView? = itemView.findViewById(R.id.scoreboard_start_item_name)

    }


    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewHolder = holder as SeatViewHolder
        val seat = Scoreboard.instance.savedSeats[position]
        viewHolder.nameView?.text = seat.nickname
        viewHolder.nameView?.alpha = 1.0f
        // Rows are recycled, so the listener and alpha are reset before either branch runs;
        // otherwise an empty seat could keep a previous occupant's tap handler or dimming.
        viewHolder.headView?.setOnClickListener(null)
        viewHolder.headView?.alpha = 1.0f
        if (seat.isEmpty()) {
            viewHolder.headView?.setImageResource(R.drawable.ktv_scoreboard_selected_def_seat)
            viewHolder.headView?.alpha = 0.5f
            viewHolder.nameView?.alpha = 0.5f
        } else {
            viewHolder.headView?.setOnClickListener { v -> onSeatClick(seat, v) }
            viewHolder.nameView?.text = seat.nickname
            val cachePath = DataCacheUtil.getAppImagePath(seat.headUrl)
            ImageLoader.loadWithPlaceholder(viewHolder.headView, seat.headUrl, cachePath, R.drawable.ktv_scoreboard_def_seat)
            // An occupied seat whose user is not in the queue keeps its avatar but shows the
            // offline label instead of the nickname.
            if (!LiveRoomManager.getInstance().isUserInQueue(seat.userId)) {
                viewHolder.nameView?.text = "离线"
                viewHolder.headView?.alpha = 0.5f
                viewHolder.nameView?.alpha = 0.5f
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.live_scoreboard_start_dialog_user_item, parent, false)
        return SeatViewHolder(view)
    }

    private fun onSeatClick(seat: SeatInfo, view: View?) {
        val liveActivity = ActivityStackManager.getInstance().getLiveMainActivity()
        // Does nothing without a live activity or for ids not above zero; a user missing from the
        // room is replaced by a fresh UserInfo2 carrying only the id.
        if (liveActivity != null && seat.userId.toInt() > 0) {
            var user = LiveRoomManager.getInstance().findUser(seat.userId)
            if (user == null) {
                user = UserInfo2()
                user.setUserId(seat.userId)
            }
            liveActivity.runOnUiThread {
                pushUserInfo(liveActivity, user)
            }
        }
    }

    private fun pushUserInfo(activity: LiveMainActivity, userInfo: UserInfo2) {
        activity.onSongSelected(userInfo)
    }

    override fun getItemCount(): Int = Scoreboard.instance.savedSeatCount()
}
