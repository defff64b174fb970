/*
 * Describes a song track file, with its id, version, path and progress, and can build one from a
 * file path.
 */
package app.model2

import app.util2.AppLog

class SongInfo {

    var trackId = 0

    var version = 0

    var path: String = ""

    var name: String = ""

    var progress = 0

    var status = 0


    /**
     * True only while trackId is still 0.
     */
    val isFirst: Boolean
        get() = this.trackId == 0

    companion object Factory {

        /**
         * Expects three underscore-separated parts after the last slash; "/dir/x_12_3.mp3" gives
         * trackId 12 and version 3. Any other part count returns null, a non-numeric id or version
         * throws NumberFormatException, and a path with no slash makes substring(-1) throw.
         */
        fun fromPath(path: String): SongInfo? {
            var name = path.substring(path.lastIndexOf("/"))
            val last = name.lastIndexOf(".mp3")
            if (last > 0) {
                name = name.substring(0, last)
            }
            AppLog.logKlog("fromPath:$name")
            val temps = name.split("_")
            if (temps.size == 3) {
                val songInfo = SongInfo()
                songInfo.path = path
                songInfo.trackId = temps[1].toInt()
                songInfo.version = temps[2].toInt()
                songInfo.status = 0
                songInfo.progress = 0
                return songInfo
            }
            return null
        }

    }


}
