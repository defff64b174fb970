/*
 * Checks that CounterStateFlow.addDelta sums onto the current value: 5 + 3 - 10 = -2. It also
 * checks that a collector taking the first value sees the same -2.
 */
package app.flow

import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test

class CounterStateFlowTest {

    @Test
    fun addDeltaSumsOntoTheCurrentValueAndCollectorsSeeIt() = runBlocking {
        val counter = CounterStateFlow(5)
        counter.addDelta(3)
        counter.addDelta(-10)
        assertEquals(-2, counter.value)
        assertEquals(-2, counter.first())
    }
}
