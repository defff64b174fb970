package app.network

/**
 * params for query.
 *
 */
interface QueryParams: ByteSource, Map<String, Any> {
  /**
   * put param.
   *
   * @param name param key.
   * @param value param value.
   */
  fun putParam(name: String, value: Any)
}
