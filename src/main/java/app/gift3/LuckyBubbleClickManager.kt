/*
 * Claims lucky bubble rewards on background threads and queues failed claims for later reporting.
 * claimBubble starts a thread that posts an encrypted form body to the reward endpoint and may
 * show or broadcast a reward tip. Any exception during a claim saves a record to ErrorBubbleStore
 * and calls startWorker. The worker loop sends all stored records together once per second and
 * deletes them once handled, ending and clearing worker only when the store is empty.
 */
package app.gift3

import android.text.TextUtils
import app.download2.AccountDbManager
import app.gift2.GiftMessage
import app.live.honor.ErrorBubbleStore
import app.live2.LiveRoomManager
import app.net.ApiEndpoint
import app.net.NetworkClient
import app.net.UrlConfig
import app.util2.AppLog
import app.util2.AppUtils
import app.util2.JsonUtil
import com.app.hero.ui.R
import com.welrafen.kcrypt.KCryptor
import api.NotifyManager
import org.json.JSONObject

class LuckyBubbleClickManager {
    /**
     * Set while the report loop runs; startWorker creates a thread only when this is null, and the
     * loop clears it only inside synchronized(this) after finding the store empty.
     */
    private var worker: Thread? = null

    @Synchronized
    fun startWorker() {
        if (worker == null) {
            worker = Thread(Runnable { this.runReportLoop() })
            worker!!.start()
        }
    }

    /**
     * Returns at once; every call gets its own thread, so repeated claims are each sent.
     */
    fun claimBubble(bubbleInfo: BubbleManager.BubbleInfo) {
        Thread(Runnable { this.sendRewardRequest(bubbleInfo) }).start()
    }

    private fun runReportLoop() {
        while (true) {
            try {
                val bubbleStoreRead = ErrorBubbleStore()

                val allInfo = bubbleStoreRead.loadErrorBubbles()
                if (allInfo.size > 0) {
                    val processed = this.reportFailedBubbles(allInfo)
                    // If the report is not accepted, the records stay stored and are sent again on
                    // the next pass, one second later.
                    if (processed) {
                        bubbleStoreRead.deleteErrorBubbles(allInfo)
                    }
                } else {
                    // The store is read again under the monitor startWorker uses: a claim that
                    // failed after the first read has either saved its record before this check,
                    // so the loop continues, or calls startWorker after worker is cleared here,
                    // which starts a new thread.
                    val done = synchronized(this) {
                        val empty = bubbleStoreRead.loadErrorBubbles().size == 0
                        if (empty) {
                            worker = null
                        }
                        empty
                    }
                    if (done) {
                        break
                    }
                }
            } catch (e: Exception) {
                // Store, network or JSON errors end only this pass; the records stay and the loop
                // retries.
                e.printStackTrace()
            } finally {
                try {
                    // The finally block also runs when the loop breaks, so the thread waits one
                    // second before ending.
                    Thread.sleep(1000)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    private fun sendRewardRequest(bubbleInfo: BubbleManager.BubbleInfo) {
        try {
            val api = NetworkClient()
            // Example: bubbleId 7, count 3 and current user 42 give
            // luckId=7&luckyType=3&userId=42.
            val parm = ("luckId=" + bubbleInfo.bubbleId + "&luckyType=" + bubbleInfo.count + "&userId="
                    + AccountDbManager.getInstance().getCurrentUserId())
            AppLog.logKlog("点击了泡泡:$parm")
            val url = UrlConfig.resolveApiUrl(ApiEndpoint.SEND_LUCK_PAOPAO_REWARD)
            // A null response skips all handling without throwing, so nothing is saved for retry
            // in that case.
            var obj = api.sendPostForBytes(url, KCryptor.encrypt(parm.toByteArray(charset("utf-8"))))
            if (obj != null) {
                if (KCryptor.isEncrypted(obj)) {
                    obj = KCryptor.decrypt(obj)
                }
                val objStr = obj!!.toString(charset("utf-8"))
                AppLog.logKlog("领取泡泡奖励:$objStr")
                val out = JSONObject(objStr)
                // Only an o value of 0 counts as success; any other value throws so the catch
                // below stores the bubble as failed.
                if (JsonUtil.getJsonInt(out, "o") == 0) {
                    val rewardTip = JsonUtil.getJsonString(out, "rewardTip")
                    // A missing or empty rewardTip skips the chat message, but hasPackGift is
                    // still checked.
                    if (rewardTip != null && !rewardTip.isEmpty()) {
                        val isAllTip = JsonUtil.getJsonInt(out, "isAllTip")

                        val msg = GiftMessage()
                        msg.setUserId(LiveRoomManager.getInstance().getSongOwnerId())
                        msg.setSendUserId(LiveRoomManager.getInstance().currentUserId)

                        val keyArrays = ArrayList<String>()

                        val keyColorArrays = ArrayList<Int?>()
                        keyColorArrays.add(
                            AppUtils.getColorCompat(R.color.live_chat_msg_color)
                        )

                        val linkKeyArrays = ArrayList<String>()
                        msg.setUserlvArrays(ArrayList<Int?>())
                        msg.setKeyArrays(keyArrays)
                        msg.setKeyColorArrays(keyColorArrays)
                        msg.setLinkKeyArrays(linkKeyArrays)

                        msg.setMsgContent(rewardTip)
                        msg.setType(0)

                        // isAllTip 0 shows the tip in this client's UI only, 1 sends it through
                        // sendOkeMsg, and any other value shows nothing.
                        if (isAllTip == 0) {
                            LiveRoomManager.getInstance().postUiMsg(msg)
                        } else if (isAllTip == 1) {
                            LiveRoomManager.getInstance().sendOkeMsg(msg)
                        }
                    }

                    val hasPackGift = JsonUtil.getJsonInt(out, "hasPackGift")
                    if (hasPackGift == 1) {
                        NotifyManager.getInstance().notifyKey(
                            "LiveRoomButtomGiftViewReloadBubblePackGift",
                            null
                        )
                    }
                } else {
                    throw Exception("领取泡泡失败")
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // Record format is userId-bubbleId-count, e.g. 42-7-3, which reportFailedBubbles later
            // joins with commas.
            val errorStrBubble =
                AccountDbManager.getInstance().getCurrentUserId() + "-" + bubbleInfo.bubbleId + "-" + bubbleInfo.count
            val bubbleStoreWrite = ErrorBubbleStore()
            bubbleStoreWrite.saveErrorBubble(errorStrBubble)
            this.startWorker()
        }
    }

    /**
     * Returns true when the given records may be deleted from the store, false to keep them for
     * another pass.
     */
    private fun reportFailedBubbles(allInfo: ArrayList<String>): Boolean {
        val api = NetworkClient()
        // Example: records 42-7-3 and 42-9-1 become the body 42-7-3,42-9-1 before encryption.
        val parm = TextUtils.join(",", allInfo)
        val url = UrlConfig.resolveApiUrl(ApiEndpoint.SEND_LUCK_PAOPAO_REWARD_ERROR_UP)
        var result: ByteArray? = null
        try {
            result = api.sendPostForBytes(url, KCryptor.encrypt(parm.toByteArray(charset("utf-8"))))
        } catch (e: Exception) {
            e.printStackTrace()
            val message = e.localizedMessage
            // An exception whose message contains code=404 counts as handled, so the records are
            // deleted instead of retried every second.
            if (message != null && message.contains("code=404")) {
                return true
            }
            result = null
        }

        if (result != null) {
            if (KCryptor.isEncrypted(result)) {
                result = KCryptor.decrypt(result)
            }

            val resultStr = result!!.toString(charset("utf-8"))
            AppLog.logKlog("上报领取失败的泡泡记录:$resultStr")
            val out = JSONObject(resultStr)
            if (JsonUtil.getJsonInt(out, "o") == 0) {
                val tip = JsonUtil.getJsonString(out, "tip")
                // The tip is shown only while the live room reports isStarted, addressed from and
                // to the current user.
                if (tip != null && tip.length > 0 && LiveRoomManager.getInstance()
                        .isStarted()
                ) {
                    val msg = GiftMessage()
                    msg.setUserId(AccountDbManager.getInstance().getCurrentUserId())
                    msg.setSendUserId(AccountDbManager.getInstance().getCurrentUserId())

                    val keyArrays = ArrayList<String>()

                    val keyColorArrays = ArrayList<Int?>()
                    keyColorArrays.add(
                        AppUtils.getColorCompat(R.color.live_chat_msg_color)
                    )

                    val linkKeyArrays = ArrayList<String>()

                    msg.setUserlvArrays(ArrayList<Int?>())
                    msg.setKeyArrays(keyArrays)
                    msg.setKeyColorArrays(keyColorArrays)
                    msg.setLinkKeyArrays(linkKeyArrays)

                    msg.setMsgContent(tip)
                    msg.setType(0)

                    LiveRoomManager.getInstance().postUiMsg(msg)
                }
                return true
            }
        }
        // Reached on an empty response or a non-zero o; a JSON parse error instead throws to
        // runReportLoop, which also keeps the records.
        return false
    }

    companion object {
        private var instance: LuckyBubbleClickManager? = null

        /**
         * Creates the shared instance on first call and returns the same one afterwards.
         */
        fun getInstance(): LuckyBubbleClickManager {
            if (instance == null) {
                instance = LuckyBubbleClickManager()
            }
            return instance as LuckyBubbleClickManager
        }
    }
}
