/*
 * Loads images into views through Glide and remembers URLs whose loads failed, so later requests
 * for them are skipped. An ImageLoader is a Glide request listener: onLoadFailed puts the failing
 * String model into a 500-entry LRU, and isInvalidUrl checks that LRU after its empty and suffix
 * checks. The companion's size, placeholder and transform helpers build RequestOptions and pass
 * them to loadInto. loadInto prefers an existing local path over the url and tags the view with
 * the chosen source. Its targets set the drawable only while that tag still matches, so a reused
 * view never shows an earlier request's picture. getInstance hands every companion load the same
 * listener, so one failure record serves them all.
 */
package app.image

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.util.LruCache
import android.widget.ImageView
import app.util2.AppLog
import app.svga.SvgaRequests
import app.util2.DataCacheUtil
import com.app.hero.ui.R
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.Transformation
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.target.CustomViewTarget
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.request.transition.Transition
import com.opensource.svgaplayer.SVGAImageView

/**
 * The failure record belongs to each instance. Only loads that are given the getInstance object as
 * their listener add to the record that loadInto, loadDrawable and loadWithCallback consult.
 */
class ImageLoader : RequestListener<Drawable> {

    /**
     * Keys are failed models and the value "1" only marks presence. Once 500 entries are held, the
     * least recently used entry is dropped, so that URL gets tried again.
     */
    private val failedUrls = LruCache<String, String>(500)

    override fun onLoadFailed(
        e: GlideException?,
        model: Any?,
        target: Target<Drawable>,
        isFirstResource: Boolean
    ): Boolean {
        // Nothing is recorded when Glide gives no exception.
        if (e != null) {
            val msg = e.localizedMessage
            if (model is String && msg != null) {
                // The match ignores case because of the true argument. Any String model counts,
                // local paths included. Failures whose message lacks this text stay retryable.
                if (msg.contains("Failed to load resource", true)) {
                    AppLog.logChunked("GlideApp", "记录图片加载失败，url:$model")
                    failedUrls.put(model, "1")
                }
            }
            // Returning false lets Glide go on to call the target's onLoadFailed as usual.
            return false
        }
        return false
    }

    /**
     * Returning false lets Glide hand the drawable to the target as usual.
     */
    override fun onResourceReady(
        resource: Drawable,
        model: Any,
        target: Target<Drawable>?,
        dataSource: DataSource,
        isFirstResource: Boolean
    ): Boolean = false

    /**
     * Forgets the failed URLs when memory runs short; each is requested again on its next load.
     */
    fun clearMemory() {
        failedUrls.evictAll()
    }

    // 工具方法：检查是否是无效的URL
    fun isInvalidUrl(url: String?): Boolean {
        // The branches are checked in order, so a url ending in /icon/null is rejected before the
        // failure cache is looked at. Only a cache hit is logged. After the first branch, url is
        // smart-cast to non-null.
        return when {
            url.isNullOrEmpty() -> true
            url.endsWith("/icon/null") -> true
            url.endsWith("/icon/") -> true
            failedUrls.get(url) != null -> {
                AppLog.logChunked("GlideApp", "地址无效，url:$url")
                true
            }
            else -> false
        }
    }

    /**
     * Plays the SVGA at [url] in [view] through Glide. [index] and [name] identify the note that
     * asked; the request goes by url alone.
     */
    fun loadSvga(url: String, index: Int, name: String, view: SVGAImageView) {
        if (isInvalidUrl(url)) return
        SvgaRequests.requestSvga(Glide.with(view), url).into(view)
    }

    /**
     * Loads the picture at [url] into [view]; [animated] loads it as a GIF. [index] and [name]
     * identify the note that asked.
     */
    fun loadImage(url: String, index: Int, name: String, view: ImageView, animated: Boolean) {
        if (isInvalidUrl(url)) return
        // The GIF request attaches no listener, so failed animated URLs are never added to
        // failedUrls.
        if (animated) {
            Glide.with(view).asGif().load(url).into(view)
        } else {
            Glide.with(view).load(url).listener(this).into(view)
        }
    }

    /**
     * Every JvmField and getLoader returns the companion object itself, so Java code can reach the
     * same static helpers under any of these names.
     */
    companion object Loader {

        /** This loader under the names that its callers reach it by. */
        @JvmField
        val loader: Loader = this
        @JvmField
        val INSTANCE: Loader = this
        @JvmField
        val instance: Loader = this
        @JvmField
        val Companion: Loader = this
        @JvmStatic
        fun getLoader(): Loader = this

        /**
         * This is created lazily on the first getInstance call and is then reused by every
         * companion load that attaches a listener.
         */
        private var listener: ImageLoader? = null

        @JvmStatic
        fun getInstance(): ImageLoader {
            if (listener == null) {
                listener = ImageLoader()
            }
            return listener!!
        }

        /**
         * The radius is half the layout height. For example, a height of 120 gives
         * RoundedCorners(60) and an override of 120x120, which draws a circle when the view is
         * square. A height of 0, -1 or -2 gives a radius of 0 or below, and the raw layout width
         * and height are used instead.
         */
        fun load(image: ImageView, path: String?, url: String?, placeholderResId: Int) {
            val options = RequestOptions()
            // Throughout this companion, -1 means "no placeholder".
            if (placeholderResId != -1) options.placeholder(placeholderResId)

            val radius = (image.layoutParams.height * 0.5f).toInt()

            if (radius > 0) {
                options.transform(RoundedCorners(radius)).override(radius * 2, radius * 2)
            } else {
                options.override(image.layoutParams.width, image.layoutParams.height)
            }

            loadInto(image, path, url, options)
        }

        @JvmStatic
        fun loadResource(resourceId: Int, view: ImageView) {
            // The decoded resource is cached on disk, and no failure listener is attached because
            // no url is involved.
            RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .let { options ->
                    Glide.with(view.context)
                        .load(resourceId)
                        .apply(options)
                        .into(view)
                }
        }


        @JvmStatic
        fun loadDrawable(context: Context, url: String?, path: String?, result: (Drawable?) -> Unit) {
            // result gets the drawable when it is ready and null when Glide clears the target.
            // Only these two callbacks are overridden, and when neither branch below applies no
            // request is made, so result may never be called.
            val target = object : CustomTarget<Drawable>() {
                override fun onLoadCleared(placeholder: Drawable?) = result(null)
                override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) = result(resource)
            }
            when {
                // A local file that exists wins over the url.
                path != null && DataCacheUtil.fileExists(path) ->
                    Glide.with(context).load(path).listener(getInstance()).into(target)
                url != null && !getInstance().isInvalidUrl(url) ->
                    Glide.with(context).load(url).listener(getInstance()).into(target)
            }
        }

        private fun loadInto(view: ImageView,path:String?,url:String?,options: RequestOptions) {
            // The view's drawable is replaced before any request starts, so the previous picture
            // is gone even when the code below returns early or loads nothing.
            if (options.placeholderId != -1) {
                view.setImageResource(options.placeholderId)
            } else {
                view.setImageDrawable(null)
            }

            when {
                path != null && DataCacheUtil.fileExists(path) -> {
                    // Glide will not start a load for a destroyed Activity, so the method returns
                    // and leaves the placeholder in place.
                    if (view.context != null
                        && view.context is Activity
                        && (view.context as Activity).isDestroyed) {
                        return
                    }
                    // The tag records the newest source. ImageViewTarget compares its own path
                    // against it and drops a result from an earlier request on a reused view.
                    view.setTag(R.id.imageid, path)
                    Glide.with(view.context).load(path)
                        .listener(getInstance())
                        .apply(options)
                        .into(ImageViewTarget(view, path))
                }
                // A path whose file is missing falls through to this url branch.
                url != null -> {
                    if (!getInstance().isInvalidUrl(url)) {
                        if (view.context != null
                            && view.context is Activity
                            && (view.context as Activity).isDestroyed) {
                            return
                        }
                        view.setTag(R.id.imageid, url)
                        Glide.with(view.context).load(url)
                            .listener(getInstance())
                            .apply(options)
                            .into(TagImageViewTarget(view, url))
                    } else if (options.placeholderId != -1) {
                        view.setImageResource(options.placeholderId)
                    }
                }
            }
        }

        /**
         * The override is applied only when both sizes are positive or both are SIZE_ORIGINAL. For
         * example, 200x0 is ignored and Glide sizes the image from the view. A null image or url
         * returns without touching the view.
         */
        @JvmStatic
        fun loadSized(image: ImageView?, url: String?, placeholderResId: Int, width: Int, height: Int) {
            if (image == null || url == null) return
            RequestOptions().apply {
                if (placeholderResId != -1) placeholder(placeholderResId)
                if ((width > 0 && height > 0)
                    || (width == Target.SIZE_ORIGINAL && height == Target.SIZE_ORIGINAL)) {
                    this.override(width, height)
                }
            }.let { loadInto(image, null, url, it) }
        }

        @JvmStatic
        fun loadFull(
            image: ImageView?,
            url: String?,
            path: String?,
            placeholderResId: Int,
            width: Int,
            height: Int,
            transform: Transformation<Bitmap>?
        ) {
            // Unlike loadSized, a null url still goes on, so a local path alone can load. The
            // transform is added after the size override.
            if (image == null) return
            RequestOptions().apply {
                if (placeholderResId != -1) placeholder(placeholderResId)
                if ((width > 0 && height > 0) ||
                    (width == Target.SIZE_ORIGINAL && height == Target.SIZE_ORIGINAL)) {
                    this.override(width, height)
                }
                transform?.let { this.transform(it) }
            }.let { loadInto(image, path, url, it) }
        }

        @JvmStatic
        @JvmOverloads
        fun loadWithCallback(image: ImageView?, url: String?, path: String?, result: ((Boolean) -> Unit)? = null) {
            // Without a callback this behaves like loadWithPlaceholder at original size. With one,
            // result(true) fires whenever a drawable arrives, even if the tag has changed and the
            // view is left alone. result(false) covers failure, clearing, an invalid url or no
            // usable source. This branch skips the destroyed-Activity check that loadInto makes.
            AppLog.logKlog("### loadImage url:$url, path:$path")
            if (result == null) {
                loadWithPlaceholder(image, url, path, -1)
                return
            }
            image?.let {
                when {
                    path != null && DataCacheUtil.fileExists(path) -> {
                        image.setTag(R.id.imageid, path)
                        // Only the path branch shows alpha_bg while loading; the url branch below
                        // has no placeholder.
                        RequestOptions().placeholder(R.drawable.alpha_bg)
                            .let { options ->
                                Glide.with(image.context)
                                    .load(path)
                                    .listener(getInstance())
                                    .apply(options)
                                    .into(object : CustomViewTarget<ImageView, Drawable>(image) {
                                        override fun onLoadFailed(errorDrawable: Drawable?) = result(false)
                                        override fun onResourceCleared(placeholder: Drawable?) = result(false)
                                        override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                                            if (image.getTag(R.id.imageid) == path) {
                                                image.setImageDrawable(resource)
                                            }
                                            result(true)
                                        }
                                    })
                            }
                    }
                    url != null -> {
                        if (!getInstance().isInvalidUrl(url)) {
                            image.setTag(R.id.imageid, url)
                            Glide.with(image.context)
                                .load(url)
                                .listener(getInstance())
                                .into(object : CustomViewTarget<ImageView, Drawable>(image) {
                                    override fun onLoadFailed(errorDrawable: Drawable?) = result(false)
                                    override fun onResourceCleared(placeholder: Drawable?) = result(false)
                                    override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                                        if (image.getTag(R.id.imageid) == url) {
                                            image.setImageDrawable(resource)
                                        }
                                        result(true)
                                    }
                                })
                        } else {
                            result(false)
                        }
                    }
                    else -> result(false)
                }
            }
        }

        // 辅助方法：使用原始尺寸加载图片
        @JvmStatic
        fun loadUrl(image: ImageView?, url: String?) = loadUrlWithPlaceholder(image, url, -1)

        @JvmStatic
        fun loadUrlWithPlaceholder(image: ImageView?, url: String?, placeholderResId: Int) {
            // Both sizes are SIZE_ORIGINAL, so loadSized always applies the override, asking for
            // the source's full size.
            image?.let { loadSized(it, url, placeholderResId, Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL) }
        }

        // 辅助方法：使用视图当前尺寸加载图片
        @JvmStatic
        fun loadWithViewSize(image: ImageView?, url: String?, path: String?, placeholderResId: Int) {
            if (image == null || url == null) return
            // Layout params of -1 or -2 fail loadFull's size test, so only fixed positive
            // dimensions become an override. A null url returns early even when a path is given.
            loadFull(image, url, path, placeholderResId, image.layoutParams.width, image.layoutParams.height, null)
        }

        @JvmStatic
        fun loadUrlOrPath(image: ImageView?, url: String?, path: String?) {
            loadWithPlaceholder(image, url, path, -1)
        }

        @JvmStatic
        fun loadWithPlaceholder(image: ImageView?, url: String?, path: String?, placeholderResId: Int) {
            image?.let { loadFull(it, url, path, placeholderResId, Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL, null) }
        }

        // 辅助方法：使用自定义变换加载图片
        @JvmStatic
        fun loadWithTransform(
            image: ImageView?,
            url: String?,
            path: String?,
            placeholderResId: Int,
            transform: Transformation<Bitmap>?
        ) {
            image?.let { loadFull(it, url, path, placeholderResId, Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL, transform) }
        }

        @JvmStatic
        fun loadRounded(image: ImageView, path: String?, url: String?, placeholderResId: Int, radius: Int) {
            val options = RequestOptions()
            if (placeholderResId != -1) options.placeholder(placeholderResId)
            // The override uses the layout size as it is, with no check for positive values,
            // unlike loadSized and loadFull.
            options.override(image.layoutParams.width, image.layoutParams.height)
            // Glide refuses a radius of 0, which square banners (the default style) ask for.
            if (radius > 0) options.transform(RoundedCorners(radius))
            loadInto(image, path, url, options)
        }

        // 加载字节数组
        @JvmStatic
        fun loadBytes(bitmapByteArray: ByteArray, view: ImageView) {
            // No options or listener are used, so a bad array is never recorded in failedUrls.
            Glide.with(view.context)
                .load(bitmapByteArray)
                .into(view)
        }


        @JvmStatic
        @JvmOverloads
        fun loadLocalFile(imageView: ImageView?, imagePath: String?, placeholderResId: Int = -1) {
            // Glide's defaults are used when there is no placeholder and no fixed size. Otherwise
            // only the parts that apply are set, for example a 100x0 layout gets a placeholder but
            // no override. Any exception, such as missing layout params, is swallowed and the view
            // keeps what it showed.
            imageView?.let {
                try {
                    val width = imageView.layoutParams.width
                    val height = imageView.layoutParams.height
                    if (placeholderResId == -1 && (width <= 0 || height <= 0)) {
                        // 使用默认配置，不需要 RequestOptions
                        Glide.with(imageView)
                            .load(imagePath)
                            .into(imageView)
                    } else {
                        RequestOptions().apply {
                            if (placeholderResId != -1) {
                                placeholder(placeholderResId)
                            }
                            if (width > 0 && height > 0) {
                                this.override(width, height)
                            }
                        }.let {
                            Glide.with(imageView)
                                .load(imagePath)
                                .apply(it)
                                .into(imageView)
                        }
                    }
                } catch (_: Exception) { }
            }
        }


        // 用于普通ImageView的Target
        private class ImageViewTarget(
            imageView: ImageView,
            private val path: String,
        ) : CustomViewTarget<ImageView, Drawable>(imageView) {
            /**
             * A failed or cleared load leaves the view as it is, so the placeholder set in
             * loadInto stays visible.
             */
            override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                if (view.getTag(R.id.imageid) == path) {
                    view.setImageDrawable(resource)
                }
            }
            override fun onResourceCleared(placeholder: Drawable?) {}
            override fun onLoadFailed(errorDrawable: Drawable?) {}
        }

        // 用于带标签的ImageView的Target
        private class TagImageViewTarget(
            imageView: ImageView,
            private val url: String
        ) : CustomViewTarget<ImageView, Drawable>(imageView) {
            /**
             * This works the same as ImageViewTarget, but compares the tag with the url that
             * loadInto stored.
             */
            override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                if (view.getTag(R.id.imageid) == url) {
                    view.setImageDrawable(resource)
                }
            }
            override fun onResourceCleared(placeholder: Drawable?) {}
            override fun onLoadFailed(errorDrawable: Drawable?) {}
        }
    }
}
