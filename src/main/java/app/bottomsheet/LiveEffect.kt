/*
 * Wraps a LiveAction as a UiEvent so actions can travel on channels typed to UiEvent.
 */
package app.bottomsheet

import app.flow2.UiEvent

sealed interface LiveEffect : UiEvent {
    class EffectAction(val action: LiveAction) : LiveEffect
}
