/*
 * Routes clicks from a row to an ItemClickListener. onClick tells the row view apart from any
 * other view using this holder as its click listener, and passes either one on with the holder's
 * adapter position.
 */
package app.paging2

import android.view.View
import androidx.recyclerview.widget.RecyclerView

open class ItemViewHolder constructor(
    itemView: View,
    private val listener: ItemClickListener?
) : RecyclerView.ViewHolder(itemView), View.OnClickListener {

    interface ItemClickListener {
        /**
         * Empty defaults, so implementers may handle only item clicks or only child clicks.
         */
        fun onItemClick(view: View, position: Int) {
        }

        fun onChildClick(view: View, position: Int) {
        }
    }

    override fun onClick(v: View) {
        if (v == itemView) {
            // bindingAdapterPosition is NO_POSITION (-1) once the holder is unbound, and it is
            // passed on as is.
            listener?.onItemClick(v, bindingAdapterPosition)
        } else {
            listener?.onChildClick(v, bindingAdapterPosition)
        }
    }

    fun getStringRes(resId: Int): String {
        return itemView.resources.getString(resId)
    }

    fun getFormattedString(resId: Int, vararg formatArgs: Any): String {
        return itemView.resources.getString(resId, *formatArgs)
    }
}
