package awaiting

import app.core.awaitOrNull as awaitDeferred
import kotlinx.coroutines.Deferred

/** Deferred.awaitOrNull called with the deferred as its first argument. */
suspend fun <T> awaitOrNull(deferred: Deferred<T>, onError: (() -> Any?)?): T? = deferred.awaitDeferred(onError)
