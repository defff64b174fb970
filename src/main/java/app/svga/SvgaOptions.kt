package app.svga

/**
 * SVGA 加载选项
 *
 * 提供用于自定义 SVGA 解码行为的 Glide 加载选项。
 */
object SvgaOptions {
    // 缓存标识键
    private val cacheKey: com.bumptech.glide.load.Option<String> = com.bumptech.glide.load.Option.memory<String>(
        "com.app.hero.ui.utils.glide.svga.SVGAOptions.CacheKey"
    )

    /**
     * 构建加载选项
     *
     * @param cacheKey 缓存标识
     */
    fun buildOptions(cacheKey: String): com.bumptech.glide.request.RequestOptions {
        // Each call returns a new option set. The option key object is shared across calls, and
        // only its value differs per request.
        return com.bumptech.glide.request.RequestOptions()
            .set(SvgaOptions.cacheKey, cacheKey)
    }

    /**
     * 获取缓存键定义
     */
    fun getCacheKey(): com.bumptech.glide.load.Option<String> = cacheKey
}
