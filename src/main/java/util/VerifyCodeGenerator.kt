/*
 * One lazily made shared instance keeps the code last drawn in a field, so getCode() matches only
 * the most recent read of verifyCodeBitmap from any caller.
 */
package util

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import kotlin.random.Random

/**
 * The picture verification code of the password-reset screens: each read of verifyCodeBitmap
 * draws a new random code, and getCode() answers the code last drawn.
 */
class VerifyCodeGenerator private constructor() {
    private val random = Random(System.nanoTime())
    private var code = ""

    val verifyCodeBitmap: Bitmap
        get() {
            // Each of the four characters is drawn independently from CHARS, so repeats can occur.
            code = (1..CODE_LENGTH).map { CHARS[random.nextInt(CHARS.length)] }.joinToString("")
            val bitmap = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)
            canvas.drawColor(Color.WHITE)
            val paint = Paint(Paint.ANTI_ALIAS_FLAG)
            paint.textSize = HEIGHT * 0.6f
            code.forEachIndexed { i, c ->
                paint.color = Color.rgb(random.nextInt(160), random.nextInt(160), random.nextInt(160))
                // Glyphs start at x = 12 + i * 44, that is 12, 56, 100 and 144, on a baseline at
                // 70 * 0.7 = 49.
                canvas.drawText(c.toString(), 12f + i * (WIDTH - 24f) / CODE_LENGTH, HEIGHT * 0.7f, paint)
            }
            return bitmap
        }

    fun getCode(): String = code

    companion object {
        private const val CODE_LENGTH = 4
        private const val WIDTH = 200
        private const val HEIGHT = 70
        private const val CHARS = "23456789ABCDEFGHJKLMNPQRSTUVWXYZabcdefghjkmnpqrstuvwxyz"
        private val shared by lazy { VerifyCodeGenerator() }

        @JvmStatic
        fun getInstance(): VerifyCodeGenerator = shared
    }
}
