/*
 * Computes an MD5 digest as lowercase hex using okio. Any exception during hashing is logged and
 * yields an empty string instead of propagating.
 */
package app.crypto

import java.util.Arrays
import logging.AppLogger
import okio.ByteString

object Md5 {
    fun md5Bytes(bytes: ByteArray): String = try {
        val copy = Arrays.copyOf(bytes, bytes.size)
        ByteString.of(*copy).md5().hex()
    } catch (e: Exception) {
        AppLogger.d(e, "md5: $bytes")
        ""
    }

    @Deprecated(
        "moved to extension function",
        ReplaceWith("String.md5()", "import com.app.hero.library.md5")
    )
    fun md5String(str: String): String = md5Bytes(str.toByteArray())
}
