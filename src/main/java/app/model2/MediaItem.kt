package app.model2

import app.util2.DataCacheUtil
import app.util2.CacheKeys

class MediaItem {

    var path: String? = null


    var artist: String? = null
    var album: String? = null
    var cover: String? = null
    /**
     * Selects the directory resolvePath uses; only 3, 0, -1, -998 and -997 map to a path.
     */
    var type: Int = 0
    var quality: Int = 0
    var lyricsUrl: String? = null
    var lyrics: String? = null
    var width: Int = 0
    var speed: Float = 0f
    var muted: Boolean = false
    var title: String? = null
    var order: Int = 0
    var height: Int = 0


    var note: String = ""
    var enabled: Boolean = true

    /** A song collected from the local song list (SongListAdapter4): its id, singer, status and state. */
    var songId: String? = null
    var singer: String? = null
    var status: Int = 0
    var state: Int = 0
    var extra: String? = null

    // Local file path for [path], chosen by [type]; null for other types
    fun resolvePath(): String? {
        return when (type) {
            3 -> {
                CacheKeys.getMediaPath(this.path)
            }
            // These three types share the background cache path.
            0, -1, -998 -> {
                DataCacheUtil.getBgFilePath(this.path)
            }
            -997 -> {
                CacheKeys.getSpecialPath(this.path)
            }
            else -> {
                null
            }
        }
    }


}
