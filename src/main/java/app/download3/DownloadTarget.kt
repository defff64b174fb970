package app.download3

/**
 * Where a download is saved: the file [saveName] inside the folder [savePath].
 */
interface DownloadTarget {
    val saveName: String
    val savePath: String
}
