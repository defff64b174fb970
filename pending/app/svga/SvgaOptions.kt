package app.svga

/**
 * SVGA 加载选项
 *
 * 提供用于自定义 SVGA 解码行为的 Glide 加载选项。
 */
object SvgaOptions {
    // 缓存标识键
    private val cacheKey: n8.g_2<String> = n8.g_2.e<String>(
        "com.app.hero.ui.utils.glide.svga.SVGAOptions.CacheKey"
    )

    /**
     * 构建加载选项
     *
     * @param cacheKey 缓存标识
     */
    fun buildOptions(cacheKey: String): e9.g_2 {
        // Each call returns a new option set. The option key object is shared across calls, and
        // only its value differs per request.
        return e9.g_2()
            .i0(SvgaOptions.cacheKey, cacheKey)
    }

    /**
     * 获取缓存键定义
     */
    fun getCacheKey(): n8.g_2<String> = cacheKey
}
