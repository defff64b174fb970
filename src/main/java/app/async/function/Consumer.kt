/*
 * Single-method callback that takes one value and returns nothing, usable as a lambda.
 */
package app.async.function

fun interface Consumer<WeakTarget> {
    fun accept(target: WeakTarget)
}
