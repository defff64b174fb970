package app.download3

/**
 * Where a download is saved: the file [saveName] inside the folder [savePath].
 */
interface UserSession {
    val saveName: String
    val savePath: String
}
