/*
 * Backs the ixreria-mode server calls: checking, recovering and setting the password, reading the
 * mode status, and listing or searching songs page by page. Each method first checks connectivity,
 * then builds a query string from device and account values. Password calls send that string as a
 * KCryptor-encrypted POST body; status and song calls send it in clear as a GET query. Replies are
 * JSON objects whose integer field "o" carries the outcome and whose "m" field carries a server
 * message. All calls block the calling thread until the reply arrives, and IxreriaManager runs
 * fetchStatus on its own background thread.
 */
package app.lantarix

import api.SongRepository
import app.download2.AccountDbManager
import app.emoji.bean.SongItem2
import app.net.ApiEndpoint
import app.net.NetworkClient
import app.net.UrlConfig
import app.util2.AppUtils
import app.util2.DeviceInfo
import app.util2.JsonUtil
import com.welrafen.kcrypt.KCryptor
import java.net.URLEncoder
import org.json.JSONObject

class IxreriaApi {

    /**
     * One client is shared by every call made through this object, and each new IxreriaApi()
     * creates its own.
     */
    private val httpClient = NetworkClient()

    /**
     * Returns "0" when the server accepts the password, otherwise the server's "m" message. It
     * returns the fixed error text when offline, when there is no reply, when the message is
     * empty, or when the request or parsing throws.
     */
    fun verifyPassword(pwdStr: String): String {
        val errorMsg = "服务器异常"
        if (!NetworkClient.isNetworkAvailable()) {
            return errorMsg
        }
        // The whole form string is encrypted as UTF-8 bytes, so none of these fields travels as
        // plain text.
        val params = "deviceId=${DeviceInfo.loadDeviceId()}&password=${pwdStr}"
        val apiUrl = UrlConfig.resolveUrl(ApiEndpoint.CLOSE_IXRERIA)
        try {
            val response = httpClient.sendPostForString(
                apiUrl, KCryptor.encrypt(params.toByteArray(Charsets.UTF_8))
            )
            val resultMsg: String = if (response != null) {
                val json = JSONObject(response)
                // Only outcome 0 counts as success, and any other code is reported through the
                // message text.
                if (JsonUtil.getJsonInt(json, "o") == 0) "0"
                else JsonUtil.getJsonString(json, "m")
            } else errorMsg
            // An empty "m", for example a failure reply with no message, falls back to the error
            // text, so callers never get an empty string.
            return if (resultMsg.isNotEmpty()) resultMsg else errorMsg
        } catch (e: Exception) {
            e.printStackTrace()
            return errorMsg
        }
    }

    /**
     * Returns "0" on success, "5" when the server reports code 5, and otherwise the server
     * message, so the caller must tell these three apart. The area code and code type are fixed
     * values, and the current user id is sent along with the device id.
     */
    fun findBackPassword(phoneNumber: String, codeStr: String): String {
        val errorMsg = "服务器异常"
        if (!NetworkClient.isNetworkAvailable()) {
            return errorMsg
        }
        val params = "deviceId=${DeviceInfo.loadDeviceId()}&phoneNum=${phoneNumber}&code=${codeStr}&areaCode=86&codeType=1&userId=${AccountDbManager.getInstance().getCurrentUserId()}"
        val apiUrl = UrlConfig.resolveUrl(ApiEndpoint.FIND_BACK_PWD_IXRERIA)
        try {
            val response = httpClient.sendPostForString(
                apiUrl, KCryptor.encrypt(params.toByteArray(Charsets.UTF_8))
            )
            val resultMsg: String = if (response != null) {
                val json = JSONObject(response)
                // The branches run in order, so a reply with o=5 misses the first check and yields
                // "5".
                when {
                    JsonUtil.getJsonInt(json, "o") == 0 -> "0"
                    JsonUtil.getJsonInt(json, "o") == 5 -> "5"
                    else -> JsonUtil.getJsonString(json, "m")
                }
            } else errorMsg
            return if (resultMsg.isNotEmpty()) resultMsg else errorMsg
        } catch (e: Exception) {
            e.printStackTrace()
            return errorMsg
        }
    }

    /**
     * Inverts the raw code: server o=1 gives "0" and o=0 gives "1".
     * IxreriaManager.showStatusResult opens the start dialog for "0" and does nothing for "1".
     * Offline, this returns "1", so no dialog appears.
     */
    fun fetchStatus(): String {
        if (!NetworkClient.isNetworkAvailable()) {
            return "1"
        }
        val params = "deviceId=${DeviceInfo.loadDeviceId()}&userId=${AccountDbManager.getInstance().getCurrentUserId()}&channelId=${DeviceInfo.getChannelId()}&version=${DeviceInfo.getAppVersionName()}&platform=${DeviceInfo.getPlatformType()}"
        val apiUrl = UrlConfig.resolveUrl(ApiEndpoint.GET_IXRERIA_STATUS)
        var resultMsg = "服务器异常"
        try {
            // Unlike the password calls, this is a plain GET with unencrypted query parameters,
            // and the reply is parsed with no decryption step.
            val response = httpClient.sendGet2("${apiUrl}?$params")
            if (response != null) {
                val json = JSONObject(response)
                resultMsg = when {
                    JsonUtil.getJsonInt(json, "o") == 1 -> "0"
                    JsonUtil.getJsonInt(json, "o") == 0 -> "1"
                    else -> JsonUtil.getJsonString(json, "m")
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // A failed request or bad JSON returns the error text, which the caller shows as a
            // message instead of reading it as a status.
            return "服务器异常"
        }
        // An empty server message is read as "1", the no-action result, whereas the password calls
        // fall back to the error text.
        return if (resultMsg.isNotEmpty()) resultMsg else "1"
    }

    /**
     * Fetches one page of 25 songs. Returns null when offline, when there is no reply, when "o" is
     * not 0, or on any exception. A successful reply without an "a" array gives an empty list, so
     * callers can tell "no results" apart from failure.
     */
    fun getSongList(page: Int): ArrayList<SongItem2>? {
        if (!NetworkClient.isNetworkAvailable()) {
            return null
        }
        val apiUrl = UrlConfig.resolveUrl(ApiEndpoint.IXRERIA_SONGLIST)
        val params = "page=${page}&page_size=25&platform=${DeviceInfo.getPlatformType()}&channel_id=${DeviceInfo.getChannelId()}"
        try {
            var responseBytes = httpClient.sendGetForBytes("${apiUrl}?$params")
            if (responseBytes != null) {
                // The reply is decrypted only when KCryptor recognises it as encrypted, so plain
                // JSON replies parse as well.
                if (KCryptor.isEncrypted(responseBytes)) {
                    responseBytes = KCryptor.decrypt(responseBytes)
                }
                val json = JSONObject(String(responseBytes, Charsets.UTF_8))
                if (JsonUtil.getJsonInt(json, "o") == 0) {
                    val songList = ArrayList<SongItem2>()
                    val songArray = JsonUtil.getJsonArray(json, "a")
                    if (songArray != null) {
                        // Each element maps the positional keys a1 to a36 onto SongItem2 fields.
                        // searchSongList repeats this mapping key for key, so the two must be
                        // changed together.
                        for (i in 0 until songArray.length()) {
                            val songObj = songArray.getJSONObject(i)
                            val song = SongItem2()
                            song.setSongId(JsonUtil.getJsonString(songObj, "a1"))
                            song.setTitle(JsonUtil.getJsonString(songObj, "a2"))
                            song.setSinger(JsonUtil.getJsonString(songObj, "a3"))
                            // When AppUtils.flagW is set, every song gets owner id "0" in place of
                            // the server value.
                            if (AppUtils.flagW) {
                                song.setOwnerId("0")
                            } else {
                                song.setOwnerId(JsonUtil.getJsonString(songObj, "a4"))
                            }
                            song.setSongHash(JsonUtil.getJsonString(songObj, "a5"))
                            song.setBitrate(JsonUtil.getJsonInt(songObj, "a6"))
                            song.setSourcePath(JsonUtil.getJsonString(songObj, "a7"))
                            song.setBpm(JsonUtil.getJsonInt(songObj, "a8"))
                            song.setSourceName(JsonUtil.getJsonString(songObj, "a9"))
                            song.setYear(JsonUtil.getJsonInt(songObj, "a10"))
                            song.setCodec(JsonUtil.getJsonString(songObj, "a11"))
                            song.setChannels(JsonUtil.getJsonInt(songObj, "a12"))
                            song.setAlbumId(JsonUtil.getJsonString(songObj, "a13"))
                            song.setSampleRate(JsonUtil.getJsonInt(songObj, "a14"))
                            song.setFileName(JsonUtil.getJsonString(songObj, "a15"))
                            song.setAlbum(JsonUtil.getJsonString(songObj, "a16"))
                            song.setLyrics(JsonUtil.getJsonString(songObj, "a17"))
                            song.setTrackNo(JsonUtil.getJsonInt(songObj, "a18"))
                            song.setSource(JsonUtil.getJsonString(songObj, "a19"))
                            song.setLyricsUrl(JsonUtil.getJsonString(songObj, "a20"))
                            song.setDuration(JsonUtil.getJsonString(songObj, "a21"))
                            song.setThumbnail(JsonUtil.getJsonString(songObj, "a22"))
                            song.setBitDepth(JsonUtil.getJsonInt(songObj, "a23"))
                            song.setGenre(JsonUtil.getJsonString(songObj, "a24"))
                            song.setLyricsPath(JsonUtil.getJsonString(songObj, "a25"))
                            song.setRank(JsonUtil.getJsonInt(songObj, "a26"))
                            song.setDownloadUrl(JsonUtil.getJsonString(songObj, "a27"))
                            song.setPath(JsonUtil.getJsonString(songObj, "a28"))
                            song.setLyricsUrl(JsonUtil.getJsonString(songObj, "a29"))
                            // Key a30 passes through SongRepository.toFavoriteState before it is
                            // stored as the quality.
                            song.setQuality(SongRepository.toFavoriteState(JsonUtil.getJsonString(songObj, "a30")))
                            song.setStatus(JsonUtil.getJsonInt(songObj, "a31"))
                            // Flags arrive as strings and only exactly "1" counts as true, so
                            // "true" or "01" give false.
                            song.setAvailable(JsonUtil.getJsonString(songObj, "a32") == "1")
                            // A state of 5 is stored as 2, and every other value passes through
                            // unchanged: 3 stays 3, and 5 becomes 2.
                            song.setState(if (JsonUtil.getJsonInt(songObj, "a33") == 5) 2 else JsonUtil.getJsonInt(songObj, "a33"))
                            song.setLiked(JsonUtil.getJsonString(songObj, "a34") == "1")
                            song.setUrl(JsonUtil.getJsonString(songObj, "a35"))
                            song.setVolume(JsonUtil.getJsonInt(songObj, "a36"))
                            songList.add(song)
                        }
                    }
                    return songList
                }
            }
            return null
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }
    }

    /**
     * Has the same return contract as getSongList. The query carries the search word, URL-encoded
     * as UTF-8 so that spaces and non-ASCII text survive, and it sends no page size, platform or
     * channel.
     */
    fun searchSongList(page: Int, wordStr: String): ArrayList<SongItem2>? {
        if (!NetworkClient.isNetworkAvailable()) {
            return null
        }
        val apiUrl = UrlConfig.resolveUrl(ApiEndpoint.IXRERIA_SEARCH_SONGLIST)
        val params = "page=${page}&word=${URLEncoder.encode(wordStr, "UTF-8")}"
        try {
            var responseBytes = httpClient.sendGetForBytes("${apiUrl}?$params")
            if (responseBytes != null) {
                // Decryption is conditional here too, so both encrypted and plain replies are
                // accepted.
                if (KCryptor.isEncrypted(responseBytes)) {
                    responseBytes = KCryptor.decrypt(responseBytes)
                }
                val json = JSONObject(String(responseBytes, Charsets.UTF_8))
                if (JsonUtil.getJsonInt(json, "o") == 0) {
                    val songList = ArrayList<SongItem2>()
                    val songArray = JsonUtil.getJsonArray(json, "a")
                    if (songArray != null) {
                        for (i in 0 until songArray.length()) {
                            val songObj = songArray.getJSONObject(i)
                            val song = SongItem2()
                            song.setSongId(JsonUtil.getJsonString(songObj, "a1"))
                            song.setTitle(JsonUtil.getJsonString(songObj, "a2"))
                            song.setSinger(JsonUtil.getJsonString(songObj, "a3"))
                            if (AppUtils.flagW) {
                                song.setOwnerId("0")
                            } else {
                                song.setOwnerId(JsonUtil.getJsonString(songObj, "a4"))
                            }
                            song.setSongHash(JsonUtil.getJsonString(songObj, "a5"))
                            song.setBitrate(JsonUtil.getJsonInt(songObj, "a6"))
                            song.setSourcePath(JsonUtil.getJsonString(songObj, "a7"))
                            song.setBpm(JsonUtil.getJsonInt(songObj, "a8"))
                            song.setSourceName(JsonUtil.getJsonString(songObj, "a9"))
                            song.setYear(JsonUtil.getJsonInt(songObj, "a10"))
                            song.setCodec(JsonUtil.getJsonString(songObj, "a11"))
                            song.setChannels(JsonUtil.getJsonInt(songObj, "a12"))
                            song.setAlbumId(JsonUtil.getJsonString(songObj, "a13"))
                            song.setSampleRate(JsonUtil.getJsonInt(songObj, "a14"))
                            song.setFileName(JsonUtil.getJsonString(songObj, "a15"))
                            song.setAlbum(JsonUtil.getJsonString(songObj, "a16"))
                            song.setLyrics(JsonUtil.getJsonString(songObj, "a17"))
                            song.setTrackNo(JsonUtil.getJsonInt(songObj, "a18"))
                            song.setSource(JsonUtil.getJsonString(songObj, "a19"))
                            song.setLyricsUrl(JsonUtil.getJsonString(songObj, "a20"))
                            song.setDuration(JsonUtil.getJsonString(songObj, "a21"))
                            song.setThumbnail(JsonUtil.getJsonString(songObj, "a22"))
                            song.setBitDepth(JsonUtil.getJsonInt(songObj, "a23"))
                            song.setGenre(JsonUtil.getJsonString(songObj, "a24"))
                            song.setLyricsPath(JsonUtil.getJsonString(songObj, "a25"))
                            song.setRank(JsonUtil.getJsonInt(songObj, "a26"))
                            song.setDownloadUrl(JsonUtil.getJsonString(songObj, "a27"))
                            song.setPath(JsonUtil.getJsonString(songObj, "a28"))
                            song.setLyricsUrl(JsonUtil.getJsonString(songObj, "a29"))
                            song.setQuality(SongRepository.toFavoriteState(JsonUtil.getJsonString(songObj, "a30")))
                            song.setStatus(JsonUtil.getJsonInt(songObj, "a31"))
                            song.setAvailable(JsonUtil.getJsonString(songObj, "a32") == "1")
                            // Uses the same 5-to-2 state mapping as getSongList.
                            song.setState(if (JsonUtil.getJsonInt(songObj, "a33") == 5) 2 else JsonUtil.getJsonInt(songObj, "a33"))
                            song.setLiked(JsonUtil.getJsonString(songObj, "a34") == "1")
                            song.setUrl(JsonUtil.getJsonString(songObj, "a35"))
                            song.setVolume(JsonUtil.getJsonInt(songObj, "a36"))
                            songList.add(song)
                        }
                    }
                    return songList
                }
            }
            return null
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }
    }

    /**
     * updatePwd is sent as setType and also chooses the failure text: 1 gives the reset-failure
     * message and any other value gives the set-failure message. Returns "0" on success, otherwise
     * the server message.
     */
    fun setPassword(pwdStr: String, updatePwd: Int): String {
        if (!NetworkClient.isNetworkAvailable()) {
            return if (updatePwd == 1) "密码重置失败" else "设置密码失败"
        }
        val params = "deviceId=${DeviceInfo.loadDeviceId()}&password=${pwdStr}&setType=${updatePwd}"
        val apiUrl = UrlConfig.resolveUrl(ApiEndpoint.SET_IXRERIA_PWD)
        try {
            val response = httpClient.sendPostForString(
                apiUrl, KCryptor.encrypt(params.toByteArray(Charsets.UTF_8))
            )
            var resultMsg = "服务器异常"
            if (response != null) {
                val json = JSONObject(response)
                resultMsg = if (JsonUtil.getJsonInt(json, "o") == 0) "0"
                else JsonUtil.getJsonString(json, "m")
            }
            // Here an empty server message yields the type-specific failure text instead of the
            // generic error text. An exception still returns the generic text.
            if (resultMsg.isNotEmpty()) {
                return resultMsg
            }
            return if (updatePwd == 1) "密码重置失败" else "设置密码失败"
        } catch (e: Exception) {
            e.printStackTrace()
            return "服务器异常"
        }
    }
}
