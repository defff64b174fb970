/*
 * Shows a list of online devices in a RecyclerView, one row per ItemData, with an icon chosen from
 * the item's count and two of its text fields. setData swaps the whole list and redraws every row,
 * and a null list shows no rows. Rows not marked selected get an offline button that passes the
 * row's item to the optional DeviceItemListener. The selected row shows a local label instead of
 * the button.
 */
package app.device.online

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.live.model.ItemData
import com.app.hero.ui.R

class OnlineDeviceAdapter(
    private val context: Context,
    private val itemListener: DeviceItemListener?
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Null until setData is called. The adapter keeps the caller's list reference, so later edits
     * to that list appear only after another notify.
     */
    private var items: ArrayList<ItemData>? = null

    override fun onCreateViewHolder(parent: ViewGroup, itemType: Int): RecyclerView.ViewHolder {
        return OnlineDeviceViewHolder(
            LayoutInflater.from(this.context).inflate(
                R.layout.activity_online_device_item,
                parent,
                false
            )
        )
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val dataList = items
        // Guards against a null list or a position past its end, and leaves the row unbound in
        // either case.
        if (dataList != null && position < dataList.size) {
            (holder as OnlineDeviceAdapter.OnlineDeviceViewHolder).also {
                val item = dataList[position]
                // A count of 4 and a count of 6 each select their own drawable, and every other
                // value falls back to the third one.
                it.icon.setImageResource(
                    if (item.count == 4) R.drawable.kuro_device_ipad else if (item.count == 6) R.drawable.kuro_device_mac else R.drawable.kuro_device_iphone
                )
                // The title view shows the item's description, and the intro view shows its title.
                it.titleText.text = item.description
                it.introText.text = item.title
                // Both branches set both views because holders are recycled; without the else
                // branch, a reused row could keep the visibility it had for a different item.
                if (item.isSelected) {
                    it.localText.visibility = View.VISIBLE
                    it.offlineButton.visibility = View.GONE
                } else {
                    it.localText.visibility = View.GONE
                    it.offlineButton.visibility = View.VISIBLE
                    it.offlineButton.setOnClickListener {
                        itemListener?.onItemSelected(item)
                    }
                }
            }
        }
    }

    override fun getItemCount(): Int {
        return if (this.items == null) {
            0
        } else {
            this.items!!.size

        }
    }

    /**
     * Replaces the list and calls notifyDataSetChanged, so every visible row rebinds; passing null
     * empties the list.
     */
    fun setData(data: ArrayList<ItemData>?) {
        items = data
        notifyDataSetChanged()
    }

    private inner class OnlineDeviceViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {

        val icon: ImageView = itemView.findViewById(R.id.online_device_item_iv)
        val titleText: TextView = itemView.findViewById(R.id.online_device_title_tv)
        val introText: TextView = itemView.findViewById(R.id.online_device_intro_tv)
        val localText: TextView = itemView.findViewById(R.id.online_device_local_tv)
        val offlineButton: TextView = itemView.findViewById(R.id.online_device_offline_btn)
    }
}
