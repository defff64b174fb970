/*
 * Item holder that sets itself as the click listener on chosen child views and caches child
 * lookups by id.
 */
package app.paging2

import android.util.SparseArray
import android.view.View

class ClickableViewHolder(itemView: View, ids: Set<Int>?, listener: ItemViewHolder.ItemClickListener) : ItemViewHolder(itemView, listener) {

    private val viewCache: SparseArray<View> by lazy { SparseArray() }

    init {
        // id 为 -1 时把点击事件绑定到整个 itemView
        ids?.map {
            // A null id set binds nothing; an id with no matching view yields null and is skipped
            // by the safe call.
            if (it == -1) itemView else this.findViewById<View>(it)
        }?.forEach { it?.setOnClickListener(this) }
    }

    /**
     * Only views that are found are cached, so a missing id is searched again on each call; the
     * result is cast to T without a check.
     */
    fun <T : View?> findViewById(id: Int): T? {
        var view = viewCache[id]
        if (view == null) {
            view = itemView.findViewById(id)
            if (view != null) {
                viewCache.put(id, view)
            }
        }
        return view as T?
    }

}
