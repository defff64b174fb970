/*
 * Displays friend avatars, each with an optional frame image over it, from a list of `Chapter`
 * items. `setDataList` copies the given items into the adapter's own list. Binding falls back to a
 * default avatar drawable when the icon URL is null or empty. It hides the frame when the frame
 * URL is null or empty.
 */
package app.hero.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import app.image.ImageLoader
import app.model4.Chapter
import com.app.hero.ui.R
import com.app.hero.ui.customview.RoundAngleImageView

class FriendListAdapter(private var activity: Activity) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Owned by the adapter; later changes to the caller's list have no effect until `setDataList`
     * is called again.
     */
    private val dataList = ArrayList<Chapter>()

    private inner class FriendViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        // A missing view id gives null, and each later call is then skipped by `?.`.
        internal var avatarView: RoundAngleImageView? = itemView.findViewById<View>(R.id.icon) as RoundAngleImageView?
        internal var frameView: ImageView? = itemView.findViewById<View>(R.id.iconFrame) as ImageView?
    }

    override fun onBindViewHolder(rawHolder: RecyclerView.ViewHolder, position: Int) {
        // Every holder comes from `onCreateViewHolder`, so this cast holds.
        val holder = rawHolder as FriendViewHolder
        val item = dataList[position]

        val imageUrl = item.iconUrl
        if (imageUrl == null || imageUrl.length == 0) {
            holder.avatarView?.setImageResource(R.drawable.user_default_icon)
        } else {
            ImageLoader.loadUrl(holder.avatarView, imageUrl)

        }
        val frameUrl = item.frameUrl
        if (frameUrl == null || frameUrl.length == 0) {
            // `INVISIBLE` rather than `GONE` keeps the frame's layout space, so rows with and
            // without frames line up.
            holder.frameView?.visibility = View.INVISIBLE
        } else {
            holder.frameView?.visibility = View.VISIBLE
            ImageLoader.loadUrl(holder.frameView, frameUrl)
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(activity).inflate(R.layout.meinfo_mfriend_cell_layout, parent, false)
        return FriendViewHolder(view)
    }

    /**
     * Does not call any notify method, so the caller must refresh the adapter after replacing the
     * data.
     */
    fun setDataList(list: ArrayList<Chapter>) {
        dataList.clear()
        dataList.addAll(list)
    }



    /**
     * Only calls the superclass method; images in the recycled holder are not cleared here.
     */
    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        super.onViewRecycled(holder)
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

}
