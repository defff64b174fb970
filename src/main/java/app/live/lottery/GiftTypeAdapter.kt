/*
 * A horizontal list of titles in which one row is marked as selected: red text and a visible
 * indicator, while every other row gets black text and a hidden indicator. setTitles replaces the
 * data and redraws everything. setSelectedIndex only stores the index, so the caller must trigger
 * a redraw for the mark to move. A tap on a row only reports its position to the registered
 * OnItemClickListener, and the adapter never changes the selection itself.
 */
package app.live.lottery

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.app.hero.ui.R

class GiftTypeAdapter(private val context: Context) :
    RecyclerView.Adapter<GiftTypeAdapter.GiftTypeViewHolder>() {
    private var listener: OnItemClickListener? = null
    /**
     * Starts at 0, so the first row is marked until told otherwise. It is not range-checked: an
     * index outside 0 until getItemCount marks no row.
     */
    private var mSelectedIndex = 0
    private var titles: ArrayList<String?>? = null

    /**
     * A null view fails here at once with a NullPointerException.
     */
    inner class GiftTypeViewHolder(itemView: View?) : RecyclerView.ViewHolder(itemView!!) {
        private val selectedIndicatorLayout: LinearLayout?
        private val indicatorLayout: LinearLayout?
        private val titleText: TextView?

        init {
            this.titleText = itemView!!.findViewById<TextView?>(R.id.titleTxt)
            this.indicatorLayout = itemView.findViewById<LinearLayout?>(R.id.sp_layout_d)
            this.selectedIndicatorLayout =
                itemView.findViewById<LinearLayout?>(R.id.sp_layout_f)
        }

        /**
         * Any view missing from the inflated layout is null and is skipped, so a layout without
         * these ids still binds without errors.
         */
        fun setSelected(selected: Boolean) {
            if (selected) {
                if (this.titleText != null) {
                    this.titleText.setTextColor(Color.RED)
                }
                if (this.selectedIndicatorLayout != null) {
                    this.selectedIndicatorLayout.setVisibility(View.VISIBLE)
                }
            } else {
                if (this.titleText != null) {
                    this.titleText.setTextColor(Color.BLACK)
                }
                if (this.selectedIndicatorLayout != null) {
                    this.selectedIndicatorLayout.setVisibility(View.GONE)
                }
            }
        }

        fun setTitle(str: String?) {
            if (this.titleText != null) {
                this.titleText.setText(str)
            }
        }
    }

    override fun onBindViewHolder(holder: GiftTypeViewHolder, position: Int) {
        // get is safe here because getItemCount returns 0 while titles is null, so no row is bound
        // then.
        holder.setTitle(this.titles?.get(position))
        holder.setSelected(this.mSelectedIndex == position)
        // The listener is read when the tap happens, not at bind time, so a listener set after
        // binding still receives taps on rows that are already shown.
        holder.itemView.setOnClickListener(View.OnClickListener { v: View? ->
            if (listener != null) {
                listener!!.onItemClick(position)
            }
        })
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GiftTypeViewHolder {
        return GiftTypeViewHolder(
            LayoutInflater.from(
                this.context
            ).inflate(R.layout.live_gift_type_activity_title_layout, parent, false)
        )
    }

    fun setTitles(titles: ArrayList<String?>?) {
        // The caller's list object is kept as is, so later edits to it appear only after another
        // refresh.
        this.titles = titles
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return if (this.titles == null) 0 else this.titles!!.size
    }

    fun setOnItemClickListener(listener: OnItemClickListener?) {
        this.listener = listener
    }

    fun setSelectedIndex(index: Int) {
        // No redraw is triggered here; call notifyDataSetChanged or setTitles afterwards for the
        // change to show.
        this.mSelectedIndex = index
    }
}
