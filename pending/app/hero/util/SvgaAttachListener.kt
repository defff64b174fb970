package app.hero.util

import android.view.View
import com.opensource.svgaplayer.SVGAImageView
import fg.f_2

internal object SvgaAttachListener : View.OnAttachStateChangeListener {
    /**
     * Only SVGAImageViews whose drawable is an f_2 are touched, and t runs only while k() is
     * false.
     */
    override fun onViewAttachedToWindow(v: View) {
        (v as? SVGAImageView)?.apply {
            if (
                drawable is f_2 &&
                !k()
            ) t()
        }
    }

    override fun onViewDetachedFromWindow(v: View) = Unit
}
