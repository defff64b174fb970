/*
 * Handles a flow error by ignoring the Throwable and emitting one empty string to the collector.
 */
package com.app.hero.ui.page.live

import kotlinx.coroutines.flow.FlowCollector

internal class ErrorFallbackLambda : suspend (FlowCollector<String>, Throwable) -> Unit {
    override suspend fun invoke(collector: FlowCollector<String>, e: Throwable) {
        collector.emit("")
    }
}
