/*
 * Extension functions that switch an AppCompatTextView between plain and shadowed colored text,
 * and between bold and normal weight.
 */
package app.audio.volume

import android.graphics.Color
import android.graphics.Typeface
import android.view.View
import androidx.appcompat.widget.AppCompatTextView

/**
 * 文本样式扩展。
 */

/** 纯色无阴影 */
fun AppCompatTextView.applyPlainStyle(color: Int = Color.WHITE) {
    setTextColor(color)
    // Resets any software layer left by applyShadowStyle, so the view goes back to default
    // rendering.
    setLayerType(View.LAYER_TYPE_NONE, null)
    // 清除阴影属性
    setShadowLayer(0f, 0f, 0f, Color.TRANSPARENT)
}

/** 纯色带阴影 */
fun AppCompatTextView.applyShadowStyle(color: Int = Color.WHITE) {
    setTextColor(color)
    // 🔧 关键：彻底关闭硬件加速，强制 CPU 渲染阴影
    setLayerType(View.LAYER_TYPE_SOFTWARE, null)
    // 设置阴影属性
    setShadowLayer(2f, 1f, 1f, Color.BLACK)
}

/** 粗体 */
fun AppCompatTextView.applyBoldStyle() {
    setTypeface(typeface, Typeface.BOLD)
}

/** 常规字重 */
fun AppCompatTextView.applyRegularStyle() {
    setTypeface(Typeface.create(typeface, Typeface.NORMAL))
}
