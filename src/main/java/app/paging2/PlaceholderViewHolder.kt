/*
 * Holds a row view with no binding or click handling.
 */
package app.paging2

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class PlaceholderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
