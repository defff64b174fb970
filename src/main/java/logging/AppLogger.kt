package logging

import android.util.Log

/**
 * The app's logger: messages go to the Android log under one tag. level() is the number of
 * outputs that take messages (the Android log, so 1); callers skip building a message when it is 0.
 */
object AppLogger {
    private const val TAG = "AppLogger"

    @JvmStatic
    fun level(): Int = 1

    @JvmStatic
    fun d(message: String) = log(Log.DEBUG, message)

    @JvmStatic
    fun d(t: Throwable?, message: String) = log(Log.DEBUG, message, t)

    @JvmStatic
    fun i(message: String) = log(Log.INFO, message)

    /** A debug line. */
    @JvmStatic
    fun log(message: String) = log(Log.DEBUG, message)

    @JvmStatic
    fun w(message: String) = log(Log.WARN, message)

    @JvmStatic
    fun w(t: Throwable?, message: String) = log(Log.WARN, message, t)

    @JvmStatic
    fun e(message: String) = log(Log.ERROR, message)

    @JvmStatic
    fun e(t: Throwable?, message: String) = log(Log.ERROR, message, t)

    @JvmStatic
    fun error(t: Throwable) = log(Log.ERROR, t.message ?: t.toString(), t)

    @JvmStatic
    @JvmOverloads
    fun log(priority: Int, message: String, t: Throwable? = null) {
        val text = if (t == null) message else message + "\n" + Log.getStackTraceString(t)
        Log.println(priority, TAG, text)
    }
}
