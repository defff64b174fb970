/*
 * Binds Scoreboard.instance.savedSeats to item views, reading the list live on every count and
 * bind, so callers must notify the adapter after it changes. Each bind first resets name color,
 * default head image and full alpha, because recycled holders keep values from earlier positions.
 */
package app.ktv.scoreboard

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.live2.LiveRoomManager
import app.image.ImageLoader
import app.scoreboard.Scoreboard
import app.util2.DataCacheUtil
import com.app.hero.ui.R
import com.app.hero.ui.customview.CircleImageView

class ScoreboardSeatAdapter(context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val context: Context

    init {
        this.context = context
    }

    override fun getItemCount(): Int {
        return Scoreboard.instance.savedSeatCount()
    }

    override fun onBindViewHolder(rawHolder: RecyclerView.ViewHolder, position: Int) {
        val holder = rawHolder as SeatViewHolder
        val seat = Scoreboard.instance.savedSeats.get(position)
        holder.nameView.setText(seat.nickname)
        holder.headView.setImageResource(R.drawable.ktv_scoreboard_selected_def_seat)
        holder.headView.setAlpha(1f)
        if (seat.isEmpty()) {
            // Empty seats get the faded name color, filled seats black.
            holder.nameView.setTextColor(Color.parseColor("#80979797"))
        } else {
            holder.nameView.setTextColor(Color.BLACK)
        }
        val imgUrl = seat.headUrl
        if (imgUrl != null && imgUrl.length > 0) {
            val cachedPath = DataCacheUtil.getAppImagePath(imgUrl)
            // Loads the URL with its cached file path and a placeholder; a seat whose user is not
            // in the room queue is then drawn at half alpha.
            ImageLoader.loadWithPlaceholder(holder.headView, imgUrl, cachedPath, R.drawable.user_def_icon2)

            if (LiveRoomManager.getInstance().isUserInQueue(seat.userId) === false) {
                holder.headView.setAlpha(0.5f)
            }

        } else {
            // Without a head URL, only the current user's own seat index gets the special
            // empty-seat image; other seats keep the default set above.
            if (position === Scoreboard.instance.indexOfSelf()) {
                holder.headView.setImageResource(R.drawable.scoreboard_choose_user_selected_item_1rst_empty)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.live_scoreboard_choose_user_selected_item, parent, false)
        return SeatViewHolder(view)
    }

    /**
     * Looks up the two child views once so each bind reuses them.
     */
    private class SeatViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val nameView: TextView
        val headView: CircleImageView

        init {
            nameView = itemView.findViewById(R.id.scoreboard_selected_item_name)
            headView = itemView.findViewById(R.id.scoreboard_selected_item_head)
        }
    }
}
