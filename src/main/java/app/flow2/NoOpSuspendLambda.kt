/*
 * A suspend callback that accepts any value, including null, and ignores it.
 */
package app.flow2

internal suspend fun NoOpSuspendLambda(value: Any?) {}
