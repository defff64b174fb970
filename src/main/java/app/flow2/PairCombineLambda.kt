/*
 * Pairs a loading event with another alert event to build a CommonUiState.
 */
package app.flow2

import app.flow3.AlertEvent

internal suspend fun PairCombineLambda(
    first: AlertEvent.Loading,
    second: AlertEvent
): BaseViewModel.CommonUiState = BaseViewModel.CommonUiState(first, second)
