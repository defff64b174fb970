package app.slot.model

import android.app.ActivityThread
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable

/**
 * One symbol of a slot reel: its picture (a path under the app's assets), id and name.
 * The picture is read from the assets on first use; when the asset is missing a plain
 * placeholder stands in.
 */
class SlotSymbol(val imagePath: String, val id: String, val name: String) {

    val drawable: Drawable by lazy {
        val app = ActivityThread.currentApplication()
        val loaded = try {
            app?.assets?.open(imagePath)?.use { Drawable.createFromStream(it, imagePath) }
        } catch (e: Exception) {
            null
        }
        loaded ?: ColorDrawable(Color.LTGRAY)
    }
}
