package styling

import android.graphics.Color
import android.widget.TextView

/** White text with a dark shadow, readable on a light stage theme. */
fun TextView.applyShadowStyle() {
    setTextColor(Color.WHITE)
    setShadowLayer(2f, 0f, 1f, Color.parseColor("#99000000"))
}

/** Text in the given colour with no shadow, for the plain stage look. */
fun TextView.applyPlainStyle(color: Int) {
    setTextColor(color)
    setShadowLayer(0f, 0f, 0f, Color.TRANSPARENT)
}
