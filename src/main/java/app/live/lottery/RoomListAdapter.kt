/*
 * Feeds a RecyclerView with RoomDetail entries, optionally followed by a footer row, using the
 * same header and footer position scheme as the package list. Each room row shows pinned, paid and
 * locked markers, a cover image, the name from extra and an online count. Tapping the row enters
 * the live room after a login check, and the enter area opens a LiveFriendDialog. The cancel
 * button reports the entry and its position to a RoomClickListener.
 */
package app.live.lottery

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.download2.AccountDbManager
import app.gift2.RoomDetail
import app.image.ImageLoader
import app.ui.dialog.LiveFriendDialog
import app.util2.AppUtils
import app.util2.DataCacheUtil
import com.app.hero.ui.R
import com.app.hero.ui.account.LoginShowDialogActivity
import com.app.hero.ui.live.LiveMainActivity

class RoomListAdapter(private val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var headCount = 0
    private var footerCount = 0
    private var headView: View? = null
    private var footView: View? = null
    private var roomInfos: ArrayList<RoomDetail>? = null
    private var clickListener: RoomClickListener? = null
    /**
     * The cast runs once at construction, so a Context that is not an Activity throws
     * ClassCastException here.
     */
    private val activity: Activity = context as Activity

    private fun checkLogin(): Boolean {
        // A null current user id counts as not signed in: the login screen is started and false
        // tells the caller to stop.
        if (AccountDbManager.getInstance().getCurrentUserId() == null) {
            activity.startActivity(Intent(activity, LoginShowDialogActivity::class.java))
            return false
        }
        return true
    }

    private fun bindRoomItem(position: Int, holder: RoomViewHolder) {
        // Each marker is set on both branches because holders are recycled, so a row must undo
        // whatever the previous entry turned on.
        holder.cancelButton.visibility = View.VISIBLE
        val info = roomInfos!![position]
        if (info.pinned) {
            holder.promotionImage.visibility = View.VISIBLE
        } else {
            holder.promotionImage.visibility = View.GONE
        }
        if (info.checked) {
            holder.feeLayout.visibility = View.VISIBLE
            holder.coinIcon.visibility = View.VISIBLE
            holder.coinText.visibility = View.VISIBLE
            // A sortOrder of 1 picks the gold icon; any other value, including 0, picks the
            // diamond icon.
            if (info.sortOrder == 1) {
                holder.coinIcon.setImageResource(R.drawable.gold_small)
            } else {
                holder.coinIcon.setImageResource(R.drawable.diamond_small)
            }
            // groupId is shown as the amount next to the coin icon.
            holder.coinText.text = info.groupId.toString() + ""
        } else {
            holder.feeLayout.visibility = View.GONE
        }
        if (info.expanded) {
            holder.lockIcon.visibility = View.VISIBLE
            holder.lockIcon.setImageResource(R.drawable.secret_lock)
        } else {
            holder.lockIcon.visibility = View.GONE
        }
        loadRoomPic(holder.roomImage, info.brief, position)
        val extra = info.extra
        // A null or empty extra clears the name view. On API 24 and above extra is
        // parsed as HTML. Below that it is shown as plain text, tags included.
        if (extra != null && extra.isNotEmpty()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                holder.roomNameView.text = Html.fromHtml(extra, Html.FROM_HTML_MODE_LEGACY)
            } else {
                holder.roomNameView.text = extra
            }
        } else {
            holder.roomNameView.text = ""
        }
        // typeValue is substituted into the ktv_online_number string resource.
        holder.onlineNumberText.text = String.format(AppUtils.getStringRes(R.string.ktv_online_number), info.typeValue)
        // info and position are captured at bind time, so the listener receives the values from
        // the last bind of this holder.
        holder.cancelButton.setOnClickListener { if (clickListener != null) clickListener!!.onRoomClick(info, position) }
        // Exceptions thrown while entering the room or showing the dialog are caught and dropped,
        // so a failure leaves the tap with no visible effect.
        holder.rootLayout.setOnClickListener { try { enterRoom(info.sourceKey) } catch (e: Exception) {} }
        holder.enterLayout.setOnClickListener { try { LiveFriendDialog(context, info).show() } catch (e: Exception) {} }
    }

    private fun enterRoom(roomId: String) {
        // Without a signed-in user, checkLogin has already opened the login screen and the room is
        // not entered.
        if (!checkLogin()) return
        LiveMainActivity.enterLiveRoom(activity, roomId)
    }

    private fun loadRoomPic(view: ImageView, url: String, position: Int) {
        // The path built from url by DataCacheUtil and the url itself are both passed to
        // ImageLoader, with user_default_icon as the placeholder.
        val imageUrl = DataCacheUtil.getAppImagePath(url)
        ImageLoader.loadWithPlaceholder(view, url, imageUrl, R.drawable.user_default_icon)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is HeadViewHolder) return
        if (holder is RoomViewHolder) {
            // Positions past the list are not bound, so a list that shrank without notification
            // leaves a recycled row showing stale data instead of throwing.
            if (roomInfos != null && roomInfos!!.size > position) bindRoomItem(position, holder)
            return
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        when (viewType) {
            0 -> {
                // When headView is set, the same View instance is wrapped for every header holder
                // created.
                if (headView != null) return HeadViewHolder(headView!!)
                val view = LayoutInflater.from(context).inflate(R.layout.head_for_recyclerview, parent, false)
                return HeadViewHolder(view)
            }
            1 -> {
                val view = LayoutInflater.from(context).inflate(R.layout.ktlive_room_recycler_item_adapter_layout, parent, false)
                return RoomViewHolder(view)
            }
            else -> {
                if (footView != null) return FooterViewHolder(footView!!)
                val view = LayoutInflater.from(context).inflate(R.layout.footer_more_view, parent, false)
                return FooterViewHolder(view)
            }
        }
    }

    fun setFootView(footView: View?) {
        // A null argument is ignored, and once set the footer stays, with footerCount fixed at 1.
        if (footView != null) { this.footView = footView; footerCount = 1 }
    }

    // 0 = header, 1 = room item, 2 = footer
    override fun getItemViewType(position: Int): Int {
        // Example: with no header, four rooms and a footer, positions 0 to 3 give 1 and position 4
        // gives 2.
        return if (headCount != 0 && position == 0) 0
        else if (footerCount != 0 && position == headCount + getRoomCount()) 2
        else 1
    }

    fun getRoomCount(): Int = roomInfos?.size ?: 0

    /**
     * isFooter and isHeader apply the same tests as getItemViewType, so they agree with the row
     * kinds it reports.
     */
    fun isFooter(position: Int): Boolean = footerCount != 0 && position == getRoomCount() + headCount
    fun isHeader(position: Int): Boolean = headCount != 0 && position == 0
    /**
     * Only the reference is stored and the view is not notified, so callers must call
     * notifyDataSetChanged or a similar method afterwards.
     */
    fun setRoomInfos(roomInfos: ArrayList<RoomDetail>?) { this.roomInfos = roomInfos }
    fun setClickListener(listener: RoomClickListener?) { this.clickListener = listener }
    override fun getItemCount(): Int = getRoomCount() + headCount + footerCount

    private inner class HeadViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    private inner class RoomViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val roomNameView: TextView = itemView.findViewById(R.id.roomNameTv)
        val rootLayout: RelativeLayout = itemView.findViewById(R.id.showRootLayout)
        val roomImage: ImageView = itemView.findViewById(R.id.imageBg)
        val promotionImage: ImageView = itemView.findViewById(R.id.promotionImg)
        val cancelButton: TextView = itemView.findViewById(R.id.cancelBtn)
        val onlineNumberText: TextView = itemView.findViewById(R.id.onLineNumberTv)
        val lockIcon: ImageView = itemView.findViewById(R.id.iv_lock)
        val feeLayout: LinearLayout = itemView.findViewById(R.id.isFeeLayout)
        val coinIcon: ImageView = itemView.findViewById(R.id.iv_coin)
        val coinText: TextView = itemView.findViewById(R.id.tv_coin)
        val enterLayout: RelativeLayout = itemView.findViewById(R.id.enterKLayout)
    }

    private inner class FooterViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    /**
     * Implemented by the owner to receive cancel-button taps with the tapped entry and its bound
     * position.
     */
    interface RoomClickListener { fun onRoomClick(info: RoomDetail, position: Int) }

    companion object {}
}
