package app.startup

import android.content.Context

/**
 * Runs the app's start-up once per process: the first init() keeps the application context,
 * later calls find it set and do nothing.
 */
class StartupInitializer private constructor() {

    var context: Context? = null
        private set

    fun init(context: Context) {
        if (this.context == null) {
            this.context = context.applicationContext ?: context
        }
    }

    companion object {
        private val INSTANCE = StartupInitializer()

        @JvmStatic
        fun getInstance(): StartupInitializer = INSTANCE
    }
}
