/*
 * Pairs an image URL with an optional daily TimeWindow; isActive reports whether the current time
 * falls inside it.
 */
package app.live.theme

class DynamicImage : java.io.Serializable {

    var imageUrl: String? = null

    // 可设定生效时间
    private val timeWindow = TimeWindow()

    fun setTimeRange(startTime: String?, endTime: String?) {
        timeWindow.setStartTime(startTime)
        timeWindow.setEndTime(endTime)
    }

    fun isActive(): Boolean = timeWindow.isActiveNow()
}
