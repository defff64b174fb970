/*
 * Converts chat fields to and from stored forms: string lists to and from JSON text, and message
 * types to and from their ordinal numbers.
 */
package app.entity

import com.app.hero.model.GSON
import com.app.hero.model.MessageType
import com.app.hero.model.toJsonSafely
import logging.AppLogger

class LiveJsonConverter {

    fun fromJsonSafely(value: String?): List<String>? {
        // A null input returns null; a parse failure is logged and also returns null.
        return value?.let { runCatching<List<*>> { GSON.fromJson(value, List::class.java) }
        .onFailure { AppLogger.d(it, "fromJsonSafely") }
        .getOrNull() as? List<String>
        }
    }

    fun typeToInt(value: MessageType) = value.ordinal
    /**
     * An ordinal with no matching constant, such as -1, gives MessageType.UNKNOWN instead of
     * throwing.
     */
    fun intToType(value: Int) = MessageType.values().firstOrNull { it.ordinal == value } ?: MessageType.UNKNOWN

    fun listToJson(value: List<String>?) = value?.toJsonSafely()
}
