/*
 * Binds SingerRank items to cells that show each singer's name, with each cell sized to fit its
 * text. A cell is highlighted when its item's singerId equals selectedIndex: it gets a different
 * text color and a visible line view. Clicks are reported through OnItemClickListener with the
 * bound position. setItems and setSelectedIndex only store values and do not notify the
 * RecyclerView, so changes appear only once the rows are bound again.
 */
package app.talent.widget

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.emoji.bean.SingerRank
import app.util2.TextUtil
import com.app.hero.ui.R
import com.app.hero.ui.context.ScreenAdapter

class HorizontalScrollAdapter(private val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var rootLayout: RelativeLayout? = itemView.findViewById(R.id.rootLayout)
        var titleView: TextView? = itemView.findViewById(R.id.titleView)
        var lineView: View? = itemView.findViewById(R.id.line_view)
    }

    private var items: ArrayList<SingerRank>? = null
    /**
     * Compared against each item's singerId, not its position. Starting at 5, an item whose
     * singerId is 5 is highlighted until setSelectedIndex is called.
     */
    private var selectedIndex: Int = 5
    /**
     * Padding added to the measured text width of every cell.
     */
    private val extraWidth = ScreenAdapter.scaleIntToPx(40)
    private var listener: OnItemClickListener? = null

    fun setOnItemClickListener(listener: OnItemClickListener?) {
        this.listener = listener
    }

    interface OnItemClickListener {
        fun onItemClick(position: Int)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.horizonntal_scroll_view2_item_layout, null)
        val itemViewHolder = ItemViewHolder(view)
        return itemViewHolder
    }

    override fun getItemCount(): Int {
        return items?.size ?: 0
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        holder as ItemViewHolder
        val item = items?.get(position)
        val id = item?.singerId?.toInt()
        // A missing item or a null singerId counts as unselected. For example, with selectedIndex
        // 3, only an item with singerId 3 gets the highlight.
        if (null == id || this.selectedIndex != id) {
            holder.titleView?.setTextColor(0xFF5D5D5D.toInt())
            holder.lineView?.visibility = View.INVISIBLE
        } else {
            holder.titleView?.setTextColor(0xFFE54040.toInt())
            holder.lineView?.visibility = View.VISIBLE
        }
        holder.titleView?.text = item?.singerName
        // The text is measured at size 14 passed through ScreenAdapter.scaleIntToPx, the same
        // scaling that is used for extraWidth.
        val width = TextUtil.measureTextWidth(holder.titleView?.text?.toString(), ScreenAdapter.scaleIntToPx(14).toFloat())
        var layoutParams = holder.rootLayout?.layoutParams
        // For example, a name measuring 100 px gets a cell width of 100 plus extraWidth.
        layoutParams?.width = width + extraWidth
        holder.rootLayout?.layoutParams = layoutParams
        holder.rootLayout?.setOnClickListener {
            // Reports the position captured when this row was bound.
            listener?.onItemClick(position)
        }
    }

    fun setSelectedIndex(selectedIndex: Int) {
        this.selectedIndex = selectedIndex
    }

    fun setItems(items: ArrayList<SingerRank>?) {
        this.items = items
    }

}
