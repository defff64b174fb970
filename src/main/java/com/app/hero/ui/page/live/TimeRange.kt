/*
 * Tests whether a clock time falls inside a start/end window given as "HH:mm" strings, including
 * windows that run past midnight. isWithin passes the work to TimeRangeChecker, which compares
 * minutes of the day.
 */
package com.app.hero.ui.page.live

import app.crypto.toIntOrZero

interface TimeRange {
    val startTime: String?
    val endTime: String?

    /** Whether hour:minute falls inside this range, ends included. */
    fun isWithin(hour: Int, minute: Int): Boolean = TimeRangeChecker.isInTimeRange(this, hour, minute)

    object TimeRangeChecker {
        @JvmStatic
        fun isInTimeRange(range: TimeRange, hour: Int, minute: Int): Boolean {
            val start = range.startTime
            val end = range.endTime
            
            // A missing or empty bound means no limit, so every time matches.
            if (start.isNullOrEmpty() || end.isNullOrEmpty()) return true
            
            var currentTime = hour * 60 + minute
            val startTime = toMinutes(range, start)
            var endTime = toMinutes(range, end)

            //如果是跨天，如22:00到次日08:00
            if (endTime < startTime) {
                // Overnight: 22:00 to 08:00 becomes 1320..1920, so 07:00 (420) shifts to 1860 and
                // matches, while 12:00 shifts to 2160 and does not.
                endTime += 1440
                if (currentTime < startTime) currentTime += 1440
            }
            return currentTime in startTime..endTime
        }

        // Only the first two fields count, so "12:30:45" gives 750; a string with no colon gives
        // 0.
        private fun toMinutes(range: TimeRange, time: String): Int = time.split(":").let { parts ->
            if (parts.size < 2) 0 else parts.map { it.toIntOrZero() }.take(2).reduce { h, m -> h * 60 + m }
        }
    }
}
