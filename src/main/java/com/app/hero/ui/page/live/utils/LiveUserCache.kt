/*
 * LiveUserCache resolves room users through three tiers: a 100-entry in-memory LRU, encrypted rows
 * in LiveUserDao, and a network fetch through the repository. Network fetches are deduplicated per
 * user id in userMap, so concurrent callers share one Deferred, which removes itself when done.
 * Fetched data is encrypted and appended to userFlow, whose debounced collector batches the writes
 * into the DAO. A disk row is used only while its age is within cacheDurationNanos, which
 * scheduleCleanup sets; otherwise the row is deleted and the caller falls through to the next
 * tier.
 */
package com.app.hero.ui.page.live.utils

import android.content.res.Resources
import android.util.LruCache
import app.core.awaitOrNull
import app.core.launchWithDefaults
import app.crypto.decryptToString
import app.crypto.encryptBytes
import app.crypto.logDebug
import app.crypto.logDebugThrowable
import app.crypto.logWarn
import app.dao.LiveUserDao
import app.entity.OkeLiveUser
import app.entity.OkeLiveUserData
import logging.AppLogger
import com.app.hero.model.ExtendedSong
import com.app.hero.model.GSON
import com.app.hero.model.hasValidUserId
import com.app.hero.model.toJsonString
import com.app.hero.ui.R
import com.welrafen.okelive.QueueUser
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import java.util.concurrent.TimeUnit

class LiveUserCache(
    private val repository: LiveRoomUserRepository,
    private val coroutineScope: CoroutineScope,
    private val liveDao: LiveUserDao,
    private val resources: Resources
) {

    /**
     * Keyed by user id and filled as a side effect of every successful decode or fetch; clearCache
     * evicts entries by id.
     */
    private val userCache = LruCache<Long, RoomUser>(100)

    // 用户信息缓存时效（纳秒）
    private var cacheDurationNanos: Long = 0L

    /**
     * Holds in-flight fetches; both getOrPut and the removal in the Deferred's finally block run
     * under synchronized(userMap), because the removal happens on Dispatchers.Default.
     */
    private val userMap by lazy { LinkedHashMap<Long, Deferred<RoomUser?>>() }

    private val defaultNickName: String by lazy {
        resources.getString(R.string.user_information_loading)
    }

    /**
     * Rows waiting for the debounced batch insert; the collector in init writes the whole current
     * list at once.
     */
    private val userFlow = MutableStateFlow(emptyList<OkeLiveUserData>())

    /**
     * Read from ChatChannel.config on every access, so a fetch uses the room that is current when
     * it runs.
     */
    private val rid: Int get() = ChatChannel.config.roomId

    init {
        // With debounce(500) and collectLatest, a burst of appends within 500 ms produces one
        // insertItems call with the latest list, and a new emission cancels an insert still in
        // progress.
        coroutineScope.launchWithDefaults {
            // 抑制短时间内过多的插入请求
            userFlow.debounce(500L).collectLatest { list ->
                liveDao.insertItems(list)
            }
        }
    }

    /**
     * 解密用户信息并缓存
     */
    private fun ByteArray.toRoomUser(key: Long): RoomUser? {
        return try {
            val json = decryptToString()
            val parsed: RoomUser = GSON.fromJson(json, RoomUser::class.java)
            // uid is overwritten with the row's key, so the cached user always matches the id it
            // is stored under, whatever the JSON holds; a decrypt or parse failure returns null.
            val user = parsed.copy(uid = key)
            userCache.put(key, user) // 更新缓存
            user
        } catch (e: Exception) {
            AppLogger.logDebugThrowable(e) { "toRoomUser" }
            null
        }
    }

    /**
     * 恢复用户、检查缓存时效
     * @return 用户信息
     */
    private suspend fun OkeLiveUserData.cachedUser(): RoomUser? {
        // Example: a 60 s duration is 60_000_000_000 ns; a row stamped 90 s ago has age
        // 90_000_000_000, which fails the check and counts as expired. Under the default of 0, any
        // row with a positive age is treated as expired.
        val bytes = if (cacheDurationNanos >= System.nanoTime() - timestamp) {
            bytes.toRoomUser(id)
        } else {
            null // 需要更新数据
        }
        // The row is deleted both when it has expired and when it could not be decoded.
        if (bytes == null) {
            liveDao.deleteByIds(longArrayOf(id))// 数据过期或无法解析，清除后重新获取
        }
        return bytes
    }

    /**
     * 追加用户数据，稍后批量写入数据库
     */
    private fun appendUserData(id: Long, userData: ByteArray, version: Int) {
        // update retries atomically, so appends from parallel fetch coroutines don't overwrite
        // each other; the nanoTime stamp uses the same clock that cachedUser compares against.
        userFlow.update {
            it + OkeLiveUserData(
                id = id,
                ver = version,
                bytes = userData.encryptBytes(),
                timestamp = System.nanoTime()
            )
        }
    }

    /**
     * 异步获取用户信息并缓存。
     *
     * 若该用户已有进行中的请求则直接复用，否则在 [scope] 中启动协程，通过仓库获取用户信息，
     * 更新内存缓存并追加待写入数据库的用户数据。
     * 出现异常时返回 null；无论成功还是失败，结束时都会从用户映射中移除该用户的异步协程。
     *
     * @param tid 用户ID。
     * @param scope 协程作用域，用于启动协程。
     * @return 获取用户对象的异步结果，获取失败时为 null。
     */
    private fun fetchUserAsync(tid: Long, scope: CoroutineScope): Deferred<RoomUser?> {
        // A second call for the same tid gets the existing Deferred; async starts eagerly, so the
        // fetch begins even if nobody awaits it.
        return synchronized(userMap) { userMap.getOrPut(tid) {
            scope.async(Dispatchers.Default) {
                try {
                    // A failed repository result gives null, and runCatching turns any conversion
                    // failure into null without touching the caches.
                    repository.getRoomUserBaseInfo(rid, tid).getOrNull()?.run {
                        runCatching {
                            AppLogger.logWarn {
                                "QueueUser server id:${this.userId} - ver:${this.cacheVersion}"
                            }
                            val user = toRoomUser()
                            // 更新缓存
                            userCache.put(tid, user)

                            val gson = user.toJsonString()
                            val userData = gson.toByteArray()
                            // 保存用户数据
                            appendUserData(tid, userData, this.cacheVersion)

                            user
                        }.getOrNull()
                    }

                } catch (e: Exception) {
                    null // 异常处理
                } finally {
                    AppLogger.logWarn { "fetchUserDataAsync finally $tid" }
                    // Removing the entry on both success and failure means the next call starts a
                    // fresh fetch; a successful result stays available through userCache.
                    synchronized(userMap) { userMap.remove(tid) }
                }
            }
        } }
    }

    /**
     * 保存用户数据的suspend函数。
     * 它首先根据给定的用户数据创建本地用户对象并插入数据库，清除失效用户的缓存，
     * 然后启动协程，将用户数据缓存起来，并为无载具标识的用户更新载具标识。
     *
     * @param userList 用户数据列表，包含需要保存的用户信息。
     */
    suspend fun saveUsers(userList: Array<QueueUser>) {
        // 将用户数据转换为本地用户对象列表
        val vehicle = userList.map {
            // 创建本地用户对象
            OkeLiveUser(it)
        }.toTypedArray()

        // Ids returned by refreshUsers are dropped from memory and disk, so their stale data is
        // fetched again.
        if (vehicle.isNotEmpty()) {
            // 插入用户，返回失效用户
            val ids = liveDao.refreshUsers(vehicle)
            AppLogger.logDebug { "replaceUser expired: $ids" }

            // 清除失效用户的缓存
            clearCache(ids.toLongArray(), true)
        }

        // The launch is not awaited. All rows in the batch share one timestamp, and they are
        // inserted directly rather than through the debounced userFlow.
        coroutineScope.launch {
            val ts = System.nanoTime()

            // Users without userData are skipped here.
            val items = userList.mapNotNull { user ->
                user.userData?.let {
                    AppLogger.logWarn { "QueueUser sdk id:${user.userId} - ver:${user.version}" }
                    OkeLiveUserData(
                        id = user.userId,
                        ver = user.version,
                        bytes = it.encryptBytes(),
                        timestamp = ts
                    )
                }
            }

            if (items.isNotEmpty()) {
                liveDao.insertItems(items)
            }
        }

        // 针对无载具用户处理载具标识
        coroutineScope.launch {
            // Only users with non-empty userData and a negative vehicle flag are updated, with
            // vehicleFlag as 1 or 0; toRoomUser also fills userCache along the way.
            userList.filter { it.userData != null && it.userData?.isNotEmpty() == true && it.getVehicleFlag() < 0 }
                .forEach {
                    it.toRoomUser()?.let { user ->
                        liveDao.updateVehicle(it.userId, user.vehicleFlag)
                    }
                }
        }
    }

    /**
     * 解析用户数据
     *
     */
    private fun QueueUser.toRoomUser(): RoomUser? {
        return userData?.toRoomUser(userId)
    }

    /**
     * 刷新用户数据
     *
     * @param user 包含用户数据的对象，其中包括用户的版本号和其他相关信息。
     */
    suspend fun refreshUser(
        user: QueueUser,
    ): RoomUser? {
        val roomUser = user.toRoomUser()
        // Example: a flag of -1 with a parsed user whose id is valid gives veh 1, while a flag of
        // 2 is kept as 2.
        val f = if (user.getVehicleFlag() < 0) {
            if (roomUser.hasValidUserId) 1 else 0
        } else {
            user.getVehicleFlag().toInt()
        }
        // The new row is only queued here, while deleteUser below removes the stored row right
        // away; the queued row is written later by the debounced collector.
        user.userData?.let {
            // 保存用户数据
            appendUserData(user.userId, it, user.version)
        }
        // 清除用户数据
        deleteUser(user.userId)
        // 更新版本号
        liveDao.updateUsers(arrayOf(OkeLiveUser(id = user.userId, ver = user.version, veh = f)))
        return roomUser
    }

    /**
     * 清除指定 ID 列表的缓存。
     *
     * @param ids 需要清除缓存的用户 ID 列表，以 LongArray 形式传入。
     * @param disk 是否同时清除数据库中的数据。
     */
    suspend fun clearCache(ids: LongArray, disk: Boolean = false) {
        // An empty array returns before any logging or DAO call.
        if (ids.isEmpty()) return
        AppLogger.logDebug { "clearCache disk: $disk, ${ids.joinToString()}" }
        ids.forEach {
            userCache.remove(it)
        }
        if (disk) {
            liveDao.deleteByIds(ids)
        }
    }

    /**
     * 设置缓存时效并清理数据库中的用户数据
     */
    suspend fun scheduleCleanup(uInfoCacheDur: Int) {
        // Example: 30 seconds becomes 30_000_000_000 ns.
        cacheDurationNanos = TimeUnit.SECONDS.toNanos(uInfoCacheDur.toLong())
        liveDao.clearPending()
        liveDao.clearAll()
        // A zero or negative duration skips the expiry deletion.
        if (cacheDurationNanos > 0) {
            // 清除超过缓存时效的数据
            liveDao.deleteExpired(System.nanoTime() - cacheDurationNanos)
        }
        liveDao.resetAll()
    }

    /**
     * 清除用户数据
     */
    suspend fun deleteUser(tid: Long) {
        liveDao.deleteById(tid)
    }

    /**
     * 预获取用户信息
     */
    fun prefetchUser(tid: Long, scope: CoroutineScope) {
        // The Deferred is discarded; any later fetchUserAsync call for this tid reuses it while it
        // is still in flight.
        fetchUserAsync(tid, scope)
    }

    // 传递协程作用域方便取消作业
    suspend fun getUser(
        tid: Long,
        scope: CoroutineScope = coroutineScope,
        onUpdate: (ExtendedSong) -> Unit
    ): ExtendedSong {
        // Lookup order is memory, then a disk row that is still fresh, then a placeholder that
        // uses the loading nickname.
        var found: ExtendedSong? = userCache.get(tid)
        if (found == null) {
            found = liveDao.getById(tid)?.cachedUser()
            if (found == null) {
                found = IncompleteLiveUser(RoomUser(tid, defaultNickName))
            }
        }
        // 需要更新时，异步获取用户信息并回调
        if (found.isEnabled) {
            // The refreshed user is passed to onUpdate within the caller's scope, so cancelling
            // that scope drops the callback.
            scope.launch {
                fetchUserAsync(tid, this)
                    .awaitOrNull { "JobCancellationException: GetLiveUser onUpdate" }
                    ?.let { user ->
                        onUpdate.invoke(user)
                    }
            }
        }
        return found
    }

    /**
     * 获取单个用户信息
     */
    suspend fun fetchUser(tid: Long): RoomUser? {
        // 首先尝试从内存缓存中获取用户信息
        userCache.get(tid)?.let { return it }
        // 如果内存缓存中没有，尝试从磁盘缓存中获取
        val minutes = liveDao.getById(tid)?.cachedUser()
        // 如果内存缓存和磁盘缓存中都没有用户信息
        if (minutes == null) {
            // 启动异步请求，从网络获取并更新缓存数据
            return fetchUserAsync(tid, coroutineScope)
                .awaitOrNull { "JobCancellationException: GetLiveUser" }
        }
        // 如果在磁盘缓存中找到用户信息，直接返回
        return minutes
    }

    /**
     * Unlike getUser, this reads the supplied row instead of querying the DAO and never fetches
     * from the network; a placeholder is returned if both tiers miss.
     */
    suspend fun getUserWithFallback(tid: Long, data: OkeLiveUserData?): ExtendedSong {
        var user: ExtendedSong? = userCache.get(tid)
        if (user == null) {
            user = data?.cachedUser()
        }
        if (user == null) {
            user = IncompleteLiveUser(RoomUser(tid, defaultNickName))
        }
        return user
    }

    suspend fun hasUsers(userIds: LongArray): Boolean {
        if (userIds.isEmpty()) return true // 空列表视为已存在

        return liveDao.containsIds(userIds)
    }

    fun observeUsers(vararg tid: Long): Flow<Boolean> {
        // The ids are passed unchanged to the DAO's existence flow.
        return liveDao.observeExists(*tid)
    }

    /**
     * 扩展属性，用于确定用户的载具标识
     *
     * - 用户ID有效时返回1，表示有载具
     * - 否则返回0，表示没有载具
     *
     * @return Int 载具标识，1表示有载具，0表示无载具
     */
    private val ExtendedSong.vehicleFlag: Int get() = if (hasValidUserId) 1 else 0

}
