package app.ids

import android.view.View

/**
 * JVM callers see this as set(); null clears the tag.
 */
@JvmName("set")
fun View.setOwner(owner: SavedStateOwner?) {
    setTag(ResIds.resId, owner)
}
