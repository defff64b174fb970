/*
 * Loads the KTV note list and claims song awards through encrypted POST requests. getNoteList
 * first serves a cached response file younger than ten minutes. Otherwise it posts the user id,
 * platform and app version, stores the raw response in the cache file and parses it with
 * parseNotes. receiveAward posts the current user id and the fields of a CacheRecInfo, and reports
 * whether the server's status "o" is 0.
 */
package app.ktv

import app.download2.AccountDbManager
import app.emoji.bean.CacheRecInfo
import app.net.ApiEndpoint
import app.net.NetworkClient
import app.net.UrlConfig
import app.share.CharsetConstants
import app.util2.AppLog
import app.util2.DataCacheUtil
import app.util2.DeviceInfo
import com.welrafen.kcrypt.KCryptor
import org.json.JSONObject

class KtvNoteRepository {
    /**
     * 600000 ms, so the cache stays fresh for ten minutes.
     */
    private val timeoutMillis = 600000L
    private var enabled = true

    /**
     * Expects "o" equal to 0, a URL prefix in "a" and an item array in "b". It returns null on any
     * other status, on a missing "a" or "b", or on any exception, so a single item that lacks a
     * key discards the whole list. An empty array gives an empty list.
     */
    private fun parseNotes(res: String): ArrayList<KtvNote>? {
        AppLog.logKlog("ktv note --->>> parseNotes res:" + res)
        try {
            val obj = JSONObject(res)
            if (!obj.isNull("o") && obj.getInt("o") == 0) {
                if (!(obj.isNull("a") || obj.isNull("b"))) {
                    val urlPrefix = obj.getString("a")
                    val notes = obj.getJSONArray("b")
                    val noteList = ArrayList<KtvNote>()
                    var i = 0
                    val count = notes.length()
                    while (i < count) {
                        val item = notes.getJSONObject(i)
                        val note = KtvNote()
                        note.setIndex(item.getInt("a"))
                        // Each URL is the shared prefix joined directly to the item's path, so
                        // prefix "p/" and path "x.png" give "p/x.png".
                        note.setUrl(urlPrefix + item.getString("b"))
                        note.setExtra(item.getString("c"))
                        note.setKind(item.getInt("d"))
                        note.setLyric(item.getString("e"))
                        noteList.add(note)
                        i++
                    }
                    return noteList
                }
            }
        } catch (ex: Exception) {
            AppLog.logKlog("parseNotes err:" + ex.message)
        }
        return null
    }

    fun getNoteList(userId: String): ArrayList<KtvNote>? {
        val path = DataCacheUtil.resolvePath("/ktv_note/notes_list")
        AppLog.logKlog("ktvnote--->>>path:" + path)
        // A stale cache file, or one whose text comes back null, falls through to the network
        // request.
        if (DataCacheUtil.fileExists(path)) {
            val timeInterval =
                System.currentTimeMillis() - DataCacheUtil.getLastModified(path)
            if (timeInterval < timeoutMillis) {
                var res = DataCacheUtil.readText(path)
                if (res != null) {
                    // A fresh cache result is returned as it stands, even if parsing yields null,
                    // with no network retry.
                    return parseNotes(res)
                }
            }
        } else {
            // Creates the directory so the later writeFile has somewhere to write.
            DataCacheUtil.createFileDir(path)
        }
        if (!NetworkClient.isNetworkAvailable()) {
            return null
        }
        val client = NetworkClient()
        val data = "a=" + userId + "&b=" + DeviceInfo.getPlatformType() + "&c=" + DeviceInfo
            .getAppVersionName()
        AppLog.logKlog("ktv note --->>> loadNoteData:" + data)
        val response: ByteArray?
        try {
            // A null response returns null at once, before anything is written to the cache.
            response = client.sendPostForBytes(
                UrlConfig.resolveApiUrl(ApiEndpoint.KTV_NOTE_LIST),
                KCryptor.encrypt(data.toByteArray(CharsetConstants.UTF_8))
            ) ?: return null
            // The raw bytes are cached as received, before any decryption.
            DataCacheUtil.writeFile(path, response, true)
            val res = String(
                if (KCryptor.isEncrypted(response)) KCryptor.decrypt(
                    response
                ) else response, CharsetConstants.UTF_8
            )
            return parseNotes(res)
        } catch (e: Exception) {
            AppLog.logKlog("loadNoteData err:" + e.message)
        }
        return null
    }

    fun receiveAward(data: CacheRecInfo): Boolean {
        if (!NetworkClient.isNetworkAvailable()) {
            return false
        }
        val client = NetworkClient()
        // Query fields a to h take the current user id and the award record's song, album, state,
        // quality, bitrate, channels and codec.
        val str =
            "a=" + AccountDbManager.getInstance().getCurrentUserId() + "&b=" + data.getSongId() + "&c=" + data.getAlbumId() + "&d=" + data.getState() + "&e=" + data.getQuality() + "&f=" + data.getBitrate() + "&g=" + data.channels + "&h=" + data.codecId
        AppLog.logKlog("award --->>> receiveAward:" + str)
        val response: ByteArray?
        try {
            response = client.sendPostForBytes(
                UrlConfig.resolveApiUrl(ApiEndpoint.RECEIVE_K_SONG_AWARD),
                KCryptor.encrypt(str.toByteArray(CharsetConstants.UTF_8))
            )
            // A null response makes the !! throw, and the catch below turns that into a false
            // result.
            val res = String(
                (if (response != null && KCryptor.isEncrypted(response)) KCryptor.decrypt(
                    response
                ) else response)!!, CharsetConstants.UTF_8
            )
            AppLog.logKlog("award --->>> receiveAward res:" + res)
            var obj = JSONObject(res)
            // Success requires "o" to be present and equal to 0; any other reply gives false.
            if (!obj.isNull("o") && obj.getInt("o") == 0) {
                return true
            }
        } catch (e: Exception) {
            AppLog.logKlog("award --->>> receiveAward err:" + e.message)
        }
        return false
    }
}
