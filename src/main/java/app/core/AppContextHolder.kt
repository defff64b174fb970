/*
 * Keeps one process-wide Context in a companion field; initialize stores it and then starts
 * StartupInitializer with the same context.
 */
package app.core

import android.content.Context
import app.startup.StartupInitializer

/**
 * Context 管理
 */
class AppContextHolder {
    companion object {
        private var appContext: Context? = null

        fun getAppContext(): Context? {
            return appContext
        }

        fun setAppContext(context: Context?) {
            appContext = context
        }

        /**
         * 初始化上下文环境
         */
        fun initialize(context: Context) {
            // Stored first, so getAppContext already returns this context while the init call
            // runs.
            setAppContext(context)
            StartupInitializer.getInstance().init(context)
        }
    }
}
