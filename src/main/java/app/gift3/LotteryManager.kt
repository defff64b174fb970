/*
 * Runs a live-room lottery for the logged-in user. Incoming messages are parsed into RoomInfo and
 * shown as a LotteryOverlay in the LiveActivity on top; they are queued when one is already
 * showing or no LiveActivity is in front. mLotteryId marks the shown lottery, and
 * handleLotteryInfo, ensureLotteryDispatched and dismissLottery clear it and pop the next queued
 * entry. The send methods report lottery stages to the room as type 15 GiftMessages with
 * lotteryEvent "1" (start) to "6" (ended), but only after a first shown lottery has set isEnabled.
 * LotteryEndThread posts the ticket list to the end endpoint and shows a dialog on failure.
 */
package app.gift3

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import app.dialog2.LotteryOverlay
import app.download2.AccountDbManager
import app.gift2.GiftMessage
import app.live2.LiveRoomManager
import app.model2.Gift
import app.model2.Label
import app.model2.RoomInfo
import app.net.ApiEndpoint
import app.net.NetworkClient
import app.net.UrlConfig
import app.share.CharsetConstants
import app.ui.dialog.IosAlertDialog
import app.util2.AppUtils
import com.app.hero.ui.R
import com.app.hero.ui.context.ActivityStackManager
import com.app.hero.ui.page.live.LiveActivity
import com.welrafen.kcrypt.KCryptor
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.lang.ref.WeakReference

// 抽奖管理类
class LotteryManager() {
    /**
     * Empty means no overlay is up. showLottery sets it from RoomInfo.name and reset clears it;
     * while it is non-empty, handleLotteryMessage queues new lotteries.
     */
    private var mLotteryId: String = "" // 弹起标识
    /**
     * Set by showLottery and left alone by reset, so it keeps the user of the last shown lottery.
     */
    private var mRewardUserId: String = "" // 抽奖用户标识
    /**
     * Cleared by showLottery and reset, set by markFinished.
     */
    private var mLotteryEnd: Boolean = false
    /**
     * Weak, so the manager does not keep the overlay alive. It is assigned on the UI thread after
     * the overlay is built, so it can still be null just after showLottery returns.
     */
    private var mLotteryView: WeakReference<LotteryOverlay>? = null

    // 等待抽奖队列
    private val mLotteryQueue = ArrayList<RoomInfo>()

    /**
     * The top activity, but only when it is a LiveActivity; null means lotteries wait in the
     * queue.
     */
    private val currentLiveActivity: FragmentActivity?
        get() {
            val activity =
                ActivityStackManager.getInstance().topActivity
            return if (activity is LiveActivity)
                activity
            else null
        }

    /**
     * Copies server keys onto RoomInfo fields: rewardUserId→author, rewardUserName→title,
     * rewardUserIcon→description, lotteryId→name, activityName→summary, countDown→level,
     * countDownRounds→total, countDownClose→rank. Missing or null keys leave the RoomInfo
     * defaults.
     */
    private fun parseLotteryInfo(jsonObject: JSONObject): RoomInfo {
        val lotteryInfo = RoomInfo()
        if (!jsonObject.isNull("rewardUserId")) {
            lotteryInfo.author = jsonObject.optString("rewardUserId")
        }
        if (!jsonObject.isNull("rewardUserName")) {
            lotteryInfo.title = jsonObject.optString("rewardUserName")
        }
        if (!jsonObject.isNull("rewardUserIcon")) {
            lotteryInfo.description = jsonObject.optString("rewardUserIcon")
        }
        if (!jsonObject.isNull("lotteryId")) {
            lotteryInfo.name = jsonObject.optString("lotteryId")
        }
        if (!jsonObject.isNull("activityName")) {
            lotteryInfo.summary = jsonObject.optString("activityName")
        }
        if (!jsonObject.isNull("countDown")) {
            lotteryInfo.level = jsonObject.optInt("countDown")
        }
        if (!jsonObject.isNull("countDownRounds")) {
            lotteryInfo.total = jsonObject.optInt("countDownRounds")
        }
        if (!jsonObject.isNull("countDownClose")) {
            lotteryInfo.rank = jsonObject.optInt("countDownClose")
        }
        // Each giftList entry becomes a Gift (id→name, name→label, imgUrl→iconUrl, type→amount).
        // getJSONObject throws JSONException on a non-object entry, which handleLotteryMessage
        // catches.
        if (!jsonObject.isNull("giftList")) {
            val giftList = jsonObject.optJSONArray("giftList")
            if (giftList != null && giftList.length() > 0) {
                val countV = giftList.length()
                var i = 0
                while (i < countV) {
                    val gift = Gift()
                    val tempObject: JSONObject = giftList.getJSONObject(i)
                    if (!tempObject.isNull("id")) {
                        gift.name = tempObject.optString("id")
                    }
                    if (!tempObject.isNull("name")) {
                        gift.label = tempObject.optString("name")
                    }
                    if (!tempObject.isNull("imgUrl")) {
                        gift.iconUrl = tempObject.optString("imgUrl")
                    }
                    if (!tempObject.isNull("type")) {
                        gift.amount = tempObject.optInt("type")
                    }
                    lotteryInfo.gifts.add(gift)
                    i++
                }
            }
        }
        // Each rewardList entry becomes a Label (rewardId→key, rewardGiftId→value).
        if (!jsonObject.isNull("rewardList")) {
            val rewardList = jsonObject.optJSONArray("rewardList")
            if (rewardList != null && rewardList.length() > 0) {
                val countV = rewardList.length()
                for (i in 0 until countV) {
                    val label = Label()
                    val tempObject =
                        rewardList.getJSONObject(i) as JSONObject
                    if (!tempObject.isNull("rewardId")) {
                        label.key = tempObject.optString("rewardId")
                    }
                    if (!tempObject.isNull("rewardGiftId")) {
                        label.value = tempObject.optString("rewardGiftId")
                    }
                    lotteryInfo.tags.add(label)
                }
            }
        }
        // count mirrors the number of rewards; e.g. three rewardList entries give 3.
        lotteryInfo.count = lotteryInfo.tags.size
        return lotteryInfo
    }

    private fun showLottery(lotteryInfo: RoomInfo?) {
        // Does nothing unless there is at least one gift, one reward and a LiveActivity in front.
        // So showLottery(null) is a no-op and mLotteryId keeps its value.
        if (lotteryInfo != null && lotteryInfo.gifts.size > 0 && lotteryInfo.tags.size > 0) {
            val activity = currentLiveActivity
            if (activity != null) {
                mLotteryEnd = false
                mLotteryId = lotteryInfo.name
                mRewardUserId = lotteryInfo.author
                // From here on the send methods transmit; nothing in this class sets it back to
                // false.
                isEnabled = true

                // 显示对话框
                activity.runOnUiThread(object : Runnable {
                    override fun run() {
                        // The LiveActivity layout must hold lotteryRootView as a ViewGroup; the
                        // cast throws otherwise.
                        val lotteryRootView = activity.findViewById<View>(
                            R.id.lotteryRootView
                        ) as ViewGroup
                        val lotteryView =
                            LotteryOverlay(activity, lotteryRootView)
                        lotteryView.show(lotteryInfo)
                        mLotteryView = WeakReference<LotteryOverlay>(lotteryView)
                    }
                })
            }
        }
    }

    /**
     * Pops the next queued lottery only when none is showing.
     */
    fun ensureLotteryDispatched() {
        if (mLotteryId.isEmpty()) {
            handleLotteryInfo(null)
        }
    }

    /**
     * reset runs first so the next entry can take over mLotteryId. The queue head is removed only
     * when a LiveActivity is on top, and it is removed even if showLottery rejects it for lacking
     * gifts or rewards. When info is given, event 5 is sent if more lotteries are waiting and
     * event 6 if the queue is empty.
     */
    fun handleLotteryInfo(info: RoomInfo?) {
        reset()
        if (mLotteryQueue.size > 0) {
            // 依次弹起
            val activity = ActivityStackManager.getInstance().topActivity
            if (activity is LiveActivity) {
                val lotteryInfo = mLotteryQueue.first()
                showLottery(lotteryInfo)
                mLotteryQueue.remove(lotteryInfo)
            }
            if (info != null) {
                sendLotteryCountdownEnd(info)
            }
        } else if (info != null) {
            sendLotteryEndedNotice(info)
        }
    }

    /**
     * The dismiss comes before reset because reset drops the overlay reference.
     */
    fun clearAll() {
        mLotteryQueue.clear()
        mLotteryView?.get()?.dismiss()
        reset()
    }

    /**
     * Each call starts a separate LotteryEndThread, so the request and any dialog happen off the
     * caller's thread.
     */
    fun requestLotteryEnd(info: RoomInfo) {
        // 请求结束
        val thread = LotteryEndThread(info)
        thread.start()
    }

    /**
     * Dismisses on the UI thread, then clears state and shows the next queued lottery without
     * sending an event.
     */
    fun dismissLottery() {
        mLotteryView?.get()?.dismissOnUiThread()
        handleLotteryInfo(null)
    }

    /**
     * Event "6": the lottery is over and nothing is queued. Like the other senders, it returns
     * silently until isEnabled is true.
     */
    fun sendLotteryEndedNotice(lotteryInfo: RoomInfo) {
        if (!isEnabled) {
            return
        }
        val otherContent = JSONObject()
        otherContent.putOpt("lotteryId", lotteryInfo.name)
        otherContent.putOpt("lotteryEvent", "6")
        otherContent.putOpt("rewardUserId", lotteryInfo.author)
        val lotteryMessage = GiftMessage()
        lotteryMessage.sendUserId = AccountDbManager.getInstance().loginUserIdOrDefault
        lotteryMessage.type = 15
        lotteryMessage.otherMsgContent = otherContent
        LiveRoomManager.getInstance().sendOkeMsg(lotteryMessage)
    }

    /**
     * Event "5": this countdown ended and another queued lottery follows.
     */
    fun sendLotteryCountdownEnd(lotteryInfo: RoomInfo) {
        if (!isEnabled) {
            return
        }
        val otherContent = JSONObject()
        otherContent.putOpt("lotteryId", lotteryInfo.name)
        otherContent.putOpt("lotteryEvent", "5")
        otherContent.putOpt("rewardUserId", lotteryInfo.author)
        val lotteryMessage = GiftMessage()
        lotteryMessage.sendUserId = AccountDbManager.getInstance().loginUserIdOrDefault
        lotteryMessage.type = 15
        lotteryMessage.otherMsgContent = otherContent
        LiveRoomManager.getInstance().sendOkeMsg(lotteryMessage)
    }

    /**
     * Acts only on event type 0 addressed to the logged-in user; an absent lotteryEvent also reads
     * as 0. Other users' events and non-zero types go to showLottery(null), which does nothing. An
     * empty rewardUserId skips everything.
     */
    fun handleLotteryMessage(lotteryEvent: JSONObject?) {
        if (lotteryEvent == null) {
            return
        }
        try {
            var rewardUserId = ""
            if (!lotteryEvent.isNull("rewardUserId")) {
                rewardUserId = lotteryEvent.optString("rewardUserId")
            }
            val type = if (!lotteryEvent.isNull("lotteryEvent"))
                lotteryEvent.optInt("lotteryEvent") else 0
            if (rewardUserId.isNotEmpty()) {
                val loginUserId =
                    AccountDbManager.getInstance().loginUserIdOrDefault
                if (loginUserId == rewardUserId && type == 0) {
                    val lotteryInfo = parseLotteryInfo(lotteryEvent)
                    // The shown name and avatar come from the local account and replace the values
                    // parsed from the message.
                    val userInfo = AccountDbManager.getInstance().findUserInfo(loginUserId)
                    lotteryInfo.title = userInfo.nickName
                    lotteryInfo.description = userInfo.headUrl
                    val currTime = System.currentTimeMillis()
                    // The server lotteryId is replaced by the user id plus the current time in
                    // milliseconds; e.g. "u1" at 12345 ms gives "u112345". Each received lottery
                    // therefore gets its own key.
                    lotteryInfo.name = rewardUserId + currTime
                    // One lottery at a time: while an id is set, new ones wait for
                    // handleLotteryInfo.
                    if (mLotteryId.isNotEmpty()) {
                        mLotteryQueue.add(lotteryInfo)
                        return
                    }
                    // When no LiveActivity is in front, the lottery is kept for later;
                    // ensureLotteryDispatched or handleLotteryInfo shows it once one is.
                    if (currentLiveActivity == null) {
                        // 等待前台响应时弹起
                        mLotteryQueue.add(lotteryInfo)
                        return
                    }
                    showLottery(lotteryInfo)
                } else {
                    showLottery(null)
                }
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * Event "4": a round finished.
     */
    fun sendLotteryRoundEnd(lotteryInfo: RoomInfo) {
        if (!isEnabled) {
            return
        }
        val otherContent = JSONObject()
        otherContent.putOpt("lotteryId", lotteryInfo.name)
        otherContent.putOpt("lotteryEvent", "4")
        otherContent.putOpt("rewardUserId", lotteryInfo.author)
        val lotteryMessage = GiftMessage()
        lotteryMessage.sendUserId = AccountDbManager.getInstance().loginUserIdOrDefault
        lotteryMessage.type = 15
        lotteryMessage.otherMsgContent = otherContent
        LiveRoomManager.getInstance().sendOkeMsg(lotteryMessage)
    }

    /**
     * Event "3": a round began.
     */
    fun sendLotteryRoundStart(lotteryInfo: RoomInfo) {
        if (!isEnabled) {
            return
        }
        val otherContent = JSONObject()
        otherContent.putOpt("lotteryId", lotteryInfo.name)
        otherContent.putOpt("lotteryEvent", "3")
        otherContent.putOpt("rewardUserId", lotteryInfo.author)
        val lotteryMessage = GiftMessage()
        lotteryMessage.sendUserId = AccountDbManager.getInstance().loginUserIdOrDefault
        lotteryMessage.type = 15
        lotteryMessage.otherMsgContent = otherContent
        LiveRoomManager.getInstance().sendOkeMsg(lotteryMessage)
    }

    /**
     * Event "2": the winner announcement.
     */
    fun sendLotteryWinnerNotice(lotteryInfo: RoomInfo) {
        if (!isEnabled) {
            return
        }
        val otherContent = JSONObject()
        otherContent.putOpt("lotteryId", lotteryInfo.name)
        otherContent.putOpt("lotteryEvent", "2")
        otherContent.putOpt("rewardUserId", lotteryInfo.author)
        val lotteryMessage = GiftMessage()
        lotteryMessage.sendUserId = AccountDbManager.getInstance().loginUserIdOrDefault
        lotteryMessage.type = 15
        lotteryMessage.otherMsgContent = otherContent
        LiveRoomManager.getInstance().sendOkeMsg(lotteryMessage)
    }

    /**
     * Event "1": writes back the keys that parseLotteryInfo reads, except lotteryId, activityName,
     * countDown, countDownRounds and the gift type. handleLotteryMessage acts only on event 0, so
     * it does not display a message carrying this event.
     */
    fun sendLotteryStart(lotteryInfo: RoomInfo) {
        if (!isEnabled) {
            return
        }
        val otherContent = JSONObject()
        otherContent.putOpt("lotteryId", lotteryInfo.name)
        otherContent.putOpt("lotteryEvent", "1")
        otherContent.putOpt("rewardUserId", lotteryInfo.author)
        otherContent.putOpt("rewardUserName", lotteryInfo.title)
        otherContent.putOpt("rewardUserIcon", lotteryInfo.description)
        otherContent.putOpt("countDownClose", lotteryInfo.rank)

        val giftList = JSONArray()
        for (gift in lotteryInfo.gifts) {
            val tempObject: JSONObject = JSONObject()
            tempObject.putOpt("id", gift.name)
            tempObject.putOpt("name", gift.label)
            tempObject.putOpt("imgUrl", gift.iconUrl)
            giftList.put(tempObject)
        }
        otherContent.putOpt("giftList", giftList)

        val rewardList = JSONArray()
        for (label in lotteryInfo.tags) {
            val tempObject = JSONObject()
            tempObject.putOpt("rewardId", label.key)
            tempObject.putOpt("rewardGiftId", label.value)
            rewardList.put(tempObject)
        }
        otherContent.putOpt("rewardList", rewardList)

        // 抽奖消息
        val lotteryMessage = GiftMessage()
        lotteryMessage.sendUserId = AccountDbManager.getInstance().loginUserIdOrDefault
        lotteryMessage.type = 15
        lotteryMessage.otherMsgContent = otherContent
        LiveRoomManager.getInstance().sendOkeMsg(lotteryMessage)
    }

    /**
     * mRewardUserId, isEnabled and the queue are left as they are.
     */
    fun reset() {
        mLotteryId = ""
        mLotteryView = null
        mLotteryEnd = false
    }

    /**
     * Only sets the flag; the overlay and the queue are untouched.
     */
    fun markFinished() {
        mLotteryEnd = true
    }

    fun getLotteryId(): String {
        return mLotteryId
    }

    fun getRewardUserId(): String {
        return mRewardUserId
    }

    /**
     * Turned on by the first shown lottery; it gates all six send methods.
     */
    var isEnabled: Boolean = false
        private set

    // 接收直播消息
    fun onMessage(msg: GiftMessage) {
        // Every live message is passed on; handleLotteryMessage returns at once when
        // otherMsgContent is null.
        handleLotteryMessage(msg.otherMsgContent)
    }

    /**
     * Sends the end request on its own thread and reports failures on the top activity's UI
     * thread.
     */
    class LotteryEndThread(private val lotteryInfo: RoomInfo) : Thread() {

        override fun run() {
            try {
                var ticketIdList = ""
                var index = 0
                // Joins reward keys with commas; e.g. r1, r2, r3 give "r1,r2,r3", and no rewards
                // give an empty list.
                for (lottery in lotteryInfo.tags) {
                    index++
                    ticketIdList += if (index == 1) lottery.key else {
                        "," + lottery.key
                    }
                }
                // The body is built as key=value pairs joined by "&" and is encrypted whole by
                // AppUtils.encryptString before posting.
                val body = "userId=" + lotteryInfo.author +
                        "&roomId=" + LiveRoomManager.getInstance().currentSingerId +
                        "&ticketIdList=" + ticketIdList
                val url = UrlConfig.resolveUrl(ApiEndpoint.LOTTERY_END)
                var response = NetworkClient().sendPostForBytes(url, AppUtils.encryptString(body))
                if (response != null) {
                    // The reply is decrypted only when KCryptor reports it as encrypted; either
                    // way it is then read as UTF-8 JSON.
                    if (KCryptor.isEncrypted(response)) {
                        response = KCryptor.decrypt(response)
                    }
                    val recordJson = String(response, CharsetConstants.UTF_8)
                    val jsonObject = JSONObject(recordJson)
                    // Success requires "o" to be present and equal to 0. Otherwise the text of "m"
                    // is shown, or a default message when "m" is missing or empty.
                    if (jsonObject.isNull("o") || jsonObject.optInt("o") != 0) {
                        var message = ""
                        if (!jsonObject.isNull("m")) {
                            message = jsonObject.optString("m")
                        }
                        if (message.isEmpty()) {
                            message = "奖励领取失败\n请联系客服"
                        }
                        val topActivity =
                            ActivityStackManager.getInstance().topActivity
                        // topActivity!! throws when no activity is on top. The catch below then
                        // finds none either and shows no dialog.
                        topActivity!!.runOnUiThread(object : Runnable {
                            override fun run() {
                                showWarningDialog(topActivity, message)
                            }
                        })
                    }
                } else {
                    // A null reply gets the network-error dialog.
                    val topActivity =
                        ActivityStackManager.getInstance().topActivity
                    topActivity!!.runOnUiThread(object : Runnable {
                        override fun run() {
                            showNetworkErrorDialog(topActivity)
                        }
                    })
                }
            } catch (e: Exception) {
                // Any other failure, including bad JSON, gets the generic warning, but only when
                // an activity is on top.
                e.printStackTrace()
                val topActivity =
                    ActivityStackManager.getInstance().topActivity
                topActivity?.runOnUiThread(object : Runnable {
                    override fun run() {
                        showWarningDialog(topActivity, "奖励领取失败\n请联系客服")
                    }
                })
            }
        }

        // 领取失败, 弹窗
        private fun showWarningDialog(activity: Activity, message: String) {
            // The click callback takes no action.
            val dialog = IosAlertDialog(activity) { clickType ->
                onWarningConfirmed(clickType)
            }
            dialog.setTitle("温馨提示")
            dialog.setMessage(message)
            dialog.setButtons("确定", null)
            dialog.show()
        }

        private fun onWarningConfirmed(clickType: Int) {}

        /**
         * Built the same way as the warning dialog, with a fixed network-failure message.
         */
        private fun showNetworkErrorDialog(activity: Activity) {
            val dialog = IosAlertDialog(activity) { clickType ->
                onNetworkErrorConfirmed(clickType)
            }
            dialog.setTitle("温馨提示")
            dialog.setMessage("网络异常，奖励领取失败\n请联系客服")
            dialog.setButtons("确定", null)
            dialog.show()
        }

        private fun onNetworkErrorConfirmed(clickType: Int) {}
    }

}
