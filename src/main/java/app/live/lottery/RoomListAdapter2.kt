/*
 * Lists live rooms from a list of SongDetail entries, with an optional header slot at position 0
 * and an optional footer slot after the rooms. getItemViewType maps each position to 0 for the
 * header, 1 for a room or 2 for the footer, and onCreateViewHolder builds the matching holder.
 * Only room rows are bound. Their SongDetail fields are read as room data: name is the image URL,
 * artist the room name, album the online count, songId the room id and path the fee. Tapping a row
 * enters the room after a login check. Tapping the enter area opens a LiveFriendDialog.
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
import app.emoji.bean.SongDetail
import app.image.ImageLoader
import app.ui.dialog.LiveFriendDialog
import app.util2.AppUtils
import app.util2.DataCacheUtil
import com.app.hero.ui.R
import com.app.hero.ui.account.LoginShowDialogActivity
import com.app.hero.ui.live.LiveMainActivity

class RoomListAdapter2(private val mContext: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var mFooterCount = 0
    private var mFooterView: View? = null
    /**
     * Nothing in this class changes this from 0. Room positions therefore equal list indexes, and
     * bindRoomItem uses them directly.
     */
    private var mHeaderCount = 0
    private var mHeaderView: View? = null
    private var roomList: ArrayList<SongDetail?>? = null
    private val activity: Activity

    private inner class HeaderViewHolder(view: View) : RecyclerView.ViewHolder(view)

    private inner class RoomViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val enterKLayout: RelativeLayout = view.findViewById<RelativeLayout>(R.id.enterKLayout)
        val isFeeLayout: LinearLayout = view.findViewById<LinearLayout>(R.id.isFeeLayout)
        val tv_coin: TextView = view.findViewById<TextView>(R.id.tv_coin)
        val imageBg: ImageView = view.findViewById<ImageView>(R.id.imageBg)
        val iv_coin: ImageView = view.findViewById<ImageView>(R.id.iv_coin)
        val iv_lock: ImageView = view.findViewById<ImageView>(R.id.iv_lock)
        val promotionImg: ImageView = view.findViewById<ImageView>(R.id.promotionImg)
        val cancelBtn: TextView = view.findViewById<TextView>(R.id.cancelBtn)
        val onLineNumberTv: TextView = view.findViewById<TextView>(R.id.onLineNumberTv)
        val roomNameTv: TextView = view.findViewById<TextView>(R.id.roomNameTv)
        val showRootLayout: RelativeLayout = view.findViewById<RelativeLayout>(R.id.showRootLayout)
    }

    private inner class FooterViewHolder(view: View) : RecyclerView.ViewHolder(view)

    init {
        /**
         * The context must be an Activity, or construction fails with a ClassCastException.
         */
        activity = mContext as Activity
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Header and footer rows need no binding. A room row whose position falls past the end of
        // the list is left as it was last bound.
        if (holder !is HeaderViewHolder) {
            if (holder is RoomViewHolder) {
                val list: ArrayList<SongDetail?>? = this.roomList
                if (list != null && list.size > position) {
                    bindRoomItem(position, holder)
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            // Uses the supplied header view if there is one. Otherwise it inflates the default
            // header layout.
            0 -> if (mHeaderView != null) {
                HeaderViewHolder(this.mHeaderView!!)
            } else HeaderViewHolder(
                LayoutInflater.from(
                    mContext
                ).inflate(R.layout.head_for_recyclerview, parent, false)
            )

            1 -> RoomViewHolder(
                LayoutInflater.from(
                    mContext
                ).inflate(R.layout.ktlive_room_recycler_item_adapter_layout, parent, false)
            )

            // Type 2 and any unknown type both produce a footer, using the supplied view or else
            // the default footer layout.
            2 -> if (mFooterView != null) FooterViewHolder(
                this.mFooterView!!
            ) else FooterViewHolder(
                LayoutInflater.from(
                    mContext
                ).inflate(R.layout.footer_more_view, parent, false)
            )

            else -> if (mFooterView != null) FooterViewHolder(
                this.mFooterView!!
            ) else FooterViewHolder(
                LayoutInflater.from(
                    mContext
                ).inflate(R.layout.footer_more_view, parent, false)
            )
        }
    }

    /**
     * A null view is ignored, so once a footer is set it stays. This method does not refresh the
     * list.
     */
    fun setFooterView(view: View?) {
        if (view != null) {
            this.mFooterView = view
            mFooterCount = 1
        }
    }

    override fun getItemViewType(position: Int): Int {
        // Example: 5 rooms with a footer set gives type 1 for positions 0 to 4 and type 2 for
        // position 5, out of 6 items.
        return if (this.mHeaderCount != 0 && position == 0) 0 else if (this.mFooterCount != 0 && position == this.mHeaderCount + getRoomCount()) 2 else 1
    }

    /**
     * Without a current user id, this opens the login screen and returns false, so the caller
     * skips its action.
     */
    private fun ensureLoggedIn(): Boolean {
        if (AccountDbManager.getInstance()
                .currentUserId != null
        ) {
            return true
        }
        activity.startActivity(
            Intent(
                activity,
                LoginShowDialogActivity::class.java
            )
        )
        return false
    }

    private fun enterRoom(roomId: String) {
        if (ensureLoggedIn()) {
            LiveMainActivity.enterLiveRoom(activity, roomId)
        }
    }

    private fun loadRoomImage(imageView: ImageView, url: String, position: Int) {
        // The image is loaded from the URL with a cache path from DataCacheUtil, and the default
        // user icon is shown until it loads.
        ImageLoader
            .loadWithPlaceholder(imageView, url, DataCacheUtil.getAppImagePath(url), R.drawable.user_default_icon)
    }

    private fun bindRoomItem(position: Int, holder: RoomViewHolder) {
        val roomInfo: SongDetail? = this.roomList?.get(position)
        // The list may hold null entries; those rows are cleared instead of bound.
        if (roomInfo == null) {
            holder.showRootLayout.setOnClickListener(null)
            holder.enterKLayout.setOnClickListener(null)
            holder.roomNameTv.text = ""
            holder.onLineNumberTv.text = ""
            holder.imageBg.setImageDrawable(null)
            return
        }

        // hasVideo decides whether the promotion mark is shown.
        if (roomInfo.hasVideo) {
            holder.promotionImg.visibility = View.VISIBLE
        } else {
            holder.promotionImg.visibility = View.GONE
        }

        // isLocal marks a paid room. sourceType 1 shows the gold icon and any other value shows
        // the diamond icon, with path shown as the price. When isLocal is false, hiding the parent
        // layout also hides the icon and price.
        if (roomInfo.isLocal) {
            holder.isFeeLayout.visibility = View.VISIBLE
            holder.iv_coin.visibility = View.VISIBLE
            holder.tv_coin.visibility = View.VISIBLE
            if (roomInfo.sourceType == 1) {
                holder.iv_coin.setImageResource(R.drawable.gold_small)
            } else {
                holder.iv_coin.setImageResource(R.drawable.diamond_small)
            }
            holder.tv_coin.text = "" + roomInfo.path
        } else {
            holder.isFeeLayout.visibility = View.GONE
        }

        // isBackup shows the lock icon.
        if (roomInfo.isBackup) {
            holder.iv_lock.visibility = View.VISIBLE
            holder.iv_lock.setImageResource(R.drawable.secret_lock)
        } else {
            holder.iv_lock.visibility = View.GONE
        }

        loadRoomImage(holder.imageBg, roomInfo.name, position)

        // A null or empty artist leaves the name empty. From Android N the text is parsed as
        // HTML; older versions set it as is, so any markup shows literally.
        holder.roomNameTv.text = ""
        roomInfo.artist?.takeIf { it.isNotEmpty() }?.run {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                holder.roomNameTv.text =
                    Html.fromHtml(this, Html.FROM_HTML_MODE_LEGACY)
            } else {
                holder.roomNameTv.text = this
            }
        }

        // album is formatted into the online-count string resource.
        holder.onLineNumberTv.text =
            String.format(AppUtils.getStringRes(R.string.ktv_online_number), roomInfo.album)

        // Any exception while entering the room is swallowed, so a failure shows nothing to the
        // user.
        holder.showRootLayout.setOnClickListener {
            try {
                enterRoom(roomInfo.songId)
            } catch (e: Exception) {
            }
        }

        holder.enterKLayout.setOnClickListener {
            try {
                LiveFriendDialog(mContext, roomInfo).show()
            } catch (e: Exception) {
            }
        }
    }

    /**
     * A null list counts as 0 rooms.
     */
    fun getRoomCount(): Int {
        return if (this.roomList == null) 0 else this.roomList!!.size
    }

    /**
     * Uses the same rule as getItemViewType: the footer sits right after the header and all rooms.
     */
    fun isFooterPosition(position: Int): Boolean {
        return this.mFooterCount != 0 && position == getRoomCount() + this.mHeaderCount
    }

    fun isHeaderPosition(position: Int): Boolean {
        return this.mHeaderCount != 0 && position == 0
    }

    /**
     * This does not refresh the list, so the caller must call notifyDataSetChanged. The caller's
     * list object is stored, not copied.
     */
    fun setRoomList(roomList: ArrayList<SongDetail?>?) {
        this.roomList = roomList
    }

    override fun getItemCount(): Int {
        // Total of room rows plus the header and footer slots, each of which counts as 0 or 1.
        return getRoomCount() + this.mHeaderCount + this.mFooterCount
    }

    companion object
}
