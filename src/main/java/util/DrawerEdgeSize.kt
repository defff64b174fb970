package util

import androidx.customview.widget.ViewDragHelper
import androidx.drawerlayout.widget.DrawerLayout

/**
 * Widens (or narrows) the edge strip from which both drawers can be dragged open: factor times the
 * drag helper's default edge size. Calling it again with the same factor changes nothing.
 */
fun DrawerLayout.setDrawerEdgeSize(factor: Float) {
    for (name in arrayOf("mLeftDragger", "mRightDragger")) {
        val field = DrawerLayout::class.java.getDeclaredField(name)
        field.isAccessible = true
        val dragger = field.get(this) as? ViewDragHelper ?: continue
        dragger.edgeSize = (dragger.defaultEdgeSize * factor).toInt()
    }
}
