/*
 * Keeps the host's background-music playlist in memory in bgMusicList and drives the room's player
 * through LiveRoomManager. The list is mirrored into a store that all instances share through the
 * companion object. Edits such as add, remove, swap, setList and clearAll change the list, write
 * the store and usually post the HostSingChangeBgMusicNotification key. Three network loaders each
 * send one request inline, decrypt the reply when KCryptor reports it encrypted, parse the JSON
 * into MediaItem objects and return them in a Message. playNext and playPrevious pick a track from
 * currentId and the repeatOne and shuffle flags, which init reads from preferences and
 * savePlayMode writes back.
 */
package app.gift3

import android.os.Message
import api.NotifyManager
import app.download2.AccountDbManager
import app.error.NetworkException
import app.live.honor.HostBgMusicDb
import app.dialog2.BgMusicListener
import app.live2.LiveRoomManager
import app.model2.MediaItem
import app.net.ApiEndpoint
import app.net.NetworkClient
import app.net.UrlConfig
import app.util2.AppLog
import app.util2.DataCacheUtil
import app.util2.JsonUtil
import app.util2.PrefsHelper
import app.util2.ToastDialogHelper
import com.app.hero.ui.context.HeroApplication
import com.welrafen.kcrypt.KCryptor
import java.net.URLEncoder
import java.util.Collections
import org.json.JSONObject

class HostBgMusicManager {

    companion object {
        /**
         * One store instance lives in the companion, so every HostBgMusicManager reads and writes
         * the same data, and close() on any instance closes it for all.
         */
        private var bgMusicStore = HostBgMusicDb()

        /**
         * The three toast helpers all show the same failure toast; they differ only in which
         * loader calls them.
         */
        private fun showMessageToast(msg: String) {
            ToastDialogHelper.showFailToast(msg)
        }

        private fun showLoadErrorToast(msg: String) {
            ToastDialogHelper.showFailToast(msg)
        }

        private fun showSearchErrorToast(msg: String) {
            ToastDialogHelper.showFailToast(msg)
        }
    }

    /**
     * Path of the track treated as playing. It is set from outside through setCurrentId and
     * cleared by reset, by removal, by clearAll and by the repeat-one branches of playNext and
     * playPrevious.
     */
    private var currentId: String? = null
    /**
     * Created by the first loader call and reused for every later request.
     */
    private var httpClient: NetworkClient? = null
    private var listLoop = true
    /**
     * Playlist in display order; items are matched by their path field, which serves as the id
     * everywhere in this class.
     */
    private val bgMusicList = ArrayList<MediaItem>()
    private var repeatOne = false
    private var shuffle = false

    init {
        // Play mode is stored as "repeatOne|shuffle|listLoop"
        val modes = PrefsHelper.getStringPref("HOSTMIC_PLAY_MODE", "0|0|1").split("|")
        // Only an exact 1 turns a flag on, and the stored string must hold three numeric fields,
        // as savePlayMode writes them.
        repeatOne = modes[0].toInt() == 1
        shuffle = modes[1].toInt() == 1
        listLoop = modes[2].toInt() == 1
    }

    fun removeBgMusic(aBgId: String) {
        for (media in bgMusicList) {
            if (media.path == aBgId) {
                // Items of type 3 or -997 keep their file; for every other type the file at
                // resolvePath() is deleted.
                if (media.type != 3 && media.type != -997) {
                    DataCacheUtil.deleteFile(media.resolvePath())
                }
                bgMusicStore.deleteById(media.path)
                bgMusicList.remove(media)
                // When the removed item is the current one and others remain, playback moves to
                // the first item. A notification is sent unless the removed item was the last one.
                if (aBgId == currentId) {
                    if (bgMusicList.isEmpty()) {
                        LiveRoomManager.getInstance().switchBgMusic("")
                        currentId = null
                    } else {
                        currentId = null
                        LiveRoomManager.getInstance().switchBgMusic(bgMusicList[0].path)
                        NotifyManager.getInstance().notifyKey("HostSingChangeBgMusicNotification", null)
                    }
                } else {
                    NotifyManager.getInstance().notifyKey("HostSingChangeBgMusicNotification", null)
                }
                // Returning right after remove() stops the for loop before its iterator advances
                // over the changed list, which would otherwise throw
                // ConcurrentModificationException.
                return
            }
        }
    }

    fun savePlayMode() {
        // Writes the flags in the same repeatOne|shuffle|listLoop order that init parses, so
        // repeat off, shuffle on and loop on gives 0|1|1.
        val repeatVal = if (repeatOne) 1 else 0
        val shuffleVal = if (shuffle) 1 else 0
        val listLoopVal = if (listLoop) 1 else 0
        PrefsHelper.putStringPref("HOSTMIC_PLAY_MODE", "$repeatVal|$shuffleVal|$listLoopVal")
    }

    /**
     * Throws NetworkException before any request when offline. Otherwise it returns a Message
     * whose obj is the result list. what stays 2 when the server reports an error or parsing
     * fails, and becomes the reply's np value on success. Exceptions are printed and swallowed, so
     * a partly filled list can come back.
     */
    fun searchBgMusic(page: Int, pageSize: Int, word: String): Message {
        if (!NetworkClient.isNetworkAvailable()) {
            throw NetworkException()
        }

        val resultList = ArrayList<MediaItem>()
        val msg = Message().apply {
            obj = resultList
            what = 2
        }
        if (httpClient == null) {
            httpClient = NetworkClient()
        }

        val userId = AccountDbManager.getInstance().getCurrentUserId()
        val url = UrlConfig.resolveUrl(ApiEndpoint.QUERY_SPACE_REC)
        val encodedWord = URLEncoder.encode(word, "UTF-8")
        // Only the search word is URL-encoded; the user id is sent twice, as user_id and
        // cur_user_id.
        val postData = "user_id=$userId&page=$page&page_size=$pageSize&cur_user_id=$userId&word=$encodedWord"

        try {
            var responseBytes = httpClient?.sendPostForBytes(url, postData.toByteArray(Charsets.UTF_8))
            // Decryption happens only when KCryptor recognises the bytes as encrypted; plain
            // replies are parsed as they are.
            if (KCryptor.isEncrypted(responseBytes)) {
                responseBytes = KCryptor.decrypt(responseBytes)
            }
            val responseStr = responseBytes?.toString(Charsets.UTF_8)
            val jsonObj = JSONObject(responseStr)
            val errorCode = JsonUtil.getJsonInt(jsonObj, "o")

            if (errorCode == 0) {
                JsonUtil.getJsonArray(jsonObj, "a")?.let { arr ->
                    for (i in 0 until arr.length()) {
                        val item = arr.get(i) as JSONObject
                        val media = MediaItem().apply {
                            lyricsUrl = JsonUtil.getJsonString(item, "a4")
                            // The id is built from the a4 value, so a4 = "abc" gives path
                            // "own_abc", the same prefix loadMyList uses for its items.
                            path = "own_$lyricsUrl"
                            artist = JsonUtil.getJsonString(item, "a2").toString()
                            album = JsonUtil.getJsonString(item, "a1")
                            // cover is filled with the current user's nickname, not with a field
                            // of the item.
                            cover = AccountDbManager.getInstance().getNickName(userId)
                            type = -1
                            title = JsonUtil.getJsonString(item, "p5")
                            order = JsonUtil.getJsonInt(item, "p6")
                            // height carries the track duration; setDuration later compares and
                            // updates this same field.
                            height = JsonUtil.getJsonInt(item, "p10")
                        }
                        resultList.add(media)
                    }
                }
                msg.what = JsonUtil.getJsonInt(jsonObj, "np")
            } else {
                val errMsg = JsonUtil.getJsonString(jsonObj, "m")
                // Falls back to a fixed default text when the server sends no message.
                val displayMsg = if (errMsg.isNullOrEmpty()) "数据加载失败" else errMsg
                // The toast is posted to the main thread because this method may run elsewhere.
                HeroApplication.postToMainThread {
                    showMessageToast(displayMsg)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return msg
    }

    /**
     * A null id does nothing. The item is looked up in the in-memory list first, then in the
     * store, and the store is written only when the duration actually changes.
     */
    fun setDuration(bgMusicId: String?, duration: Int) {
        if (bgMusicId != null) {
            val media = findById(bgMusicId)
            if (media != null) {
                if (media.height != duration) {
                    media.height = duration
                    bgMusicStore.updateDuration(media.path, media.height)
                }
            }
        }
    }

    fun swapItems(srcIndex: Int, toIndex: Int) {
        // Both indexes must be within the list, otherwise Collections.swap throws before anything
        // is saved.
        Collections.swap(bgMusicList, srcIndex, toIndex)
        // Weights are reassigned from the top down, so with three items the first gets 3, the
        // second 2 and the last 1; the whole list is then saved.
        var counter = bgMusicList.size
        for (media in bgMusicList) {
            media.quality = counter
            counter--
        }
        bgMusicStore.updateWeights(bgMusicList)
        NotifyManager.getInstance().notifyKey("HostSingChangeBgMusicNotification", null)
    }

    fun addBgMusic(item: MediaItem) {
        // A new item gets weight 0, below every weight swapItems hands out, since those start at
        // 1.
        item.quality = 0
        bgMusicList.add(item)
        bgMusicStore.insert(item)
        // Only the very first item starts playing automatically; later additions leave the current
        // track alone.
        if (bgMusicList.size == 1) {
            LiveRoomManager.getInstance().switchBgMusic(item.path)
        }
        NotifyManager.getInstance().notifyKey("HostSingChangeBgMusicNotification", null)
    }

    /**
     * True when any item has enabled set; false for an empty list.
     */
    fun hasDownloadedItem(): Boolean = bgMusicList.any { it.enabled }

    /**
     * notify = false lets setList clear and refill the list while sending one notification instead
     * of two.
     */
    fun clearAll(notify: Boolean = true) {
        for (media in bgMusicList) {
            if (media.type != 3 && media.type != -997) {
                DataCacheUtil.deleteFile(media.resolvePath())
            }
            // If the current track is in the list, playback is switched off with an empty path.
            if (media.path == currentId) {
                LiveRoomManager.getInstance().switchBgMusic("")
                currentId = null
            }
        }
        // currentId is cleared even when it matched no item.
        currentId = null
        bgMusicStore.deleteAll()
        bgMusicList.clear()
        if (notify) {
            NotifyManager.getInstance().notifyKey("HostSingChangeBgMusicNotification", null)
        }
    }

    fun getItem(index: Int): MediaItem? {
        // Only the upper bound is checked, so a negative index throws instead of returning null.
        return if (index < bgMusicList.size) bgMusicList[index] else null
    }

    /**
     * Returns 0 both when nothing is current and when the current path is not in the list, so 0
     * alone does not tell these cases apart from the first item playing.
     */
    fun getCurrentIndex(): Int {
        if (!currentId.isNullOrEmpty()) {
            for (i in 0 until bgMusicList.size) {
                if (bgMusicList[i].path == currentId) return i
            }
        }
        return 0
    }

    /**
     * Follows the same flow as searchBgMusic but sends no user fields. Here np is read into what
     * after both branches, so an error reply still sets what from np.
     */
    fun loadHotList(page: Int): Message {
        if (!NetworkClient.isNetworkAvailable()) {
            throw NetworkException()
        }

        val hotList = ArrayList<MediaItem>()
        val msg = Message().apply {
            obj = hotList
            what = 2
        }
        if (httpClient == null) {
            httpClient = NetworkClient()
        }

        val url = UrlConfig.resolveUrl(ApiEndpoint.GETHOTBGLISTURL)
        val postData = "page=$page"

        try {
            var responseBytes = httpClient?.sendPostForBytes(url, postData.toByteArray(Charsets.UTF_8))
            if (KCryptor.isEncrypted(responseBytes)) {
                responseBytes = KCryptor.decrypt(responseBytes)
            }
            val responseStr = responseBytes?.toString(Charsets.UTF_8)
            val jsonObj = JSONObject(responseStr)
            val errorCode = JsonUtil.getJsonInt(jsonObj, "o")

            if (errorCode == 0) {
                JsonUtil.getJsonArray(jsonObj, "a")?.let { arr ->
                    for (i in 0 until arr.length()) {
                        val item = arr.get(i) as JSONObject
                        val media = MediaItem().apply {
                            // Hot-list ids use the sys_ prefix, so a1 = "12" becomes "sys_12",
                            // distinct from the own_ ids of the user's list.
                            path = "sys_${JsonUtil.getJsonString(item, "a1")}"
                            artist = JsonUtil.getJsonString(item, "a8")
                            album = JsonUtil.getJsonString(item, "a2")
                            cover = JsonUtil.getJsonString(item, "a4")
                            // Falls back to a3 when a4 is missing or empty.
                            if (cover.isNullOrEmpty()) {
                                cover = JsonUtil.getJsonString(item, "a3")
                            }
                            type = 0
                            lyrics = JsonUtil.getJsonString(item, "a5")
                            width = JsonUtil.getJsonInt(item, "a6")
                        }
                        hotList.add(media)
                    }
                }
            } else {
                val errMsg = JsonUtil.getJsonString(jsonObj, "m")
                val displayMsg = if (errMsg.isNullOrEmpty()) "数据加载失败" else errMsg
                HeroApplication.postToMainThread {
                    showLoadErrorToast(displayMsg)
                }
            }
            msg.what = JsonUtil.getJsonInt(jsonObj, "np")
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return msg
    }

    /**
     * Loads one page of the user's own list. what is 1 when the page holds 25 or more items and 0
     * otherwise, and it stays 2 on an error reply or exception.
     */
    fun loadMyList(page: Int, pageSize: Int): Message {
        if (!NetworkClient.isNetworkAvailable()) {
            throw NetworkException()
        }

        val musicList = ArrayList<MediaItem>()
        val msg = Message().apply {
            obj = musicList
            what = 2
        }
        if (httpClient == null) {
            httpClient = NetworkClient()
        }

        val userId = AccountDbManager.getInstance().getCurrentUserId()
        val url = UrlConfig.resolveUrl(ApiEndpoint.GET_MY_REC_LIST)
        val postData = "user_id=$userId&page=$page&page_size=$pageSize&cur_user_id=$userId"

        try {
            var responseBytes = httpClient?.sendPostForBytes(url, postData.toByteArray(Charsets.UTF_8))
            if (KCryptor.isEncrypted(responseBytes)) {
                responseBytes = KCryptor.decrypt(responseBytes)
            }
            val responseStr = responseBytes?.toString(Charsets.UTF_8)
            val jsonObj = JSONObject(responseStr)
            val errorCode = JsonUtil.getJsonInt(jsonObj, "o")

            if (errorCode == 0) {
                val nickName = JsonUtil.getJsonString(jsonObj, "n")
                JsonUtil.getJsonArray(jsonObj, "p")?.let { arr ->
                    for (i in 0 until arr.length()) {
                        val item = arr.get(i) as JSONObject
                        val media = MediaItem().apply {
                            lyricsUrl = JsonUtil.getJsonString(item, "p1")
                            path = "own_$lyricsUrl"
                            // The top-level nickname n is put in front of each item's p3 value.
                            artist = nickName + JsonUtil.getJsonString(item, "p3")
                            album = JsonUtil.getJsonString(item, "p2")
                            cover = AccountDbManager.getInstance().getNickName(userId)
                            type = -1
                            title = JsonUtil.getJsonString(item, "p5")
                            order = JsonUtil.getJsonInt(item, "p6")
                            height = JsonUtil.getJsonInt(item, "p10")
                        }
                        musicList.add(media)
                    }
                }
                // The threshold 25 matches the page size that loadMyListPage and searchFirstPage
                // pass, so 25 items gives 1 and 10 gives 0.
                msg.what = if (musicList.size >= 25) 1 else 0
            } else {
                val errMsg = JsonUtil.getJsonString(jsonObj, "m")
                val displayMsg = if (errMsg.isNullOrEmpty()) "数据加载失败" else errMsg
                HeroApplication.postToMainThread {
                    showSearchErrorToast(displayMsg)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return msg
    }

    /**
     * Replaces both list and store with the given items, notifies once, then switches playback to
     * the first item. An empty list clears everything and switches nothing.
     */
    fun setList(list: List<MediaItem>) {
        clearAll(false)
        bgMusicList.addAll(list)
        bgMusicStore.insertAll(list)
        NotifyManager.getInstance().notifyKey("HostSingChangeBgMusicNotification", null)
        val firstItem = bgMusicList.firstOrNull()
        if (firstItem != null) {
            LiveRoomManager.getInstance().switchBgMusic(firstItem.path)
        }
    }

    fun playPrevious() {
        // Does nothing on an empty list; outside repeat-one, stepping back from the first item
        // wraps to the last.
        if (size() == 0) return
        if (repeatOne) {
            if (currentId.isNullOrEmpty() && size() > 0) {
                val firstItem = getItem(0)
                AppLog.logKlog("isRepeatOne      1")
                LiveRoomManager.getInstance().switchBgMusic(firstItem?.path)
            } else if (!currentId.isNullOrEmpty()) {
                // Same hand-off as in playNext: currentId is cleared and the old id is passed to
                // switchBgMusic.
                val tempId = currentId
                currentId = null
                AppLog.logKlog("isRepeatOne      2")
                LiveRoomManager.getInstance().switchBgMusic(tempId)
            }
        } else {
            if (!currentId.isNullOrEmpty()) {
                for (i in 0 until bgMusicList.size) {
                    if (bgMusicList[i].path == currentId) {
                        // Wraps backwards: with four items and the current one at index 0, the
                        // previous index is 3.
                        val prevIndex = if (i > 0) i - 1 else bgMusicList.size - 1
                        if (prevIndex < bgMusicList.size) {
                            LiveRoomManager.getInstance().switchBgMusic(bgMusicList[prevIndex].path)
                            return
                        }
                        break
                    }
                }
            }
            // Reached when nothing is current or the current path is not in the list, so the first
            // item plays.
            val firstItem = getItem(0)
            LiveRoomManager.getInstance().switchBgMusic(firstItem?.path)
        }
    }

    /**
     * Picks the next track by mode. Repeat-one replays the current id, shuffle picks another item
     * at random, and otherwise the list is walked forward. currentId is not set to the new track
     * here.
     */
    fun playNext() {
        if (size() == 0) return
        if (repeatOne) {
            if (currentId.isNullOrEmpty() && size() > 0) {
                val firstItem = getItem(0)
                LiveRoomManager.getInstance().switchBgMusic(firstItem?.path)
            } else if (!currentId.isNullOrEmpty()) {
                val tempId = currentId
                currentId = null
                LiveRoomManager.getInstance().switchBgMusic(tempId)
            }
        } else if (shuffle) {
            // Shuffle runs only when a current id is set and the list holds more than one item.
            // With one item it falls back to the first item. The current item is filtered
            // out, so shuffle never picks the same track twice in a row.
            if (!currentId.isNullOrEmpty() && size() > 1) {
                val filtered = bgMusicList.filter { it.path != currentId }
                val nextItem = if (filtered.isEmpty()) null else filtered.random()
                AppLog.logKlog("下一曲:${nextItem?.album}")
                LiveRoomManager.getInstance().switchBgMusic(nextItem?.path)
            } else {
                val firstItem = getItem(0)
                LiveRoomManager.getInstance().switchBgMusic(firstItem?.path)
            }
        } else {
            if (!currentId.isNullOrEmpty() && size() > 0) {
                for (i in 0 until bgMusicList.size) {
                    if (bgMusicList[i].path == currentId) {
                        // With three items and the current one at index 2, nextIndex 3 is past the
                        // end, so the loop breaks and the first item is played below.
                        val nextIndex = i + 1
                        if (nextIndex < bgMusicList.size) {
                            LiveRoomManager.getInstance().switchBgMusic(bgMusicList[nextIndex].path)
                            return
                        }
                        break
                    }
                }
            }
            val firstItem = getItem(0)
            AppLog.logKlog("firstItem        $firstItem")
            // This wrap-around path calls playBgMusic, while every other branch calls
            // switchBgMusic.
            LiveRoomManager.getInstance().playBgMusic(firstItem?.path)
        }
    }

    /**
     * Replaces the in-memory list with the store's contents without sending a notification or
     * changing currentId.
     */
    fun restoreFromStore() {
        bgMusicList.clear()
        bgMusicList.addAll(bgMusicStore.getAll())
    }

    /**
     * Returns the live list, not a copy; changes made through it skip the store and notifications.
     */
    fun getBgMusicList(): ArrayList<MediaItem> = bgMusicList

    fun findById(aBgId: String): MediaItem? {
        // Falls back to the store when the path is not in the in-memory list.
        return bgMusicList.find { it.path == aBgId } ?: findInStore(aBgId)
    }

    fun findInStore(aBgId: String): MediaItem? = bgMusicStore.findById(aBgId)

    fun size(): Int = bgMusicList.size

    fun getCurrentId(): String? = currentId

    fun searchFirstPage(page: Int, word: String): Message {
        // The page is passed through unchanged; only the page size is fixed at 25.
        return searchBgMusic(page, 25, word)
    }

    fun setCurrentId(id: String?) {
        currentId = id
    }

    fun setShuffle(enabled: Boolean) {
        shuffle = enabled
    }

    fun setListLoop(enabled: Boolean) {
        listLoop = enabled
    }

    fun setRepeatOne(enabled: Boolean) {
        repeatOne = enabled
    }

    /**
     * Closes the store that all instances share.
     */
    fun close() {
        bgMusicStore.close()
    }

    private var listener: BgMusicListener? = null

    /** The room manager detaches the background-music listener when the host starts singing. */
    fun setListener(listener: BgMusicListener?) {
        this.listener = listener
    }

    /** The engine plays the background music; pausing switches it off. */
    fun pause() {
        // Does nothing when getOkeLive() returns null, and it keeps currentId, unlike reset.
        LiveRoomManager.getInstance().getOkeLive()?.switchBgMusiceOn(false)
    }

    /** Forgets the current track, so the next play starts again from the list. */
    fun reset() {
        currentId = null
    }

    fun loadMyListPage(page: Int): Message {
        // Uses the same 25-item page size that the full-page check in loadMyList expects.
        return loadMyList(page, 25)
    }

    fun isShuffle(): Boolean = shuffle

    fun isRepeatOne(): Boolean = repeatOne
}
