package app.gift

import app.binding.AppRemoteRepository
import app.crypto.toIntOrZero
import app.network.ByteSink

class GiftApi {

    // Writes the legacy query fields in the order the server expects them.
    internal class QueryLegacyLambda(
        private val idString: String,
        private val typeId: Int,
        private val countString: String,
        private val api: GiftApi,
        private val nameValue: String,
        private val flagValue: Int,
        private val extraValue: String,
        private val labelValue: String,
        private val count: Int,
        private val footerValue: String
    ) : (ByteSink) -> Unit {
        /**
         * Field order is the wire layout; moving any call shifts every later field the server
         * reads.
         */
        override fun invoke(sink: ByteSink) {
            sink.setLength(idString.toIntOrZero())
            sink.setLength(typeId)
            sink.setLength(AppRemoteRepository.source.current())
            sink.setLength(countString.toIntOrZero())
            api.writeParam(sink, nameValue)
            sink.setLength(flagValue)
            // With force true the value is always written and the count check is never evaluated.
            api.writeOptionalParam(sink, extraValue, { count != 0 }, true)
            api.writeParam(sink, labelValue)
            sink.setLength(count)
            api.writeParam(sink, footerValue)
        }
    }

    /**
     * Null and empty both write a zero length with no bytes after it.
     */
    private fun writeParam(sink: ByteSink, value: String?) {
        if (value.isNullOrEmpty()) {
            sink.setLength(0)
        } else {
            // The length counts UTF-8 bytes, not characters: "é" gives 2.
            val bytes = value.toByteArray()
            sink.setLength(bytes.size)
            sink.setLength(bytes)
        }
    }

    private fun writeOptionalParam(sink: ByteSink, value: String, condition: () -> Boolean, force: Boolean) {
        if (force || (value.isNotEmpty() && condition())) {
            val bytes = value.toByteArray()
            sink.setLength(bytes.size)
            sink.setLength(bytes)
        }
    }
}
