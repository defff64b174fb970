package app.flow

import kotlinx.coroutines.flow.FlowCollector

/**
 * The reference is unbound, so one value serves every collector: call it as
 * emitFunction(collector, value).
 */
object EmitFunctionHolder {
    /** Reference to [FlowCollector.emit] taking the collector as its first argument. */
    val emitFunction: suspend (FlowCollector<Any?>, Any?) -> Unit = FlowCollector<Any?>::emit
}
