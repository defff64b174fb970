/*
 * Wraps a SavedStateRegistryController so an owner's registry can be attached, restored from a
 * Bundle and saved back. Attaching must happen while the owner is INITIALIZED. performRestore
 * attaches first if needed.
 */
package app.ids

import android.os.Bundle
import androidx.lifecycle.Lifecycle
import androidx.savedstate.SavedStateRegistryController
import androidx.savedstate.SavedStateRegistryOwner

class Restarter private constructor(
    private val owner: SavedStateRegistryOwner,
) {

    private val registryController = SavedStateRegistryController.create(owner)
    val controller = registryController.savedStateRegistry
    /**
     * Set to true once performAttach has run, so performRestore attaches only once.
     */
    private var restored = false

    fun attach() {
        val lifecycle = owner.lifecycle
        check(lifecycle.currentState == Lifecycle.State.INITIALIZED) {
            "Restarter must be created only during owner's initialization stage"
        }
        registryController.performAttach()
        restored = true
    }

    fun performRestore(savedState: Bundle?) {
        if (!restored) {
            attach()
        }
        val lifecycle = owner.lifecycle
        // Restoring is allowed only below STARTED; STARTED or RESUMED throws
        // IllegalStateException.
        check(!lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
            "performRestore cannot be called when owner is ${lifecycle.currentState}"
        }
        registryController.performRestore(savedState)
    }

    fun saveState(outBundle: Bundle) {
        registryController.performSave(outBundle)
    }

    companion object {
        @JvmStatic
        fun create(owner: SavedStateRegistryOwner) = Restarter(owner)
    }
}
