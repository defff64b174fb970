/*
 * Resource view model whose event type is fixed to UiEvent.
 */
package app.flow2

abstract class ParameterizedViewModel<V, I> : ResourceViewModel<V, I, UiEvent>()
