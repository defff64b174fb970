/*
 * Creates a QueryDataBuilder, runs block on it and returns it.
 */
package app.network

/**
 * build query data.
 *
 */
fun buildQueryData(block: ByteSink.() -> Unit): ByteSink {
    return QueryDataBuilder().also {
      it.block()
    }
  }
