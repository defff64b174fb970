/*
 * A Glide bitmap transformation that applies a colour mask through BitmapHelper.mask, using one
 * colour int. That colour feeds the disk-cache key, equals and hashCode, so requests that differ
 * only in colour are cached apart and equal colours share entries.
 */
package app.image

import android.graphics.Bitmap
import com.bumptech.glide.load.Key
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import java.security.MessageDigest

class MaskTransformation(
    private val maskColor: Int
) : BitmapTransformation() {

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        // The colour is appended to a fixed prefix, so two instances with the same maskColor write
        // the same bytes and share one disk-cache entry.
        val data = "com.app.hero.ui.utils.glide.MaskTransformation.1$maskColor"
        messageDigest.update(data.toByteArray(Key.CHARSET))
    }

    override fun transform(
        pool: BitmapPool,
        toTransform: Bitmap,
        outWidth: Int,
        outHeight: Int
    ): Bitmap {
        return BitmapHelper.mask(pool, toTransform, maskColor)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is MaskTransformation) return false
        return maskColor == other.maskColor
    }

    override fun hashCode(): Int {
        // The hash is the colour itself, which stays consistent with equals.
        return maskColor
    }

    override fun toString(): String {
        return "MaskTransformation(maskColor=$maskColor)"
    }
}
