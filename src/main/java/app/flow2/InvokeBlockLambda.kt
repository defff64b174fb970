/*
 * Runs the optional suspend block if one is given; a null block does nothing.
 */
package app.flow2

import kotlinx.coroutines.flow.FlowCollector

internal suspend fun FlowCollector<*>.InvokeBlockLambda(block: (suspend () -> Unit)?) {
    block?.invoke()
}
