package app.image

import android.graphics.Bitmap
import android.graphics.Canvas
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool

/**
 * Bitmap helpers for the image transformations.
 */
object BitmapHelper {
    /**
     * A copy of [toTransform] (from [pool]) with [maskColor] painted over it; a translucent colour
     * tints or darkens the picture.
     */
    @JvmStatic
    fun mask(pool: BitmapPool, toTransform: Bitmap, maskColor: Int): Bitmap {
        val result = pool.get(toTransform.width, toTransform.height, toTransform.config ?: Bitmap.Config.ARGB_8888)
        val canvas = Canvas(result)
        canvas.drawBitmap(toTransform, 0f, 0f, null)
        canvas.drawColor(maskColor)
        return result
    }
}
