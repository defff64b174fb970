/*
 * Callbacks keyed by song id that report a song download's progress, completion and failure.
 */
package app.chat.message

interface DownloadListener {
    fun onTaskRemoved(url: String)

    fun onTaskProgress(url: String, progress: Float)

    fun onTaskFailed(url: String)
}
