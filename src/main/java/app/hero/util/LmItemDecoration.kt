package app.hero.util

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Puts [space] pixels between neighbouring items of a linear list: every item but the first gets it
 * on the side that faces the item before it. A negative space makes the items overlap.
 */
class LmItemDecoration(private val space: Int) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        if (parent.getChildAdapterPosition(view) <= 0) return
        val manager = parent.layoutManager as? LinearLayoutManager
        val reverse = manager?.reverseLayout == true
        if (manager?.orientation == RecyclerView.VERTICAL) {
            if (reverse) outRect.bottom = space else outRect.top = space
        } else {
            // The side facing the previous item also turns over in a right-to-left layout.
            val previousOnRight = reverse != (parent.layoutDirection == View.LAYOUT_DIRECTION_RTL)
            if (previousOnRight) outRect.right = space else outRect.left = space
        }
    }
}
