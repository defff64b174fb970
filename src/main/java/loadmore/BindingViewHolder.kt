/*
 * Holds a view binding, passing its root view and optional click listener upward.
 */
package loadmore

import androidx.viewbinding.ViewBinding

import app.paging2.ItemViewHolder

class BindingViewHolder<T: ViewBinding>(val binding: T,
    listener: ItemViewHolder.ItemClickListener? = null)
    : ItemViewHolder(binding.root,listener)
