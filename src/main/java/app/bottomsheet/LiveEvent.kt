/*
 * Events sent to the bottom-sheet view model. LiveBottomSheetDialog sends IndexEvent from
 * onDismiss, ActionEvent wraps a LiveAction, and TextEvent's text is set after construction.
 */
package app.bottomsheet

sealed interface LiveEvent {
    object CloseEvent : LiveEvent
    object RetryEvent : LiveEvent
    object ShowEvent : LiveEvent
    object HideEvent : LiveEvent
    object OpenEvent : LiveEvent
    object ClearEvent : LiveEvent

    class TextEvent : LiveEvent {
        var text: String? = null
    }

    object RefreshEvent : LiveEvent

    class ActionEvent(val action: LiveAction) : LiveEvent

    /**
     * @param index 底部弹窗面板下标
     */
    class IndexEvent(val index: Int) : LiveEvent

    object DismissEvent : LiveEvent
}
