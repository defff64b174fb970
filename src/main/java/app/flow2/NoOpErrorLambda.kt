/*
 * A suspend error handler that ignores the throwable it receives.
 */
package app.flow2

internal suspend fun NoOpErrorLambda(error: Throwable) {}
