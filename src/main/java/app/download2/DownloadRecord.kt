/*
 * Serializable holder of a download's title, URL, total size and downloaded size.
 */
package app.download2

import java.io.Serializable

class DownloadRecord : Serializable {
    var title: String = ""
    var url: String = ""
    var totalSize: Long = 0
    var downloadedSize: Long = 0
}
