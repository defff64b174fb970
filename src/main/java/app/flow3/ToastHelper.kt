/*
 * Shows toasts so that each new one first cancels the previous toast, leaving only the latest on
 * screen. The resource and Context extension variants all route through showToast.
 */
package app.flow3

import android.content.Context
import android.widget.Toast
import androidx.annotation.StringRes
import java.lang.ref.WeakReference

/**
 * Toast (Short - Long) helper
 */

object ToastHelper {

    /**
     * Held weakly so the helper never keeps a toast alive. Once the toast is collected, get()
     * yields null and no cancel happens.
     */
    private var lastToast: WeakReference<Toast?>? = null

    @Deprecated(
        message = "Deprecated",
        replaceWith = ReplaceWith(expression = "Context.showToast"),
    )
    fun showToastResource(context: Context, @StringRes id: Int, isShort: Boolean = true) =
        showToast(context = context, text = context.getString(id), isShort = isShort)

    @Deprecated(
        message = "Deprecated",
        replaceWith = ReplaceWith(expression = "Context.showToast"),
    )
    fun showToast(context: Context, text: String, isShort: Boolean) {
        lastToast?.get()?.cancel()
        val toast =
            Toast.makeText(context, text, if (isShort) Toast.LENGTH_SHORT else Toast.LENGTH_LONG)
        lastToast = WeakReference(toast)
        toast.show()
    }

    /**
     * As members of the object, these extensions are callable only with ToastHelper in scope, e.g.
     * inside with(ToastHelper).
     */
    fun Context.showToastRes(@StringRes resId: Int, isShort: Boolean = true) =
        showToastResource(context = this, id = resId, isShort = isShort)

    fun Context.showToastText(text: String, isShort: Boolean = true) =
        showToast(context = this, text = text, isShort = isShort)
}
