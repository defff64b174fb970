/*
 * Feeds a RecyclerView with a list of SongDetail entries, optionally followed by a footer row.
 * getItemViewType picks each row's kind from the header and footer counts, and onCreateViewHolder
 * inflates or reuses the matching view. onBindViewHolder fills package rows from the list stored
 * by setPackageInfos. Tapping a row passes that entry's songId, its trackNo as text and its path
 * to the LoadCallback set through setClickListener.
 */
package app.live.lottery

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.emoji.bean.SongDetail
import app.listener.LoadCallback
import com.app.hero.ui.R

class PackageListAdapter(private val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Each count is 0 or 1 and adds to getItemCount; setFootView is the only shown path that
     * changes one, raising footerCount to 1.
     */
    private var headCount = 0
    private var footerCount = 0
    private var headView: View? = null
    private var footView: View? = null
    private var roomInfos: ArrayList<SongDetail>? = null
    private var clickListener: LoadCallback? = null
    /**
     * The cast runs once at construction, so passing a Context that is not an Activity throws
     * ClassCastException here.
     */
    private val activity: Activity = context as Activity

    private fun bindPackageItem(position: Int, holder: PackageViewHolder) {
        // The adapter position is used as the list index with no header offset subtracted, which
        // lines up while headCount is 0.
        val info = roomInfos!![position]
        holder.rootLayout.setOnClickListener { notifyPackageClick(info) }
        holder.detailText.text = info.coverUrl
        holder.priceText.text = info.trackNo.toString()
    }

    private fun notifyPackageClick(info: SongDetail?) {
        if (info == null) return
        if (clickListener != null) {
            // trackNo is turned into a String by concatenation before it is forwarded.
            clickListener!!.onLoadCancelled(info.songId, "" + info.trackNo, info.path)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is HeadViewHolder) return
        if (holder is PackageViewHolder) {
            // The size check skips binding for positions past the list, so a list that shrank
            // without notifying the view leaves a recycled row with its old contents instead of
            // throwing.
            if (roomInfos != null && roomInfos!!.size > position) bindPackageItem(position, holder)
            return
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        when (viewType) {
            0 -> {
                if (headView != null) return HeadViewHolder(headView!!)
                val view = LayoutInflater.from(context).inflate(R.layout.head_for_recyclerview, parent, false)
                return HeadViewHolder(view)
            }
            1 -> {
                val view = LayoutInflater.from(context).inflate(R.layout.ktlive_room_package_item_layout, parent, false)
                return PackageViewHolder(view)
            }
            else -> {
                if (footView != null) return FooterViewHolder(footView!!)
                val view = LayoutInflater.from(context).inflate(R.layout.footer_more_view, parent, false)
                return FooterViewHolder(view)
            }
        }
    }

    fun setFootView(footView: View?) {
        // A null argument is ignored, and once a footer is set this adapter offers no way to
        // remove it.
        if (footView != null) { this.footView = footView; footerCount = 1 }
    }

    // 0 = header, 1 = package item, 2 = footer
    override fun getItemViewType(position: Int): Int {
        // Example: with no header, three entries and a footer, positions 0 to 2 give 1 and
        // position 3 gives 2.
        return if (headCount != 0 && position == 0) 0
        else if (footerCount != 0 && position == headCount + getPackageCount()) 2
        else 1
    }

    fun getPackageCount(): Int = roomInfos?.size ?: 0

    /**
     * Only the reference is stored and the RecyclerView is not told, so callers must call
     * notifyDataSetChanged or a similar method afterwards.
     */
    fun setPackageInfos(roomInfos: ArrayList<SongDetail>?) { this.roomInfos = roomInfos }
    fun setClickListener(listener: LoadCallback?) { this.clickListener = listener }
    override fun getItemCount(): Int = getPackageCount() + headCount + footerCount

    private inner class HeadViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    private inner class PackageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val rootLayout: RelativeLayout = itemView.findViewById(R.id.rootLayout)
        val detailText: TextView = itemView.findViewById(R.id.roomDetail)
        val priceText: TextView = itemView.findViewById(R.id.priceTv)
    }

    private inner class FooterViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    companion object {}
}
