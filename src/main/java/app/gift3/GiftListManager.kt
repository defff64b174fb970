/*
 * Fetches the room's gift list from the server and turns its JSON into gift items and tab groups
 * kept in memory. It also queues animation files for download on one background thread.
 * fetchGiftList either parses the response at once or, with needParser false, saves an encrypted
 * copy under the gift-list cache key. loadCachedGiftList feeds the cached text back through
 * parseGiftList. Each successful parse clears and rebuilds giftMap, tabList, selectedGift and the
 * pending queue, and a parse of server data with a non-zero "o" code falls back to the cache.
 */
package app.gift3

import app.download2.AccountDbManager
import app.error.NetworkException
import app.gift.ui.LiveRoomBottomGiftView
import app.gift2.GiftMessage
import app.gift2.UserEnjoyInfo
import app.live.honor.HonorInfoStore
import app.model3.GiftGroup
import app.model3.GiftItem
import app.net.ApiEndpoint
import app.net.NetworkClient
import app.net.UrlConfig
import app.util2.AppLog
import app.util2.CacheKeys
import app.util2.DataCacheUtil
import app.util2.DeviceInfo
import app.util2.JsonUtil
import com.app.hero.ui.live.view.SvgaDownloader
import com.welrafen.kcrypt.KCryptor
import org.json.JSONArray
import org.json.JSONObject
import java.net.URLDecoder
import java.util.concurrent.ConcurrentHashMap

class GiftListManager {
    /**
     * Created on the first fetch and reused after that.
     */
    private var httpClient: NetworkClient? = null
    /**
     * Keyed by the gift's host (field a1), so a later item with the same host replaces the earlier
     * one.
     */
    private val giftMap = HashMap<String, GiftItem>()
    private val tabList = ArrayList<GiftGroup>()
    /**
     * Set to the last item with sort order 3. It is reset to null on each successful parse.
     */
    private var selectedGift: GiftItem? = null
    /**
     * A concurrent map, because the download thread iterates and removes entries while parsing
     * adds and clears them.
     */
    private val pendingGifts = ConcurrentHashMap<String, GiftItem>()
    /**
     * Non-null while a download pass runs. queueDownload starts a thread only when this is null.
     */
    private var downloadThread: Thread? = null
    /**
     * Supplies the row and column copied into sort-order-1 gifts. It must be set before parsing
     * for them to be filled.
     */
    private var info: UserEnjoyInfo? = null

    fun setInfo(info: UserEnjoyInfo?) {
        this.info = info
    }

    @Throws(NetworkException::class)
    fun fetchGiftList(
        roomId: String,
        needParser: Boolean
    ) {
        // Fails before any request is built when no network is available.
        if (!NetworkClient.isNetworkAvailable()) {
            throw NetworkException()
        }
        if (httpClient == null) {
            httpClient = NetworkClient()
        }
        val platform: Int = DeviceInfo.getPlatformType()
        val userId: String? = AccountDbManager.getInstance().getCurrentUserId()
        val version: String? = DeviceInfo.getAppVersionName()

        // Values are not URL-encoded, and a null user id or version is sent as the text "null".
        val params: String =
            "platform=" + platform + "&user_id=" + userId + "&version=" + version + "&room_id=" + roomId


        val baseUrl: String = UrlConfig.resolveApiUrl(ApiEndpoint.GET_GIFT_LIST_V2)

        if (needParser) {
            AppLog.logKlog("从服务器获取礼物列表并解析")
        } else {
            AppLog.logKlog("从服务器获取礼物列表,不需要解析")
        }
        try {
            var responseBytes: ByteArray? =
                httpClient!!.sendGetForBytes(baseUrl + "?" + params)
            // Only responses that KCryptor recognises as encrypted are decrypted. Plain responses
            // are used as they are.
            if (responseBytes != null && KCryptor.isEncrypted(responseBytes)) {
                responseBytes = KCryptor.decrypt(responseBytes)
            }
            // A null response throws here. The exception is caught below, so the list stays
            // unchanged.
            val responseJson: String = String(responseBytes!!, Charsets.UTF_8)
            if (needParser) {
                // An empty body is skipped. Parse errors reach the catch below and are only
                // printed.
                if (responseJson.length > 0) {
                    parseGiftList(responseJson, false)
                }
            } else {
                val root: JSONObject = JSONObject(responseJson)
                // Only a success code of 0 is cached. The decrypted bytes are encrypted again
                // before saving.
                if (!root.isNull("o") && root.getInt("o") == 0) {
                    val encryptedData: ByteArray = KCryptor.encrypt(responseBytes)
                    if (encryptedData.size > 16) {
                        DataCacheUtil.saveBytes(
                            CacheKeys.giftListCacheKey(),
                            encryptedData
                        )
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * dontSaveCache is true when the JSON came from the cache. In that case a bad code deletes the
     * cache instead of falling back again, so the recursion goes at most one level deep.
     */
    @Throws(Exception::class)
    private fun parseGiftList(
        responseJson: String,
        dontSaveCache: Boolean
    ) {
        val str: String = "礼物列表:\r\n" + responseJson
        AppLog.logChunked("gift", str)
        val root: JSONObject = JSONObject(responseJson)
        if (root.isNull("o") || root.getInt("o") != 0) {
            if (dontSaveCache) {
                DataCacheUtil.deleteFile(CacheKeys.giftListCacheKey())
            } else {
                val cached: String? = DataCacheUtil.readUtf8String(CacheKeys.giftListCacheKey())
                if (cached != null && cached!!.length > 0) {
                    parseGiftList(cached, true)
                }
            }
            return
        }
        // Everything is cleared only after the code check passes, so a failed response keeps the
        // previous list.
        pendingGifts.clear()
        giftMap.clear()
        tabList.clear()
        selectedGift = null
        val giftArray: JSONArray = JsonUtil.getJsonArray(root, "a")
        for (i in 0..<giftArray.length()) {
            val item: JSONObject = giftArray.getJSONObject(i)
            val gift: GiftItem = GiftItem()
            gift.setHost(JsonUtil.getJsonString(item, "a1"))
            gift.setToken(JsonUtil.getJsonString(item, "a2"))
            gift.setRegion(JsonUtil.getJsonString(item, "a3"))
            gift.setRetryCount(JsonUtil.getJsonInt(item, "a4"))
            gift.setCacheDir(JsonUtil.getJsonString(item, "a5"))
            gift.setVersion(JsonUtil.getJsonInt(item, "a6"))
            gift.setLanguage(JsonUtil.getJsonString(item, "a7"))
            gift.setProxy(JsonUtil.getJsonString(item, "a8"))
            gift.setUserAgent(JsonUtil.getJsonString(item, "a9"))
            gift.setEndpoint(JsonUtil.getJsonString(item, "a10"))
            gift.setSortOrder(JsonUtil.getJsonInt(item, "a11"))
            // Sort order 1 also reads a URL-decoded a13, a15 and a16. When info is set, it stores
            // the row, column and a15 value as honor data for the current user. Sort order 3 only
            // reads a16 and becomes selectedGift.
            if (gift.getSortOrder() == 1) {
                gift.setApiKey(URLDecoder.decode(JsonUtil.getJsonString(item, "a13"), "UTF-8"))
                gift.setPollInterval(JsonUtil.getJsonInt(item, "a15"))
                gift.setCookie(JsonUtil.getJsonString(item, "a16"))
                if (this.info != null) {
                    gift.setPort(this.info!!.getRow())
                    gift.setTimeoutMs(this.info!!.getColumn())
                    val currentId: String = AccountDbManager.getInstance().getCurrentUserId()
                    HonorInfoStore().saveHonor(
                        UserEnjoyInfo(
                            gift.getPort(),
                            gift.getTimeoutMs(),
                            gift.getPollInterval()
                        ), currentId
                    )
                }
            } else if (gift.getSortOrder() == 3) {
                gift.setCookie(JsonUtil.getJsonString(item, "a16"))
                selectedGift = gift
            }
            gift.setMode(JsonUtil.getJsonInt(item, "a19"))
            gift.setLimit(JsonUtil.getJsonInt(item, "a20"))
            gift.setLabel(JsonUtil.getJsonString(item, "a21"))
            gift.setDelay(JsonUtil.getJsonInt(item, "a22"))
            gift.setBatchSize(JsonUtil.getJsonInt(item, "a23"))
            gift.sourceUrl = JsonUtil.getJsonString(item, "a24")
            gift.index = JsonUtil.getJsonInt(item, "a25")
            gift.width = JsonUtil.getJsonInt(item, "a26")
            gift.height = JsonUtil.getJsonInt(item, "a27")
            gift.depth = JsonUtil.getJsonInt(item, "a28")
            gift.path = JsonUtil.getJsonString(item, "a29")
            // The sound manager gets each gift's host, source URL and index as the gift is parsed.
            GiftSoundManager.instance.updateGiftSound(
                gift.getHost(),
                gift.sourceUrl,
                gift.index
            )
            // A missing a1 throws here and aborts the parse. Gifts already added stay in giftMap,
            // but no tabs are built.
            giftMap.put(gift.getHost()!!, gift)
            queueDownload(gift)
        }
        val tabArray: JSONArray = JsonUtil.getJsonArray(root, "e")
        for (i in 0..<tabArray.length()) {
            val item: JSONObject = tabArray.getJSONObject(i)
            val tab: GiftGroup = GiftGroup()
            tab.setLabel(JsonUtil.getJsonString(item, "e1"))
            tab.setIndex(JsonUtil.getJsonInt(item, "e3"))
            val tagsStr: String? = JsonUtil.getJsonString(item, "e2")
            if (tagsStr != null) {
                // e2 lists gift hosts separated by "|". For example, "g1|g2" gives the tags [g1,
                // g2].
                tab.setTags(tagsStr.split("|"))
            }
            val title: String? = JsonUtil.getJsonString(item, "e4")
            if (title != null && title.length > 0) {
                tab.title = "|" + title + "|"
            }
            tabList.add(tab)
            if (tab.getTags() != null) {
                // Children follow the tag order. Tags naming a host that is not in giftMap are
                // skipped, so tabs refer only to gifts from this same response.
                for (tagHost in tab.getTags()!!) {
                    val tagGift: GiftItem? = giftMap.get(tagHost)
                    if (tagGift != null) {
                        tab.children.add(tagGift)
                    }
                }
            }
        }
        // The flag is true only when zxNewRule equals 1.
        LiveRoomBottomGiftView.setZxNewRule(JsonUtil.getJsonInt(root, "zxNewRule") == 1)
        // Only server data is saved as text, so parsing the cache never rewrites it.
        if (!dontSaveCache) {
            DataCacheUtil.saveText(CacheKeys.giftListCacheKey(), responseJson)
        }
    }

    /**
     * Skips hosts already queued, and gifts whose mode is not 1 or that have no label (the
     * animation URL).
     */
    private fun queueDownload(gInfo: GiftItem) {
        if (pendingGifts.containsKey(gInfo.getHost())) {
            return
        }
        if (gInfo.getMode() != 1 || gInfo.getLabel() == null) {
            return
        }
        pendingGifts.put(gInfo.getHost()!!, gInfo)
        // Only one thread runs at a time. Entries added while it runs are taken by its current
        // iteration or by the next pass it starts.
        if (downloadThread == null) {
            downloadThread = Thread(Runnable { this.downloadPending(gInfo) })
            downloadThread!!.start()
        }
    }

    /**
     * gInfo is used only in the log line; the loop works on every pending entry. An entry is
     * removed once download returns or runs out of memory; the next parse queues it again.
     */
    private fun downloadPending(gInfo: GiftItem) {
        // The iterator of a ConcurrentHashMap never throws ConcurrentModificationException, so
        // queueing and clearing can go on during the loop.
        val it: MutableIterator<MutableMap.MutableEntry<String, GiftItem>> =
            pendingGifts.entries.iterator()
        while (it.hasNext()) {
            val entry: MutableMap.MutableEntry<String, GiftItem> = it.next()
            val giftId: String = entry.key
            val gInfoData: GiftItem = entry.value
            try {
                AppLog.getInstance().logDebug("下 载svga文件:" + gInfo.getHost())
                // A fresh downloader handles each entry. The label is the URL, the batch size is
                // the version and path is the frame.
                val svgaDownloader: SvgaDownloader = SvgaDownloader(null, null)
                val giftMessage: GiftMessage = GiftMessage()
                giftMessage.setGiftId(giftId)
                giftMessage.setGiftAnimDataUrl(gInfoData.getLabel())
                giftMessage.setGiftAnimVersion(gInfoData.getBatchSize())
                giftMessage.giftFrame = gInfoData.path
                svgaDownloader.download(giftMessage, false)
                it.remove()
            } catch (ex: OutOfMemoryError) {
                it.remove()
            }
            try {
                // Pauses 50 ms between entries.
                Thread.sleep(50)
            } catch (ie: Exception) {
            }
        }
        // Gifts queued after the iterator passed them get a pass of their own; the reference is
        // cleared once none is left, so the next queueDownload starts a new thread.
        if (pendingGifts.isEmpty()) {
            downloadThread = null
        } else {
            downloadPending(gInfo)
        }
    }

    /**
     * Passes true, so the cached text is not saved again and a cached reply with a bad code
     * deletes the file.
     */
    fun loadCachedGiftList() {
        try {
            val cached: String? = DataCacheUtil.readUtf8String(CacheKeys.giftListCacheKey())
            if (cached != null && cached!!.length > 0) {
                parseGiftList(cached, true)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Empties the queue. A running pass then finds the map empty at its end and clears
     * downloadThread.
     */
    fun clearPending() {
        pendingGifts.clear()
    }

    /**
     * Returns a copy in HashMap order, not in sort order.
     */
    fun getGiftList(): ArrayList<GiftItem> {
        return ArrayList<GiftItem>(giftMap.values)
    }

    /**
     * Returns the live map, which the next parse clears and refills.
     */
    fun getGiftMap(): HashMap<String, GiftItem> {
        return giftMap
    }

    /**
     * Returns the live list, which the next parse clears and refills.
     */
    fun getTabs(): ArrayList<GiftGroup> {
        return tabList
    }
}
