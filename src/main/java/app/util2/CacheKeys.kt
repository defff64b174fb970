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

    /** The song and recording files. */
    object FileStorage {
        @JvmField
        val pathResolver = PathResolver()
    }

    /**
     * Each call gives the file of that name in its dir, or the dir itself (ending with "/") for a
     * null or empty name; callers append suffixes such as "_mp3" or "_temptone" to the result.
     */
    class PathResolver {
        private fun at(dir: String, name: String?): String {
            val base = DataCacheUtil.resolvePath(dir)
            return if (name.isNullOrEmpty()) "$base/" else "$base/$name"
        }

        /** The user's recordings (wav, mp3 and their temp and mix files), by record or file key. */
        fun resolveBasePath(name: String?): String = at("/works", name)

        /** The recordings of states 2 and 3, kept in the temp dir. */
        fun resolveTempDir(name: String?): String = at("/temp", name)

        /** The cache dir itself. */
        fun resolveRootDir(name: String?): String = at("", name)

        /** The recordings whose upload failed. */
        fun resolveErrorDir(name: String?): String = at("/works/error", name)

        /** The downloaded song audio, by song id. */
        fun resolveCachePath(name: String?): String = at("/songs/audio", name)

        /** The mirror copy of a downloaded song audio. */
        fun getBackupMp3Path(name: String?): String = at("/songs/backup", name)

        /** The song audio of a quality (the state 3 songs). */
        fun resolveQualityPath(name: String?): String = at("/songs/quality", name)

        /** The song lyrics, by song id. */
        fun resolveLrcPath(name: String?): String = at("/songs/lrc", name)

        /** The encrypted lyrics (mode 2 songs). */
        fun getEncodedPath(name: String?): String = at("/songs/lrcEncoded", name)

        /** The lyric that goes with a played audio. */
        fun resolveAudioLrcPath(name: String?): String = at("/songs/audioLrc", name)

        /** The lyric files of the cloud songs, by file name. */
        fun resolveFilePath(name: String?): String = at("/songs/files", name)

        /** The tone (krc) data of a song; its ".templrc" companion lies beside it. */
        fun resolveToneFile(name: String?): String = at("/songs/tone", name)

        /** The word timing file of a song. */
        fun resolveWordPath(name: String?): String = at("/songs/word", name)

        /** The score model of a song. */
        fun resolveScorePath(name: String?): String = at("/songs/score", name)

        /** The song file that scheme 3 scores against. */
        fun resolveSongFile(name: String?): String = at("/songs/scoreSong", name)

        /** The record info of a song. */
        fun resolveRecordInfo(name: String?): String = at("/songs/recordInfo", name)

        /** The user's own local songs (and their lyrics). */
        fun resolveLocalDir(name: String?): String = at("/localSongs", name)

        /** The host's songs. */
        fun resolveHostDir(name: String?): String = at("/hostSongs", name)

        /** The cloud songs of a room. */
        fun getCloudSongPath(name: String?): String = at("/cloudSongs", name)

        /** The chorus audio and its cover, by chorus id; the local chorus files. */
        fun getChorusPath(name: String?): String = at("/chorus", name)

        fun coverPath(name: String?): String = at("/chorus/cover", name)

        fun getLocalChorusPath(name: String?): String = at("/localChorus", name)
    }

    /** The kept files of the app's data: the emoji packs. */
    @JvmStatic
    fun getEmojiDir(): String = DataCacheUtil.getInternalPath("/emoji")

    /** The cache dir itself; files under it are the app's own. */
    @JvmStatic
    fun getCacheDir(): String = DataCacheUtil.resolvePath("/")

    /** The decrypted copy of a queued recording that the mp3 encoder reads. */
    @JvmStatic
    fun getTempWavPath(): String = DataCacheUtil.resolvePath("/temp/record.wav")

    /** The dir of the decrypted copies below (apart from the recordings temp dir); cleared as a whole. */
    @JvmStatic
    fun getTempDir(): String = DataCacheUtil.resolvePath("/decrypted")

    /** The decrypted copy of a song file that the player plays; the next call overwrites it. */
    @JvmStatic
    fun getPlayTempPath(): String = DataCacheUtil.resolvePath("/decrypted/play")

    /** The decrypted copy of a recording that a resumed recording continues from. */
    @JvmStatic
    fun getRecDecryptTempPath(): String = DataCacheUtil.resolvePath("/decrypted/rec")

    /** The decrypted copy of a song file that the live room plays. */
    @JvmStatic
    fun getLiveMp3TempPath(): String = DataCacheUtil.resolvePath("/decrypted/live")

    /** The decrypted copy of a song mp3. */
    @JvmStatic
    fun getMp3DecryptTempPath(): String = DataCacheUtil.resolvePath("/decrypted/mp3")

    /** The poster pictures, one file a poster url. */
    @JvmStatic
    fun getPosterImageDir(): String = DataCacheUtil.resolvePath("/posters")

    /** The poster list the star poster dialog last loaded. */
    @JvmStatic
    fun getPosterDataPath(): String = DataCacheUtil.resolvePath("/posters.data")

    /** The figure resources; wiped before each new download. */
    @JvmStatic
    fun getFigureDir(): String = DataCacheUtil.resolvePath("/figure")

    /** The head pictures of the room's users, one file a url md5. */
    @JvmStatic
    fun getAvatarDir(): String = DataCacheUtil.resolvePath("/avatars")

    /** The downloaded svga animations. */
    @JvmStatic
    fun getSvgaDir(): String = DataCacheUtil.resolvePath("/svga")

    /** The banner pictures of the talent home. */
    @JvmStatic
    fun getBannerImageDir(): String = DataCacheUtil.resolvePath("/banner")

    /** The pictures copied into the cache before they are cut or uploaded (ends with "/"). */
    @JvmStatic
    fun getPictureCacheDir(): String = DataCacheUtil.resolvePath("/pictures") + "/"

    /** Files of data that the app caches from the server, for the signed-in account and all. */
    object AccountInfo {
        /** The live room's effect items: pictures and unpacked page packs (under the live resources). */
        @JvmStatic
        fun defaultBasePath(): String = "/live_res/room"

        /** The gift animation data the room downloads, stored by file name. */
        @JvmStatic
        fun secondaryBasePath(): String = "/live_res/gift"

        /** The signed-in user's own head picture. */
        @JvmStatic
        fun getAvatarCachePath(): String = DataCacheUtil.resolvePath("/user/head.png")

        /** The ad list of the song room tabs. */
        @JvmStatic
        fun kroomAdPath(): String = DataCacheUtil.resolvePath("/kroomAdvertise.data")

        /** The advert of the song list screens (written and read by probeNetwork). */
        @JvmStatic
        fun getSongListAdvertPath(): String = DataCacheUtil.resolvePath("/songListAdvert.data")

        /** The advert list of the talent recommend screen. */
        @JvmStatic
        fun getTalentAdvertPath(): String = DataCacheUtil.resolvePath("/talentAdvert.data")

        /** The signed-in account's info; dropped when the user changes or leaves the room. */
        @JvmStatic
        fun getAccountInfoPath(): String = DataCacheUtil.resolvePath("/user/accountInfo.data")

        /** The "me" page info. */
        @JvmStatic
        fun getMeInfoPath(): String = DataCacheUtil.resolvePath("/user/meInfo.data")

        /** The unread message counts. */
        @JvmStatic
        fun getMsgCountPath(): String = DataCacheUtil.resolvePath("/user/msgCount.data")

        /** The web page urls the server hands out, by string resource name. */
        @JvmStatic
        fun getWebUrlsPath(): String = DataCacheUtil.resolvePath("/webUrls.data")

        /** The user agreement text. */
        @JvmStatic
        fun getUserAgreementPath(): String = DataCacheUtil.resolvePath("/userAgreement.data")

        /** The song categories of the server config. */
        @JvmStatic
        fun getSongInfoPath(): String = DataCacheUtil.resolvePath("/songCategories.data")

        /** The recording voice config of the server config (kept under the root dir). */
        @JvmStatic
        fun getRecVoiceConfigPath(): String = DataCacheUtil.getInternalPath("/recVoiceConfig.data")

        @JvmStatic
        fun getVersionFilePath(): String = DataCacheUtil.resolvePath("/version.xml")

        @JvmStatic
        fun getRoomTypesPath(): String = DataCacheUtil.resolvePath("/roomTypes.data")

        /** The user levels (written by RoomApi.fetchUserLevelInfo, read by LevelManager). */
        @JvmStatic
        fun getLevelConfigPath(): String = DataCacheUtil.resolvePath("/levelConfig.data")

        /** The room protocol hosts picked by the speed test. */
        @JvmStatic
        fun getProtocolHostPath(): String = DataCacheUtil.resolvePath("/protocolHosts.json")

        /** The ktv info of a plain user, a premium user, a premium host and a host. */
        @JvmStatic
        fun getKtvInfoPath(): String = DataCacheUtil.resolvePath("/ktvInfo.data")

        @JvmStatic
        fun getPremiumKtvInfoPath(): String = DataCacheUtil.resolvePath("/ktvInfoPremium.data")

        @JvmStatic
        fun getPremiumHostKtvInfoPath(): String = DataCacheUtil.resolvePath("/ktvInfoPremiumHost.data")

        @JvmStatic
        fun getHostKtvInfoPath(): String = DataCacheUtil.resolvePath("/ktvInfoHost.data")

        /** The hot search words; the type follows the prefix. */
        @JvmStatic
        fun getHotSearchKeyPrefix(): String = DataCacheUtil.resolvePath("/hotSearch_")

        @JvmStatic
        fun getAuctionSongListPath(): String = DataCacheUtil.resolvePath("/auctionSongs.data")

        @JvmStatic
        fun getFamilyRecommendPath(): String = DataCacheUtil.resolvePath("/familyRecommend.data")

        @JvmStatic
        fun getFamilyRankPath(): String = DataCacheUtil.resolvePath("/familyRank.data")

        @JvmStatic
        fun getCountryListPath(): String = DataCacheUtil.resolvePath("/countries.data")

        @JvmStatic
        fun getAreaListPath(): String = DataCacheUtil.resolvePath("/areas.data")

        /** The gift lists of the gift screen: the chat one and the user one. */
        @JvmStatic
        fun getChatGiftListKey(): String = DataCacheUtil.resolvePath("/chatGiftList.data")

        @JvmStatic
        fun getGiftListKey(): String = DataCacheUtil.resolvePath("/userGiftList.data")

        /** The pet gifts and levels of the player. */
        @JvmStatic
        fun getPetInfoPath(): String = DataCacheUtil.resolvePath("/petInfo.data")

        @JvmStatic
        fun getRecommendCachePath(): String = DataCacheUtil.resolvePath("/recommendStatus.data")

        /** A user's status list; the user id follows the prefix. */
        @JvmStatic
        fun getStatusCachePrefix(): String = DataCacheUtil.resolvePath("/status_")

        /** The play record report that is kept until it is sent. */
        @JvmStatic
        fun getPendingRecordPath(): String = DataCacheUtil.resolvePath("/pendingRecord.data")

        /** The pictures handed to share: the QR code, the song image and the web page image. */
        @JvmStatic
        fun getQrCodePath(): String = DataCacheUtil.resolvePath("/share/qrCode.png")

        @JvmStatic
        fun getShareImagePath(): String = DataCacheUtil.resolvePath("/share/image.png")

        @JvmStatic
        fun getWebShareImagePath(): String = DataCacheUtil.resolvePath("/share/web.png")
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
