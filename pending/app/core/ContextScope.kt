package app.core

import ej.d
import ej.n0_2
import java.io.Closeable
import kotlin.coroutines.CoroutineContext

/**
 * Exposes a fixed context as a scope that can also be closed through Closeable.
 */
class ContextScope(private val context: CoroutineContext) : n0_2, Closeable {
    override val coroutineContext: CoroutineContext
        get() = context

    override fun close() {
        coroutineContext.d()
    }
}
