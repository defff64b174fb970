/*
 * Holds a relation cell's checkbox and name views and reports each click on the whole cell to a
 * listener, passing the position last given to setPosition.
 */
package app.hero.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.app.hero.ui.R

class RelationCellViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val checkbox: ImageView? = itemView.findViewById(R.id.relation_cell_checkbox)
    val nameText: TextView? = itemView.findViewById(R.id.relation_cell_name)

    private var listener: ((Int) -> Unit)? = null
    /**
     * Starts at 0 and is only changed by setPosition, so each bind must set it or a reused holder
     * reports its earlier position.
     */
    private var position: Int = 0

    init {
        itemView.setOnClickListener {
            listener?.invoke(position)
        }
    }

    fun setListener(listener: ((Int) -> Unit)?) {
        this.listener = listener
    }

    fun setPosition(pos: Int) {
        this.position = pos
    }
}
