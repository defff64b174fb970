/*
 * Holds the bottom sheet's list of contents, empty by default.
 */
package app.bottomsheet

data class LiveBottomSheetViewState(
    val sheetContents: List<BottomSheetContent> = emptyList()
)
