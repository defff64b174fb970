/*
 * Fetches per-user room info in the background, one task per user id, by reading a local cache
 * first and falling back to an encrypted HTTP post. start and startInstant only record a
 * UserInfoTask in taskMap under the lock and hand its runnable to a pool. The runnable checks the
 * cache, fetches if needed, builds a UserInfo2 and posts it through NotifyManager. Setting a
 * task's state to -1 or emptying taskMap makes a running runnable return at its next check.
 * getOrCreate must come before use, and releaseInstance clears the map and shuts both pools down.
 */
package com.app.hero.ui.live.complement

import api.NotifyManager
import app.gift2.SongInfo
import app.gift2.UserInfo2
import app.live2.LiveRoomManager
import app.net.ApiEndpoint
import app.net.NetworkClient
import app.net.UrlConfig
import app.share.CharsetConstants
import app.util2.AppLog
import app.util2.AppUtils
import app.util2.JsonUtil
import app.util2.PrefsHelper
import com.welrafen.kcrypt.KCryptor
import org.json.JSONObject
import java.util.concurrent.Executors
import java.util.concurrent.locks.ReentrantLock

class UserInfoQueue {
    /**
     * Holds the singleton and builds cache keys; keys that read LiveRoomManager's songId change
     * whenever the room's current song changes.
     */
    companion object CacheKeys {
        private var instance: UserInfoQueue? = null

        /**
         * The first call creates the queue and evicts expired cache entries once; later calls
         * return the same instance until releaseInstance.
         */
        @Synchronized
        fun getOrCreate(): UserInfoQueue =
            instance
                ?: UserInfoQueue().also {
                    instance = it
                    it.evictStale()
                }

        /**
         * After this the old instance's pools accept no work, and the next getOrCreate builds a
         * fresh queue.
         */
        fun releaseInstance() {
            instance?.releaseAll()
            instance = null
        }

        fun carListKey() = "|KtvCarListUserInfo|"
        fun chorusListKey(songId: Long) = "|KtvChorusListUserInfo${songId}|"
        fun chorusUserKey(songId: Long, info: String) = "|KtvChorusUserInfo?${songId}&${info}|"
        /**
         * The id is included only when positive: deleteUserKey(7) gives |KtvDeleteUserInfo?7|,
         * while 0 or -1 give |KtvDeleteUserInfo|.
         */
        fun deleteUserKey(userId: Long) = if (userId > 0) "|KtvDeleteUserInfo?${userId}|" else "|KtvDeleteUserInfo|"
        fun friendsListKey() = "|KtvFriendsListUserInfo|"
        /**
         * A non-positive songId falls back to the room's current song: with current songId 42,
         * honorListKey(0) gives |KtvHonorListUserInfo42|.
         */
        fun honorListKey(songId: Long) = "|KtvHonorListUserInfo${if (songId > 0) songId else LiveRoomManager.getInstance().songId}|"
        fun honorUserKey(songId: Long) = "|KtvHonorUserInfo?${songId}|"
        fun lmListKey() = "|KtvLmListUserInfo${LiveRoomManager.getInstance().songId}|"
        fun lmUserKey() = "|KtvLmUserInfo${LiveRoomManager.getInstance().songId}|"
        fun privateChatKey() = "|KtvPrivateChatUserInfo|"
        fun sendGiftKey() = "|KtvSendGiftUserInfo${LiveRoomManager.getInstance().songId}|"
        fun updateUserKey() = "|KtvUpdateUserInfo|"
        /** The room owner's info, which the live screen redraws its owner views from. */
        fun ownerKey() = "|KtvOwnerUserInfo|"

        /** These keys under the names that the list adapters and the room manager call them by. */
        @JvmField
        val keys: CacheKeys = this
        /**
         * Each alias only forwards, for example getKey to sendGiftKey and getTag to
         * friendsListKey, so changing a base key changes every caller of its alias.
         */
        fun getInstance() = getOrCreate()
        fun clearCache() = releaseInstance()
        fun getKey() = sendGiftKey()
        fun getTag() = friendsListKey()
        fun getReason() = privateChatKey()
        fun getCurrentKey() = lmListKey()
        fun getRequestTag() = carListKey()
        fun buildUserInfo() = lmUserKey()
        fun buildKey(songId: Long) = honorUserKey(songId)
        fun keyFor(songId: Long) = honorListKey(songId)
        fun resolveUserInfo(userId: Long) = deleteUserKey(userId)
        fun resolveChorusInfo(songId: Long, info: String) = chorusUserKey(songId, info)
    }

    /**
     * Guards taskMap and each task's state and otherStr, which both start paths and the runnables
     * change.
     */
    private val lock = ReentrantLock()
    /**
     * Holds at most one pending or running task per user id; an entry leaves when its runnable
     * finishes or startInstant replaces it.
     */
    private val taskMap = mutableMapOf<String, UserInfoTask>()
    /**
     * Runs the scheduling steps and the immediate tasks, with no limit on threads.
     */
    private val dynamicPool = Executors.newCachedThreadPool()
    /**
     * Tasks from start run here at most three at a time, apart from the immediate tasks.
     */
    private val fixedPool = Executors.newFixedThreadPool(3)
    private val httpClient = NetworkClient()
    private var infoCache = UserInfoCache()

    /**
     * Empty ids are ignored. A task already in state 1 only gets the tag appended, while a waiting
     * task is cancelled and replaced by one that runs at once.
     */
    fun startInstant(userId: String, roomId: String, version: Int, otherStr: String?) {
        if (userId.isEmpty() || roomId.isEmpty()) return
        AppLog.logKlog("HouserUserInfoQueue start Instantly $userId $otherStr")
        dynamicPool.execute {
            lock.lock()
            var tag = otherStr ?: ""
            val existing = taskMap[userId]
            var shouldCreate = false
            if (existing != null) {
                if (existing.state == 1) {
                    // A tag already contained in otherStr is not added again, so repeated calls
                    // with the same tag do not grow it.
                    if (tag.length > 0 && !existing.otherStr.contains(tag)) existing.otherStr += tag
                } else {
                    // A task that has not started yet is replaced by an immediate one
                    existing.state = -1
                    taskMap.remove(userId)
                    // The old task's tags come first: old "x" plus new "y" gives "xy".
                    tag = existing.otherStr + tag
                    shouldCreate = true
                }
            } else {
                shouldCreate = true
            }
            if (shouldCreate) {
                val task = UserInfoTask().also {
                    it.userId = userId
                    it.roomId = roomId
                    it.otherStr = tag
                    it.state = 1
                    it.version = version
                }
                taskMap[userId] = task
                dynamicPool.execute(createRunnable(task))
            }
            lock.unlock()
        }
    }

    /**
     * If the user already has a task, only its tag is merged and no second request is made; a new
     * task stays in state 0 until its runnable starts.
     */
    fun start(userId: String, roomId: String, version: Int, otherStr: String?) {
        if (userId.isEmpty() || roomId.isEmpty()) return
        AppLog.logKlog("HouserUserInfoQueue start $userId $otherStr")
        dynamicPool.execute {
            lock.lock()
            var tag = otherStr ?: ""
            val existing = taskMap[userId]
            if (existing != null) {
                if (tag.length > 0 && !existing.otherStr.contains(tag)) existing.otherStr += tag
            } else {
                UserInfoTask().also {
                    it.userId = userId
                    it.roomId = roomId
                    it.otherStr = tag
                    it.version = version
                }.let {
                    taskMap[userId] = it
                    fixedPool.execute(createRunnable(it))
                }
            }
            lock.unlock()
        }
    }

    /**
     * Clearing the map makes running runnables stop at their next isEmpty check; shutdown accepts
     * no new work.
     */
    private fun releaseAll() {
        lock.lock()
        taskMap.clear()
        lock.unlock()
        dynamicPool.shutdown()
        fixedPool.shutdown()
    }

    /**
     * Cancellation is checked before the cache read, before building the result, and before
     * notifying, so a task replaced by startInstant stops at the next check.
     */
    private fun createRunnable(task: UserInfoTask): Runnable = Runnable {
        lock.lock()
        // Moving a queued task to running makes a later startInstant merge into it instead of
        // replacing it.
        if (task.state == 0) task.state = 1
        lock.unlock()
        if (task.state == -1 || taskMap.isEmpty()) return@Runnable
        var shouldRefresh = false
        var cachedData: ByteArray? = null
        var cachedJson: JSONObject? = null
        // The cached entry needs a refresh when missing, expired or of another version
        infoCache.readUserInfo(task.userId) { data, _, time ->
            cachedData = data
            shouldRefresh = data == null
            if (!shouldRefresh) {
                // A negative duration disables expiry. Times are in seconds: with duration 3600
                // and a stored time of 1000, a read at 4700 gives 3700 > 3600 and refreshes.
                val timeout = PrefsHelper.getUserInfoCacheDuration()
                if (timeout >= 0) {
                    val now = kotlin.math.floor((System.currentTimeMillis() / 1000).toDouble())
                    shouldRefresh = now - time > timeout
                }
            }
            if (!shouldRefresh && data != null) {
                // Cached bytes are stored as received, so they may still be encrypted.
                val decrypted = if (KCryptor.isEncrypted(data)) KCryptor.decrypt(data) else data
                if (decrypted != null) {
                    try {
                        val jsonObj = JSONObject(String(decrypted, CharsetConstants.UTF_8))
                        cachedJson = jsonObj
                        // A task version of -1000 skips this check; otherwise a missing or
                        // different "l" forces a fetch while the parsed cache is kept as a
                        // fallback.
                        if (task.version != -1000 && (jsonObj.isNull("l") || JsonUtil.getJsonInt(jsonObj, "l") != task.version)) shouldRefresh = true
                    } catch (e: Exception) {
                        shouldRefresh = true
                        e.printStackTrace()
                    }
                } else shouldRefresh = true
            }
        }
        if (task.state == -1 || taskMap.isEmpty()) return@Runnable
        // Starting from the parsed cache means that when the cache was only of another version and
        // the request fails, that cached JSON is still used.
        var resultJson = cachedJson
        var userInfo: UserInfo2? = null
        if (resultJson == null || shouldRefresh) {
            AppLog.logKlog("HouserUserInfoQueue task go http ${task.userId}")
            var fetchedBytes: ByteArray? = null
            try {
                AppLog.logKlog("UserInfoQueue go http ${task.userId}")
                val endpoint = UrlConfig.resolveApiUrl(ApiEndpoint.GET_KTV_ROOM_USER_BASE_INFO)
                // User and room ids are posted as a and b, and the whole form string is encrypted
                // before sending.
                val postData = "a=${task.userId}&b=${task.roomId}"
                val encrypted = AppUtils.encryptString(postData)
                // A failed request is logged and leaves fetchedBytes null, which leads to the
                // fallback below.
                fetchedBytes = httpClient.sendPostForBytes(endpoint, encrypted)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            if (fetchedBytes != null) {
                val decrypted = if (KCryptor.isEncrypted(fetchedBytes)) KCryptor.decrypt(fetchedBytes) else fetchedBytes
                if (decrypted != null) {
                    try {
                        val jsonObj = JSONObject(String(decrypted, CharsetConstants.UTF_8))
                        // Only a response whose "o" is 0 is cached and used; any other reply is
                        // dropped.
                        if (!jsonObj.isNull("o") && JsonUtil.getJsonInt(jsonObj, "o") == 0) {
                            val now = kotlin.math.ceil((System.currentTimeMillis() / 1000).toDouble())
                            // Bytes are saved as received, with the time rounded up to whole
                            // seconds for the expiry check above.
                            infoCache.saveUserInfo(task.userId, fetchedBytes, 0, now)
                            resultJson = jsonObj
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
            if (resultJson == null) {
                // Fall back to the cached bytes when the request gave nothing usable
                val staleData = cachedData
                // This runs when the entry had expired: its bytes were never parsed above, so an
                // expired entry still serves when the request fails.
                if (staleData != null) {
                    val decrypted = if (KCryptor.isEncrypted(staleData)) KCryptor.decrypt(staleData) else staleData
                    if (decrypted != null) {
                        try {
                            resultJson = JSONObject(String(decrypted, CharsetConstants.UTF_8))
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }
            }
        }
        if (task.state == -1 || taskMap.isEmpty()) return@Runnable
        if (resultJson != null) {
            userInfo = UserInfo2()
            userInfo.userId = JsonUtil.getJsonString(resultJson, "a")
            userInfo.nickName = JsonUtil.getJsonString(resultJson, "b")
            // Null and empty icon URLs both end up as a single space.
            userInfo.iconUrl = JsonUtil.getJsonString(resultJson, "c") ?: " "
            if (userInfo.iconUrl.isEmpty()) userInfo.iconUrl = " "
            userInfo.userLiveLevel = JsonUtil.getJsonInt(resultJson, "d")
            userInfo.stageBgAnimId = JsonUtil.getJsonInt(resultJson, "e")
            userInfo.headDressUrl = JsonUtil.getJsonString(resultJson, "f")
            userInfo.headDressType = JsonUtil.getJsonInt(resultJson, "g")
            val headDressUrl = userInfo.headDressUrl
            // headDress is only overwritten when a head dress URL is present.
            if (headDressUrl != null) userInfo.headDress = headDressUrl
            userInfo.clientPlatform = JsonUtil.getJsonString(resultJson, "j")
            userInfo.sdkVersion = JsonUtil.getJsonString(resultJson, "k")
            userInfo.drivingCarId = JsonUtil.getJsonString(resultJson, "h")
            userInfo.currentCarImgUrl = JsonUtil.getJsonString(resultJson, "i")
            // A car is built only when both its id and its image URL are present.
            if (!userInfo.drivingCarId.isNullOrEmpty() && !userInfo.currentCarImgUrl.isNullOrEmpty()) {
                userInfo.currentCar = SongInfo(userInfo.drivingCarId, "", userInfo.currentCarImgUrl, false)
            }
            userInfo.avatarFrame = "-1"
            // Overwrites the "-1" above; the safe-call chain gives null when LiveRoomManager or
            // its queueManager is null.
            userInfo.avatarFrame = LiveRoomManager.getInstance()?.queueManager?.getLevelName(userInfo.userLiveLevel)
            val newLevel = JsonUtil.getJsonInt(resultJson, "l")
            // invalidLevel carries the new version only when it changed: task version -1000 and a
            // response "l" of 5 give 5, while equal versions give -1000.
            userInfo.invalidLevel = if (task.version != newLevel) newLevel else -1000
            task.version = newLevel
        }
        if (task.state == -1 || taskMap.isEmpty()) return@Runnable
        // Removal also marks the task -1, so a later start for the same user creates a new task
        // instead of merging into this one.
        removeTask(task.userId)
        // When no JSON was obtained, the task is still removed but nothing is posted.
        if (userInfo != null) {
            AppLog.logKlog("HouserUserInfoQueue task end ${task.userId}, ${task.otherStr}")
            LiveRoomManager.getInstance().putUserPosition(userInfo, userInfo.invalidLevel)
            task.userInfo = userInfo
            // Listeners receive the whole task, so they see userInfo together with the merged
            // otherStr tags.
            NotifyManager.getInstance().notifyKey("LIVEKTVUPDATEUSERINFONOCATION", task)
        }
    }

    /**
     * This runs once per new instance, and a negative duration keeps every entry.
     */
    private fun evictStale() {
        PrefsHelper.getUserInfoCacheDuration().let { duration ->
            if (duration >= 0) infoCache.deleteExpired(duration.toDouble())
        }
    }

    /**
     * The entry is removed and marked cancelled under the lock, so the scheduling steps see the
     * map and state change together.
     */
    private fun removeTask(userId: String) {
        lock.lock()
        taskMap.remove(userId)?.state = -1
        lock.unlock()
    }

    /**
     * Only the stored bytes are dropped; a task already running for this user is not stopped and
     * may save a new entry.
     */
    fun removeUserCache(userId: String) {
        infoCache.removeUserInfo(userId)
    }
}
