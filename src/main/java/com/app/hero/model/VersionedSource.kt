/*
 * Describes a source by url, key and version; the companion's create returns a private
 * implementation that holds non-null values, though the interface allows a null url and key.
 */
package com.app.hero.model

interface VersionedSource : ModelMarker {
    val url: String?
    val key: String?
    val version: Int

    companion object VersionedSourceFactory {
        @JvmName("create")
        fun create(url: String, version: Int, key: String): VersionedSource {
            return VersionedSourceImpl(url, version, key)
        }

        private class VersionedSourceImpl(
            override val url: String,
            override val version: Int,
            override val key: String
        ) :
            VersionedSource

    }

    object VersionedSourceUtils {
        /**
         * Returns the url as the source reports it, null only for implementers that allow it.
         */
        fun getUrlOf(x: VersionedSource): String? {
            return x.url
        }
    }
}
