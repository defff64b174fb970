package com.app.hero.ui.customview

import android.view.View
import android.view.ViewGroup

/**
 * The adapter of a custom item view (such as a cover flow): it builds holders for positions,
 * binds them, and tells the views that observe it when its data changed.
 */
abstract class CustomAdapter<VH : CustomAdapter.CustomViewHolder> {

    open class CustomViewHolder(val itemView: View)

    private val observers = ArrayList<Runnable>()

    abstract fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH

    abstract fun onBindViewHolder(holder: VH?, position: Int)

    abstract fun getItemCount(): Int

    open fun getItemViewType(position: Int): Int = 0

    fun registerObserver(observer: Runnable) {
        if (!observers.contains(observer)) {
            observers.add(observer)
        }
    }

    fun unregisterObserver(observer: Runnable) {
        observers.remove(observer)
    }

    fun notifyDataSetChanged() {
        observers.toList().forEach { it.run() }
    }
}
