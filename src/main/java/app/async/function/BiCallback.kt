package app.async.function

/**
 * Delivers the target and its computed result together in one call. Both are only taken in, so a
 * callback that also accepts a null result stands where one for the non-null type is asked.
 */
fun interface BiCallback<in WeakTarget, in Result> {
    fun accept(target:WeakTarget,result: Result)
}
