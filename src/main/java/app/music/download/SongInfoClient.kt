/*
 * Fetches a song's playback details from a signed HTTP API and hands playable results to
 * SongDownloader. getKtvSongInfo builds a sorted query, and postSigned adds the X-HF headers plus
 * an Authorization value that buildSignature derives from those headers and the query. The reply
 * then goes through SongResultChecker before being parsed into a SongInfo. Callers get either that
 * SongInfo or a message string. The companion's baseUrl and config are shared by every instance
 * and supply the endpoint and signing values, while release cancels the live HttpClient and drops
 * the checker.
 */
package app.music.download

import app.net.HttpClient
import app.net.NetworkClient
import app.share.Base64Encoder
import app.util2.AppLog
import app.util2.JsonUtil
import org.json.JSONObject
import java.security.MessageDigest
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

/**
 * 歌曲信息获取客户端
 *
 * 通过HMAC-SHA1签名的请求获取歌曲播放URL
 * 支持重试
 */
class SongInfoClient {

    private var resultChecker: SongResultChecker? = null
    private var lastRequestTime: Long = 0
    private var httpClient: HttpClient? = null

    /**
     * 带签名的请求
     */
    private fun postSigned(action: String, params: String?): String {
        // Any request still running on the previous HttpClient is cancelled and a fresh client is
        // made, so each instance keeps at most one request in flight.
        httpClient?.cancelAll()
        httpClient = null
        httpClient = HttpClient()

        return try {
            val headers = HashMap<String, String>()
            headers["Content-Type"] = "application/x-www-form-urlencoded"
            headers["X-HF-Action"] = action
            headers["X-HF-Version"] = config["version"] ?: "V4.1.2"
            headers["X-HF-AppId"] = config["appId"] ?: "1"
            headers["X-HF-Timestamp"] = System.currentTimeMillis().toString()
            headers["X-HF-Nonce"] = randomNonce(32)
            headers["X-HF-ClientId"] = config["clientId"] ?: "1"
            headers["X-HF-Token"] = ""
            // buildSignature reads the header values set above, so it must run after them; the
            // timestamp and nonce make the signature change with every call.
            headers["Authorization"] = "HF3-HMAC-SHA1 Signature=" + buildSignature(headers, params)

            val responseBytes = httpClient?.getBytesWithParams(baseUrl, params, headers)
            if (responseBytes != null) {
                // A null body and any exception both end as the same code -1 JSON text, so
                // postSigned never throws to its caller.
                String(responseBytes, Charsets.UTF_8)
            } else {
                """{"code":-1,"msg":"服务器异常"}"""
            }
        } catch (e: Exception) {
            e.printStackTrace()
            """{"code":-1,"msg":"服务器异常"}"""
        }
    }

    /**
     * HMAC-SHA1签名 + MD5
     */
    private fun hashWithKey(data: String, key: String): String {
        val secretKeySpec = SecretKeySpec(key.toByteArray(charset("UTF-8")), "HmacSHA1")
        val mac = Mac.getInstance("HmacSHA1")
        mac.init(secretKeySpec)
        val hmacResult = mac.doFinal(data.toByteArray(charset("UTF-8")))

        // The 20-byte HMAC-SHA1 result is hashed again with MD5 into 16 bytes, and each byte
        // prints as two uppercase hex digits, giving 32 characters.
        val digest = MessageDigest.getInstance("MD5")
        val hashBytes = digest.digest(hmacResult)

        return hashBytes.joinToString("") { "%02X".format(it) }
    }

    /**
     * 生成随机字符串
     */
    private fun randomNonce(length: Int): String {
        var result = ""
        val chars = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789"
        // Appends one random character from the 62 letters and digits until the length is reached,
        // so randomNonce(32) yields 32 characters.
        while (result.length < length) {
            result += chars.random()
        }
        return result
    }

    /**
     * 构建签名
     */
    private fun buildSignature(headers: HashMap<String, String>, params: String?): String {
        val keys = arrayOf(
            "X-HF-Action", "X-HF-Version", "X-HF-AppId",
            "X-HF-Nonce", "X-HF-ClientId", "HF3-HMAC-SHA1", "X-HF-Timestamp"
        )

        // Values are joined with single spaces in the fixed key order, with the scheme name
        // inserted before the timestamp, e.g. "GET KHQListen V4.1.2 1 <nonce> 1 HF3-HMAC-SHA1
        // <timestamp>" when config is empty.
        var signStr = "GET"
        for (key in keys) {
            if (key == "HF3-HMAC-SHA1") {
                signStr = "$signStr HF3-HMAC-SHA1"
            } else {
                val value = headers[key]
                if (value != null) {
                    signStr = "$signStr $value"
                }
            }
        }

        AppLog.logKlog("signParams 1 signStr:$signStr")

        signStr = Base64Encoder.encode(signStr.toByteArray(charset("UTF-8")))

        // The Base64 text is appended after the query and the whole is encoded again, e.g.
        // "AudioFormat=mp3&MusicId=42&<base64>"; with null params only the first encoding is
        // re-encoded.
        if (params != null) {
            signStr = "$params&$signStr"
        }

        AppLog.logKlog("signParams 2 signStr:$signStr")

        signStr = Base64Encoder.encode(signStr.toByteArray(charset("UTF-8")))

        AppLog.logKlog("signParams 3 signStr:$signStr")

        val serverCode = config["serverCode"]
        // Without a serverCode the double Base64 text itself is the signature; with one it becomes
        // the 32-character hex from hashWithKey keyed by that code.
        if (serverCode != null) {
            signStr = hashWithKey(signStr, serverCode)
        }

        AppLog.logKlog("signParams 4 signStr:$signStr")

        return signStr
    }

    /**
     * 构建查询参数
     */
    private fun buildQuery(params: HashMap<String, String>): String {
        var result = ""
        // Keys are sorted so the query is stable, e.g. {MusicId=42, AudioFormat=mp3} gives
        // "AudioFormat=mp3&MusicId=42".
        for (key in params.keys.sorted()) {
            val value = params[key] ?: ""
            result += if (result.isEmpty()) {
                String.format("%s=%s", key, value)
            } else {
                String.format("&%s=%s", key, value)
            }
        }
        return result
    }

    /**
     * 释放资源
     */
    fun release() {
        resultChecker?.release()
        resultChecker = null
        httpClient?.cancelAll()
        httpClient = null
    }

    /**
     * 获取KTV歌曲信息
     */
    fun getKtvSongInfo(musicId: String): Any {
        // Marks the request start, so the elapsed time passed to the checker covers postSigned; a
        // retry resets it.
        lastRequestTime = System.currentTimeMillis()

        val params = HashMap<String, String>()
        params["MusicId"] = musicId
        params["AudioFormat"] = "mp3"

        val query = buildQuery(params)
        val result = postSigned("KHQListen", query)

        AppLog.logKlog("getKTVSongInfo res:$result")

        if (!NetworkClient.isNetworkAvailable()) {
            return "网络异常，请检查网络后重试"
        }

        // Created once and kept, so the level raised on status 4 carries into the retried call.
        if (resultChecker == null) {
            resultChecker = SongResultChecker()
        }

        val elapsed = (System.currentTimeMillis() - lastRequestTime).toInt()
        val checkedResult = resultChecker?.checkSongResult(musicId, result, elapsed)

        try {
            val json = JSONObject(checkedResult)
            val songInfo = SongInfo()
            songInfo.setMusicId(musicId)

            // Keys a to d of data fill name, type, url and version; without data the SongInfo
            // carries only the music id.
            if (!json.isNull("data")) {
                val data = json.getJSONObject("data")
                songInfo.setName(JsonUtil.getJsonString(data, "a"))
                songInfo.setType(JsonUtil.getJsonInt(data, "b"))
                songInfo.setUrl(JsonUtil.getJsonString(data, "c"))
                songInfo.setVersion(JsonUtil.getJsonInt(data, "d"))
            }

            val statusCode = JsonUtil.getJsonString(json, "o") ?: return "服务器异常"

            // Status 0 queues the song with SongDownloader, 1 starts downloadSong directly, and 2
            // returns the info without downloading.
            when (statusCode) {
                "0" -> {
                    SongDownloader.getInstance().enqueue(songInfo)
                    return songInfo
                }
                "1" -> {
                    SongDownloader.getInstance().downloadSong(songInfo)
                    return songInfo
                }
                "2" -> return songInfo
                "3" -> {
                    val message = JsonUtil.getJsonString(json, "m")
                    // An empty m gets the fixed unavailable-song message; otherwise m is returned
                    // as is.
                    if (message?.isEmpty() == true) {
                        return "该歌曲已下架或当前版本还未上架,暂不支持演唱"
                    }
                    return message!!
                }
                "4" -> {
                    // t is in seconds, so t 1.5 sleeps 1500 ms. After the sleep the checker level
                    // goes up by one and the whole request repeats recursively, continuing as long
                    // as the server answers 4.
                    val sleepTime = (JsonUtil.getJsonDouble(json, "t") * 1000).toLong()
                    try {
                        Thread.sleep(sleepTime)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                    try {
                        resultChecker?.let { it.level = it.level + 1 }
                        return getKtvSongInfo(musicId)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        return "服务器异常"
                    }
                }
                else -> return "服务器异常"
            }
        } catch (e: Exception) {
            e.printStackTrace()
            return "服务器异常"
        }
    }

    /**
     * 歌曲信息
     */
    class SongInfo {
        private var name: String? = null
        private var type: Int = 0
        private var url: String? = null
        private var version: Int = 0
        private var musicId: String = ""
        private var artist: String = ""
        private var album: String = ""
        private var format: String = ""
        private var remark: String = ""

        fun getName(): String? = name
        fun setName(name: String?) { this.name = name }
        fun setType(type: Int) { this.type = type }
        fun getUrl(): String? = url
        fun setUrl(url: String?) { this.url = url }
        fun setVersion(version: Int) { this.version = version }
        fun setMusicId(musicId: String) { this.musicId = musicId }
    }

    companion object {
        var baseUrl: String = "大协议中获取的"
        /**
         * The keys read are version, appId, clientId and serverCode; missing ones fall back to the
         * header defaults or, for serverCode, skip the final hash.
         */
        var config: HashMap<String, String> = HashMap()
    }
}
