package app.flow3

import android.webkit.ValueCallback
import android.webkit.WebView
import app.crypto.logDebugThrowable
import logging.AppLogger

/**
 * Safely evaluate the given [script] on this WebView.
 *
 * This catches the exception, just in case calling [WebView.evaluateJavascript] fails.
 */
private fun WebView.evaluateSafely(script: String, callback: ValueCallback<String?>?) {
    try {
        AppLogger.e("evaluateJavascriptSafely script: $script")
        evaluateJavascript(script, callback)
    } catch (exception: Exception) {
        AppLogger.logDebugThrowable(exception) { "evaluateJavascriptSafely script: $script" }
    }
}

private fun buildJavascript(name: String, vararg args: Any): String = buildString {
    append("javascript:")
    append(name)
    append('(')
    // Every argument becomes a quoted string: ("show", "it's", 3) builds
    // javascript:show('it\'s','3'), and no arguments builds javascript:show().
    args.forEachIndexed { index, arg ->
        append('\'')
        // Escape backslashes and quotes so the value stays inside its string literal
        append(arg.toString().replace("\\", "\\\\").replace("'", "\\'"))
        append('\'')
        // Commas go only between arguments, never after the last one.
        if (index < args.lastIndex) append(',')
    }
    append(')')
}

/**
 * Call the javascript function [name] with the given [args] on this WebView.
 *
 * @param name the name of the javascript function to call
 * @param args the arguments to pass to the function. Each value will be stringified, escaped and
 * wrapped with `'`.
 * @param callback the callback to invoke with the return value of the function.
 */
fun WebView.callJavascript(name: String, vararg args: Any, callback: ValueCallback<String?>? = null) {
    val javascript = buildJavascript(name, *args)
    evaluateSafely(javascript, callback)
}
