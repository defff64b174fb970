/*
 * An insertion-ordered map whose entries become key=value pairs joined by "&", using each value's
 * toString without URL encoding. It is sent as the string's bytes.
 */
package app.network

/**
 * http query paramMap.
 *
 */
internal class QueryParamMap : LinkedHashMap<String, Any>(), QueryParams {

    private fun toQueryString(): String =
        entries.joinToString(separator = "&") { "${it.key}=${it.value}" }.also {
            NetworkLogger.logInfo("asQueryString: $it")
        }

    override fun toBytes(): ByteArray = toQueryString().toByteArray()

    override fun putParam(name: String, value: Any) {
        put(name, value)
    }

  /**
   * Equality is identity, so two maps with identical entries are still unequal.
   */
  override fun equals(other: Any?): Boolean {
    return this === other
  }

  override fun hashCode(): Int {
    return System.identityHashCode(this)
  }
}
