package app.carconfig

import com.app.hero.model.NamedItem

/**
 * One car entry to play: the car id to resolve, an optional title, and the resolved car once
 * CarViewModel has found it (null until then, or when only the title is shown).
 */
data class CarEvent(
    val carId: String?,
    val title: Title? = null,
    val car: NamedItem? = null,
) {
    fun item(): NamedItem? = car

    fun title(): Title? = title
}
