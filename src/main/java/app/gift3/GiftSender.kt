/*
 * Sends gifts to a chosen singer or user in a live room, from picking a gift to deducting its fee
 * and posting the resulting chat message. A selection in onGiftSelected finds the GiftItem in
 * giftList and opens a GiveGiftDialog, or a GiveHonorDialog for sortOrder 1. The dialog reports
 * the chosen count through onLoad, which may ask for confirmation before sendGiftRequest runs
 * deductGiftFee as an async task. deductGiftFee turns the WelfareApi response into a Message whose
 * what code handleMessage then acts on: it notifies listeners, sets the activity result and sends
 * or locally dispatches a GiftMessage. A 600 ms timer shows a waiting dialog while a request is
 * pending, and cancelling that dialog sets the destroyed flag, which silences later results.
 */
package app.gift3

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Message
import androidx.fragment.app.FragmentActivity
import com.app.hero.ui.R
import com.app.hero.ui.context.ActivityStackManager
import com.app.hero.ui.context.BaseFragmentActivity
import com.app.hero.ui.live.LiveMainActivity
import app.live.honor.HonorInfoStore
import app.gift.ui.LiveRoomBottomGiftView
import app.emoji.bean.RawResponse
import app.ui.dialog.DialogResultListener
import app.ui.dialog.IosAlertDialog
import app.ui.dialog.LoadingProgressDialog
import app.dialog2.GiveGiftDialog
import app.dialog2.GiveHonorDialog
import app.dialog3.GoldLackDialog
import app.dialog3.PosterReloadListener
import app.error.DataFetchException
import app.error.NetworkException
import app.gift2.GiftMessage
import app.gift2.UserEnjoyInfo
import app.gift2.RoomDetail
import app.gift2.SongInfo2
import org.json.JSONObject
import app.report.ReportManager
import api.NotifyManager
import api.WelfareApi
import app.download2.AccountDbManager
import app.download2.LoginManager
import app.model3.Response
import app.model3.GiftItem
import app.task.WeakAsyncTask
import app.util2.AppLog
import app.util2.AppUtils
import app.util2.DeviceInfo
import app.util2.PrefsHelper
import app.util2.ToastDialogHelper
import app.live2.LiveRoomManager
import app.live2.PublicSysMsgSettings
import app.message2.MessageManager
import app.room.callback.ProxyListener
import java.net.URLEncoder
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Timer
import java.util.TimerTask

/**
 * 礼物管理类，支持房间的礼物，直播间的礼物点击弹出等
 *
 */
class GiftSender(private var activity: BaseFragmentActivity?,
    private var roomInfo: RoomDetail?,
    private var activityListener: GiftActivityListener?,
    private var isGiftActivity: Boolean,
    private var isGiftListDialog: Boolean,
    private var giftList: ArrayList<GiftItem>?) : ProxyListener, LoadingProgressDialog.CancelCallback, PosterReloadListener {
    /**
     * Message codes passed from the async steps to handleMessage; a message left at its initial
     * what of -1000 matches none of them and is ignored, and MSG_ALREADY_GIFTED has no branch in
     * handleMessage either.
     */
    private val MSG_SEND_GIFT = 9
    private val MSG_ERROR = 10
    private val MSG_SHOW_GOLD_DIALOG = 11
    private val MSG_EXCHANGE_GOLD = 12
    private val MSG_EXCEPTION = 13
    private val MSG_DIAMOND_LACK = 15
    private val MSG_HONOR_QUERY_FAIL = 16
    private val MSG_HONOR_QUERY_OK = 17
    private val MSG_ALREADY_GIFTED = 18
    /**
     * Receives in-progress, result and per-gift callbacks; every call on it is null-safe, so no
     * listener is required.
     */
    private var giftCountListener: GiftGiveListener? = null
    private var giftDialog: GiveGiftDialog? = null
    private var luckyGiftDialog: GiveHonorDialog? = null
    //定时器
    private var timer: Timer? = null
    /**
     * Set true only when the waiting dialog actually appears and cleared by cancelTimer.
     */
    private var timedOut = false
    private var progressDialog: LoadingProgressDialog? = null
    /**
     * Set by onCancelled and cleared at the start of each deductGiftFee; while true, handleMessage
     * drops send, error and gold/diamond results but still forwards honor query results.
     */
    private var destroyed = false
    /**
     * Guards loadGiftList so a second selection during a pending load does not start another load.
     */
    private var fetching = false
    /**
     * Holds the createTime of the song set through setSongTarget; 0 means no song is targeted,
     * which onLoad treats as honor not yet available.
     */
    private var songId: Long = 0
    private var targetUserId: String? = null
    private var targetUserName: String? = null
    /**
     * Text built by SongInfo2.joinSingerList; onLoad looks for selfUserId inside it to detect a
     * repeat honor gift.
     */
    private var giftedUserIds:String? = null
    private var songInfo: SongInfo2? = null
    //幸运星个数信息
    private var honorInfo: UserEnjoyInfo? = null
    private var goldDialog: GoldLackDialog? = null
    private val honorService = HonorInfoStore()
    private val giftService = WelfareApi()
    /**
     * Taken once from roomInfo at construction, so later changes to roomInfo do not reach it.
     */
    private var roomId: String? = roomInfo?.sourceKey
    //自己用户id
    private val selfUserId = AccountDbManager.getInstance().currentUserId

    /**
     * Fills giftList from GiftListManager, loading the cache first and fetching from the server
     * only when the cached map is empty, and queries honorInfo when it is not set yet. Any
     * exception is printed and swallowed, leaving giftList as it was.
     */
    private fun loadHonorInfoMessage(): Message {
        val msg = Message.obtain()
        // The returned message carries no result code; loadGiftList only uses completion to clear
        // its fetching flag.
        msg.what = -1000
        try {
            var info = honorInfo
            if (info == null){
                info = giftService.getUserEnjoyInfo()
            }
            val gls = GiftListManager()
            gls.setInfo(info)
            gls.loadCachedGiftList()
            if (gls.getGiftMap().size == 0) {
                gls.fetchGiftList(roomId!!, true)
            }
            // The grid layout (column, row) comes from info, which is either the caller-supplied
            // honorInfo or a fresh getUserEnjoyInfo result, and is copied onto the stored
            // honorInfo when both exist.
            if (honorInfo == null)
                honorInfo = honorService.queryHonor(selfUserId)
            if (info != null && honorInfo != null) {
                honorInfo?.column = info.column
                honorInfo?.row= info.row
            }
            giftList = gls.getGiftList()
            gls.clearPending()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return msg
    }

    //送礼物请求主体
    private fun buildGiftSendRequest(giftInfo: GiftItem?): GiftMessage? {
        // Builds the chat GiftMessage for a gift that deductGiftFee has already accepted, so title
        // and response already hold the server's reward text and payload; a null gift gives null.
        // giftBuyType is 1 only when version is 1, and 2 for any other version, for example 0.
        if (giftInfo == null) {
            return null
        }
        val msg = GiftMessage()
        msg.msgId = "1"
        // Honor gifts (sortOrder 1) go out with type 1000, all others with type 2.
        msg.type = if (giftInfo.sortOrder == 1) 1000 else 2
        msg.msgContent = buildGiftTip(giftInfo)
        msg.userId = targetUserId
        msg.revUserName = targetUserName
        msg.giftId = giftInfo.host
        msg.giftUrl = giftInfo.region
        msg.giftTime = giftInfo.language
        msg.sendUserId = selfUserId
        msg.sendUserName = roomInfo!!.errorText
        msg.giftCount = giftInfo.format
        msg.giftName = giftInfo.token
        //动画id
        msg.giftAnimId = giftInfo.limit
        //动画类型
        msg.giftAnimType = giftInfo.mode
        //动画dataurl
        msg.giftAnimDataUrl = giftInfo.label
        //是否有背景动画
        msg.giftAnimHaveLight = giftInfo.delay
        //动画version
        msg.giftAnimVersion = giftInfo.batchSize
        //礼物的框
        msg.giftFrame = giftInfo.path
        //用什么类型的币经购买才进行的,是金币还是砖石
        msg.giftBuyType = if (giftInfo.version != 1) 2 else giftInfo.version

        // keyArrays, keyColorStrings and linkKeyArrays are filled in step: the sender first, then
        // the receiver, each with a name, a colour and a user id; userlvArrays only ever gets the
        // sender's level.
        val nameList = ArrayList<String>()
        msg.keyArrays = nameList
        //字体颜色
        val fontColor = ArrayList<String>()
        msg.keyColorStrings = fontColor

        val userIds = ArrayList<String>()
        msg.linkKeyArrays = userIds
        val levels = ArrayList<Int>()
        msg.userlvArrays = levels

        // The sender entry is added only when both the room's sender name and selfUserId exist,
        // and then roomInfo.position must be non-null or the !! throws.
        if (roomInfo?.errorText != null && selfUserId != null) {
            nameList.add(roomInfo?.errorText!!)
            if (LiveRoomManager.getInstance().isUserInQueue(selfUserId)) {
                // Users that LiveRoomManager reports as in the queue get the colour "255|0|0",
                // everyone else "0|0|255".
                fontColor.add("255|0|0")
            } else {
                fontColor.add("0|0|255")
            }

            userIds.add(selfUserId)
            levels.add(roomInfo?.position!!)
        }
        if (targetUserName != null && targetUserId != null) {
            nameList.add(targetUserName!!)
            if (LiveRoomManager.getInstance().isUserInQueue(targetUserId!!)) {
                fontColor.add("255|0|0")
            } else {
                fontColor.add("0|0|255")
            }
            userIds.add(targetUserId!!)
        }

        // With a server payload the extra content is {"giftMsg": payload} plus "isTryGift":"1" for
        // trial gifts; without one, only trial gifts get extra content and otherwise
        // otherMsgContent is left untouched.
        val post = giftInfo.response
        if (post != null && post.json != null) {
            val msgJson = JSONObject()
            msgJson.put("giftMsg", post.json)
            if (giftInfo.debug) {
                msgJson.put("isTryGift", "1")
            }
            msg.otherMsgContent = msgJson
        } else {
            //这里要加试用礼物的相关参数
            if (giftInfo.debug) {
                val msgJson = JSONObject()
                msgJson.put("isTryGift", "1")
                msg.otherMsgContent = msgJson
            }
        }
        return msg
    }

    /**
     * Produces the text shown with the gift: honor gifts use the shared honor description, other
     * gifts fill the room's action template, and a non-null title (the reward text set from
     * response.etag) is appended; with no template and no title the result is null.
     */
    @SuppressLint("StringFormatMatches")
    private fun buildGiftTip(giftInfo: GiftItem?): String? {
        var giftTips: String? = null
        if (roomInfo != null && giftInfo != null) {
            if (giftInfo.sortOrder == 1) {
                giftTips = PublicSysMsgSettings.buildHonorDesc(roomInfo!!.errorText, targetUserName)
            } else {
                val content = roomInfo!!.action
                // A blank template yields no base text; a filled one needs targetUserName
                // non-null, since it is passed with !!.
                if (content != null && content.trim { it <= ' ' }.isNotEmpty()) {
                    giftTips = content.replace("#name1#", roomInfo!!.errorText)
                        .replace("#name2#", targetUserName!!).replace("#gift#", giftInfo.token)
                        .replace("#integral#", giftInfo.proxy).replace("#experice#", giftInfo.userAgent)
                        .replace("#gift_count#", "" + giftInfo.format).replace("#coin#", giftInfo.cacheDir)
                }
            }
            if (giftInfo.title != null) {
                giftTips = (giftTips ?: "") + giftInfo.title
            }
        }
        return giftTips
    }


    /**
     * For giftType 1 the first item with sortOrder 1 wins and id is ignored; otherwise the first
     * item whose host equals id is returned. No list, no match or a null id for a normal gift
     * gives null.
     */
    private fun findGiftById(id: String?, giftType: Int): GiftItem? {
        if (giftList != null) {
            for (i in giftList!!.indices) {
                if (giftType == 1) {
                    if (giftType == giftList!![i].sortOrder) {
                        return giftList!![i]
                    }
                } else if (id != null) {
                    if (id == giftList!![i].host) {
                        return giftList!![i]
                    }
                }
            }
        }
        return null
    }

    /**
     * 发送礼物请求，可以扣费的去扣费，可以发的发送，然后更新界面
     */
    private fun sendGiftRequest(giftInfo: GiftItem, count: String) {
        // Tells the listener sending has started and arms the waiting timer before the async fee
        // deduction; the done callback stops the timer, which also hides the waiting dialog, then
        // applies the result and reports sending has ended.
        giftCountListener?.onGiftingChanged(true)
        startTimer()
        WeakAsyncTask.AsyncFactory.create<GiftSender, Message>(this)
                .setAsyncExec { obj: GiftSender -> obj.deductGiftFee(giftInfo, count) }
                .setDoneCallback { target: GiftSender, result: Message? ->
                    AppLog.logKlog("$$$ 去扣款:" + giftInfo.token + ",count:" + count + ", result.what:" + result?.what)
                    val act = target.activity
                    // If the activity has finished or been destroyed the result is dropped, and
                    // neither cancelTimer nor onGiftingChanged(false) runs.
                    if (act == null || act.isFinishing || act.destroyed) {
                        return@setDoneCallback
                    }
                    target.cancelTimer()
                    target.handleMessage(result)
                    target.giftCountListener?.onGiftingChanged(false)
                }
                .start()
    }

    /**
     * Applies a result Message from deductGiftFee or queryHonor. Codes are checked in order: send
     * success, error or exception, gold lack, gold exchange, diamond lack, then honor query
     * success and failure; other codes, including -1000 and MSG_ALREADY_GIFTED, do nothing.
     */
    private fun handleMessage(msg: Message?) {
        if (msg == null) {
            return
        }
        AppLog.logKlog("$$$ sendGift msg.what:" + msg.what)

        if (msg.what == MSG_SEND_GIFT) {
            if (destroyed) {
                return
            }
            // arg1 here is the response errorCode and arg2 the sent count, both set by
            // deductGiftFee.
            val giftInfo = msg.obj as GiftItem?
            val count = msg.arg1
            //赠送礼物成功更新
            if (giftInfo != null) {
                if (giftInfo.sortOrder == 1) {
                    val liveRoomManager = LiveRoomManager.getInstance()
                    val createTime: Long? = roomInfo?.updateTime
                    // Honor success moves the targeted song forward using the sent count;
                    // roomInfo.updateTime must be non-null because of the !!.
                    liveRoomManager.prioritizeSong(songId, createTime!!, msg.arg2)
                    ToastDialogHelper.showSuccessToast("成功开启尊享")
                    giftCountListener?.onGiftGiven(giftInfo)
                } else {
                    val response = giftInfo.response
                    if (response != null) {
                        // The listener gets a four-slot array whose first slot is -1 and whose
                        // remaining slots are the response's start, total and retries.
                        val gi = arrayOf<Any?>(-1, response.start, response.total, response.retries)
                        giftCountListener?.onGiftResult(gi, true)
                    }
                    val acListener = activityListener
                    // A positive arg1 is reported as the amount spent with the gift's version as
                    // its type, either as an activity result or through activityListener, where
                    // only version 1 gifts also count through onGiftGiven.
                    if (count > 0) {
                        if (isGiftActivity) {
                            val intent = Intent()
                            intent.putExtra("GIFT_ANIM_TYPE_DATA", giftInfo.version)
                            intent.putExtra("GIFT_ANIM_PRICE_DATA", count)
                            activity?.setResult(Activity.RESULT_OK, intent)
                        } else {
                            if (acListener != null) {
                                acListener.onGiftPriced(giftInfo.version, count)
                                //礼物个数记录
                                if (giftCountListener != null) {
                                    if (giftInfo.version == 1) {
                                        giftCountListener?.onGiftGiven(giftInfo)
                                    }
                                }
                            }
                        }
                    } else {
                        if (acListener != null) {
                            // With a zero or negative arg1 the stored count for this user is
                            // lowered by the sent count, floored at 0: 5 stored and 3 sent gives
                            // 2, while 2 stored and 3 sent gives 0.
                            val currentCounts = MessageManager.getInstance().getLastId(selfUserId)
                            //减去本次赠送的数目
                            val realNewCount = if (currentCounts - msg.arg2 <= 0) 0 else currentCounts - msg.arg2
                            MessageManager.getInstance().setLastId(selfUserId, realNewCount)
                            acListener.onGiftPriced(0, 0)
                        }
                    }

                    val gm = buildGiftSendRequest(giftInfo)
                    // Trial gifts are round-tripped through JSON and dispatched only locally; real
                    // gifts are sent as a chat message.
                    if (giftInfo.debug) {
                        //本地模拟一条消息
                        val giftMessage = GiftMessage.parse(GiftMessage.toJsonString(gm))
                        LiveRoomManager.getInstance().dispatchMessage(giftMessage)
                    } else {
                        LiveRoomManager.getInstance().sendChatMsg(gm)
                    }
                }
            }

            // A dedicated gift activity closes after every send-success message, even when the
            // message has no gift.
            if (isGiftActivity) {
                activityListener?.finish()
            }
        } else if (msg.what == MSG_ERROR || msg.what == MSG_EXCEPTION) {
            if (destroyed) {
                return
            }
            // Server text takes priority; otherwise arg1 == 1 (an honor gift) selects the honor
            // failure string and any other sortOrder the generic gift failure string.
            val errorMsg = msg.obj as String?
            if (errorMsg != null && errorMsg.length > 0) {
                ToastDialogHelper.showWarningDialog(activity, errorMsg)
            } else {
                if (msg.arg1 == 1) {
                    ToastDialogHelper.showWarningDialog(activity, AppUtils.getStringRes(R.string.honor_fail))
                } else {
                    ToastDialogHelper.showWarningDialog(activity, AppUtils.getStringRes(R.string.give_gift_fail))
                }
            }
        } else if (msg.what == MSG_SHOW_GOLD_DIALOG) {
            if (destroyed) {
                return
            }
            // arg1 carries response.start, shown as the gold amount in the gold-lack dialog.
            showGoldLackDialog(msg.arg1)
        } else if (msg.what == MSG_EXCHANGE_GOLD) {
            if (destroyed) {
                return
            }
            showExchangeGoldPrompt()
        } else if (msg.what == MSG_DIAMOND_LACK) {
            if (destroyed) {
                return
            }
            val showMsg = msg.obj as String?
            if (showMsg != null && showMsg.trim { it <= ' ' }.isNotEmpty()) {
                ToastDialogHelper.showWarningDialog(activity, showMsg)
            } else {
                ToastDialogHelper.showWarningDialog(activity, AppUtils.getStringRes(R.string.honor_diamond_lack))
            }
        } else if (msg.what == MSG_HONOR_QUERY_OK) {
            // obj is the four-element array built by queryHonor; its last element, when it casts
            // to Int, is saved with setFlag, and a failed cast is ignored so the listener still
            // gets the array.
            val infoRes = msg.obj
            if (infoRes != null) {
                val info = infoRes as Array<Any?>
                try {
                    if (info.size == 4) {
                        val itemId = info[3] as Int
                        MessageManager.getInstance().setFlag(selfUserId, itemId)
                    }
                } catch (e: Exception) {
                }

                giftCountListener?.onGiftResult(info, true)
            }
        } else if (msg.what == MSG_HONOR_QUERY_FAIL) {
            giftCountListener?.onGiftResult(null, false)
        }
    }

    /**
     * Only a LiveMainActivity on top of the stack is returned; anywhere else the timer shows no
     * waiting dialog.
     */
    private val topLiveActivity: FragmentActivity?
        get() {
            val ac = ActivityStackManager.getInstance().topActivity
            return if (ac is LiveMainActivity) ac as FragmentActivity else null
        }

    //加载礼物信息
    private fun loadGiftList() {
        // Starts at most one background load at a time; the load only fills giftList and
        // honorInfo, so the user has to select a gift again once it finishes.
        if (!fetching) {
            fetching = true
            WeakAsyncTask.AsyncFactory.create<GiftSender, Message>(this)
                    .setAsyncExec({ obj: GiftSender -> obj.loadHonorInfoMessage() })
                    .setDoneCallback { target: GiftSender, result: Message? -> target.fetching = false }
                    .start()
        }
    }


    //存储最近一次使用的gift
    private fun saveRecentGift(id: String) {
        // Keeps a "|"-separated list of recently sent gift ids with the newest first: with "5|3|7"
        // stored, sending "3" stores "3|5|7" and sending "9" stores "9|5|3|7".
        var gifts = PrefsHelper.getStringPref(PrefsHelper.sendGiftKey, "")
        if (gifts.trim { it <= ' ' } == "") {
            PrefsHelper.putStringPref(PrefsHelper.sendGiftKey, id)
        } else {
            // A repeat id is removed before being reinserted at index 0, so each id appears at
            // most once after a save.
            val gidList = ArrayList(listOf(*gifts.split("|").toTypedArray()))
            //然后把给定的id移动到最前面
            if (gidList.contains(id)) {
                gidList.remove(id)
            }
            gidList.add(0, id)
            gifts = joinIds(gidList)
            if (gifts != null) {
                PrefsHelper.putStringPref(PrefsHelper.sendGiftKey, gifts)
            }
        }
    }

    //提示兑换金币
    private fun showExchangeGoldPrompt() {
        // The same prompt text is shown in both cases; only the last argument differs, 2 inside a
        // gift activity and 1 elsewhere.
        if (isGiftActivity) {
            MessageManager.getInstance().showConfirmDialog(AppUtils.getStringRes(R.string.exch_gold_lack3), activity, selfUserId, 2)
        } else {
            MessageManager.getInstance().showConfirmDialog(AppUtils.getStringRes(R.string.exch_gold_lack3), activity, selfUserId, 1)
        }
    }

    private fun showProgress(str: String) {
        // The dialog is created once and reused; it is cancellable, and this object is passed as
        // its CancelCallback, so onCancelled receives the cancel.
        if (progressDialog == null) {
            progressDialog = LoadingProgressDialog(activity, this)
        }
        val dialog = progressDialog!!
        dialog.window!!.setDimAmount(0.3f)
        dialog.setCancelable(true)
        dialog.setMessage(str)
        dialog.show()
    }

    //显示赠送他金币不足的对话框
    private fun showGoldLackDialog(goldNum: Int) {
        // Created once and reused, with the gold amount replaced on each show.
        if (goldDialog == null) {
            goldDialog = GoldLackDialog(activity, this)
        }
        val dialog = goldDialog!!
        dialog.setGoldCount(goldNum)
        dialog.show()
    }

    //定时器任务，处理超过600毫秒后，弹出loading界面
    private fun startTimer() {
        //取消上一个timer
        cancelTimer()
        // A new Timer replaces the current one, so the identity check in the posted block only
        // passes for the latest request.
        val t = Timer()
        timer = t
        // Runs on the timer thread after 600 ms and posts to the UI thread, where the posted
        // block checks that this timer is still the current one. If cancelTimer or a new
        // startTimer runs in between, the waiting dialog is not shown for a request that has
        // already finished.
        t.schedule(object : TimerTask() {
            override fun run() {
                // Cancelling inside run stops this one-shot Timer's thread once its single task
                // has fired.
                t.cancel()
                val acy = topLiveActivity
                acy?.runOnUiThread {
                    if (timer === t) {
                        timer = null
                        timedOut = true
                        //显示等待中消息
                        val msg = AppUtils.getStringRes(R.string.please_waiting)
                        showProgress(msg)
                    }
                }
            }
        }, 600)
    }

    //更新幸运星的信息
    private fun updateHonorInfo(honorCount: Int, fullGiftCount: Int, itemId: Int) {
        // Saves honor count, full gift count and item id from a normal gift response as the
        // current user's UserEnjoyInfo.
        val result = UserEnjoyInfo(honorCount, fullGiftCount, itemId)
        honorService.saveHonor(result, selfUserId)
    }


    //上传信息
    private fun reportGiftRecord(tripStr: String, ok: Int) {
        // Builds a "|"-separated report line of fixed leading fields "8" and "1", the URL-encoded
        // local time, the user id, the URL-encoded prompt text, the ok flag (1 confirmed, 2
        // cancelled in onLoad) and the URL-encoded app version, and uploads it with type 8.
        val dateFormatter = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        val versionDesc = DeviceInfo.getAppVersionName()
        val dateStr = URLEncoder.encode(dateFormatter.format(Date()), "UTF-8")
        val vdesc = URLEncoder.encode(versionDesc, "UTF-8")
        val logStr = StringBuilder()
        logStr.append("8")
        logStr.append("|").append("1")
        logStr.append("|").append(dateStr)
        logStr.append("|").append(selfUserId)
        logStr.append("|").append(URLEncoder.encode(tripStr, "UTF-8"))
        logStr.append("|").append(ok)
        logStr.append("|").append(vdesc)
        ReportManager.getInstance().uploadRecordAsync(logStr.toString(), 8)
    }


    //取消掉定时器任务
    private fun cancelTimer() {
        // Clearing timer makes any already-posted timer block fail its identity check, and the
        // waiting dialog is dismissed if showing.
        timer?.cancel()
        timer = null
        timedOut = false
        //隐藏超时界面
        val progressDialog = progressDialog
        if (progressDialog != null && progressDialog.isShowing) {
            progressDialog.dismiss()
        }
    }

    //想对方赠送人东西，做好扣费或者领取操作，然后监听完成的校验及更新界面
    private fun deductGiftFee(giftInfo: GiftItem, count: String): Message {
        // Runs inside the async task: calls the honor or gift API and maps the response onto a
        // Message for handleMessage. count must be a decimal integer string because it is parsed
        // with toInt; exceptions other than NetworkException and DataFetchException are not caught
        // here.
        val msg = Message.obtain()
        msg.what = -1000
        AppLog.logKlog("$$$ 去扣款:" + giftInfo.token + ",count:" + count)
        try {
            // Each new request clears a cancel left over from an earlier waiting dialog.
            destroyed = false
            val songName: String?
            val songId2: String?
            val sourceType: Int
            // Without a song target the song id and name go out as null and the source type as 0.
            if (songInfo != null) {
                songId2 = songInfo!!.songId
                songName = songInfo!!.songName
                sourceType = songInfo!!.sourceType
            } else {
                songId2 = null
                songName = null
                sourceType = 0
            }
            val response: Response?
            if (giftInfo.sortOrder == 1) {
                // Honor gifts use giveHonor with the song and gifted-user data; roomInfo must be
                // non-null because of roomInfo!!.key.
                response = giftService.giveHonor(selfUserId, roomId,
                        targetUserId, giftedUserIds, songId.toInt(), songId2, songName, sourceType, roomInfo!!.key, count)
            } else {
                val honorType = LiveRoomManager.getInstance().getRoomType()
                AppLog.getInstance().logDebug("幸运星中奖:$honorType")
                // Normal gifts pass the gift id, a fixed 3, the room's sing mode and the room type
                // as text.
                response = giftService.giveUserGift(selfUserId,
                        targetUserId, giftInfo.host, 3, count, roomId, giftedUserIds,
                        songId.toInt(), songId2, songName, sourceType, roomInfo!!.key, LiveRoomManager.getInstance().getSingMode(),
                        honorType.toString())
            }
            //设置赠送数目
            giftInfo.setFormat(count)
            // No response at all is treated as an error, carrying sortOrder so handleMessage can
            // pick the honor or gift failure text.
            if (response == null) {
                msg.what = MSG_ERROR
                msg.arg1 = giftInfo.sortOrder
            } else if (response.getStatus() == 0) {
                //记录最近赠送礼物
                if (giftInfo.sortOrder != 3) {
                    //试用礼物不记录
                    if (!giftInfo.debug) {
                        // Only gifts with sortOrder other than 3 that are not trial gifts and have
                        // strict set are remembered as recent.
                        if (giftInfo.strict) {
                            saveRecentGift(giftInfo.host)
                        }
                    }
                }

                //请求执行没有成功
                if (!response.isSuccess && giftInfo.sortOrder == 0) {
                    // A status-0 reply that is not a success fails only for sortOrder 0 gifts;
                    // other kinds are treated as sent.
                    msg.what = MSG_ERROR
                    msg.obj = response.body
                    msg.arg1 = giftInfo.sortOrder
                } else {
                    // The response and reward text are stored on the gift itself so
                    // buildGiftSendRequest and handleMessage can read them later.
                    giftInfo.response = response
                    msg.what = MSG_SEND_GIFT
                    msg.arg1 = response.errorCode
                    //这里记录奖励字段
                    giftInfo.title = response.etag
                    msg.obj = giftInfo
                    //发送成功
                    msg.arg2 = count.toInt()
                    //幸运星的处理
                    if (giftInfo.sortOrder == 1) {
                        var size: Int
                        // With the bottom gift view enabled the server's size becomes the honor
                        // level; otherwise the locally stored level is lowered by one, for example
                        // 3 becomes 2.
                        if (LiveRoomBottomGiftView.isEnabled()) {
                            size = response.size
                            //更新幸运星的个数
                            honorService.updateLevel(selfUserId, size)
                        } else {
                            size = honorService.getHonorLevel(selfUserId) - 1
                            honorService.updateLevel(selfUserId, size)
                        }
                        msg.arg2 = count.toInt()
                        activity?.runOnUiThread  { NotifyManager.getInstance().notifyKey("updatehonorGift",size)  }
                    } else {
                        updateHonorInfo(response.size, response.limit, response.hits)
                        activity?.runOnUiThread { NotifyManager.getInstance().notifyKey("updatehonorGift",response) }
                    }
                }
            } else {
                // Non-zero status is first offered to LoginManager; only when it declines is the
                // status mapped to a result.
                val rsp = RawResponse()
                rsp.code = response.getStatus()
                rsp.message = response.body
                //这里处理重新请求机制
                val needHandle = LoginManager.getInstance().handleRequest(rsp)
                if (!needHandle) {
                    if (response.getStatus() == 1) {
                        msg.what = MSG_ERROR
                        msg.obj = response.body
                        msg.arg1 = giftInfo.sortOrder
                    } else if (response.getStatus() == 2) {
                        // Status 2 means not enough currency: honor gifts zero the stored honor
                        // level and report diamond lack, version 0 gifts show the gold dialog with
                        // response.start, and other versions prompt a gold exchange.
                        if (giftInfo.sortOrder == 1) {
                            honorService.updateLevel(selfUserId, 0)
                            msg.obj = response.body
                            msg.what = MSG_DIAMOND_LACK
                        } else if (giftInfo.version == 0) {
                            msg.arg1 = response.start
                            msg.what = MSG_SHOW_GOLD_DIALOG
                        } else {
                            msg.what = MSG_EXCHANGE_GOLD
                        }
                    } else {
                        msg.what = MSG_ERROR
                        msg.obj = response.body
                        msg.arg1 = giftInfo.sortOrder
                    }
                } else {
                    //已由登录管理处理，不用往上层处理
                    msg.what = MSG_ALREADY_GIFTED
                }
            }
        } catch (e: NetworkException) {
            // Network failures use MSG_EXCEPTION and data failures MSG_ERROR; handleMessage treats
            // both alike.
            e.printStackTrace()
            msg.what = MSG_EXCEPTION
            msg.arg1 = giftInfo.sortOrder
        } catch (e: DataFetchException) {
            e.printStackTrace()
            msg.what = MSG_ERROR
            msg.arg1 = giftInfo.sortOrder
        }
        AppLog.logKlog("$$$ 去扣款:" + giftInfo.token + ",count:" + count + ", msg.what:" + msg.what)
        return msg
    }

    //查询用户的免费礼物个数
    private fun queryHonor(userId: String?): Message {
        // Asks the server for the user's free gift data; a first element of "0" (after trimming)
        // is success and elements 2 to 5 are passed on, while anything else, a null result or a
        // caught exception is a failure.
        val msg = Message.obtain()
        msg.what = -1000
        try {
            val result = giftService.getFreeGiftCount(userId)
            if (result != null) {
                if (result[0] != null) {
                    val code = result[0].toString().trim { it <= ' ' }
                    if (code == "0") {
                        msg.what = MSG_HONOR_QUERY_OK
                        // The result must hold at least six elements on success, or the index
                        // access throws.
                        msg.obj = arrayOf(result[2], result[3], result[4], result[5])
                    } else {
                        msg.what = MSG_HONOR_QUERY_FAIL
                    }
                } else {
                    msg.what = MSG_HONOR_QUERY_FAIL
                }
            } else {
                msg.what = MSG_HONOR_QUERY_FAIL
            }
        } catch (e: NetworkException) {
            e.printStackTrace()
            msg.what = MSG_HONOR_QUERY_FAIL
        } catch (e: DataFetchException) {
            e.printStackTrace()
            msg.what = MSG_HONOR_QUERY_FAIL
        }
        return msg
    }

    /**
     * Joins ids with "|"; null or an empty list gives null. Empty ids would leave doubled
     * separators, so they are collapsed: ["a", "", "b"] builds "|a||b", drops the first character
     * to "a||b", then becomes "a|b".
     */
    fun joinIds(gidlist: ArrayList<String>?): String?{
        var gids:String? = null
        if (gidlist != null) {
            if (gidlist.isNotEmpty()) {
                var line = ""
                //将各个id通过|链接起来
                val length = gidlist.size
                for (i in 0 until length) {
                    line += "|" + gidlist[i]
                }
                gids = line.substring(1, line.length)
                while (gids!!.indexOf("||") != -1) {
                    gids = gids!!.replace("||", "|")
                }
            }
        }
        return gids
    }

    //异步查询用户的免费礼物个数
    fun queryHonorAsync(userId: String?) {
        // Blank or null user ids start nothing. The done callback follows the same activity check
        // and timer cancel as sendGiftRequest before applying the result.
        if (userId != null && userId.trim { it <= ' ' }.isNotEmpty()) {
            WeakAsyncTask.AsyncFactory.create<GiftSender, Message>(this)
                    .setAsyncExec({ target: GiftSender -> target.queryHonor(userId) })
                    .setDoneCallback { target: GiftSender, result: Message? ->
                        val act = target.activity
                        if (act == null || act.isFinishing || act.destroyed) {
                            return@setDoneCallback
                        }
                        target.cancelTimer()
                        target.handleMessage(result)
                    }
                    .start()

        }
    }


    /**
     * Each dialog is created on first use with the isGiftListDialog choice and the target name
     * current at that moment, then reused with new data on every call.
     */
    fun showGiftDialog(giftInfo: GiftItem?) {
        if (giftInfo == null) {
            return
        }

        if (giftInfo.sortOrder == 1) {
            if (luckyGiftDialog == null) {
                luckyGiftDialog = if (isGiftListDialog) GiveHonorDialog(activity, this, isGiftListDialog) else GiveHonorDialog(activity, this)
            }
            val dialog = luckyGiftDialog!!
            dialog.setData(giftInfo, honorInfo)
            dialog.show()
        } else {
            if (giftDialog == null) {
                giftDialog = if (isGiftListDialog) GiveGiftDialog(activity, this, isGiftListDialog, targetUserName) else GiveGiftDialog(activity, this, targetUserName)
            }
            val dialog = giftDialog!!
            dialog.setGift(giftInfo)
            dialog.show()
        }
    }

    fun onGiftSelected(giftId: String?, giftType: Int) {
        // Honor selections (giftType 1) need no id; any other type needs a non-blank id.
        if (giftType != 1 && (giftId == null || giftId.trim { it <= ' ' }.isEmpty())) {
            return
        }
        //礼物加载情况
        if (giftList != null && giftList!!.size > 0) {
            //礼物确认过程
            val gift = findGiftById(giftId, giftType)
            if (gift == null) {
                //啥也不做
                return
            }

            //如果是幸运星，那么需要弹出来可用幸运星个数
            if (gift.sortOrder == 1) {
                //这里查出幸运星的相关信息
                honorInfo = honorService.queryHonor(selfUserId)
                // An honor gift is only offered when stored honor info for the current user
                // exists.
                if (honorInfo == null) {
                    return
                }
            }
            //显示dialog
            showGiftDialog(gift)
        } else {
            //异步加载礼物列表
            loadGiftList()
        }
    }

    //支持选中了某首歌，然后可以赠送人
    fun setSongTarget(userId: String?, userName: String?, songInfo: SongInfo2?) {
        // Sets who receives the gift and which song it is tied to; a null songInfo clears songId
        // and giftedUserIds, while a song in a room whose minLevel is not 1 leaves giftedUserIds
        // as it was.
        targetUserId = userId
        targetUserName = userName
        this.songInfo = songInfo
        if (songInfo != null) {
            if (roomInfo != null && roomInfo!!.minLevel == 1) {
                this.giftedUserIds = songInfo.joinSingerList()
            }
            songId = songInfo.createTime
        } else {
            songId = 0
            giftedUserIds = null
        }
    }

    //实现加载的回调，处理
    override fun onLoad(giftInfo: GiftItem?, count: String) {
        // Called by the gift dialogs with the chosen count. Honor gifts need a live song seat and
        // no earlier honor from this user; other gifts costing at least roomInfo.confirmLimit in
        // version 1 currency ask for confirmation first, and everything else is sent at once.
        if (giftInfo == null) {
            return
        }

        if (giftInfo.sortOrder == 1) {
            //如果是0那么，表示还没开始，不能赠送
            if (songId == 0L || LiveRoomManager.getInstance().findSeatById(songId) == null) {
                val nameStr = if (roomInfo != null && roomInfo!!.columns == 1) roomInfo?.extra else roomInfo?.valueText
                val msg = AppUtils.getStringRes(R.string.honor_open_tip)
                ToastDialogHelper.showWarningDialog(activity, String.format(msg, targetUserName, nameStr))
                return
            } else {
                //是不是已经赠送过
                if (giftedUserIds != null && selfUserId != null
                        && giftedUserIds!!.contains(selfUserId)) {
                    val msg = AppUtils.getStringRes(R.string.give_honor_again_tip)
                    ToastDialogHelper.showWarningDialog(activity, String.format(msg, targetUserName))
                    return
                }
            }
        } else {
            // Total cost is unit price times count: retryCount 10 and count "99" give 990, which
            // asks for confirmation when confirmLimit is 500.
            val sent = (giftInfo.retryCount) * (count.toInt())
            if (giftInfo.version == 1) {
                // roomInfo and confirmLimit must be non-null here because of the !!.
                if (sent >= roomInfo?.confirmLimit!!) {
                    //展示相关的提示信息，并发送后续请求
                    var msg = roomInfo?.confirmTemplate
                    if (msg != null) {
                        msg = msg.replace("\$price\$", sent.toString())
                        msg = msg.replace("#number#", count)
                        msg = msg.replace("#name#", giftInfo.token)
                        // Confirming reports with 1 and sends, cancelling reports with 2 and sends
                        // nothing; both reports carry the filled prompt text.
                        val listener = DialogResultListener { which: Int ->
                            if (which == 1) {
                                reportGiftRecord(msg!!, 1)
                                sendGiftRequest(giftInfo, count)
                            } else {
                                reportGiftRecord(msg!!, 2)
                            }
                        }
                        val dlg = IosAlertDialog(activity, listener)
                        dlg.setTitle("温馨提示")
                        dlg.setMessage(msg)
                        dlg.setButtons("确定", "取消")
                        dlg.show()
                        // Returning here leaves sending to the dialog; with a null template the
                        // code instead falls through and sends without asking.
                        return
                    }
                }
            }
        }

        sendGiftRequest(giftInfo, count)
    }

    /**
     * Opens diamond purchase for the current user.
     */
    override fun onEmpty() {
        MessageManager.openDiamondPurchase(activity, selfUserId)
    }

    /**
     * Marks results from here on as unwanted and closes the gift API client.
     */
    override fun onCancelled() {
        destroyed = true
        giftService.close()
    }

    override fun reloadPosters() {
    }

    fun setGiftCountListener(listener: GiftGiveListener?) {
        giftCountListener = listener
    }

    /**
     * Lets a caller supply honor info, which loadHonorInfoMessage and the honor dialog use instead
     * of querying.
     */
    fun setHonorInfo(honorInfo: UserEnjoyInfo?) {
        this.honorInfo = honorInfo
    }

    /**
     * 赠送礼物监听回调，主要是做一些界面的处理
     */
    interface GiftGiveListener {
        //赠送礼物中的监听回调，以便停止界面的切换动作
        fun onGiftingChanged(giving: Boolean)

        /**
         * 赠送礼物的结果公布
         */
        fun onGiftResult(result: Array<Any?>?, more: Boolean)

        //赠送单个礼物个数
        fun onGiftGiven(giveInfo: GiftItem)
    }

    /**
     * 通知fragmentActivity
     *
     */
    interface GiftActivityListener {
        /**
         * Called with the gift's version and the positive result amount on success, or with (0, 0)
         * when that amount is zero or less.
         */
        fun onGiftPriced(priceType: Int, price: Int)
        /**
         * Called after every send-success message when running inside a dedicated gift activity.
         */
        fun finish()
    }

    /**
     * 这里几种提示礼物的处理
     *
     */
    companion object GiftTips {
        //显示开起尊享的提示弹框
        fun showOpenHonorTip(giftInfo: GiftItem, mActivity: Activity,
                             gListener: DialogResultListener) {
            // Shows a confirm dialog with the honor price taken from retryCount, in gold for
            // version 0 and in diamonds for any other version; the answer goes to gListener.
            val dlg = IosAlertDialog(mActivity, gListener)
            dlg.setTitle("温馨提示")
            if (giftInfo.version == 0) {
                dlg.setMessage("开启尊享需要花费" + giftInfo.retryCount + "金币")
            } else {
                dlg.setMessage("开启尊享需要花费" + giftInfo.retryCount + "钻石")
            }
            dlg.setButtons("确定", "取消")
            dlg.show()
        }
    }

}
