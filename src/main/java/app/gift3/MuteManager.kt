/*
 * Tracks mute flags for users in a live room. muteStates maps each user id to a small map holding
 * MUTE_STATUS as a Boolean and MUTE_MIC_STATUS as an Int; every access to it takes lock, and
 * readers fetch the inner map under the lock but read it after releasing it. loadMuteDic replaces
 * the whole map with received data, the setters change one user's entry, and syncMuteStatus sends
 * a snapshot as a type 10 message. lmUserIds is a separate id list, filled from the playing song's
 * blocked ids.
 */
package app.gift3

import app.download2.AccountDbManager
import app.gift2.GiftMessage
import app.live2.LiveRoomManager
import app.util2.AppLog
import com.welrafen.okelive.QueueUser
import java.util.concurrent.locks.ReentrantLock

class MuteManager {
    /**
     * q轮唱单独处理
     */
    private var lmUserIds: ArrayList<String>? = null

    /**
     * 静音状态暂存
     * {userId:{key:value}}
     */
    private val muteStates = HashMap<String, Any>()

    /**
     * 麦上用户静音锁
     */
    private val lock: ReentrantLock = ReentrantLock()

    /**
     * 麦上用户静音相关信息
     */
    private val muteInfo = HashMap<String, HashMap<String, Any>>()

    /**
     * 清空静音状态
     */
    private fun clearMuteStates() {
        lock.lock()
        muteStates.clear()
        lock.unlock()
    }

    /**
     * 添加某个用户静音状态
     *
     * @param muteStatus true 静音 false 非静音
     * @param userId     用户id
     */
    private fun putMuteStatus(muteStatus: Boolean, userId: String) {
        lock.lock()
        // Reuses an existing inner map so other keys survive: {u1:{MUTE_MIC_STATUS:1}} after
        // putMuteStatus(true, u1) becomes {u1:{MUTE_MIC_STATUS:1, MUTE_STATUS:true}}.
        var value = HashMap<String, Any>()
        if (muteStates[userId] != null) {
            value = muteStates[userId] as HashMap<String, Any>
        }
        value["MUTE_STATUS"] = muteStatus
        muteStates[userId] = value
        lock.unlock()
    }

    /**
     * 添加q轮唱
     *
     * @param userId 用户id
     */
    fun addUserId(userId: String?) {
        if (userId == null || userId.isEmpty()) {
            return
        }
        // No-op until loadMuteDic has set lmUserIds, and again after reset sets it to null.
        if (lmUserIds != null) {
            lmUserIds!!.add(userId)
        }
    }

    /**
     * 获取某个用户静音状态
     *
     * @param userId 用户id
     * @return true 静音 false 非静音
     */
    fun isMuted(userId: String?): Boolean {
        if (userId == null || userId.isEmpty()) {
            return false
        }

        lock.lock()
        if (muteStates[userId] != null) {
            val value = muteStates[userId] as HashMap<String, Any>?

            lock.unlock()

            val muteStatus = value?.get("MUTE_STATUS")
            // A missing or non-Boolean MUTE_STATUS reads as not muted, including the empty entries
            // syncMuteStatus adds for blocked ids.
            if (muteStatus != null && muteStatus is Boolean) {
                return muteStatus
            }
        } else {
            lock.unlock()
        }
        return false
    }

    /**
     * 获取q轮唱
     *
     * @param lmUserIdList 用户id集合
     * @return 用户id集合
     */
    fun getUserIds(lmUserIdList: ArrayList<String>?): ArrayList<String>? {
        // Returns the stored list itself when set, otherwise the argument unchanged, which may be
        // null.
        if (lmUserIds != null) {
            return lmUserIds as ArrayList<String>
        }
        return lmUserIdList
    }

    /**
     * 麦上用户是否静音
     *
     * @param userId 静音用户id
     * @return true 静音 false 非静音
     */
    fun isMicMuted(userId: String): Boolean {
        lock.lock()
        if (muteStates[userId] != null) {
            val value = muteStates[userId] as HashMap<String, Any>
            lock.unlock()

            // Only a stored value of 1 counts as mic-muted; 0 or a missing key gives false.
            if (value["MUTE_MIC_STATUS"] != null) {
                val muteStatus = value["MUTE_MIC_STATUS"] as Int
                if (muteStatus == 1) {
                    return true
                }
            }
        } else {
            lock.unlock()
        }
        return false
    }

    /**
     * 发送静音状态通知
     *
     * @param aUser 用户对象
     */
    fun syncMuteStatus(aUser: QueueUser?) {
        if (aUser == null) {
            return
        }

        val currentUserId = AccountDbManager.getInstance().getCurrentUserId()
        val currentSongItem = LiveRoomManager.getInstance().getPlayingSong()
        // Sends only when the current user owns the playing song and its count is 0; otherwise the
        // call does nothing.
        if (currentSongItem != null && currentSongItem.getUserId() != null && currentUserId != null &&
            (currentSongItem.getUserId() == currentUserId) && currentSongItem.getCount() == 0
        ) {
            val mTime = 1000
            try {
                // Blocks the calling thread for one second before building the snapshot; an
                // interrupt is logged and sending continues.
                Thread.sleep(mTime.toLong())
                AppLog.getInstance().logDebug("线程睡了" + mTime + "毫秒之后才发送静音状态")
            } catch (e: InterruptedException) {
                e.printStackTrace()
            }

            val blockedIds = currentSongItem.getBlockedIds()
            if (blockedIds != null) {
                lock.lock()
                // Each blocked id without an entry gets an empty one so it appears in the
                // snapshot; existing entries stay as they are.
                for (userId in blockedIds) {
                    if (muteStates[userId] == null) {
                        muteStates[userId] = HashMap<String, Any>()
                    }
                }
                lock.unlock()
            }

            val giftMessage = GiftMessage()
            giftMessage.setType(10)
            giftMessage.setSendUserId(currentUserId)
            giftMessage.setUserId(aUser.userId.toString())
            giftMessage.setMsgContent("MUTE_STATUS")
            giftMessage.dictMute = HashMap()
            lock.lock()
            // putAll copies the top-level map under the lock, so later additions to muteStates do
            // not change the sent dict; the inner maps are the same objects.
            giftMessage.dictMute.putAll(muteStates as HashMap<String, HashMap<String, Any>>)
            lock.unlock()
            LiveRoomManager.getInstance().sendOkeMsg(giftMessage)
        }
    }

    /**
     * 设置静音状态
     *
     * @param muteStatus true 静音 false 非静音
     * @param userId     用户id
     */
    fun setMuted(muteStatus: Boolean, userId: String?) {
        if (userId == null || userId.isEmpty()) return

        // The lock is released before putMuteStatus takes it again, so the check and the write are
        // separate steps.
        lock.lock()
        val item = muteStates[userId]
        lock.unlock()

        if (item == null) {
            putMuteStatus(muteStatus, userId)
        } else {
            val statusItem = item as HashMap<String, Any>?
            val status = statusItem!!["MUTE_STATUS"]
            // Writes only when the stored Boolean differs or none is stored: with true stored,
            // setMuted(true, id) changes nothing and setMuted(false, id) overwrites it.
            if (status != null && status is Boolean) {
                if (status != muteStatus) {
                    putMuteStatus(muteStatus, userId)
                }
            } else {
                putMuteStatus(muteStatus, userId)
            }
        }
    }

    /**
     * 加载静音状态dic
     *
     * @param muteDic {userId:{key:value}}
     */
    fun loadMuteDic(muteDic: HashMap<String, HashMap<String, Any>>) {
        lock.lock()
        // Replaces every entry, so locally set mic statuses are dropped unless the received dict
        // contains them.
        muteStates.clear()
        muteStates.putAll(muteDic)
        lock.unlock()

        val currentSongItem = LiveRoomManager.getInstance().getPlayingSong()
        // lmUserIds changes only when the playing song has blocked ids; otherwise the previous
        // list stays.
        if (currentSongItem != null && currentSongItem.getBlockedIds() != null) {
            lmUserIds = currentSongItem.getBlockedIds()
        }
    }

    /**
     * 移除某个用户静音状态
     *
     * @param userId 用户id
     */
    fun removeMuteStatus(userId: String?) {
        if (userId == null || userId.isEmpty()) {
            return
        }

        lock.lock()
        if (muteStates[userId] != null) {
            // Removes the whole entry, mute and mic status alike.
            muteStates.remove(userId)
        }
        lock.unlock()
    }

    /**
     * 移除q轮唱
     *
     * @param userId 用户id
     */
    fun removeUserId(userId: String?) {
        if (userId == null || userId.isEmpty()) {
            return
        }
        if (lmUserIds != null) {
            lmUserIds!!.remove(userId)
        }
    }

    /**
     * 重置静音
     */
    fun reset() {
        clearMuteStates()
        // Besides clearing both collections, passes true to setMuteLocal; getUserIds then returns
        // its argument until loadMuteDic sets lmUserIds again.
        LiveRoomManager.getInstance().setMuteLocal(true)
        if (lmUserIds != null) {
            lmUserIds!!.clear()
        }
        lmUserIds = null
    }

    /**
     * 设置麦上静音状态
     *
     * @param userId 静音用户id
     * @param status 0关闭 1开启
     */
    fun setMicMuted(userId: String, status: Int) {
        //设置麦克静音
        lock.lock()
        var value: HashMap<String, Any>
        // Creates the entry when missing and keeps any MUTE_STATUS already stored.
        if (muteStates[userId] != null) {
            value = muteStates[userId] as HashMap<String, Any>
        } else {
            value = HashMap()
            muteStates[userId] = value
        }
        value["MUTE_MIC_STATUS"] = status
        muteStates[userId] = value
        lock.unlock()
    }
}
