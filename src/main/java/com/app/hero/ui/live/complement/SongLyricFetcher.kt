/*
 * Sends the lyric-permit request for a song in a room as an extension of RoomApi. It packs a
 * parameter string and an optional lyric file's bytes into one payload, then encrypts that payload
 * with KCryptor. It posts the result to the SING_SONG_PERMIT_LRC endpoint and decrypts the reply
 * when the reply is encrypted. The reply text goes to parseRoomStatus, and null is returned only
 * when packing yields nothing.
 */
@file:JvmName("SongLyricFetcher")

package com.app.hero.ui.live.complement

import api.RoomApi
import app.download2.AccountDbManager
import app.emoji.bean.RawResponse
import app.net.ApiEndpoint
import app.net.NetworkClient
import app.net.UrlConfig
import app.util2.AppLog
import app.util2.AppUtils
import app.util2.CacheKeys
import app.share.CharsetConstants
import app.util2.DataCacheUtil
import util.getNullSentinel
import com.welrafen.kcrypt.KCryptor
import java.net.URLEncoder

@Throws(Exception::class)
fun RoomApi.fetchSongLyric(roomId: String, songId: String, songName: String, singer: String, songDuration: Double, type: Int, needUpdateLrc: Boolean): RawResponse? {
    // The client is created on first use and reused by later calls.
    if (client == null) {
        client = NetworkClient()
    }
    val byteList = ArrayList<Any>()
    val loginUserId = AccountDbManager.getInstance()?.getLoginUserIdOrDefault() ?: "0"
    // The "yt_" prefix is stripped from the song id, so "yt_42" is sent as songId=42. Name and
    // singer are URL-encoded as UTF-8, and the user id falls back to "0" when no account is logged
    // in.
    val param = "roomId=$roomId&songId=${songId.replace("yt_", "")}&songName=${URLEncoder.encode(songName, "UTF-8")}&singer=${URLEncoder.encode(singer, "UTF-8")}&timeLen=$songDuration&type=$type&userId=$loginUserId"
    byteList.add(param.toByteArray(Charsets.UTF_8))

    // This value is replaced only when needUpdateLrc is true and type is -1 or 3.
    var lrcFilePath: String? = getNullSentinel()
    if (needUpdateLrc) {
        AppLog.logKlog("needUpdateLrc  $needUpdateLrc")
        when (type) {
            -1 -> {
                lrcFilePath = CacheKeys.FileStorage.pathResolver.resolveLrcPath(songId)
            }

            3 -> {
                val audioLrcPath = CacheKeys.FileStorage.pathResolver.resolveAudioLrcPath(songId)
                // Replaces the audio path's extension with .lrc, so "a/b.krc" becomes "a/b.lrc".
                lrcFilePath = audioLrcPath.substring(0, audioLrcPath.lastIndexOf(".")) + ".lrc"
            }
        }
    }

    if (lrcFilePath != null) {
        var lrcBytes = DataCacheUtil.readOriginalBytes(lrcFilePath)
        // Stored lyrics may be encrypted, and they are decrypted here before the whole payload is
        // encrypted again.
        if (KCryptor.isEncrypted(lrcBytes)) {
            lrcBytes = KCryptor.decrypt(lrcBytes)
        }
        // The second slot is always filled, with an empty array when there is no lyric, so the
        // payload always has two parts.
        byteList.add(lrcBytes ?: ByteArray(0))
    } else {
        byteList.add(ByteArray(0))
    }

    val packedPayload = AppUtils.packMessageBytes(byteList)
    if (packedPayload != null) {
        val signLyricUrl = UrlConfig.resolveApiUrl(ApiEndpoint.SING_SONG_PERMIT_LRC) ?: ""
        val responseBytes = client!!.sendPostForBytes(signLyricUrl, KCryptor.encrypt(packedPayload))
        // Only responses that differ from the sentinel and are encrypted get decrypted. All other
        // responses are decoded as they are.
        val decryptedResponse = if (responseBytes != getNullSentinel<ByteArray>() && KCryptor.isEncrypted(responseBytes)) KCryptor.decrypt(responseBytes) else responseBytes
        val responseStr = String(decryptedResponse, CharsetConstants.UTF_8)
        AppLog.logChunked("singNew", "排麦检查：", responseStr)
        return parseRoomStatus(responseStr)
    }
    return null
}
