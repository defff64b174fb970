/*
 * Models one-shot UI events: an alert dialog, a loading indicator or a toast. By default each
 * event gets its id from random UUID bits. Every subtype counts that id in its equality, so two
 * events with identical content stay distinct unless they share an id.
 */
package app.flow3

import java.util.UUID

sealed class AlertEvent {

    abstract val id: Long

    class Alert(
        val properties: AlertProperties,
        override val id: Long = newId(),
    ) : AlertEvent() {
        /**
         * Hand-written instead of a data class: compares properties, then id, so equal payloads
         * with different ids are unequal.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is Alert) return false
            if (properties != other.properties) return false
            if (id != other.id) return false
            return true
        }

        override fun hashCode(): Int {
            return properties.hashCode() * 31 + id.hashCode()
        }

        override fun toString(): String {
            return "Alert(properties=$properties, id=$id)"
        }
    }

    data class Loading(
        val text: String = "",
        val modal: Boolean = false,
        override val id: Long = newId(),
    ) : AlertEvent()

    class ToastEvent(
        val text: String,
        override val id: Long = newId(),
    ) : AlertEvent() {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is ToastEvent) return false
            if (text != other.text) return false
            if (id != other.id) return false
            return true
        }

        override fun hashCode(): Int {
            return text.hashCode() * 31 + id.hashCode()
        }

        override fun toString(): String {
            return "Toast(text=$text, id=$id)"
        }
    }

    companion object {
        /**
         * Uses the upper 64 bits of a random UUID, so ids are random rather than sequential.
         */
        fun newId(): Long = UUID.randomUUID().mostSignificantBits
    }
}
