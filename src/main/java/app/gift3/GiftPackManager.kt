/*
 * Keeps a map of received gift packs keyed by name, guarded by one ReentrantLock, and counts their
 * items down once per second on a background thread. Callers either replace the whole map or
 * update one entry, and get back a code: 1 when entries were added, 2 when entries were removed, 0
 * otherwise. Readers get single entries or a shallow copy. On each tick the thread decrements item
 * timestamps, drops expired items and empty packs, refreshes expiryNotice and broadcasts changes
 * through NotifyManager keys. getOrCreateInstance builds the shared instance and starts its
 * thread; setInstance alone does not start one.
 */
package app.gift3

import api.NotifyManager
import app.model2.CouponInfo
import app.util2.AppUtils
import app.util2.TimeUtils
import java.util.concurrent.locks.ReentrantLock

class GiftPackManager() {
    /**
     * Guards giftRevInfoMap and also the CouponInfo objects in it, whose count, items and
     * expiryNotice the update thread changes in place.
     */
    private val lock = ReentrantLock()
    /**
     * Checked by the update loop before each pass; startUpdateThread clears it.
     */
    private var stopped = false
    private var updateThread: Thread? = null
    /**
     * Keyed by CouponInfo.name, as set by replaceGiftRevInfos and updateGiftRevInfo.
     */
    private val giftRevInfoMap = HashMap<String, CouponInfo>() // id -> dReceiveGiftInfo

    /**
     * Each call creates and starts another thread and overwrites updateThread. Each pass ends with
     * a one-second sleep, so item timestamps are counted as seconds left.
     */
    private fun startUpdateThread() {
        stopped = false
        updateThread = Thread {
            while (!stopped && !Thread.currentThread().isInterrupted) {
                lock.lock()
                val iterator = giftRevInfoMap.keys.iterator()
                // Names of packs that changed in this pass; they are collected under the lock and
                // broadcast only after it is released.
                val packInfoChangeMap = HashMap<String, String>()
                try {
                while (iterator.hasNext()) {
                    val key = iterator.next()
                    // The key comes from the map's own key set while the lock is held, so the
                    // lookup finds a value.
                    val giftRevInfo = giftRevInfoMap[key]!!
                    // 倒计时处理
                    if (giftRevInfo.count > 0 && giftRevInfo.items.size > 0) {
                        var expiry: Long = -1
                        // Walks items from the last index down, so removing the current item does
                        // not shift any index still to be visited. expiry ends as the smallest
                        // remaining timestamp, or -1 if no item remains.
                        for (i in giftRevInfo.items.size - 1 downTo 0) {
                            // 每次减少一秒，更新下一次到期时间，删除到期礼物，通知变更
                            val dReceiveSetInfo = giftRevInfo.items[i]
                            dReceiveSetInfo.timestamp -= 1
                            if (dReceiveSetInfo.timestamp <= 0) {
                                // An expired item takes its count out of the pack total; e.g. a
                                // pack of 5 whose item of 2 expires drops to 3.
                                giftRevInfo.count -= dReceiveSetInfo.count
                                giftRevInfo.items.remove(dReceiveSetInfo)
                                packInfoChangeMap[giftRevInfo.name ?: ""] = "change"
                            }
                            if (dReceiveSetInfo.timestamp > 0 && (expiry == -1L || dReceiveSetInfo.timestamp < expiry)) {
                                expiry = dReceiveSetInfo.timestamp
                            }
                        }
                        // Picks the notice format from the nearest expiry in seconds. Above 86400
                        // it shows whole days rounded up: 90000 gives ceil(1.04) = 2, so "2天后".
                        // Above 3600 it uses formatHms. Otherwise it uses formatDuration with
                        // milliseconds.
                        if (expiry > 24 * 60 * 60) {
                            val days =
                                Math.ceil(expiry.toDouble() / (24 * 60 * 60).toDouble()).toInt()
                            giftRevInfo.expiryNotice = days.toString() + "天后"
                        } else if (expiry > 60 * 60) {
                            giftRevInfo.expiryNotice = TimeUtils.formatHms(expiry)
                        } else {
                            giftRevInfo.expiryNotice = AppUtils.formatDuration(expiry * 1000)
                        }
                    }
                    // 移除为0
                    if (giftRevInfo.count <= 0) {
                        packInfoChangeMap[giftRevInfo.name ?: ""] = "change"
                        giftRevInfo.count = 0
                        iterator.remove()
                    }

                    // 礼物展示通知
                    NotifyManager.getInstance()
                        .notifyKey("checkGiftRevInfo", giftRevInfo)
                    NotifyManager.getInstance()
                        .notifyKey("refactorGridGiftInfo", giftRevInfo)
                }
                } finally {
                    lock.unlock()
                }

                // 背包更新
                NotifyManager.getInstance().notifyKey("refactorGiftInfo", null)
                NotifyManager.getInstance().notifyKey("refactorAlertGiftInfo", null)

                if (packInfoChangeMap.size > 0) {
                    NotifyManager.getInstance()
                        .notifyKey("LiveRoomBottomGiftViewReloadPackGiftCountChange", packInfoChangeMap)
                }

                try {
                    Thread.sleep(1000)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
        updateThread?.start()
    }

    /**
     * Returns null for a null id or an unknown name. The returned object is the live instance that
     * the update thread keeps changing.
     */
    fun getGiftInfo(gId: String?): CouponInfo? {
        var info: CouponInfo? = null
        if (gId != null) {
            lock.lock()
            info = giftRevInfoMap.get(gId)
            lock.unlock()
        }
        return info
    }

    // 0-无变化，1-有新增，2-仅有删除
    fun replaceGiftRevInfos(list: java.util.ArrayList<CouponInfo>?): Int {
        var code = 0
        // A null list leaves the map untouched and returns 0.
        if (list != null) {
            lock.lock()
            // deleteMap starts as a copy of the old entries, and each name found in the new list
            // is struck out, so what remains was dropped. Old {a,b} with new [a] leaves {b} and
            // returns 2; new [a,c] returns 1 because c is unknown; new [a,b] returns 0. Once code
            // is 1 the bookkeeping stops, since 1 outranks 2. A name repeated in the list counts
            // as new the second time. Entries with a null name are dropped.
            var deleteMap = HashMap<String, CouponInfo>(giftRevInfoMap)
            giftRevInfoMap.clear()
            val count = list.size
            for (i in 0 until count) {
                val info = list.get(i)
                val key = info.name
                if (key != null) {
                    if (code != 1) {
                        if (deleteMap.get(key) == null) {
                            code = 1 // 检测到新增
                        }
                        deleteMap.remove(key)
                    }
                    giftRevInfoMap.put(key, info)
                }
            }
            // id 对比，去除不一致重新加载
            if (code != 1 && deleteMap.size > 0) {
                code = 2 // 检测到删除且新增不存在
            }
            lock.unlock()
            return code
        }
        return code
    }

    /**
     * Stores a pack only if it has a positive count and at least one item; otherwise it removes
     * that name. Returns 1 when the stored name was absent before, 2 when a removal dropped an
     * existing entry, else 0. A null info or name returns 0 without notifying; otherwise
     * giveOverRevInfo is sent after the lock is released.
     */
    fun updateGiftRevInfo(info: CouponInfo?): Int {
        var code = 0
        if (info != null) {
            var key = info.name
            if (key != null) {
                // 加入更新
                lock.lock()
                var isExistOrigin = giftRevInfoMap.get(key) != null
                if (info.count > 0 && info.items.size > 0) {
                    // 加入新增
                    giftRevInfoMap.put(key, info)
                    if (!isExistOrigin) {
                        code = 1 // 新增
                    }
                } else {
                    giftRevInfoMap.remove(key)
                    if (isExistOrigin) {
                        code = 2 // 清零
                    }
                }
                lock.unlock()
                NotifyManager.getInstance().notifyKey("giveOverRevInfo", info)
                return code
            }
            return code
        }
        return code
    }

    /**
     * Shallow copy: the map is new, but its CouponInfo values are shared with the update thread.
     */
    fun copyGiftRevInfoMap(): HashMap<String, CouponInfo> {
        lock.lock()
        try {
            return HashMap(giftRevInfoMap)
        } finally {
            lock.unlock()
        }
    }

    companion object {
        /**
         * Setting this does not start the update thread; startUpdates or getOrCreateInstance has
         * to do that.
         */
        private var instance: GiftPackManager? = null
        fun getInstance(): GiftPackManager? = instance
        fun setInstance(instance: GiftPackManager) {
            this.instance = instance
        }

        // 开启礼物更新线程
        fun startUpdates(instance: GiftPackManager) {
            instance.startUpdateThread()
        }

        /**
         * Synchronized on the companion, so concurrent first calls build and start only one
         * instance. An instance placed earlier by setInstance is returned without starting a
         * thread.
         */
        @Synchronized
        fun getOrCreateInstance(): GiftPackManager {
            var result = getInstance()
            if (result == null) {
                result = GiftPackManager().apply {
                    setInstance(this)
                }
                startUpdates(result)
            }
            return result
        }
    }
}
