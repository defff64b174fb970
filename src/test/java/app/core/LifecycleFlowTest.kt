/*
 * Checks that lifecycleStateFlow emits the owner's current state and removes its lifecycle
 * observer once collection stops after first. createUnsafe skips the main-thread check, so the
 * registry can be driven from runBlocking.
 */
package app.core

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LifecycleFlowTest {
    private val owner = object : LifecycleOwner {
        val registry = LifecycleRegistry.createUnsafe(this)
        override fun getLifecycle(): Lifecycle = registry
    }

    @Test
    fun givesTheOwnersStateAndLetsGoOfTheObserverWhenCollectionEnds() = runBlocking {
        owner.registry.currentState = Lifecycle.State.STARTED
        assertEquals(Lifecycle.State.STARTED, owner.lifecycleStateFlow().first())
        // No observers remain once first has cancelled the flow.
        assertEquals(0, owner.registry.observerCount)
    }
}
