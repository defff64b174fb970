/*
 * Stores a daily start and end time as hour:minute strings, parses each into an hour and minute
 * pair when it is set, and answers whether the device's local time now falls inside that window.
 */
package app.live.theme

import app.util2.TextUtil
import java.util.Calendar

class TimeWindow : java.io.Serializable {

    private var startTime: String? = null
    private var endTime: String? = null
    private var startPair: Pair<Int, Int> = Pair(0,0)
    private var endPair: Pair<Int, Int> = Pair(0,0)


    /**
     * Input without exactly one colon falls back to 0:0.
     */
    private fun parseTime(timeStr: String?): Pair<Int, Int> {
        if (TextUtil.isNotBlank(timeStr)) {
            val arr = timeStr?.split(":")
            if (arr?.size == 2) {
                return Pair(arr[0].toInt(), arr[1].toInt())
            }
        }
        return Pair(0, 0)
    }

    // 未设定开始或结束时间时始终有效
    fun isActiveNow(): Boolean {
        var ret = true
        if (TextUtil.isNotBlank(startTime) && TextUtil.isNotBlank(endTime)) {
            val instance = Calendar.getInstance()
            val hours = instance.get(Calendar.HOUR_OF_DAY)
            val minutes = instance.get(Calendar.MINUTE)
            // Start is inclusive and end exclusive: with 10:00 to 12:00, 11:30 is active and 12:00
            // is not. If end is not after start, the window wraps past midnight: with 22:00 to
            // 02:00, 01:00 is active and 03:00 is not, and equal start and end times are always
            // active.
            ret = if (endPair.first > startPair.first || endPair.first == startPair.first && endPair.second > startPair.second) {
                !(hours < startPair.first || hours == startPair.first && minutes < startPair.second || hours >= endPair.first && (hours != endPair.first || minutes >= endPair.second))
            } else {
                !((hours < startPair.first || hours == startPair.first && minutes < startPair.second) && hours >= endPair.first && (hours != endPair.first || minutes >= endPair.second))
            }
        }
        return ret
    }

    fun setEndTime(value: String?) {
        endTime = value
        endPair = parseTime(value)
    }

    fun setStartTime(value: String?) {
        startTime = value
        startPair = parseTime(value)
    }

}
