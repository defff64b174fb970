package app.flow3

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * A queue for [AlertEvent]s.
 * Use [eventFlow] and [ackFlow] to collect events.
 *
 * @note Loading events are processed separately by [ackFlow], they are ignored by [eventFlow].
 */
class EventQueue {

    // Events currently in the queue, in the order they were added
    private val events = MutableStateFlow(emptyList<AlertEvent>())

    private val eventFlow: Flow<AlertEvent?> = OtherEventsFlow(events).distinctUntilChanged()
    private val ackFlow: Flow<AlertEvent.Loading?> = AckFlow(events).distinctUntilChanged()

    private val mutex = Mutex()

    private class OtherEventsFlow(private val source: Flow<List<AlertEvent>>) : Flow<AlertEvent?> {
        override suspend fun collect(collector: FlowCollector<AlertEvent?>) {
            source.collect(OtherEventsCollector(collector))
        }

        private class OtherEventsCollector(private val collector: FlowCollector<AlertEvent?>) :
            FlowCollector<List<AlertEvent>> {
            override suspend fun emit(value: List<AlertEvent>) {
                // Emits the oldest queued event that is not Loading, or null when the list is
                // empty or holds only Loading events. It stays at the head until removeEvent drops
                // its id.
                collector.emit(value.firstOrNull { it !is AlertEvent.Loading })
            }
        }
    }

    private class AckFlow(private val source: Flow<List<AlertEvent>>) : Flow<AlertEvent.Loading?> {
        override suspend fun collect(collector: FlowCollector<AlertEvent.Loading?>) {
            source.collect(LastAckCollector(collector))
        }

        private class LastAckCollector(private val collector: FlowCollector<AlertEvent.Loading?>) :
            FlowCollector<List<AlertEvent>> {
            override suspend fun emit(value: List<AlertEvent>) {
                // Unlike the other flow, this picks the newest Loading event rather than the
                // oldest; null when none is queued.
                val lastAck = value
                    .filterIsInstance<AlertEvent.Loading>()
                    .lastOrNull()
                collector.emit(lastAck)
            }
        }
    }

    fun getEventFlow(): Flow<AlertEvent?> {
        return eventFlow
    }

    fun getAckFlow(): Flow<AlertEvent.Loading?> {
        return ackFlow
    }

    /**
     * Add an event to the queue.
     */
    suspend fun addEvent(event: AlertEvent) {
        // The lock makes read-then-replace atomic, so concurrent adds cannot overwrite each
        // other's event. Duplicates are kept.
        mutex.withLock { events.value = events.value + event }
    }

    /**
     * Remove the events with the given [id] from the queue.
     *
     * Ids that are not in the queue are ignored.
     */
    suspend fun removeEvent(id: Long) {
        // Shares the lock with addEvent so an add running at the same moment is not lost. Every
        // event with this id goes, not only the first.
        mutex.withLock {
            // Remove the event from queue
            events.value = events.value.filter { it.id != id }
        }
    }
}
