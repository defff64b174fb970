package app.report

/**
 * toLogString writes these codes, so each constant keeps its number regardless of order.
 */
enum class OptionType(private val code: Int) {
    NONE(0),    ///< 无
    DOWNLOAD(1),///< 下载
    SINGSTART(2),    ///< 唱歌开始
    SINGEND(3),        ///< 唱歌结束
    PLAYSTART(4),    ///< 试听开始
    PLAYEND(5),        ///< 试听结束
    SAVERECORD(6),    ///< 保存作品
    RESINGSTART(7),    ///< 重唱开始
    RESINGEND(8);        ///< 重唱结束

    fun getCode() : Int {
        return code
    }
}
