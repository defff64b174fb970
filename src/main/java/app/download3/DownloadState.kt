/*
 * Models a download's lifecycle as a sealed set of states, in which Downloading is the one mutable
 * state, with its progress changed in place through update.
 */
package app.download3

import java.io.File

sealed interface DownloadState {

  object Idle : DownloadState

  class Downloading:DownloadState{
    var downloadSize:Long = 0L
      private set
    var totalSize:Long = 0L
      private set

    fun update(totalSize:Long,downloadSize:Long){
      this.downloadSize = downloadSize
      this.totalSize = totalSize
    }

    /**
     * A fraction rather than 0 to 100, so 50 of 200 bytes gives 0.25, and a total of zero or less
     * gives 0.
     */
    val percent get() = if (totalSize <= 0L) 0f else (downloadSize * 1f) / totalSize

    override fun toString(): String {
      return "Downloading(downloadSize=$downloadSize, totalSize=$totalSize, percent=$percent)"
    }
  }

  object Paused : DownloadState

  class Succeed(private val file: File) : DownloadState {
    override fun toString(): String {
      return "Succeed(file=$file)"
    }
  }

  object Cancelled : DownloadState


  class Error(val throwable: Throwable) : DownloadState

}
