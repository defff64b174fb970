/*
 * A CoroutineScope over a given context that is also Closeable, so close() cancels the Job in that
 * context, if any, with its children.
 */
package app.core

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import java.io.Closeable
import kotlin.coroutines.CoroutineContext

class ContextScope(private val context: CoroutineContext) : CoroutineScope, Closeable {
    override val coroutineContext: CoroutineContext
        get() = context

    override fun close() {
        coroutineContext.cancel()
    }
}
