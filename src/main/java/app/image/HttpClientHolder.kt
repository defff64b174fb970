/*
 * Builds a new OkHttpClient with default settings on every call.
 */
package app.image

import okhttp3.OkHttpClient

object HttpClientHolder {
    @JvmStatic
    fun createHttpClient(): OkHttpClient = OkHttpClient.Builder().build()
}
