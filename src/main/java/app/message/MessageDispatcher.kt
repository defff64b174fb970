/*
 * Callback interface that dispatches an Android Message to a given target.
 */
package app.message

import android.os.Message

fun interface MessageDispatcher<WeakTarget> {
    fun dispatchMessage(target: WeakTarget, message: Message)
}
