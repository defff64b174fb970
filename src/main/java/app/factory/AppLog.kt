/*
 * A debug logger whose log call returns at once while the fixed isDebugEnabled flag is false, so
 * nothing reaches Logcat.
 */
package app.factory

import android.util.Log

class AppLog {

    companion object KLogger {

        /** 是否打印日志 */
        private val isDebugEnabled = false

        fun log(log: String) {
            if (!isDebugEnabled) {
                return
            }
            Log.d("KLog", log)
        }
    }
}
