/*
 * Widens Int values to Long so integer parameters reuse the builder's putLong path.
 */
package app.factory

fun EventBuilder.putInt(key: AnalyticsEvent.EventParam, value: Int) {
    putLong(key, value.toLong())
}
