/*
 * Adds one case, Empty, to the UiEvent type hierarchy.
 */
package app.hero.flow

import app.flow2.UiEvent

sealed interface HostMarker : UiEvent {
    object Empty : HostMarker
}
