/*
 * Feeds one slot reel with a long, repeating strip of the same 15 symbols. The strip length grows
 * with the reel's index. The row height is pushed in by the fragment once the reel is measured,
 * which rebinds every row. Positions wrap modulo the symbol count, so any row maps back to one of
 * the 15 symbols.
 */
package app.slot

import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.app.hero.ui.R
import app.slot.model.SlotSymbol

class SlotReelAdapter(reelIndex: Int) : RecyclerView.Adapter<SlotReelAdapter.SlotViewHolder>() {
    private var itemHeight: Double = 0.0
    private val reelIndex: Int
    private val spacing: Int = 3
    private val items: MutableList<SlotSymbol> = mutableListOf()

    init {
        this.reelIndex = reelIndex
        for (i in 0..14) {
            // The index is zero-padded to three digits, so symbol 7 becomes
            // slotRes/images/cards/007.png. The index string is passed as the other two values.
            val drawableName = String.format("slotRes/images/cards/%03d.png", i)
            items.add(SlotSymbol(drawableName, i.toString(), i.toString()))
        }
    }

    inner class SlotViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val iconView: ImageView = itemView.findViewById(R.id.slotIconView)

        fun setIcon(item: Drawable) {
            iconView.setImageDrawable(item)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SlotViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.layout_slot_machine_item, parent, false)
        return SlotViewHolder(view)
    }

    override fun onBindViewHolder(holder: SlotViewHolder, position: Int) {
        val layoutParams = holder.itemView.layoutParams
        // The row height is 0 until setItemHeight runs.
        layoutParams.height = itemHeight.toInt()
        holder.itemView.layoutParams = layoutParams

        // Wraps the position onto the 15 symbols, so row 72 shows symbol 12.
        val item = items[position % items.size]
        holder.setIcon(item.drawable)
    }

    fun setItemHeight(height: Double) {
        itemHeight = height
        // Rebinds every row so that rows already on screen take the new height.
        notifyDataSetChanged()
    }

    // Later reels get more rows, so they have a longer strip to spin through.
    override fun getItemCount(): Int {
        // Reel 0 has (0+3+3)*15 = 90 rows and reel 4 has 150. These cover the starting rows of 72
        // and 132 that the fragment scrolls to.
        return (reelIndex + spacing + 3) * items.size
    }
}
