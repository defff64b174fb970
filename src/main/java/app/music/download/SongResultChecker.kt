/*
 * Packs a song ID, a result string, the level, the request time and the current state into a
 * length-prefixed byte buffer. It encrypts the buffer with KCryptor, posts it to the status-code
 * endpoint and returns the decrypted reply as a JSON string. Both failure paths instead return
 * JSON with o=3, t=0 and a message; the message tells an exception apart from a null or
 * undecryptable reply. apiClient is created lazily and reused until release cancels and clears it.
 */
package app.music.download

import app.net.ApiEndpoint
import app.net.NetworkClient
import app.net.UrlConfig
import app.status.StateHolder
import app.util2.AppLog
import app.util2.ByteUtils
import com.welrafen.kcrypt.KCryptor
import org.json.JSONObject

class SongResultChecker {
    /**
     * Level byte written into every check request.
     */
    var level: Int = 0

    private var apiClient: NetworkClient? = null

    fun checkSongResult(musicID: String, hfResult: String, hfReqTime: Int): String {
        AppLog.logKlog("checkHFSongResult: $musicID $hfReqTime $level ${StateHolder.getInstance().state?.value}")

        // toByteArray encodes as UTF-8, so the length prefixes count bytes, not characters.
        val resultBytes = hfResult.toByteArray()
        val musicIDBytes = musicID.toByteArray()

        // Layout: id length, id, result length, result, level, request time, current state
        val contentLen = 4 + musicIDBytes.size + 4 + resultBytes.size + 1 + 4 + 1
        val buf = ByteArray(contentLen)
        var off = 0

        val musicIDLenBytes = ByteUtils.intToBytes(musicIDBytes.size, false)
        System.arraycopy(musicIDLenBytes, 0, buf, off, musicIDLenBytes.size); off += musicIDLenBytes.size
        System.arraycopy(musicIDBytes, 0, buf, off, musicIDBytes.size); off += musicIDBytes.size

        val resultLenBytes = ByteUtils.intToBytes(resultBytes.size, false)
        System.arraycopy(resultLenBytes, 0, buf, off, resultLenBytes.size); off += resultLenBytes.size
        System.arraycopy(resultBytes, 0, buf, off, resultBytes.size); off += resultBytes.size

        // Only the low 8 bits are kept; a level of 300 is written as 44.
        buf[off++] = level.toByte()

        val reqTimeBytes = ByteUtils.intToBytes(hfReqTime, false)
        // This advances by a fixed 4, matching the 4 bytes reserved in contentLen, while the
        // length fields advance by the returned array size.
        System.arraycopy(reqTimeBytes, 0, buf, off, reqTimeBytes.size); off += 4

        val state = StateHolder.getInstance().state
        // With no state, the last byte keeps its zero from array creation.
        if (state != null) {
            buf[off] = state.value.toByte()
        }

        // Create new API client if needed
        if (apiClient == null) {
            apiClient = NetworkClient()
        }

        // Encryption runs outside the try, so an exception thrown here propagates to the caller.
        val encrypted = KCryptor.encrypt(buf)
        try {
            val url = UrlConfig.resolveUrl(ApiEndpoint.HIFIVE_API_STATUS_CODE)
            val data = apiClient?.sendPostForBytes(url, encrypted)
            if (data != null) {
                val decrypted = KCryptor.decrypt(data)
                if (decrypted != null) {
                    val jsonString = String(decrypted)
                    AppLog.logKlog("checkHFSongResult res: $jsonString")
                    return jsonString
                }
            }
        } catch (e: Exception) {
            AppLog.logKlog("checkHFSongResult error: $e")
            val returnDic = JSONObject()
            returnDic.put("o", 3)
            returnDic.put("t", 0)
            returnDic.put("m", "网络服务异常")
            return returnDic.toString()
        }
        // Reached when the post returns null or decryption returns null.
        val returnDic = JSONObject()
        returnDic.put("o", 3)
        returnDic.put("t", 0)
        returnDic.put("m", "网络数据异常")
        return returnDic.toString()
    }

    fun release() {
        apiClient?.cancel()
        apiClient = null
    }
}
