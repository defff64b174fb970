/*
 * Implements FailureHandler with an empty body, so every member keeps the interface's own default.
 */
package app.errors

import failure.FailureHandler

class EmptyHandler<T> : FailureHandler<T>
