package app.flow

import channel.OverflowPolicy
import kotlinx.coroutines.flow.d0_2
import kotlinx.coroutines.flow.StateFlow

/**
 * Flow holding an [Int] counter that is read and updated under a lock.
 */
internal class CounterStateFlow(initialValue: Int) :
    d0_2<Int>(
        1,
        Int.MAX_VALUE,
        OverflowPolicy.DROP_OLDEST
    ),
    StateFlow<Int> {
    /**
     * The starting value is stored through the same path later updates use.
     */
    init {
        f(initialValue)
    }

    /**
     * Reads take the same lock as addDelta, so they never see a half-finished update.
     */
    override fun getValue(): Int = synchronized(this) { (N() as Number).toInt() }

    /** Adds [delta] to the current value and passes the sum to [f]. */
    fun addDelta(delta: Int): Boolean = synchronized(this) {
        val current = (N() as Number).toInt()
        // Int addition wraps silently on overflow; no range check is made here.
        val new_ = current + delta
        f(new_)
    }
}
