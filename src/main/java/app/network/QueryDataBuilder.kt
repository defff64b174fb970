/*
 * Collects values in call order and serializes them with okio. A Byte is written as one byte and
 * an Int as four big-endian bytes. A String or ByteArray is written as a four-byte length followed
 * by its bytes, so writeString("ab") yields six bytes.
 */
package app.network

import okio.buffer
import okio.sink
import java.io.ByteArrayOutputStream

/**
 * query data builder.
 *
 */
internal class QueryDataBuilder : ByteSink {

  private val data = ArrayList<Any>()

  override fun toBytes(): ByteArray {
    NetworkLogger.logInfo("asQueryData: $data")
    val byteOut = ByteArrayOutputStream()

    // Closing the buffered sink in use flushes it into byteOut before toByteArray reads it.
    byteOut.sink().buffer().use { sink ->
      // strings are written as UTF-8 byte arrays
      data.map { if(it is String) it.toByteArray() else it }
          .forEach { any ->
            when (any) {
              is Byte -> sink.writeByte(any.toInt())
              is Int -> sink.writeInt(any)
              is ByteArray -> {
                sink.writeInt(any.size) // data length
                sink.write(any) // data
              }
            }
          }
    }

    return byteOut.toByteArray()
  }

  override fun writeBytes(data: ByteArray) {
    this.data += data
  }

  /**
   * The Int is written as a bare four-byte value with no length prefix.
   */
  override fun setLength(i: Int) {
    this.data += i
  }

  override fun writeByte(byteVal: Byte) {
    this.data += byteVal
  }

  override fun writeString(data: String) {
    this.data += data
  }

}
