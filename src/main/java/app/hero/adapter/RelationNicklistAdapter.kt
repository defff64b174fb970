/*
 * Lists NickItem names with a check state and keeps at most one item selected. The selection is
 * stored in each NickItem's selected field, not in the adapter. A tap flips the tapped item,
 * clears every other item, and redraws the whole list. selectedIndex recovers the choice by
 * scanning the items.
 */
package app.hero.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.emoji.bean.NickItem
import com.app.hero.ui.R

class RelationNicklistAdapter(private val activity: Activity) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val items = ArrayList<NickItem>()

    private var selectable: Boolean = false

    /**
     * Returns the index of the last selected item, or -1 if none is selected. For example, if only
     * index 1 is selected, it returns 1.
     */
    val selectedIndex: Int
        get() {
            var position = -1
            for (i in items.indices) {
                if (items[i].selected) {
                    position = i
                }
            }
            return position
        }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is RelationCellViewHolder) {
            holder.setPosition(position)
            holder.checkbox?.let {
                // getOrNull keeps an out-of-range position from throwing and shows that row as
                // unselected.
                it.isSelected = items.getOrNull(position)?.selected == true
            }
            holder.nameText?.let {
                it.text = items.getOrNull(position)?.name
            }
            // The callback gets an index. Example: with A selected and B not, tapping index 1
            // gives A false and B true, and tapping index 1 again leaves both false.
            holder.setListener {
                for (i in items.indices) {
                    if (i == it) {
                        items[i].selected = !items[i].selected
                    } else {
                        items[i].selected = false
                    }
                }
                // A full refresh is needed because the rows that were cleared change along with
                // the tapped one.
                notifyDataSetChanged()
            }
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return RelationCellViewHolder(
            LayoutInflater.from(activity)
                .inflate(R.layout.relation_nicklist_cell, parent, false)
        )
    }

    /**
     * The given NickItem references are added to the adapter's own list, and a null argument just
     * empties it.
     */
    fun setItems(items: ArrayList<NickItem>?) {
        this.items.clear()
        items?.forEach {
            this.items.add(it)
        }
        notifyDataSetChanged()
    }

    fun isSelectable(): Boolean {
        return selectable
    }

    fun setSelectable(selectable: Boolean) {
        this.selectable = selectable
    }
}
