/*
 * Turns clicks on paged rows into callbacks. Each holder created here gets the view from
 * createItemView, the id set registered for its view type through addIds, and this adapter as its
 * click listener. A click on the row itself looks the item up by position and reaches the attached
 * listener through notifyItemClick, while a click on a child view passes the item to bindView. A
 * view type with no ids added yet hands null to its holders.
 */
package app.paging2

import android.util.SparseArray
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

abstract class ClickablePagingAdapter<T : Any, L : ClickablePagingAdapter.ItemBindListener<T>>(
    diffCallback: DiffUtil.ItemCallback<T>,
    mainDispatcher: CoroutineDispatcher = Dispatchers.Main,
    workerDispatcher: CoroutineDispatcher = Dispatchers.Default
) : PagingListAdapter<T, ClickableViewHolder>(diffCallback, mainDispatcher, workerDispatcher),
    ItemViewHolder.ItemClickListener {

    /**
     * Keyed by view type, and a set exists for a type only after addIds has been called for it.
     */
    private val idSetsByType = SparseArray<MutableSet<Int>>()
    private var listener: L? = null

    final override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): ClickableViewHolder {
        return ClickableViewHolder(
            createItemView(parent, viewType),
            idSetsByType[viewType],
            this
        )
    }

    protected abstract fun createItemView(parent: ViewGroup, viewType: Int): View

    protected fun addIds(ids: IntArray, viewType: Int) {
        val ids2 = idSetsByType[viewType] ?: mutableSetOf<Int>().also { idSetsByType.put(viewType, it) }
        ids2.addAll(ids.toTypedArray())
    }

    protected abstract fun bindView(view: View, item: T, position: Int)

    protected open fun notifyItemClick(itemView: View, item: T, position: Int) {
        listener?.onItemBound(itemView, item, position)
    }

    final override fun onItemClick(view: View, position: Int) {
        // getItem returns null for a placeholder row, so such a click is dropped.
        getItem(position)?.let { notifyItemClick(view, it, position) }
    }

    final override fun onChildClick(view: View, position: Int) {
        getItem(position)?.let {
            bindView(view, it, position)
        }
    }

    fun getListener(): L? {
        return listener
    }

    fun setListener(listener: L?) {
        this.listener = listener
    }

    fun interface ItemBindListener<T : Any> {
        fun onItemBound(view: View, item: T, position: Int)
    }

}
