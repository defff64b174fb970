/*
 * Returns the given loading event unchanged, as a suspend identity function.
 */
package app.flow2

import app.flow3.AlertEvent

internal suspend fun IdentitySuspendLambda(value: AlertEvent.Loading): AlertEvent.Loading =
    value
