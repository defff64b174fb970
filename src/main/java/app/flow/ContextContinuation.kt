/*
 * Forwards every resumption unchanged to the delegate while reporting a substituted context. As a
 * CoroutineStackFrame it links to the delegate's frame but adds no element of its own, so debug
 * stack traces pass straight through it.
 */
package app.flow

import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.jvm.internal.CoroutineStackFrame

/** Wraps a [Continuation] with a different [CoroutineContext]. */
internal class ContextContinuation<in T>(
    private val delegate: Continuation<T>,
    override val context: CoroutineContext
) : Continuation<T>, CoroutineStackFrame {
    override fun resumeWith(result: Result<T>) {
        delegate.resumeWith(result)
    }

    override val callerFrame: CoroutineStackFrame? get() = delegate as? CoroutineStackFrame
    override fun getStackTraceElement(): StackTraceElement? = null
}
