/*
 * A singleton analytics sink that discards every event and never runs the parameter block.
 */
package app.factory

object NoOpEventTracker : AnalyticsEvent {

    init {
        initialize()
    }

    private fun initialize() {}

    override fun track(event: AnalyticsEvent.TrackEvent, block: EventBuilder.() -> Unit) {
        // No-op: 不记录任何分析事件
    }
}
