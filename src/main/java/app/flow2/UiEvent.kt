package app.flow2

/**
 * Marks a one-off event that a view model sends to its view (a toast, a dialog, a navigation).
 */
interface UiEvent
