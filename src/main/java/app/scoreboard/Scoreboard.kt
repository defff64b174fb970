/*
 * Keeps one process-wide scoreboard for a live room: a fixed number of seats, each holding a user,
 * a score string in frameUrl and a numeric coins value, plus a saved snapshot of those seats. The
 * host starts, updates and ends a task and broadcasts each change as a JSON chat message of type
 * 18. Every client passes those messages to handleMsg, which applies them only when their task id
 * matches. Incoming seat lists replace seats and are reordered into sortedSeats for display, and
 * then the live room view is refreshed. initSeats must run first, because parsing keeps at most
 * seatCount entries.
 */
package app.scoreboard

import android.app.Activity
import app.download2.AccountDbManager
import app.gift2.GiftMessage
import app.gift2.SongInfo2
import app.gift2.UserInfo2
import app.live2.LiveRoomManager
import app.seat.SeatInfo
import app.util2.AppLog
import app.util2.AppUtils
import app.util2.PrefsHelper
import api.NotifyManager
import com.app.hero.ui.R
import com.app.hero.ui.context.ActivityStackManager
import org.json.JSONArray
import org.json.JSONObject
import java.util.Locale
import kotlin.math.min

//计分板
class Scoreboard private constructor() {
    companion object {
        @JvmStatic
        val instance: Scoreboard
            get() = SingletonHolder.instance
    }

    /**
     * A message belongs to the running task only when its "t" is positive and equals taskId, so a
     * taskId of -1 (after reset) or 0 matches nothing.
     */
    private fun isCurrentTask(jsonObject: JSONObject): Boolean {
        val t: Int = jsonObject.optInt("t")
        return t > 0 && taskId == t
    }

    /**
     * Logs the frameUrl as "score", coins as "num" and the state field as "idx", because sortSeats
     * stores a song-list index in state.
     */
    private fun logSeats(preText: String, seats: ArrayList<SeatInfo>) {
        var sbText: String = "$preText:"
        for (seat in seats) {
            sbText += "${seat.nickname},score:${seat.frameUrl}, num:${seat.coins},idx:${seat.state};\n";
        }
        AppLog.logKlog("scoreboard -->> $sbText   \n")
    }

    /**
     * Holder object, so the single Scoreboard is created on first access to instance.
     */
    private object SingletonHolder {
        val instance: Scoreboard = Scoreboard()
    }

    private var ready = false

    fun markReady() {
        ready = true;
    }

    /**
     * Returns the position of the seat's user in the room song list, matched against each song's
     * liveId, or -1 when there is no list or no match.
     */
    private fun indexOfSeat(item: SeatInfo): Int {
        val songList: ArrayList<SongInfo2>? = LiveRoomManager.getInstance().getSongList()
        if (songList != null) {
            var songSize = songList.size
            for (si in 0..< songSize) {
                if (item.userId.equals(songList[si].liveId)) {
                    return si
                }
            }
        }
        return -1
    }

    private var owner = false;
    var seatCount: Int = 0
        private set
    var seats = arrayListOf<SeatInfo>()
        private set   //平台传送的计分板原始数据

    //已保存的座位
    var savedSeats = arrayListOf<SeatInfo>()
        private set

    /**
     * Looks only at the saved snapshot, not at the live seats list.
     */
    fun hasSavedSeat(uid: String): Boolean {
        for (seat: SeatInfo in savedSeats) {
            if (seat.isUser(uid)) {
                return true
            }
        }
        return false
    }

    /**
     * Counts every non-empty saved seat, so a seat filled through updateSeatUser is included.
     */
    fun countNonSelfSeats(): Int {
        var seatSize = savedSeats.size
        var seatIdx = 0
        var totalUsers = 0
        while (seatIdx < seatSize) {
            if (!savedSeats[seatIdx].isEmpty()) {
                totalUsers += 1
            }
            seatIdx += 1
        }
        return totalUsers
    }

    /**
     * Comma-joins the userId of every saved seat, empty ones included, in saved order.
     */
    fun joinSavedSeatIds(): String {
        var sb1 = ""
        for (seat in savedSeats) {
            if (sb1.isEmpty()) {
                sb1 = seat.userId
            } else {
                sb1 += "," + seat.userId
            }
        }
        return sb1
    }

    // 第一个空的已保存座位的索引
    fun indexOfSelf(): Int {
        var seatSize = savedSeats.size
        for (seatIdx in 0..<seatSize) {
            val seat: SeatInfo = savedSeats[seatIdx]
            if (seat.isEmpty()) {
                return seatIdx
            }
        }
        return -1
    }

    /**
     * Same join as joinSavedSeatIds but over the live seats list.
     */
    fun joinSeatUserIds(): String {
        var allUserIds = ""
        for (seat in seats) {
            if (allUserIds.isEmpty()) {
                allUserIds = seat.userId
            } else {
                allUserIds += "," + seat.userId
            }
        }
        return allUserIds
    }

    /**
     * Requires an empty saved seat: when indexOfSelf returns -1 the list access throws instead of
     * adding a seat.
     */
    fun updateSeatUser(uid: String, uname: String, uicon: String) {
        val savedSeat: SeatInfo = savedSeats[indexOfSelf()]
        savedSeat.update(uid, uname, uicon)
    }

    fun savedSeatCount(): Int {
        return savedSeats.size
    }

    //标题
    var customTitle: String? = null //自定义标题

    //计分板状态
    var state: ScoreboardState = ScoreboardState.Closed //计分板状态: 0:已经创建或开启尚未进入房间；1：已进入房间且正在显示；2：已进入房间但隐藏；3: 尚未开启或已关闭； （显示|隐藏都由房间对象统一管理）
        private set
    var taskId: Int = -1	//任务id
        private set
    private var defaultText = "房主开启了计分板，观众可通过送礼帮助计分板上的用户加分！"
    /**
     * Sent to clients as its ordinal under "d" and restored with modeOf.
     */
    var mode: ScoreMode = ScoreMode.Always

    // 用于标记是否显示过计分板数据
    private var scoreboardShown = PrefsHelper.getBooleanPref("scoreboardIsShown", false)
    fun isScoreboardShown(): Boolean {
        return scoreboardShown;
    }

    fun markScoreboardShown() {
        scoreboardShown = true
        PrefsHelper.putBooleanPref("scoreboardIsShown", true)
    }

    /**
     * Ordinals at or above the entry count fall back to the first mode, so a message from a build
     * with more modes still maps to a valid value.
     */
    fun modeOf(ordinal: Int): ScoreMode {
		var index: Int = if (ordinal < ScoreMode.entries.toTypedArray().size)   ordinal else 0
        return ScoreMode.entries.toTypedArray()[index]
    }

    /**
     * Resets seats to seatSize empty seats numbered from 0; this count also caps how many entries
     * parseSeatUsers and reset use.
     */
    fun initSeats(seatSize: Int) {
        AppLog.logKlog("scoreboard -->> initSeatSize size:" + seatSize);
        seatCount = seatSize
        seats = ArrayList()

        for (i in 0..<seatCount) {
            seats.add(SeatInfo(i))
        }

        // sortedSeats is appended to, not cleared, so it starts out holding the same objects as
        // seats.
        sortedSeats.addAll(seats)
    }

    var sortedSeats = ArrayList<SeatInfo>()
        private set   //计分板展示数据：经过排序的有一定顺序的展示数据

    /**
     * Skipped while Closed, so neither the order nor the view changes after reset or before a task
     * opens.
     */
    fun refreshSeats() {
        if (state != ScoreboardState.Closed) {
            sortSeats()
            LiveRoomManager.getInstance().refreshMainActivity()
        }
    }

    /**
     * Display order: the seat of the current song's owner comes first, then the other filled seats
     * sorted by score, then the empty seats in their original order.
     */
    fun sortSeats() {
        val firstSongId = LiveRoomManager.getInstance().getSongOwnerId();

        var firstSeat: SeatInfo? = null;
        if (firstSongId != null) {
            for (st in seats) {
                if (st.userId.equals(firstSongId)) {
                    firstSeat = st;
                    break;
                }
            }
        }

        // arr holds every filled seat except the owner's seat, and each of them gets its song-list
        // index written into state for the tie-break below.
        var arr: ArrayList<SeatInfo> = ArrayList()
        var emptyArr: ArrayList<SeatInfo> = ArrayList()
        for (seat in seats) {
            if (!seat.isEmpty()) {
                if (firstSeat == null || !firstSeat.userId.equals(seat.userId)) {
                    seat.state = indexOfSeat(seat)
                    arr.add(seat);
                }
            } else {
                emptyArr.add(seat)
            }
        }
        sortedSeats.clear()

        logSeats("scoreboard -->> before sort", arr)

        // Singing is assumed whenever the room reports a song owner id.
        val isSing: Boolean = firstSongId != null
        arr.sortWith { a, b ->
            if (isSing) {
                // With no coins on either seat, the score strings decide the order through
                // compareScoreStr.
                if (a.coins == 0L && b.coins == 0L) {
                    compareScoreStr(a.frameUrl, b.frameUrl)
                } else {
                    if (a.coins == b.coins) {
                        var compareA = 0
                        var compareB = 0
                        // On equal coins, a lower song-list index comes first. If either index is
                        // -1 the operands swap, so a seat not in the list sorts after one that is:
                        // a.state -1 and b.state 2 gives 2 - (-1) = 3, placing a after b.
                        if (b.state >= 0 && a.state >= 0) {
                            compareA = a.state;
                            compareB = b.state;
                        } else {
                            compareA = b.state;
                            compareB = a.state;
                        }
                        compareA - compareB //索引：顺序号小排在前面，顺序号大排在后面
                    } else {
                        (b.coins - a.coins).toInt()
                    }
                }
            } else {
                // Without a song, only coins count (descending), falling back to the score strings
                // when both are zero.
                if (a.coins == 0L && b.coins == 0L) {
                    compareScoreStr(a.frameUrl, b.frameUrl)
                } else {
                    (b.coins - a.coins).toInt()
                }
            }
        }

        logSeats("scoreboard -->> after sort", arr)

        // The owner's seat is added only when it is present among the seats.
        if (firstSeat != null) {
            AppLog.logKlog("scoreboard -->> firstSeat:${firstSeat.nickname},score:${firstSeat.frameUrl}" +
                ", num:${firstSeat.coins},idx:${firstSeat.state}");
            sortedSeats.add(firstSeat)
        } else {
            AppLog.logKlog("scoreboard -->> firstSeat is null")
        }

        sortedSeats.addAll(arr)
        sortedSeats.addAll(emptyArr)
        logSeats("scoreboard -->> final sort", sortedSeats)
    }

    //还原座位顺序
    fun restoreSeats() {
        seats.clear()
        for (st in savedSeats) {
            seats.add(st.copy())
        }
        NotifyManager.getInstance().notifyKey("update_scoreboard_seats", null)
    }

    /**
     * Keys a through d are read with getString and must be present in every entry. Key "e" is
     * optional, and text that is not a whole number sets coins to 0. Entries beyond seatCount are
     * ignored.
     */
    private fun parseSeatUsers(jsonArr: JSONArray) {
        val arr = arrayListOf<SeatInfo>()
        val len = min(jsonArr.length(), seatCount)
        for (i in 0..<len) {
            val st: SeatInfo = SeatInfo(i)
            val seatObj: JSONObject = jsonArr.getJSONObject(i)
            val seatUserId: String = seatObj.getString("a")
            st.userId = seatUserId

            val seatNickname: String = seatObj.getString("b")
            st.nickname = seatNickname

            val seatHeadUrl: String = seatObj.getString("c")
            st.headUrl = seatHeadUrl

            val seatScore: String = seatObj.getString("d")
            st.frameUrl = seatScore
            if (!seatObj.isNull("e")) {
                val seatCoins: String = seatObj.getString("e")
                try {
					val coins: Long = seatCoins.toLong();
                    st.coins = coins
                } catch (e: java.lang.NumberFormatException) {
                    AppLog.logKlog("scoreboard -->> parseSeatUsers,  err:" + e.localizedMessage)
                    st.coins = 0;
                }
            }
            arr.add(st)
        }

        // The new list replaces seats only after every entry has parsed, and then sortedSeats is
        // rebuilt.
        seats.clear()
        seats.addAll(arr)
        sortSeats()
    }

    //主机：发送计分板消息
    fun sendUsersMsg() {
        AppLog.logKlog("scoreboard -->> sendUsersMsg()");

        if (LiveRoomManager.getInstance().isStarted()) {
            var msgObj: JSONObject = JSONObject()
            msgObj.put("o", 0)
            msgObj.put("t", taskId)
            msgObj.put("d", mode.ordinal)

            val seatList: JSONArray = JSONArray()

            for (seat in seats) {
                var seatUserId: String = "-1"
                if (!seat.isEmpty()) {
                    seatUserId = seat.userId
                }

                var seatObj: JSONObject = JSONObject()
                seatObj.put("a", seatUserId)
                seatObj.put("b", seat.nickname)
                seatObj.put("c", seat.headUrl)
                seatObj.put("d", seat.frameUrl)
                seatObj.put("e", seat.coins.toString())
                seatList.put(seatObj)
            }

            msgObj.put("s", seatList)

            var msgStr: String = msgObj.toString()
            this.sendScoreboardMsg(msgStr);
        }
    }

    //个个客户端：
    fun handleMsg(msg: String) {
        AppLog.logKlog("scoreboard -->> parseMsg, msg:$msg");
        val msgObj = JSONObject(msg);
        val type = if (!msgObj.isNull("o")) msgObj.getInt("o") else -2;
        when (type) {
            -1 -> {
                if (!isOwner()) {
                    reset()
                    LiveRoomManager.getInstance().refreshMainActivity()
                }
            }
            0 -> {
                //平台返回的数据需要展示
                if (!isOwner()) {
                    // A viewer seeing a task for the first time opens it. It is marked ready
                    // unless the current room song belongs to this user.
                    if (this.state == ScoreboardState.Closed) {
                        this.state = ScoreboardState.Opened
                        ready = LiveRoomManager.getInstance().getCurrentRoomSong() == null || LiveRoomManager.getInstance().getCurrentRoomSong()?.liveId !=
                                AccountDbManager.getInstance().getCurrentUserId();
                    }
                    mode = modeOf(msgObj.optInt("d"))
                    applyScoreboard(msgObj)
                }
            }

            1 -> {
                handleScoreUpdate(msgObj)
            }

        }
    }

    /**
     * Wraps the JSON in a type 18 chat message from the current user, with msgId "1" and the
     * sender's nickname, or "" when the user is not found in the room.
     */
    private fun sendScoreboardMsg(msg: String) {
        var giftMsg: GiftMessage = GiftMessage()
        giftMsg.setMsgId("1")
        giftMsg.userId = AccountDbManager.getInstance().getCurrentUserId()
        giftMsg.sendUserId = AccountDbManager.getInstance().getCurrentUserId()
        var fromUserInfo: UserInfo2? = LiveRoomManager.getInstance().findUser(giftMsg.sendUserId)
        var fromUserName: String = fromUserInfo?.getNickName() ?: ""
        giftMsg.sendUserName = fromUserName
        giftMsg.userlvArrays = arrayListOf()
        giftMsg.keyArrays = arrayListOf();
        giftMsg.keyColorArrays = arrayListOf()
        giftMsg.keyColorArrays.add(AppUtils.getColorCompat(R.color.live_chat_system_msg_color))
        giftMsg.linkKeyArrays = arrayListOf();
        giftMsg.msgContent = msg
        giftMsg.type = 18

        AppLog.logKlog("sendScoreboardMsg msg:" + GiftMessage.toJsonString(giftMsg));

        _postMessageToUi(giftMsg);
    }

    /**
     * Snapshots the seats as copies, so later score updates to seats do not reach savedSeats.
     */
    fun saveSeats() {
        savedSeats.clear()
        for (st in seats) {
            savedSeats.add(st.copy())
        }
    }

    /**
     * Clears only the first saved seat that belongs to the user.
     */
    fun clearUserSeat(userId: String) {
        for (savedSeat in savedSeats) {
            if (savedSeat.isUser(userId)) {
                savedSeat.reset()
                break
            }
        }
    }

    //主机开启计分板
    fun startScoreboard(jsonObject: JSONObject) {
        AppLog.logKlog("scoreboard -->> startScoreboard json:$jsonObject");
        taskId = jsonObject.optInt("t")
        state = ScoreboardState.Opened

        val customText: String = jsonObject.optString("n")
        if (customText.isNotEmpty()) {
            defaultText = customText
        }

        this.applyScoreboard(jsonObject)

        this.sendDefaultMessage();
        this.sendUsersMsg();
    }

    /**
     * Requires an "s" array. The seats are re-parsed, the view is refreshed and the new list is
     * broadcast, without any task-id check.
     */
    fun changeScoreboardType(text: String) {
        AppLog.logKlog("scoreboard -->> changeScoreboardType type:$mode");
        val recJson = JSONObject(text)
        val customText: String? = recJson.optString("n")
        if (customText != null && customText.isNotEmpty()) {
            this.showSystemMessage(customText)
        }
        val seatArray: JSONArray = recJson.getJSONArray("s")
        this.parseSeatUsers(seatArray)
        LiveRoomManager.getInstance().refreshMainActivity()
        this.sendUsersMsg();
    }

    /**
     * The end message and the chat notice are sent only while the room is started, but local state
     * is reset in every case. An empty text falls back to the built-in end notice.
     */
    fun endGame(text: String) {
        if (LiveRoomManager.getInstance().isStarted()) {
            var msgObj: JSONObject = JSONObject()
            msgObj.put("o", -1)
            msgObj.put("t", taskId)

            var msgStr: String = msgObj.toString()
            this.sendScoreboardMsg(msgStr)

            if (text.length == 0) {
                this.showSystemMessage("本轮计分板游戏结束...")
            } else {
                this.showSystemMessage(text)
            }
        }

        this.reset();
    }

    /**
     * Builds a type 0 system chat message. The pending path hands the raw text to the room view
     * once. The other path adds the system_msg string as a prefix and posts it on the UI thread.
     */
    private fun showMessage(message: String, usePending: Boolean) {
        var giftMsg: GiftMessage = GiftMessage()
        giftMsg.userId = AccountDbManager.getInstance().getCurrentUserId()
        giftMsg.sendUserId = AccountDbManager.getInstance().getCurrentUserId()
        giftMsg.userlvArrays = arrayListOf()
        giftMsg.keyArrays = arrayListOf();
        giftMsg.keyColorArrays = arrayListOf()
        giftMsg.keyColorArrays.add(AppUtils.getColorCompat(R.color.live_chat_system_msg_color))
        giftMsg.linkKeyArrays = arrayListOf();
        giftMsg.type = 0

        if (usePending) {
            giftMsg.msgContent = message;
            LiveRoomManager.getInstance().sendMessageToViewOnce(giftMsg);
        } else {
            val systemMsg = AppUtils.getStringRes(R.string.system_msg)
            giftMsg.msgContent = systemMsg + message;
            this._postMessageToUi(giftMsg);
        }
    }

    fun hasSeat(uid: String): Boolean {
        for (st in seats) {
            if (st.isUser(uid)) {
                return true;
            }
        }
        return false;
    }

    fun sendDefaultMessage() {
        showSystemMessage(defaultText)
    }

    fun showSystemMessage(message: String) {
        this.showMessage(message, false)
    }

    /**
     * Host path for a score change: it acts only when "task_id" matches a positive taskId, and it
     * broadcasts and refreshes only when the user holds a seat. Seats are not re-sorted here.
     */
    fun changeScore(jsonObject: JSONObject) {
        AppLog.logKlog("scoreboard -->> changeScore:$jsonObject");
        val taskId: Int = jsonObject.optInt("task_id")
        if (this.taskId > 0 && this.taskId == taskId) {
            val userId: String = jsonObject.optString("user_id")
            val newNum: String = jsonObject.optString("num");

            val newScore = jsonObject.optString("score")

            if (updateSeatScore(userId, newNum, newScore)) {
                sendScoreUpdate(userId, newNum, newScore)
                LiveRoomManager.getInstance().refreshMainActivity()
            }
        }
    }

    /**
     * "num" goes to frameUrl and "score" to coins. A null or empty score leaves coins unchanged,
     * and non-numeric text sets it to 0.
     */
    private fun updateSeatScore(userId: String, newNum: String, newScore: String?): Boolean {
        var foundSeat = false;
        for (seat in seats) {
            if (seat.isUser(userId)) {
                seat.frameUrl = newNum
                if (newScore != null && newScore.isNotEmpty()) {
                    try {
                        val score = newScore.toLong();
                        seat.coins = score
                    } catch (e: java.lang.NumberFormatException) {
                        AppLog.logKlog("scoreboard -->> updateScore, _seatItemList err:" + e.localizedMessage)
                        seat.coins = 0
                    }
                }
                foundSeat = true
                break
            }
        }

        // Applied to sortedSeats as well, because after restoreSeats it can hold different objects
        // from seats. The result reports only whether seats had the user.
        for (seat in sortedSeats) {
            if (seat.isUser(userId)) {
                seat.frameUrl = newNum
                if (newScore != null && newScore.isNotEmpty()) {
                    try {
                        val score = newScore.toLong();
                        seat.coins = score
                    } catch (e: java.lang.NumberFormatException) {
                        AppLog.logKlog("scoreboard -->> updateScore, _seatItemList err:" + e.localizedMessage)
                        seat.coins = 0
                    }
                }
                break
            }
        }

        return foundSeat;
    }

    fun updateScoreboard(jsonObject: JSONObject) {
        AppLog.logKlog("scoreboard -->> updateScoreboard json:$jsonObject");
        applyScoreboard(jsonObject);
        // 更新之后要发送消息
        sendUsersMsg();
    }

    /**
     * Client side of operation 1: "a" is the user, "b" the number and the optional "c" the score.
     */
    private fun handleScoreUpdate(msgObj: JSONObject) {
        if (this.isCurrentTask(msgObj)) {
            val userId: String = msgObj.optString("a");
            val newNum: String = msgObj.optString("b");
            val newScore = if (!msgObj.isNull("c")) msgObj.getString("c") else null
            val ret = updateSeatScore(userId, newNum, newScore);
            if (ret) {
                LiveRoomManager.getInstance().refreshMainActivity();
            }
        }
    }

    /**
     * When no task is active, the message's "t" is adopted and the state becomes Opened. Seats are
     * parsed only when "t" is positive and matches taskId.
     */
    private fun applyScoreboard(json: JSONObject) {
        if (taskId < 1) {
            taskId = json.optInt("t");
            state = ScoreboardState.Opened;
        }

        if (this.isCurrentTask(json)) {
            val seats: JSONArray = json.getJSONArray("s")
            this.parseSeatUsers(seats)
            LiveRoomManager.getInstance().refreshMainActivity()
        }
    }

    /**
     * Operation 1 carries a single seat's change, so clients need not reload the whole list.
     */
    private fun sendScoreUpdate(userId: String?, newNum: String?, newScore: String?) {
        if (LiveRoomManager.getInstance().isStarted()) {
            var msgObj = JSONObject()
            msgObj.put("o", 1)
            msgObj.put("t", taskId)
            msgObj.put("a", userId)
            msgObj.put("b", newNum)
            msgObj.put("c", newScore) // 送礼消息
            var msgStr: String = msgObj.toString()
            this.sendScoreboardMsg(msgStr)
        }
    }

    /**
     * The message is dropped when no live main activity exists; otherwise it is sent to chat on
     * that activity's UI thread.
     */
    private fun _postMessageToUi(info: GiftMessage) {
        var liveMain: Activity? = ActivityStackManager.getInstance().getLiveMainActivity()
        if (liveMain != null) {
            liveMain.runOnUiThread(Runnable {
                LiveRoomManager.getInstance().sendChatMsg(info)
            })
        }
    }

    /**
     * Returns a negative value when a's score is larger, giving descending order. Scores with a K
     * or M suffix rank before plain ones, and M counts 1000 times K: "3M" vs "500K" gives 500 -
     * 3000 = -2500, so "3M" comes first. Plain "12" vs "7" gives 7 - 12 = -5. The digits must form
     * an integer, or toInt throws.
     */
    private fun compareScoreStr(a: String, b: String): Int {
        AppLog.logKlog("compareScoreStr -->> a:$a, b:$b");
        if (a.equals(b)) return 0;

        var suffixA = extractSuffix(a);
        var suffixB = extractSuffix(b);
        AppLog.logKlog("compareScoreStr -->> suffixA:$suffixA, suffixB:$suffixB");

        var compareA = 0
        var compareB = 0
        if (suffixA != null) {
            var aLast = a.length - 1;
            compareA = a.substring(0, aLast).toInt();
            if (suffixB != null) {
                var bLast = b.length - 1;
                compareB = b.substring(0, bLast).toInt();
                // An M score counts a thousand times a K score.
                if (!suffixA.equals(suffixB, true)) {
                    if (suffixA.equals("M", true)) compareA *= 1000 else compareB *= 1000
                }
            } else {
                return -1
            }
        } else {
            if (suffixB !== null) {
                return 1
            }
            compareA = a.toInt()
            compareB = b.toInt()
        }
        return compareB - compareA;
    }

    /**
     * Detection is case-insensitive, but the returned suffix keeps its original case, so callers
     * compare it ignoring case.
     */
    private fun extractSuffix(numberString: String): String? {
        val num = numberString.uppercase(Locale.getDefault());
        if(num.endsWith("M") || num.endsWith("K")) {
            return numberString.substring(numberString.length -1);
        } else {
            return null;
        }
    }

    /**
     * Called on entering a room: it records ownership, clears any pending text and, given a
     * snapshot, adopts its task and mode, marks the board ready and queues the "i" text for
     * flushPendingText.
     */
    fun enterKtvRoom(jsonObject: JSONObject?, isOwner: Boolean) {
        owner = isOwner;
        pendingText = null;
        AppLog.logKlog("scoreboard -->> entryKtvRoom owner:$isOwner, json:$jsonObject");

        if (jsonObject != null) {
            taskId = jsonObject.optInt("t")
            mode = modeOf(jsonObject.optInt("d"))
            state = ScoreboardState.Opened
            ready = true;
            if (!jsonObject.isNull("i")) {
                pendingText = jsonObject.getString("i")
            }
            this.applyScoreboard(jsonObject);
        }
    }

    private var pendingText: String? = null;
    /**
     * Shows the queued room text once through the pending path, without the system prefix, then
     * clears it.
     */
    fun flushPendingText() {
        if (pendingText != null && pendingText!!.isNotEmpty()) {
            showMessage(pendingText!!, true)

            pendingText = null;
        }
    }

    fun isOwner(): Boolean {
        return owner;
    }

    /**
     * Has no effect while Closed, so hiding or showing can never reopen an ended scoreboard.
     */
    fun setVisibility(visibility: Boolean) {
        //计分板状态: 0:已经创建或开启尚未进入房间；1：已进入房间且正在显示；2：已进入房间但隐藏；3: 尚未开启或已关闭； （显示|隐藏都由房间对象统一管理）
        val currentState = state;
        if (currentState !== ScoreboardState.Closed) {
            val newState = if (visibility) ScoreboardState.Shown else ScoreboardState.Hidden
            if (newState !== currentState) {
                state = newState;
            }
        }
    }

    fun isShown(): Boolean {
        return state === ScoreboardState.Shown;
    }

    /**
     * Rebuilds seatCount empty seats, mirrors them into sortedSeats and snapshots them into
     * savedSeats, then closes the board. Both taskId and ready are cleared, so later messages from
     * the old task are ignored.
     */
    fun reset() {
        this.taskId = -1;
        this.seats.clear()
        for (i in 0..< this.seatCount) {
            this.seats.add(SeatInfo(i))
        }
        this.sortedSeats.clear();
        this.sortedSeats.addAll(seats)

        this.saveSeats()

        state = ScoreboardState.Closed
        ready = false
    }

    fun isReady(): Boolean {
        return ready;
    }
}
