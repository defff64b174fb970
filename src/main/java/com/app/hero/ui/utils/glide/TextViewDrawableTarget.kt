/*
 * Lets Glide load a Drawable into one side of a TextView as a compound drawable. Every lifecycle
 * callback (placeholder, error, cleared or ready) passes its drawable to applyCompoundDrawable.
 * That method sizes the drawable from the constructor's width and height or from the view's
 * current size, then sets it on the side chosen by Appear.
 */
package com.app.hero.ui.utils.glide

import android.graphics.drawable.Drawable
import android.widget.TextView
import com.bumptech.glide.request.target.CustomViewTarget
import com.bumptech.glide.request.transition.Transition

class TextViewDrawableTarget(view: TextView, private val appear: Appear, private val width: Int = 0, private val height: Int = width) : CustomViewTarget<TextView, Drawable>(view) {

    // Sizes the drawable and shows it as the compound drawable on the side given by appear
    private fun applyCompoundDrawable(drawable: Drawable?) {
        // A fresh array on each call means the other three sides are set to null, and a null
        // drawable clears this side too.
        val drawables = arrayOfNulls<Drawable>(4)
        val index = appear.value

        drawable?.apply {
            val currentWidth = view.width
            val currentHeight = view.height

            // With no sizes, Left/Right use the view's height for both sides (e.g. 48 gives 48x48), and
            // Top/Bottom use the view's width. A positive width or height overrides that side.
            val (w, h) = when (appear) {
                // For example, Right with width 0 and height 30 on a 40-pixel-tall view gives
                // 40x30; width 16 with height 30 gives 16x30.
                Appear.Left, Appear.Right -> when {
                    height > 0 -> currentHeight to height
                    width <= 0 -> currentHeight to currentHeight
                    else -> currentWidth to currentHeight
                }.let {
                    if (width > 0) it.copy(first = width) else it
                }
                Appear.Top, Appear.Bottom -> when {
                    width > 0 -> width to currentWidth
                    height <= 0 -> currentWidth to currentWidth
                    else -> currentWidth to currentHeight
                }.let {
                    if (height > 0) it.copy(second = height) else it
                }
                else -> currentWidth to currentHeight
            }

            // setCompoundDrawables uses the bounds already on the drawable, so they must be set
            // before it is applied.
            setBounds(0, 0, w, h)
        }
        drawables[index] = drawable
        view.setCompoundDrawables(drawables[Appear.Left.value], drawables[Appear.Top.value], drawables[Appear.Right.value], drawables[Appear.Bottom.value])
    }

    override fun onLoadFailed(errorDrawable: Drawable?) {
        applyCompoundDrawable(errorDrawable)
    }

    override fun onResourceCleared(placeholder: Drawable?) {
        applyCompoundDrawable(placeholder)
    }

    override fun onResourceLoading(placeholder: Drawable?) {
        applyCompoundDrawable(placeholder)
    }

    override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
        applyCompoundDrawable(resource)
    }

    @JvmInline
    value class Appear(val value: Int) {
        companion object {
            val Left = Appear(0)
            val Top = Appear(1)
            val Right = Appear(2)
            val Bottom = Appear(3)
        }
    }
}
