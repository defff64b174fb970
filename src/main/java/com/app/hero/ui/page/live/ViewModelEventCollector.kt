package com.app.hero.ui.page.live

/**
 * Observes events from the legacy view model
 */
internal class ViewModelEventCollector(
    private val legacyViewModel: Lazy<LegacyViewModel>,
    private val activity: LiveActivity
) {
    suspend fun collectEvents() {
        // Suspends until eventFlow completes or the caller is cancelled; one SongEventCollector
        // receives every event.
        legacyViewModel.value.eventFlow.collect(SongEventCollector(activity))
    }
}
