/*
 * One song download: a main file plus an optional backup, each with id, address and size.
 */
package app.chat.message

class SongTask {
    var songId: String = ""
    var url: String = ""
    var fileSize: Float = Float.Companion.MAX_VALUE
    var altSongId: String = ""
    var altUrl: String = ""
    var altFileSize: Float = Float.Companion.MAX_VALUE
}
