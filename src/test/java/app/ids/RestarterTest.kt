/*
 * Checks that Restarter supplies a lifecycle owner's SavedStateRegistry, and that state from a
 * registered provider survives through a Bundle into a new owner. A test owner builds its
 * lifecycle and its restarter as fields and exposes the restarter's controller as its registry.
 * The steps go restore, then move the lifecycle, then register and save on the first owner. The
 * second owner restores from the saved bundle before it reads the value back. The second test
 * shows attach is refused once the lifecycle has reached CREATED.
 */
package app.ids

import android.os.Bundle
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry
import androidx.savedstate.SavedStateRegistry
import androidx.savedstate.SavedStateRegistryOwner
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RestarterTest {

    private class Owner : SavedStateRegistryOwner {
        /**
         * Declared before restarter, so by Kotlin's field order it is already set when
         * Restarter.create receives this owner.
         */
        val registry = LifecycleRegistry(this)
        val restarter = Restarter.create(this)
        override fun getLifecycle(): Lifecycle = registry
        override val savedStateRegistry: SavedStateRegistry get() = restarter.controller
    }

    @Test
    fun savedProviderStateComesBackInTheNextOwner() {
        val first = Owner()
        // A null bundle is a first start with nothing to restore; restore runs before the
        // lifecycle moves, just as for the second owner.
        first.restarter.performRestore(null)
        first.registry.currentState = Lifecycle.State.RESUMED
        // The provider is called when state is saved, so the Bundle holding n = 7 is built during
        // saveState, not here.
        first.savedStateRegistry.registerSavedStateProvider("k") { Bundle().apply { putInt("n", 7) } }
        val saved = Bundle()
        first.restarter.saveState(saved)

        val second = Owner()
        // Restore must come before consumeRestoredStateForKey, because the registry only hands out
        // restored state after it has been restored.
        second.restarter.performRestore(saved)
        second.registry.currentState = Lifecycle.State.CREATED
        assertEquals(7, second.savedStateRegistry.consumeRestoredStateForKey("k")!!.getInt("n"))
    }

    @Test(expected = IllegalStateException::class)
    fun attachingAfterCreationFails() {
        val owner = Owner()
        owner.registry.currentState = Lifecycle.State.CREATED
        // The owner has already moved from its initial state to CREATED, so attach throws the
        // expected IllegalStateException.
        owner.restarter.attach()
    }
}
