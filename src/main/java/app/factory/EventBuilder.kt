/*
 * The receiver for track blocks, where each parameter is an EventParam key with a string or long
 * value.
 */
package app.factory

interface EventBuilder {

    fun putString(key: AnalyticsEvent.EventParam, value: String)

    fun putLong(key: AnalyticsEvent.EventParam, value: Long)
}
