/*
 * A fixed debug-log text, exposed as a zero-argument function so it can be passed as a lazy
 * message.
 */
package app.flow2

object TryCatchMessage : Function0<String> {
    override fun invoke(): String = "collectSafely try catch"
}
