package app.svga

import app.crypto.decryptSource
import com.bumptech.glide.load.Options
import okio.Source
import okio.buffer
import java.io.File
import java.io.InputStream
import java.nio.ByteBuffer

/**
 * Decodes an SVGA entity from the given source.
 *
 * @param source The source to decode from
 * @param size The source size in bytes
 * @param options Loading options
 * @return A resource containing the decoded SVGA entity
 */
internal fun decodeSource(
    source: Source,
    size: Int,
    options: Options
): SvgaEntityResource {
    // The raw source is buffered first. decryptSource then reads from that buffer, so the entity
    // decoder only ever sees decrypted bytes.
    val bufferedSource = source.buffer()
    val decryptedSource = bufferedSource.decryptSource()
    // The size passed on was measured on the raw source before decryption, and it becomes the
    // resource size.
    return SvgaEntityDecoder.decode(decryptedSource, size, options)
}

/**
 * Gets the file size in bytes.
 *
 * @return The file size in bytes
 */
internal val File.size: Int get() = length().toInt()

/**
 * Gets the available bytes in this input stream.
 */
internal val InputStream.size: Int get() = available()

/**
 * Gets the remaining bytes in this ByteBuffer.
 */
internal val ByteBuffer.size: Int get() = remaining()

/**
 * Converts a ByteBuffer to a ByteBufferSource.
 */
internal fun ByteBuffer.toSource(): ByteBufferSource {
    return ByteBufferSource(this)
}
