/*
 * A size span in scaled pixels. When drawing and when measuring, the size set by the parent span
 * is replaced by the sp value converted through the context's display metrics, so the user's font
 * scale applies.
 */
package app.util2

import android.content.Context
import android.text.TextPaint
import android.text.style.AbsoluteSizeSpan
import android.util.TypedValue

class ScaledTextSizeSpan(context: Context, private val sizeSp: Int) : AbsoluteSizeSpan(sizeSp, true) {

    private var context: Context? = context

    override fun updateDrawState(ds: TextPaint) {
        super.updateDrawState(ds)
        context?.let {
            ds.textSize = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_SP, sizeSp.toFloat(), it.resources.displayMetrics
            )
        }
    }

    override fun updateMeasureState(paint: TextPaint) {
        super.updateMeasureState(paint)
        context?.let {
            paint.textSize = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_SP, sizeSp.toFloat(), it.resources.displayMetrics
            )
        }
    }
}
