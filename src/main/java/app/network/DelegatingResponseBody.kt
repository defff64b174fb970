/*
 * A ResponseBody whose length, content type and source are each fetched from the wrapped body on
 * every call.
 */
package app.network

import okhttp3.MediaType
import okhttp3.ResponseBody
import okio.BufferedSource

/** Wraps a [ResponseBody] and delegates all calls to it. */
class DelegatingResponseBody(
    private val delegate: ResponseBody,
) : ResponseBody() {

    override fun contentLength(): Long {
        return delegate.contentLength()
    }

    override fun contentType(): MediaType? {
        return delegate.contentType()
    }

    /**
     * Reading this source consumes the wrapped body.
     */
    override fun source(): BufferedSource {
        return delegate.source()
    }
}
