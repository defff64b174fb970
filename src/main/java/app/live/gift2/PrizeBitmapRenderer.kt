/*
 * Builds a single prize badge bitmap from a PrizeItem. composePrizeBitmap picks a background, a
 * caption image and a vertical offset by item type. It turns the numbers string into per-character
 * glyph bitmaps from one of two glyph sets, then paints everything onto a new canvas. Each glyph
 * set maps '+', 'x', '倍' and the digits 0–9 to scaled drawable resources. The canvas is as tall as
 * the background and as wide as the larger of the background and the caption-plus-glyphs row, and
 * that row is centered horizontally.
 */
package app.live.gift2

import android.graphics.Bitmap
import android.graphics.Canvas

import app.util2.ImageUtils

import com.app.hero.ui.R

class PrizeBitmapRenderer {

    /**
     * Walks the string one UTF-16 char at a time and returns glyph bitmaps in order. Any other
     * character, or a resource that fails to load, is dropped, so "+1a" yields two bitmaps and an
     * empty string yields an empty list.
     */
    private fun numberBitmaps(numStr: String): ArrayList<Bitmap> {
        val bitmaps = ArrayList<Bitmap>()

        var i = 0
        while (i < numStr.length) {
            val subStr = numStr.substring(i, i + 1)
            val bitmap = when (subStr) {
                "+" -> ImageUtils.loadResourceScaled(R.drawable.ktv_gift_prize_add, 0.6F)
                "x" -> ImageUtils.loadResourceScaled(R.drawable.ktv_gift_prize_x , 0.6F)
                "倍" -> ImageUtils.loadResourceScaled(R.drawable.ktv_gift_prize_bei, 0.9375F)
                else -> digitBitmap(subStr)
            }

            bitmap?.let { bitmaps.add(it) }
            i++
        }

        return bitmaps
    }

    /**
     * Maps a single digit character to its glyph scaled to 0.66, and returns null for anything
     * else so the caller skips it.
     */
    private fun digitBitmap(numStr: String): Bitmap? {
        return when (numStr) {
            "0" -> ImageUtils.loadResourceScaled(R.drawable.ktv_gift_prize_0, 0.66F)
            "1" -> ImageUtils.loadResourceScaled(R.drawable.ktv_gift_prize_1, 0.66F)
            "2" -> ImageUtils.loadResourceScaled(R.drawable.ktv_gift_prize_2, 0.66F)
            "3" -> ImageUtils.loadResourceScaled(R.drawable.ktv_gift_prize_3, 0.66F)
            "4" -> ImageUtils.loadResourceScaled(R.drawable.ktv_gift_prize_4, 0.66F)
            "5" -> ImageUtils.loadResourceScaled(R.drawable.ktv_gift_prize_5, 0.66F)
            "6" -> ImageUtils.loadResourceScaled(R.drawable.ktv_gift_prize_6, 0.66F)
            "7" -> ImageUtils.loadResourceScaled(R.drawable.ktv_gift_prize_7, 0.66F)
            "8" -> ImageUtils.loadResourceScaled(R.drawable.ktv_gift_prize_8, 0.66F)
            "9" -> ImageUtils.loadResourceScaled(R.drawable.ktv_gift_prize_9, 0.66F)
            else -> null
        }
    }

    /**
     * Same walk as numberBitmaps but with the _h_ resources and hdDigitBitmap; types 2, 4, 5 and 6
     * draw their numbers with this set.
     */
    private fun hdNumberBitmaps(numStr: String): ArrayList<Bitmap> {
        val bitmaps = ArrayList<Bitmap>()

        var i = 0
        while (i < numStr.length) {
            val subStr = numStr.substring(i, i + 1)
            val bitmap = when (subStr) {
                "+" -> ImageUtils.loadResourceScaled(R.drawable.ktv_gift_prize_h_add, 0.6F)
                "x" -> ImageUtils.loadResourceScaled(R.drawable.ktv_gift_prize_h_x , 0.6F)
                "倍" -> ImageUtils.loadResourceScaled(R.drawable.ktv_gift_prize_h_bei, 0.9375F)
                else -> hdDigitBitmap(subStr)
            }

            bitmap?.let { bitmaps.add(it) }
            i++
        }

        return bitmaps
    }

    /**
     * Digit lookup for the alternate set, with the same scale and null-for-other rule as
     * digitBitmap.
     */
    private fun hdDigitBitmap(numStr: String): Bitmap? {
        return when (numStr) {
            "0" -> ImageUtils.loadResourceScaled(R.drawable.ktv_gift_prize_h_0, 0.66F)
            "1" -> ImageUtils.loadResourceScaled(R.drawable.ktv_gift_prize_h_1, 0.66F)
            "2" -> ImageUtils.loadResourceScaled(R.drawable.ktv_gift_prize_h_2, 0.66F)
            "3" -> ImageUtils.loadResourceScaled(R.drawable.ktv_gift_prize_h_3, 0.66F)
            "4" -> ImageUtils.loadResourceScaled(R.drawable.ktv_gift_prize_h_4, 0.66F)
            "5" -> ImageUtils.loadResourceScaled(R.drawable.ktv_gift_prize_h_5, 0.66F)
            "6" -> ImageUtils.loadResourceScaled(R.drawable.ktv_gift_prize_h_6, 0.66F)
            "7" -> ImageUtils.loadResourceScaled(R.drawable.ktv_gift_prize_h_7, 0.66F)
            "8" -> ImageUtils.loadResourceScaled(R.drawable.ktv_gift_prize_h_8, 0.66F)
            "9" -> ImageUtils.loadResourceScaled(R.drawable.ktv_gift_prize_h_9, 0.66F)
            else -> null
        }
    }

    /**
     * Returns null for an unknown type or when the background cannot be loaded; a missing caption
     * or glyph only makes the row narrower.
     */
    fun composePrizeBitmap(item: PrizeItem): Bitmap? {
        val background: Bitmap?
        val text: Bitmap?
        val numbers: ArrayList<Bitmap>
        val top: Int

        when (item.type) {
            1 -> {
                background = ImageUtils.loadResourceScaled(R.drawable.ktv_gift_prize_gift     , 1.0F)
                text       = ImageUtils.loadResourceScaled(R.drawable.ktv_gift_prize_gift_text, 0.46875F)
                numbers    = numberBitmaps(item.numbers)
                // The caption sits 8 px above the background's bottom edge, e.g. a background 120
                // high and a caption 30 high give top 82. Types 1 and 4 use this placement.
                top        = (background?.height ?: 0) - (text?.height ?: 0) - 8
            }
            2 -> {
                background = ImageUtils.loadResourceScaled(R.drawable.ktv_gift_prize_boom     , 0.75F)
                text       = ImageUtils.loadResourceScaled(R.drawable.ktv_gift_prize_integral , 0.5F)
                numbers    = hdNumberBitmaps(item.numbers)
                // The caption is centered vertically, e.g. background 100 and caption 30 give top
                // 35, with integer division truncating odd gaps.
                top        = ((background?.height ?: 0) - (text?.height ?: 0)) / 2
            }
            3 -> {
                background = ImageUtils.loadResourceScaled(R.drawable.ktv_gift_prize_boom, 0.75F)
                text       = ImageUtils.loadResourceScaled(R.drawable.ktv_gift_prize_exp , 0.5F)
                numbers    = numberBitmaps(item.numbers)
                top        = ((background?.height ?: 0) - (text?.height ?: 0)) / 2
            }
            4 -> {
                background = ImageUtils.loadResourceScaled(R.drawable.ktv_gift_prize_big_prize     , 1.0F)
                text       = ImageUtils.loadResourceScaled(R.drawable.ktv_gift_prize_big_prize_text, 0.5F)
                numbers    = hdNumberBitmaps(item.numbers)
                top        = (background?.height ?: 0) - (text?.height ?: 0) - 8
            }
            5 -> {
                background = ImageUtils.loadResourceScaled(R.drawable.ktv_gift_prize_boom         , 1.0F)
                text       = ImageUtils.loadResourceScaled(R.drawable.ktv_gift_prize_heart_diamond, 0.5F)
                numbers    = hdNumberBitmaps(item.numbers)
                top        = ((background?.height ?: 0) - (text?.height ?: 0)) / 2
            }
            6 -> {
                background = ImageUtils.loadResourceScaled(R.drawable.ktv_gift_prize_boom_coin , 0.68F)
                text       = ImageUtils.loadResourceScaled(R.drawable.ktv_gift_prize_coin_text , 0.5F)
                numbers    = hdNumberBitmaps(item.numbers)
                top        = ((background?.height ?: 0) - (text?.height ?: 0)) / 2
            }
            else -> return null
        }

        if (background == null)
            return null

        val topF    = top.toFloat()
        var height  = background.height
        var width   = background.width
        // bonus is the full row width before any overlap: the caption width plus every glyph's
        // width.
        var bonus   = if (text == null) 0 else text.width
        for (number in numbers) {
            bonus += number.width
        }

        var left: Float
        // When the row is wider than the background, the canvas widens to fit and the row starts
        // at x=0; otherwise the row is centered, e.g. width 200 and bonus 150 give left 25.
        if (bonus > width) {
            width   = bonus
            left    = 0F
        } else {
            left    = (width - bonus) / 2.0F
        }

        // Height is always the background's, and the pixel config is copied from the background.
        val bitmap: Bitmap = Bitmap.createBitmap(width, height, background.config)
        val canvas: Canvas = Canvas(bitmap)

        // The background is centered on the possibly widened canvas, e.g. canvas width 240 and
        // background width 200 put it at x=20.
        canvas.drawBitmap(background, (width - background.width) / 2.0F, 0F, null)

        if (text != null) {
            canvas.drawBitmap(text, left, topF, null)
            left += text.width.toFloat()
        }

        for (number in numbers) {
            // Each glyph is vertically centered on the caption's band, or on a 17 px band starting
            // at topF when there is no caption.
            canvas.drawBitmap(number, left, topF + ((text?.height ?: 17) - number.height) / 2.0F, null)
            // Advancing by 0.84 of the glyph width makes neighbouring glyphs overlap, while the
            // canvas width still reserves their full widths.
            left += number.width.toFloat() * 0.84F
        }

        return bitmap
    }

}
