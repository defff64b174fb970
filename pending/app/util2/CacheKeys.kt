package app.util2

/**
 * The app's file and cache paths in one place. Cached data lies under the cache dir
 * ([DataCacheUtil.resolvePath]), kept files under the root dir ([DataCacheUtil.getInternalPath]);
 * every path given here is absolute, so the cache helpers keep it as it is.
 */
object CacheKeys {

    /** Server url config files, one per version tag. */
    @JvmField
    val SERVER_URL_KEYS = Dir("/serverUrls")

    class Dir(private val name: String) {
        /** The dir itself for a null key, else the file of that key inside it. */
        fun resolveKey(key: String?): String {
            val dir = DataCacheUtil.getInternalPath(name)
            return if (key.isNullOrEmpty()) dir else "$dir/$key"
        }
    }

    @JvmStatic
    fun getDataDir(name: String?): String {
        val dir = DataCacheUtil.getInternalPath("/data")
        return if (name.isNullOrEmpty()) dir else "$dir/$name"
    }

    @JvmStatic
    fun getLocalResDir(): String = DataCacheUtil.getInternalPath("/localRes")

    @JvmStatic
    fun getSkinDir(): String = DataCacheUtil.resolvePath("/skin")

    @JvmStatic
    fun getUserCachePath(): String = DataCacheUtil.resolvePath("/user")

    @JvmStatic
    fun getSongCacheDir(): String = DataCacheUtil.resolvePath("/songs")

    @JvmStatic
    fun getSongIconDir(): String = DataCacheUtil.resolvePath("/songIcons")

    @JvmStatic
    fun getFontDir(): String = DataCacheUtil.getInternalPath("/fonts")

    @JvmStatic
    fun getOptimisedUrlsPath(): String = DataCacheUtil.resolvePath("/optimisedUrls.json")

    /** The picture the camera or the crop screen writes before it is uploaded. */
    @JvmStatic
    fun getDefaultFilePath(): String = DataCacheUtil.resolvePath("/camera/default.jpg")

    @JvmStatic
    fun getMediaPath(url: String?): String =
        if (url.isNullOrEmpty()) "" else DataCacheUtil.resolvePath("/media/" + DataCacheUtil.encodeUrlName(url))

    @JvmStatic
    fun getSpecialPath(url: String?): String =
        if (url.isNullOrEmpty()) "" else DataCacheUtil.resolvePath("/special/" + DataCacheUtil.encodeUrlName(url))

    object AccountInfo {
        /** The signed-in user's own head picture. */
        @JvmStatic
        fun getAvatarCachePath(): String = DataCacheUtil.resolvePath("/user/head.png")

        /** The ad list of the song room tabs. */
        @JvmStatic
        fun kroomAdPath(): String = DataCacheUtil.resolvePath("/kroomAdvertise.data")
    }

    /** The sound effects downloaded for the room (kept encrypted). */
    @JvmStatic
    fun effectCacheDir(): String = DataCacheUtil.resolvePath("/effects")

    /** The decrypted copies of the room's sound effects that the sound pool loads. */
    @JvmStatic
    fun tempEffectDir(): String = DataCacheUtil.resolvePath("/effectsTemp")

    /** The gift list the room last loaded (kept encrypted). */
    @JvmStatic
    fun giftListCacheKey(): String = DataCacheUtil.resolvePath("/giftList.data")

    /** The car animation configs that the room last loaded. */
    @JvmField
    val pathProvider = CachedPath("/carAnimConfigs.data")

    /** The live room's resource tab config downloaded from the server. */
    @JvmField
    val liveConfig = CachedPath("/liveResourceConfig.data")

    /** A file under the cache dir, read as its [directory] (its absolute path) or [configFilePath]. */
    class CachedPath(private val name: String) {
        val directory: String get() = DataCacheUtil.resolvePath(name)
        val configFilePath: String get() = directory
    }

    /** The lyric of a room's queued song, one file per room and song. */
    object LyricKey {
        @JvmStatic
        fun build(liveId: String, songIid: String): String = DataCacheUtil.resolvePath("/roomLrc/${liveId}_$songIid.lrc")
    }
}
