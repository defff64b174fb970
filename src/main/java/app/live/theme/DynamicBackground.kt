/*
 * Holds one background image with its type and show type; isActive defers to a TimeWindow, so an
 * unset time range counts as always active.
 */
package app.live.theme

/**
 * 背景图片类
 */
class DynamicBackground : java.io.Serializable {

    // 背景图URL
    var imageUrl: String = ""

    // 图片类型
    var imageType: Int = 0

    var showType: Int = 1

    private val timeWindow = TimeWindow()

    fun setTimeRange(startTime: String?, endTime: String?) {
        timeWindow.setStartTime(startTime)
        timeWindow.setEndTime(endTime)
    }

    /*
    * 活动时间内有效
    * */
    fun isActive(): Boolean = timeWindow.isActiveNow()
}
