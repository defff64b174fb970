/*
 * Declares a UiEvent subtype with no members, plus one singleton instance, EmptyKeyed.
 */
package app.live

import app.flow2.UiEvent

interface Keyed : UiEvent {
    object EmptyKeyed : Keyed
}
