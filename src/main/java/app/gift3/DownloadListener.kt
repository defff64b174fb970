/*
 * Callback contract reporting a MediaItem download as idle, complete or Float progress.
 */
package app.gift3

import app.model2.MediaItem

interface DownloadListener {
    fun onIdle(item: MediaItem)

    fun onComplete(item: MediaItem)

    fun onProgress(item: MediaItem, progress: Float)
}
