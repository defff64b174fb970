/*
 * Holds one level row and looks up its TextView on every call.
 */
package com.app.hero.ui.me

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.app.hero.ui.R

class LevelViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    fun getLevelText(): TextView {
        return itemView.findViewById<TextView>(R.id.level_holder_text)!!
    }
}
