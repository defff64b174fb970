package app.svga

import android.graphics.drawable.Drawable
import android.widget.ImageView
import com.bumptech.glide.request.target.ImageViewTarget
import com.opensource.svgaplayer.SVGAImageView

/**
 * SVGA 专用 Glide ViewTarget 工厂
 *
 * 当目标 View 是 SVGAImageView 时，使用专用的 ViewTarget 来处理动画播放。
 */
class SvgaGlideFactory : com.bumptech.glide.request.target.ImageViewTargetFactory() {
    override fun <Z : Any?> buildTarget(view: ImageView, clazz: Class<Z>): com.bumptech.glide.request.target.ViewTarget<ImageView, Z> {
        // The special target is used only for an SVGAImageView whose requested class is a Drawable
        // type. Any other view or class gets the parent's target.
        return if (view is SVGAImageView && Drawable::class.java.isAssignableFrom(clazz)) {
            @Suppress("UNCHECKED_CAST")
            SvgaImageViewTarget(view) as com.bumptech.glide.request.target.ViewTarget<ImageView, Z>
        } else {
            @Suppress("UNCHECKED_CAST")
            super.buildTarget(view, clazz)
        }
    }

    /**
     * SVGAImageView 专用的 ViewTarget
     *
     * 当 Drawable 是 SVGA Drawable 时，使用 SVGAImageView 的专用 API
     * 来设置动画数据并启动动画
     */
    private class SvgaImageViewTarget(
        private val imageView: SVGAImageView
    ) : ImageViewTarget<Drawable>(imageView) {
        override fun setResource(resource: Drawable?) {
            when (resource) {
                is com.opensource.svgaplayer.SVGADrawable -> {
                    // An SVGA drawable goes to the view through setVideoItem with its videoItem and dynamicItem, not
                    // through setImageDrawable. startAnimation() follows in both non-null branches.
                    imageView.setVideoItem(resource.videoItem, resource.dynamicItem)
                    imageView.startAnimation()
                }
                // A null resource leaves the view's current content unchanged.
                null -> {}
                else -> {
                    imageView.setImageDrawable(resource)
                    imageView.startAnimation()
                }
            }
        }
    }
}
