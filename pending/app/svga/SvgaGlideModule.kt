package app.svga

import android.content.Context
import logging.AppLogger
import com.opensource.svgaplayer.SVGADrawable
import com.opensource.svgaplayer.SVGAVideoEntity
import java.io.File
import java.io.InputStream
import java.nio.ByteBuffer

/**
 * SVGA Glide 模块
 *
 * 负责注册 SVGA 解码器和转换器到 Glide。
 * SVGA Glide integration module.
 *
 * Registers SVGA decoder and transcoder to Glide.
 */
class SvgaGlideModule : com.bumptech.glide.module.LibraryGlideModule() {
    override fun registerComponents(
        context: Context,
        glide: com.bumptech.glide.Glide,
        registry: com.bumptech.glide.Registry
    ) {
        // 替换 Glide 的 ViewTarget 工厂，为 SVGAImageView 添加专用的动画处理
        try {
            // The fields are looked up by the names "imageViewTargetFactory" and "glideContext". If either is missing or access
            // fails, the exception is only logged, the default factory stays in place, and
            // registration below still runs.
            val f1Field = com.bumptech.glide.GlideContext::class.java.getDeclaredField("imageViewTargetFactory")
            val f2Field = com.bumptech.glide.Glide::class.java.getDeclaredField("glideContext")
            // getDeclaredField does not skip access checks, so both fields must be made accessible
            // before get and set.
            f2Field.isAccessible = true
            f1Field.isAccessible = true
            val glideContext = f2Field.get(glide)
            f1Field.set(glideContext, SvgaGlideFactory())
        }catch (e: Exception){
            AppLogger.d(e, "registerComponents")
        }
        com.opensource.svgaplayer.SVGAParser.shareParser().init(context)
        // The transcoder turns SVGAVideoEntity into SVGADrawable. All three decoders are registered in the same
        // "Animation" bucket, keyed only by input type.
        registry
            .register(SVGAVideoEntity::class.java, SVGADrawable::class.java, SvgaDrawableTranscoder())
            .append("Animation", InputStream::class.java, SVGAVideoEntity::class.java, SvgaDecoders.streamDecoder())
            .append("Animation", ByteBuffer::class.java, SVGAVideoEntity::class.java, SvgaDecoders.byteBufferDecoder())
            .append("Animation", File::class.java, SVGAVideoEntity::class.java, SvgaDecoders.fileDecoder())
    }
}
