/*
 * A fixed log message exposed as a zero-argument function, so it can be passed as a lazy message.
 */
package app.flow2

object ExceptionHandlerMessage : Function0<String> {
    override fun invoke(): String = "CoroutineExceptionHandler"
}
