/*
 * Callback contract for a download's start, success, error message, cancellation and integer
 * progress.
 */
package app.gift3

interface DownloadCallback {
    fun onStart()

    fun onSuccess()

    fun onError(error: String)

    fun onCancel()

    fun onProgress(progress: Int)
}
