package app.async.function

/**
 * Delivers the target and its computed result together in one call.
 */
fun interface BiCallback<WeakTarget, Result> {
    fun accept(target:WeakTarget,result: Result)
}
