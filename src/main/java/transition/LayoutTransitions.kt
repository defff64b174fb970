package transition

import android.transition.TransitionManager
import android.view.ViewGroup

object LayoutTransitions {
    /** Animates the layout changes that the caller makes to [root] right after this call. */
    fun animateChanges(root: ViewGroup) {
        TransitionManager.beginDelayedTransition(root)
    }
}
