package unnamed

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import app.overlay.PlayerManager

/**
 * The player's floating entrance stays down while the owner (the live room) is alive: the player
 * is suspended, which releases its floating control and keeps it from showing again, until the
 * owner is destroyed.
 */
fun setupFloatingEntrance(owner: LifecycleOwner) {
    owner.lifecycle.addObserver(object : DefaultLifecycleObserver {
        override fun onCreate(owner: LifecycleOwner) {
            PlayerManager.getInstance().setSuspended(true)
        }

        override fun onDestroy(owner: LifecycleOwner) {
            PlayerManager.getInstance().setSuspended(false)
        }
    })
}
