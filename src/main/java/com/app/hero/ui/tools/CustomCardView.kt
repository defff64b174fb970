/*
 * Draws a RelativeLayout's background as two stacked GradientDrawables: a fill layer under a
 * stroke layer, both shaped by the same corner radii. The constructor takes the color of any
 * plain-color background from the layout. It then reads stroke color, stroke width, corner radius
 * and corner mode from the CustomCardView styleable and applies them through the public setters.
 * Later calls to those setters change the layers in place. The corner mode is read only at
 * construction, and it then decides how every setCornerRadius call shapes the corners.
 */
package com.app.hero.ui.tools

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.util.AttributeSet
import android.widget.RelativeLayout
import com.app.hero.ui.R
import app.util2.AppLog

class CustomCardView(
    context: Context,
    attrs: AttributeSet?
) : RelativeLayout(context, attrs) {

    private var gradientDrawable: GradientDrawable? = null
    private var strokeDrawable: GradientDrawable? = null
    /**
     * A value of -1 rounds all four corners alike; other values pick a set of corners in
     * setCornerRadius.
     */
    private var cornerType:Int=-1

    init {
        applyAttributes(attrs)
    }

    private fun applyAttributes(attrs: AttributeSet?) {
        // Only a ColorDrawable yields a color; any other background, or none, gives a transparent
        // fill, and the background is then replaced by the layers below.
        val currentBgColor = (background as? ColorDrawable)?.color ?: Color.TRANSPARENT

        strokeDrawable = GradientDrawable()

        // Create a background drawable that supports both gradient and stroke
        gradientDrawable = GradientDrawable(GradientDrawable.Orientation.TL_BR, intArrayOf(Color.TRANSPARENT, Color.TRANSPARENT))

        // The gradient layer is drawn first, so the stroke sits on top of the fill.
        val layers = arrayOf(gradientDrawable!!, strokeDrawable!!)
        background = LayerDrawable(layers)

        // Load styled attributes
        val array = context.obtainStyledAttributes(attrs, R.styleable.CustomCardView)

        val strokeColor = array.getColor(
            0,
            Color.TRANSPARENT
        )
        val strokeWidth = array.getDimension(
            1,
            0f
        )
        val cornerRadius = array.getDimension(
            2,
            0f
        )
         // This must be set before setCornerRadius below, which branches on it.
         cornerType = array.getInt(
            3,
            -1
        )
        // Set colors
        setGradientColors(intArrayOf(currentBgColor, currentBgColor))
        AppLog.logChunked("CustomCardView", "cardCornerRadius   $cornerRadius")
        // Apply border & corner
        setCornerRadius(cornerRadius)
        setStroke(strokeWidth.toInt(), strokeColor)

        array.recycle()
    }

    fun setCornerRadius(radius: Float) {
        if (cornerType==-1){
            gradientDrawable?.cornerRadius = radius
            strokeDrawable?.cornerRadius = radius
        }else{
            // Radii come as x,y pairs per corner. For example, mode 11 with radius 8 rounds only
            // the top-left corner, and an unknown mode leaves all corners square.
            val defaultRadii = floatArrayOf(
                0f, 0f,   // TL
                0f, 0f,   // TR
                0f, 0f,   // BR
                0f, 0f    // BL
            )
            val redusRadii = when (cornerType) {
                1 -> floatArrayOf(radius, radius, radius, radius, 0f, 0f, 0f, 0f) // top
                2 -> floatArrayOf(0f, 0f, 0f, 0f, radius, radius, radius, radius) // bottom
                11 -> floatArrayOf(radius, radius, 0f, 0f, 0f, 0f, 0f, 0f)   // lt
                12 -> floatArrayOf(0f, 0f, radius, radius, 0f, 0f, 0f, 0f)   // rt
                21 -> floatArrayOf(0f, 0f, 0f, 0f, radius, radius, 0f, 0f)   // rb
                22 -> floatArrayOf(0f, 0f, 0f, 0f, 0f, 0f, radius, radius)   // lb
                else -> defaultRadii
            }
            gradientDrawable?.cornerRadii = redusRadii
            strokeDrawable?.cornerRadii = redusRadii
        }
    }

    fun setStroke(width: Int, color: Int) {
        // Apply stroke
        strokeDrawable?.setStroke(width, color)
    }

    fun setGradientColors(colors: IntArray) {
        gradientDrawable?.colors = colors
    }

    fun setGradientOrientation(orientation: GradientDrawable.Orientation) {
        gradientDrawable?.orientation = orientation
    }
}
