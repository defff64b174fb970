/*
 * Collects stateless HTTP helpers shared by the network layer: a disk response cache, a check on
 * Retrofit service types, a Boolean-to-int flag, a user agent string and URL decoding.
 */
package app.network

import android.content.Context
import okhttp3.Cache
import okio.Buffer
import java.io.File
import java.net.URLDecoder

internal object HttpUtil {

    // Replaces code points outside printable ASCII with '?' or a \uXXXX escape.
    private fun encodeNonAscii(s: String, replaceWithQuestionMark: Boolean = false): String? {
        var encoded = s
        val length = encoded.length
        var i = 0
        while (i < length) {
            val codePoint = encoded.codePointAt(i)
            if (codePoint < 0x20 || codePoint >= 0x7f) {
                val out = Buffer()
                out.writeUtf8(encoded, 0, i)
                while (i < length) {
                    val codePoint2 = encoded.codePointAt(i)
                    if (codePoint2 < 0x20 || codePoint2 >= 0x7f) {
                        if (replaceWithQuestionMark) {
                            out.writeUtf8CodePoint('?'.code)
                        } else {
                            out.writeUtf8(String.format("\\u%04x", codePoint2))
                        }
                    } else {
                        out.writeUtf8CodePoint(codePoint2)
                    }
                    i += Character.charCount(codePoint2)
                }
                encoded = out.readUtf8()
                break
            }
            i += Character.charCount(codePoint)
        }
        return encoded
    }

    /**
     * Places a 100 MiB (104857600-byte) cache in the app cache directory under "http-cache"; any
     * exception is logged and yields null, meaning no caching.
     */
    fun createCache(context: Context) : Cache? = try {
        val dir = File(context.cacheDir,"http-cache")
        val max = 100L * 1024 * 1024
        Cache(dir, max)
    } catch (err: Exception) {
        NetworkLogger.logError(err, "provideCache: Could not create Cache!")
        null
    }

    fun <T> validateServiceInterface(service: Class<T>) {
        // Both checks use require, so a bad type fails with IllegalArgumentException before any
        // client is built.
        require(service.isInterface) { "API declarations must be interfaces." }
        // Prevent API interfaces from extending other interfaces.
        val interfaces = service.interfaces
        require(interfaces.isEmpty()) { "API interfaces must not extend other interfaces." }
    }

    /**
     * Maps true to -1 and false to 0.
     */
    internal fun Boolean.toFlagInt() : Int = if (this) -1 else 0

    /**
     * Falls back to the fixed OkHttp string when the "http.agent" system property is unset.
     */
    fun userAgent() : String = System.getProperty("http.agent")
        ?.let { encodeNonAscii(it) } ?: "okhttp/4.11.0"

    /**
     * Empty input is returned as is; otherwise '+' becomes a space and %XX escapes decode as
     * UTF-8, and a malformed escape throws IllegalArgumentException.
     */
    fun decodeUrl(url: String) : String = if (url.isEmpty()) url else URLDecoder.decode(url, Charsets.UTF_8.name())
}
