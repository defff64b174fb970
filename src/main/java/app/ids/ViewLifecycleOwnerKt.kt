/*
 * Tags a view with a saved-state owner under ResIds.resId; passing null stores no owner.
 */
package app.ids

import android.view.View
import androidx.savedstate.SavedStateRegistryOwner

@JvmName("set")
fun View.setOwner(owner: SavedStateRegistryOwner?) {
    setTag(ResIds.resId, owner)
}
