/*
 * Shows a live room's stage background as a ConstraintLayout holding a single child, picked by
 * stage.type: an SVGA animation or an AnimView video from a local file, or a GIF or a still image
 * loaded through Glide. setStage removes the previous child and mask, sets the top padding and
 * aspectRatio, then adds the new child. When the content reports its size, updateStageHeight
 * rewrites that child's dimension ratio and posts this view's height to the onStageHeight
 * callback. onMeasure fixes this view's height from its width unless getStageBgType() is 1. draw
 * can fade the edges by masking an offscreen layer with a vertical gradient.
 */
package com.app.hero.ui.page.live.decorate

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Shader
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Looper
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.ViewCompat
import app.hero.util.getInsetsStatusBarHeight
import com.app.hero.ui.R
import com.app.hero.ui.page.live.RoomStageBG
import com.bumptech.glide.Glide
import com.opensource.svgaplayer.SVGAImageView
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.tencent.qgame.animplayer.AnimView
import java.io.File
import java.io.FileInputStream
import com.tencent.qgame.animplayer.util.IScaleType
import com.bumptech.glide.load.engine.GlideException

/**
 * 舞台背景
 * 背景类型：静态图 | SVGA | 动态图片
 */
class StageBackground @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0,
) : ConstraintLayout(context, attrs, defStyleAttr, defStyleRes) {
    /**
     * Serves as the layer paint in draw and also paints the mask rect; its xfermode and shader are
     * set only while the mask is drawn.
     */
    private val paint by lazy { Paint(Paint.ANTI_ALIAS_FLAG) }
    /**
     * Gradient mask defined from 0 to 1 on the y axis and stretched to the canvas height at draw
     * time; null means no edge fading.
     */
    private var shader = null as Shader?
    private val xfermode by lazy { PorterDuffXfermode(PorterDuff.Mode.DST_IN) }
    private val shaderMatrix by lazy { Matrix() }
    /**
     * Kept so that onMeasure can check getStageBgType().
     */
    private var stageInfo = null as RoomStageBG?
    private var aspectRatio: Float = DEFAULT_STAGE_RATIO
    /**
     * Null until setStage reaches a non-null stage; while it is null, size updates report no
     * height.
     */
    private var onStageHeight = null as ((height: Int) -> Unit)?

    init {
        // 对于自定义布局视图，需要手动关闭此优化才能正确呈现它们的内容
        setWillNotDraw(false)
    }

    /** 设置舞台 */
    fun setStage(stage: RoomStageBG?, onStageHeight: (height: Int) -> Unit) {
        removeAllViews()
        shader = null
        this.onStageHeight = null
        stageInfo = stage
        // Uses the status bar inset from the root window insets, or the dimension resource when no
        // insets are available, such as before the view is attached.
        val navigationBarHeight =
            ViewCompat.getRootWindowInsets(this)?.getInsetsStatusBarHeight()
                ?: resources.getDimensionPixelSize(R.dimen.status_bar_height)
        val topPadding = navigationBarHeight + resources.getDimensionPixelSize(R.dimen.top_app_bar_height)
        // A missing or large stage gets no top padding, so its content starts at the very top.
        val hasBlurHeightBottom = stage == null || stage.hasLargeSize()
        setPadding(paddingLeft, if (hasBlurHeightBottom) 0 else topPadding, paddingRight, paddingBottom)
        if (stage == null) return

        // Width-to-height ratio of the area below the padding. Example: width 1080 gives a default
        // height of 1080 / 1.2738461 ≈ 847.8; with 200 px of padding that becomes 1080 / 647.8 ≈
        // 1.667. With no padding the ratio equals DEFAULT_STAGE_RATIO.
        val withRatio = resources.displayMetrics.widthPixels /
            (resources.displayMetrics.widthPixels / DEFAULT_STAGE_RATIO - if (hasBlurHeightBottom) 0 else topPadding)
        this.aspectRatio = withRatio
        this.onStageHeight = onStageHeight
        // 大尺寸模式仅底部边缘渐隐，否则上下边缘都渐隐
        if (stage.hasBlurEdge()) shader = if (stage.hasLargeSize()) LinearGradient(
            0f, 0f, 0f, 1f, intArrayOf(0xFF000000.toInt(), 0xFF000000.toInt(), Color.TRANSPARENT), floatArrayOf(0f, 0.85f, 1f),
            Shader.TileMode.CLAMP
        ) else LinearGradient(
            0f, 0f, 0f, 1f, intArrayOf(Color.TRANSPARENT, 0xFF000000.toInt(), 0xFF000000.toInt(), Color.TRANSPARENT),
            floatArrayOf(0f, 0.15f, 0.85f, 1f),
            Shader.TileMode.CLAMP
        )
        // Any type other than 1 to 4 adds no child.
        when (stage.type) {
            1 -> {
                val imageView = SVGAImageView(context)
                addView(imageView)
                val file = File(stage.url)
                // The child is added before this check, so a missing file leaves an empty view.
                if (!file.exists()) return
                val inputStream = FileInputStream(file)
                // On success the stage is sized from the SVGA video size before playback starts;
                // parse errors are ignored.
                com.opensource.svgaplayer.SVGAParser.shareParser().decodeFromInputStream(inputStream, stage.key, object : com.opensource.svgaplayer.SVGAParser.ParseCompletion {
                    override fun onComplete(videoItem: com.opensource.svgaplayer.SVGAVideoEntity) {
                        imageView.updateStageHeight(videoItem.videoSize.width.toInt(), videoItem.videoSize.height.toInt())
                        imageView.setVideoItem(videoItem)
                        imageView.startAnimation()
                    }

                    override fun onError() = Unit
                }, true)

            }

            2 -> {
                val imageView = AppCompatImageView(context)
                addView(imageView)
                // Both callbacks return false, so Glide still puts the GIF into the view; the
                // GIF's intrinsic size drives the stage height.
                Glide.with(imageView).asGif().load(stage.url).listener(object : RequestListener<com.bumptech.glide.load.resource.gif.GifDrawable> {
                    override fun onLoadFailed(
                        error: GlideException?,
                        model: Any?,
                        target: Target<com.bumptech.glide.load.resource.gif.GifDrawable>,
                        isFirstResource: Boolean
                    ): Boolean = false

                    override fun onResourceReady(
                        resource: com.bumptech.glide.load.resource.gif.GifDrawable,
                        model: Any,
                        target: Target<com.bumptech.glide.load.resource.gif.GifDrawable>?,
                        dataSource: com.bumptech.glide.load.DataSource,
                        isFirstResource: Boolean
                    ): Boolean {
                        imageView.updateStageHeight(resource.intrinsicWidth, resource.intrinsicHeight)
                        return false
                    }
                }).into(imageView)
            }

            3 -> {
                val imageView = AppCompatImageView(context)
                addView(imageView)
                // Same as the GIF branch, but any drawable is accepted.
                Glide.with(imageView).load(stage.url).listener(object : RequestListener<Drawable> {
                    override fun onLoadFailed(
                        error: GlideException?,
                        model: Any?,
                        target: Target<Drawable>,
                        isFirstResource: Boolean
                    ): Boolean = false

                    override fun onResourceReady(
                        resource: Drawable,
                        model: Any,
                        target: Target<Drawable>?,
                        dataSource: com.bumptech.glide.load.DataSource,
                        isFirstResource: Boolean
                    ): Boolean {
                        imageView.updateStageHeight(resource.intrinsicWidth, resource.intrinsicHeight)
                        return false
                    }
                }).into(imageView)
            }

            // Only onVideoConfigReady does work: it sizes the stage from the video config and then
            // returns the interface's default result.
            4 -> {
                val playView = AnimView(context)
                addView(playView)
                playView.setAnimListener(object : com.tencent.qgame.animplayer.inter.IAnimListener {

                    override fun onVideoStart() = Unit

                    override fun onVideoComplete() = Unit

                    override fun onFailed(errorType: Int, errorMsg: String?) = Unit

                    override fun onVideoDestroy() = Unit

                    override fun onVideoRender(frameIndex: Int, config: com.tencent.qgame.animplayer.AnimConfig?) = Unit

                    override fun onVideoConfigReady(config: com.tencent.qgame.animplayer.AnimConfig): Boolean {
                        playView.updateStageHeight(config.width, config.height)
                        return super.onVideoConfigReady(config)
                    }
                })
                playView.setMute(true)
                // Int.MAX_VALUE loops keep the muted video repeating.
                playView.setLoop(Int.MAX_VALUE)
                // Captures aspectRatio as it is now, after setStage has recomputed it.
                playView.setScaleType(AspectFitLayout(aspectRatio))
                val file = File(stage.url)
                if (!file.exists()) return
                playView.startPlay(file)
            }
        }
    }

    /**
     * Children added without params get full width and a height derived from the width, square
     * ("H,1:1") until updateStageHeight replaces the ratio. They are pinned to the parent top.
     */
    override fun generateDefaultLayoutParams(): ConstraintLayout.LayoutParams {
        val params = ConstraintLayout.LayoutParams(
            LayoutParams.MATCH_PARENT, 0
        )
        params.dimensionRatio = "H,1:1"
        params.topToTop = ConstraintLayout.LayoutParams.PARENT_ID
        return params
    }

    /**
     * For type 1 the children decide the height. Otherwise the height is exact, e.g. width 1080 /
     * 1.2738461 → 847.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = MeasureSpec.getSize(widthMeasureSpec)
        // 设置高清 RATIO 模式时，该值由内容决定
        if (stageInfo?.getStageBgType() == 1) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        } else {
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec((width / DEFAULT_STAGE_RATIO).toInt(), MeasureSpec.EXACTLY))
        }
    }

    /**
     * Keeps oversized children, such as a video laid out wider than the parent, from drawing
     * outside the canvas bounds.
     */
    override fun dispatchDraw(canvas: Canvas) {
        val count = canvas.save()
        try {
            canvas.clipRect(0, 0, canvas.width, canvas.height)
            super.dispatchDraw(canvas)
        } finally {
            canvas.restoreToCount(count)
        }
    }

    /**
     * Content is drawn into an offscreen layer and then multiplied by the mask's alpha. The layer
     * limits DST_IN to this view's pixels instead of whatever is already on the canvas.
     */
    override fun draw(canvas: Canvas) {
        val shader = shader
        if (shader == null) {
            super.draw(canvas)
            return
        }
        // Below Lollipop, only the overload that takes save flags is available.
        val saved = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            canvas.saveLayer(0f, 0f, canvas.width.toFloat(), canvas.height.toFloat(), paint)
        } else {
            canvas.saveLayer(0f, 0f, canvas.width.toFloat(), canvas.height.toFloat(), paint, Canvas.ALL_SAVE_FLAG)
        }
        try {
            super.draw(canvas)
            val w = canvas.width.toFloat()
            val h = canvas.height.toFloat()
            // Maps the gradient's 0..1 range onto 0..h so the fade fractions track the current
            // height.
            shaderMatrix.setScale(1f, h)
            shader.setLocalMatrix(shaderMatrix)
            paint.xfermode = xfermode
            paint.shader = shader
            canvas.drawRect(0f, 0f, w, h, paint)
            // Cleared so the next saveLayer call uses a plain paint.
            paint.xfermode = null
            paint.shader = null
        } finally {
            canvas.restoreToCount(saved)
        }
    }

    /**
     * Scale type for AnimView: the video is anchored top-center, with its size derived from the
     * parent width and the stage ratio so that the width is always covered.
     */
    private class AspectFitLayout(private val ratio: Float) : IScaleType {
        private var laidOutWidth: Int = 0
        private var laidOutHeight: Int = 0
        /**
         * 计算画面应该填充满的尺寸，使用最短的一条匹配父布局边缘的规则，另一条边缘以比例进行计算，
         * 以确保全覆盖。
         * @param parentWidth 父级宽度
         * @param parentHeight 父级高度
         * @param videoWidth 画面宽度
         * @param videoHeight 画面高度
         * @return 视频填满的宽度和高度
         */
        private fun calculateAdjustedSize(parentWidth: Int, parentHeight: Int, videoWidth: Int, videoHeight: Int): Pair<Int, Int> {
            val width: Int
            val height: Int
            val videoAspectRatio = videoWidth.toFloat() / videoHeight
            // Narrow example: parent width 1080, video 720x1280 (aspect 0.5625) gives 1080x1920.
            // Wide example: 1920x1080 (aspect 1.778) with ratio 1.2738461 gives a height of 847
            // and a width of about 1505, which is wider than the parent and centered.
            if (videoAspectRatio < ratio) {
                // 视频很窄
                width = parentWidth
                height = (parentWidth / videoAspectRatio).toInt()
            } else {
                // 视频很宽
                height = (parentWidth / ratio).toInt()
                width = (height * videoAspectRatio).toInt()
            }
            return width to height
        }

        override fun getLayoutParam(
            parentWidth: Int, parentHeight: Int, videoWidth: Int, videoHeight: Int,
            seed: FrameLayout.LayoutParams
        ): FrameLayout.LayoutParams {
            val (width, height) = calculateAdjustedSize(parentWidth, parentHeight, videoWidth, videoHeight)
            // The seed is returned unchanged only when both sizes are non-positive.
            if (width <= 0 && height <= 0) return seed
            laidOutWidth = width
            laidOutHeight = height
            seed.width = width
            seed.height = height
            seed.gravity = Gravity.TOP or Gravity.CENTER_HORIZONTAL
            return seed
        }

        /**
         * Returns the last size applied, or 0 to 0 before the first layout.
         */
        override fun getRealSize(): Pair<Int, Int> = laidOutWidth to laidOutHeight
    }

    /**
     * Sets the child's ratio so that its height is at least width / aspectRatio. Example: w=750,
     * h=500, aspectRatio 1.2738461 gives minHeight 588 and ratio "H,750:588". Non-positive sizes
     * are ignored.
     */
    private fun View.updateStageHeight(w: Int, h: Int) {
        if (w <= 0 || h <= 0) return
        // 舞台高度至少为按舞台比例换算出的高度
        val minHeight = h.coerceAtLeast((w / aspectRatio).toInt())
        // The cast relies on children having ConstraintLayout params from
        // generateDefaultLayoutParams. The callback is posted so that it reads this view's height
        // after the new params have taken effect.
        val update = {
            val params = layoutParams as ConstraintLayout.LayoutParams
            params.dimensionRatio = "H,$w:$minHeight"
            layoutParams = params
            onStageHeight?.let { callback ->
                this@updateStageHeight.post { callback(this@StageBackground.height) }
            }
        }
        // 在主线程更新布局参数
        if (Looper.myLooper() == Looper.getMainLooper()) {
            // Layout params are changed only on the main thread; calls from other threads are
            // posted to the view.
            update()
        } else {
            this@updateStageHeight.post { update() }
        }
    }

    companion object {
        /**
         * Default stage width-to-height ratio; the default height is width divided by this value.
         */
        private const val DEFAULT_STAGE_RATIO = 1.2738461f
    }
}
