package app.hero.util

import android.view.View
import com.opensource.svgaplayer.SVGAImageView
import com.opensource.svgaplayer.SVGADrawable

internal object SvgaAttachListener : View.OnAttachStateChangeListener {
    /**
     * Only SVGAImageViews whose drawable is an SVGADrawable are touched, and the animation starts only while it is
     * not running.
     */
    override fun onViewAttachedToWindow(v: View) {
        (v as? SVGAImageView)?.apply {
            if (
                drawable is SVGADrawable &&
                !isAnimating
            ) startAnimation()
        }
    }

    override fun onViewDetachedFromWindow(v: View) = Unit
}
