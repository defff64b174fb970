package app.gift3

import app.util2.AppLog

class ReconnectTimer {
    private var count: Int = 0
    private var enterTime: Long = 0

    private val timeoutMillis: Long = (30 * 1000).toLong() // 超过30秒
    private val maxRetries: Int = 3
    fun markEnterRoom() {
        enterTime = System.currentTimeMillis()
        AppLog.logKlog("AutoReconnect++++>>> enterKRoom() enterTime:$enterTime")
    }

    fun reset() {
        AppLog.logKlog("AutoReconnect++++>>> reset()")
        // Only the count is reset; enterTime keeps its value.
        count = 0
    }

    /**
     * The room is left or the reconnect is given up: no enter time is kept until markEnterRoom
     * runs again.
     */
    fun stop() {
        AppLog.logKlog("AutoReconnect++++>>> stop()")
        enterTime = 0
    }

    fun getCount(): Int {
        return count
    }
}
