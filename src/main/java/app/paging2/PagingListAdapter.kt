/*
 * Funnels both RecyclerView bind calls into one abstract bindItem. The two-argument form forwards
 * with no payloads, and the payload form calls bindItem once with a null payload or once per
 * payload for partial updates.
 */
package app.paging2

import androidx.paging.PagingDataAdapter
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

abstract class PagingListAdapter<T : Any, VH : RecyclerView.ViewHolder>(
    diffCallback: DiffUtil.ItemCallback<T>,
    mainDispatcher: CoroutineDispatcher = Dispatchers.Main,
    workerDispatcher: CoroutineDispatcher = Dispatchers.Default
) : PagingDataAdapter<T, VH>(diffCallback, mainDispatcher, workerDispatcher) {

    final override fun onBindViewHolder(holder: VH, position: Int, payloads: List<Any>) {
        // Rows whose item is still a placeholder, where getItem returns null, are left unbound.
        getItem(position)?.also { item ->
            val type = getItemViewType(position)
            if (payloads.isEmpty()) {
                bindItem(holder, type, item, position)
            } else {
                for (payload in payloads) {
                    // With payloads [A, B], bindItem runs twice, with A and then B, so subclasses
                    // see each change separately.
                    bindItem(holder, type, item, position, payload)
                }
            }
        }
    }

    protected abstract fun bindItem(
        holder: VH,
        type: Int,
        item: T,
        position: Int,
        payload: Any? = null
    )

    final override fun onBindViewHolder(holder: VH, position: Int) {
        onBindViewHolder(holder, position, emptyList())
    }

}
