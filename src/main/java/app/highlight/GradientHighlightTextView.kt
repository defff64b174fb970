/*
 * Draws a TextView's text normally, then redraws its leading part in a highlight colour, clipped
 * to highlightRatio of the measured text width. Setting highlightRatio rebuilds the shader from
 * the current highlight colour and invalidates. onDraw shifts both layers left when the
 * highlighted width exceeds the screen width, then clips the coloured layer.
 */
package app.highlight

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.Shader
import android.util.AttributeSet
import android.widget.TextView
import com.app.hero.ui.context.ScreenAdapter

/**
 * 渐变文字进度显示控件
 */
@SuppressLint("AppCompatCustomView")
class GradientHighlightTextView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : TextView(context, attrs, defStyleAttr) {

    private val paint = Paint()
    private var gradient: LinearGradient? = null
    private var textColor = Color.WHITE
    private val bounds = Rect()

    /**
     * 渐变比例，范围0.0-1.0
     * 0.0表示完全未高亮，1.0表示完全高亮
     */
    var highlightRatio: Float = 0.5f
        set(value) {
            // Values outside 0.0..1.0 throw IllegalArgumentException.
            require(value in 0.0f..1.0f) { "Ratio must be between 0.0 and 1.0" }
            field = value

            // 更新渐变对象
            val width = if (value > 0) getPaint().measureText(text.toString()) * value else 0f
            // Both colour stops take paint.color as it is now, so a colour set later by
            // setPaintHighlightColor appears only after the ratio is assigned again. Until the
            // first assignment, gradient is null and no highlight is drawn.
            gradient = LinearGradient(
                0f, 0f, width, 0f,
                intArrayOf(paint.color, paint.color),
                null,
                Shader.TileMode.CLAMP
            )

            invalidate()
        }

    init {
        paint.color = Color.YELLOW // 设置高亮颜色
        paint.style = Paint.Style.FILL
    }

    override fun onDraw(canvas: Canvas) {
        val text = text.toString()
        val actualWidth = getPaint().measureText(text) * highlightRatio
        // Example: text 1500 px wide at ratio 0.8 gives 1200; on a 1080 px screen offsetX is -120
        // and the highlight clip ends at 1080.
        val screenWidth = ScreenAdapter.screenWidth

        // 计算向左偏移量，使渐变层跟随文本移动
        val offsetX = if (actualWidth > screenWidth) {
            -(actualWidth - screenWidth)
        } else {
            0f
        }

        // 应用偏移
        canvas.save()
        canvas.translate(offsetX.toFloat(), 0f)

        // 绘制底层文本
        super.onDraw(canvas)
        canvas.restore()

        gradient?.let {
            // 重新设置paint以反映当前TextView的状态
            paint.shader = it
            paint.textSize = textSize
            // 保存画布状态并将裁剪区域限制在偏移后的高亮宽度内
            canvas.save()
            // actualWidth + offsetX never exceeds the screen width.
            canvas.clipRect(0f, 0f, actualWidth + offsetX, height.toFloat())
            // 绘制带有渐变效果的文本
            canvas.drawText(text, offsetX.toFloat(), baseline.toFloat(), paint)
            canvas.restore()
        }
    }

    // 保存原始字体颜色
    override fun setTextColor(color: Int) {
        super.setTextColor(color)
        textColor = color
    }

    // 设置高亮颜色
    fun setPaintHighlightColor(color: Int) {
        paint.color = color
    }
}
