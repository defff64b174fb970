/*
 * Adapts a SendChannel to the FlowCollector interface, so each emitted value is sent to the
 * channel and emit suspends while the channel cannot accept it.
 */
package app.flow

import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.flow.FlowCollector

class ChannelFlowCollector<T>(private val channel: SendChannel<in T>) :
    FlowCollector<T> {
    override suspend fun emit(value: T) {
        channel.send(value)
    }
}
