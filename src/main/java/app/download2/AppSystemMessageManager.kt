/*
 * Keeps one live connection to the system message channel through KuroMsgCommandLive. The command
 * sets the protocol, while this class opens the OkHttp WebSocket for it, forwards incoming frames
 * and sends its outgoing bytes. updateUrl and connect start a session. A one-second heartbeat
 * thread posts checkReconnect to the main thread, which redials after failures with a stepped
 * back-off; the foreground and background notifications turn this on and off. After the join
 * succeeds, the manager sends a join frame for the open live room and passes matching extended
 * messages and user-cache updates to LiveRoomManager. Each connect creates a DownloadRecord that
 * goes to LogUploadQueue when the attempt fails or a connected session is closed.
 */
package app.download2

import api.NotifyManager
import com.app.hero.ui.context.HeroApplication
import com.welrafen.okelive.KuroMsgCommandLive
import com.welrafen.okelive.KuroMsgCommandLiveListener
import app.live2.LiveRoomManager
import app.net.NetworkClient
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okio.ByteString
import okio.ByteString.Companion.toByteString
import app.util2.AppLog
import app.util2.AppUtils
import app.util2.ByteUtils

/**
 *  app系统消息管理,连接系统消息通道
 */
class AppSystemMessageManager : KuroMsgCommandLiveListener {

    /**
     * Protocol object for the current session; connect replaces it and disconnect clears it, and
     * the WebSocket callbacks compare against it by identity so events from an older session are
     * dropped.
     */
    private var liveCommand: KuroMsgCommandLive? = null

    // 连接地址
    private var liveUrl: String? = null

    // 是否正在连接
    private var connecting: Boolean = false

    // 重连中
    private var reconnectPending: Boolean = false
    /**
     * Heartbeat ticks, about one second each, counted while a reconnect is pending; onFailed
     * resets it to zero.
     */
    private var retryCount: Int = 0

    // 重连间隔(秒)
    private var retryLimit: Int = 3

    /**
     * Quick retries made in the current back-off cycle; once it is above five, checkReconnect
     * switches to the long wait.
     */
    private var backoffLevel: Int = 0

    // 开始连接时间
    private var connectStartTime: Long = 0

    // 最后活跃时间
    private var lastActiveTime: Long = 0

    // 当前房间号
    private var roomId: Long = 0

    // 加入房间时生成的序号
    private var sequence: Long = 0

    // 心跳线程
    private var heartbeatThread: Thread? = null

    /**
     * URL that reconnect passes back to updateUrl; if it is empty, reconnect ends in the
     * disconnected state.
     */
    var pendingUrl: String = ""

    // 后台日志上传
    private var logQueue: LogUploadQueue? = null

    /**
     * Record for the current attempt; it is filled with timings and a reason, enqueued once, then
     * set to null.
     */
    private var currentLog: DownloadRecord? = null

    private var webSocket: WebSocket? = null

    /**
     * Starts from AppUtils.notifyEnabled; after that only the two lifecycle notifications change
     * it, and onFailed and updateUrl read it.
     */
    private var inForeground = AppUtils.notifyEnabled

    /**
     * Runs once per heartbeat tick on the main thread and dials only when no command is connected,
     * no attempt is running, the URL is not empty and the network is up. While a reconnect is
     * pending it waits retryLimit ticks between tries. Tracing from onFailed: tries 1 to 6 come 3
     * ticks apart while backoffLevel climbs to 6. Try 7 sees 6 > 5, sets retryLimit to 300 and
     * backoffLevel to 0, so the next try waits 300 ticks, and the 3-tick steps then resume.
     */
    private fun checkReconnect() {
        if ((liveCommand == null || !liveCommand!!.isConnected) && !connecting && liveUrl != null && !liveUrl!!.isEmpty() && NetworkClient.isNetworkAvailable()) {
            if (reconnectPending) {
                retryCount++
                if (retryCount >= retryLimit) {
                    if (backoffLevel > 5) {
                        retryLimit = 300 // 300秒(约5分钟重连一次)
                        backoffLevel = 0
                        retryCount = 0
                    } else {
                        backoffLevel++
                        retryLimit = 3
                        retryCount = 0
                    }
                } else {
                    return
                }
            }
            connect()
        }
    }

    /**
     * Milliseconds since the last activity; stored as the record's downloadedSize.
     */
    private fun getIdleMillis(): Long {
        return System.currentTimeMillis() - this.lastActiveTime
    }

    /**
     * Time from the start of the attempt to its last activity; near 0 when nothing has updated
     * lastActiveTime since connect.
     */
    private fun getConnectedMillis(): Long {
        return this.lastActiveTime - this.connectStartTime
    }

    /**
     * Returns back-off to its starting point, so a new URL or a successful join begins again with
     * 3-tick retries.
     */
    private fun resetRetryState() {
        retryCount = 0
        retryLimit = 3
        backoffLevel = 0
        reconnectPending = false
    }

    // 启动心跳线程
    private fun startHeartbeat() {
        if (heartbeatThread == null) {
            heartbeatThread = object : Thread() {
                override fun run() {
                    // The loop runs only while the field still points to this thread. Setting
                    // heartbeatThread to null stops it after the current sleep, with at most one
                    // more checkReconnect posted, and a later call starts a fresh thread.
                    while (heartbeatThread == currentThread()) {
                        try {
                            sleep(1000)
                            // checkReconnect and all the state it touches run on the main thread,
                            // not on this worker.
                            HeroApplication.postToMainThread {
                                checkReconnect()
                            }
                        } catch (e: InterruptedException) {
                            heartbeatThread = null
                        }
                    }
                }
            }
            heartbeatThread?.start()
        }
    }

    // 连接服务器
    private fun connect() {
        if (liveUrl != null) {
            AppLog.logChunked(TAG, "连接地址:", liveUrl!!)
            // Both stamps start equal, so getConnectedMillis measures from this point.
            this.connectStartTime = System.currentTimeMillis()
            this.lastActiveTime = System.currentTimeMillis()
            currentLog = DownloadRecord()
            currentLog?.title = liveUrl!!
            if (logQueue == null) {
                logQueue = LogUploadQueue()
            }
            // Stays true until join success or onFailed, which stops checkReconnect and reconnect
            // from starting a second attempt.
            this.connecting = true
            if (this.webSocket != null) {
                webSocket!!.cancel()
                this.webSocket = null
            }
            // The old listener is cleared before exitJoin and release, so the discarded command
            // cannot call back into this manager.
            if (this.liveCommand != null) {
                liveCommand!!.setListener(null as KuroMsgCommandLiveListener?)
                liveCommand!!.exitJoin()
                liveCommand!!.release()
            }
            this.liveCommand = KuroMsgCommandLive()
            val userId = AccountDbManager.getInstance().loginUserIdOrDefault
            liveCommand?.setListener(this)
            // liveUrl must already carry a query string, because the user id is appended with '&';
            // userId.toLong() throws if the stored id is not numeric.
            val joinUrl = liveUrl + "&userId=$userId"
            liveCommand?.joinWithUrl(joinUrl, userId.toLong())
            // The heartbeat starts with the first connect and keeps running until background or
            // disconnect.
            this.startHeartbeat()
        }
    }

    /**
     * Ends the attempt. Clearing room and sequence means leaveRoom sends nothing and extended
     * messages stop matching until the next joinRoom. In the foreground a reconnect is scheduled
     * from zero ticks; in the background the URL is dropped, so the heartbeat has nothing to dial.
     */
    private fun onFailed(msg: String?) {
        roomId = 0L
        this.sequence = 0L

        if (this.currentLog != null) {
            synchronized(this.currentLog!!) {
                currentLog?.totalSize = getConnectedMillis()
                currentLog?.downloadedSize = getIdleMillis()
                currentLog?.url = msg ?: ""
                logQueue?.enqueue(this.currentLog!!)
                this.currentLog = null
            }
        }

        val isActive : Boolean = inForeground
        if (isActive) {
            reconnectPending = true
            retryCount = 0
        } else {
            this.liveUrl = null
        }

        this.connecting = false
    }

    // 离开房间
    fun leaveRoom() {
        // Sends a leave frame only for a room set by joinRoom; the layout matches joinRoom, but
        // the last byte is action 2.
        if (this.roomId > 0L && sequence > 0L) {
            val bytes = ByteArray(10)
            var other = ByteUtils.numberToBytes(1, false, 1)
            System.arraycopy(other, 0, bytes, 0, other.size)
            other = ByteUtils.longToBytesSized(this.roomId, false, 4)
            System.arraycopy(other, 0, bytes, 1, other.size)
            other = ByteUtils.longToBytesSized(sequence, false, 4)
            System.arraycopy(other, 0, bytes, 5, other.size)
            other = ByteUtils.numberToBytes(2, false, 1)
            System.arraycopy(other, 0, bytes, 9, other.size)
            this.sendBytes(bytes)
        }
        this.roomId = 0L
        sequence = 0L
    }

    // 加入房间
    fun joinRoom(roomId: Long) {
        this.roomId = roomId
        // For example, 12345678901234 ms gives 678901234, which is below 2^32 and fits 4 bytes;
        // incoming extended messages must echo it.
        sequence = System.currentTimeMillis() % 1000000000L
        val bytes = ByteArray(10)
        var other = ByteUtils.numberToBytes(1, false, 1)
        System.arraycopy(other, 0, bytes, 0, other.size)
        other = ByteUtils.longToBytesSized(this.roomId, false, 4)
        System.arraycopy(other, 0, bytes, 1, other.size)
        other = ByteUtils.longToBytesSized(sequence, false, 4)
        System.arraycopy(other, 0, bytes, 5, other.size)
        other = ByteUtils.numberToBytes(1, false, 1)
        System.arraycopy(other, 0, bytes, 9, other.size)
        // sendBytes drops the frame if not connected, but roomId and sequence stay stored.
        this.sendBytes(bytes)
    }

    override fun kuroMsgCommandLiveError(errorCode: Int, msg: String?) {
        AppLog.logChunked(TAG, "消息系统出错:" + errorCode + "(" + msg + ")")
        // An error during an attempt counts as its last activity, so the logged connected time
        // covers the whole attempt.
        if (this.connecting) {
            this.lastActiveTime = System.currentTimeMillis()
        }
        this.onFailed(msg)
    }

    /**
     * Accepts only type-1 frames of at least 10 bytes whose room id and sequence match joinRoom's;
     * everything from byte 9 onward goes to LiveRoomManager. The checks use msgData.size, not len.
     */
    override fun KuroMsgCommandLiveMsgData(msgData: ByteArray?, len: Int) {
        if (msgData == null || len <= 0) {
            return
        }

        // 按消息类型处理
        when (ByteUtils.bytesToIntRange(msgData, 0, 1, false)) {
            MSG_TYPE_EXTEND -> {
                if (msgData.size < 10) {
                    return
                }

                val roomIdBytes = ByteArray(4)
                System.arraycopy(msgData, 1, roomIdBytes, 0, 4)

                val msgRoomId = ByteUtils.bytesToLong(roomIdBytes, false)
                if (msgRoomId != roomId) {
                    return
                }

                val sequenceBytes = ByteArray(4)
                System.arraycopy(msgData, 5, sequenceBytes, 0, 4)

                val msgSequence = ByteUtils.bytesToLong(sequenceBytes, false)
                if (msgSequence != sequence) {
                    return
                }

                // A 10-byte frame gives a payload of just the byte at index 9.
                val payload = ByteArray(msgData.size - 9)
                System.arraycopy(msgData, 9, payload, 0, payload.size)
                AppLog.logChunked(TAG, "收到扩展消息 长度:" + payload.size)
                LiveRoomManager.getInstance().onRawMessage(payload)
            }
        }
    }

    /**
     * Type-1 update frame: a 2-byte count at bytes 1-2, then that many 4-byte user ids starting at
     * byte 3.
     */
    override fun KuroMsgCommandLiveUpdateData(msgData: ByteArray?, len: Int) {
        if (msgData == null || len <= 0) {
            return
        }

        // 按消息类型处理
        val aMsgType = ByteUtils.bytesToIntRange(msgData, 0, 1, false)
        if (aMsgType == MSG_TYPE_EXTEND) {
            if (msgData.size < 7) {
                return
            }

            val countBytes = ByteArray(2)
            System.arraycopy(msgData, 1, countBytes, 0, 2)

            val count = ByteUtils.bytesToInt(countBytes, false)
            // Rejects counts the frame cannot hold: a 15-byte frame has (15-3)/4 = 3 id slots, so
            // a count of 4 is dropped.
            if (count < 0 || (msgData.size - 3) / 4 < count) {
                return
            }
            var offset = 3
            var idList = LongArray(count)
            for (i in 0 until count) {
                idList[i] = 0L
            }

            for (id in 0 until count) {
                val idBytes = ByteArray(4)
                System.arraycopy(msgData, offset, idBytes, 0, 4)
                val updateId = ByteUtils.bytesToLong(idBytes, false)
                offset += 4
                idList[id] = updateId
                AppLog.logKlog(
                    "ext msg 清除K歌房用户缓存信息 count:" + count + ", userId:" + updateId
                )
            }

            // A count of 0 passes the checks but causes no cache update.
            if (count != 0) {
                val liveRoomManager = LiveRoomManager.getInstance2()
                if (liveRoomManager != null) {
                    liveRoomManager.onUpdateCacheUserInfo(idList)
                }
            }

        }
    }

    /**
     * Clearing the heartbeat reference ends its loop. The open connection is kept, but a later
     * failure drops the URL instead of retrying.
     */
    fun applicationDidEnterBackgroundNotification() {
        AppLog.logKlog("App退到后台，停止系统消息服务")
        inForeground = false
        heartbeatThread = null
        logQueue?.flushIfDirty()
    }

    /**
     * Resets the activity stamp and back-off, then rejoins the room open in LiveRoomManager (its
     * currentSingerId), so a new session follows the live room that is showing.
     */
    override fun kuroMsgCommandLiveJoinSuccess() {
        AppLog.logChunked(TAG, "消息连接建立成功")
        this.lastActiveTime = System.currentTimeMillis()
        this.resetRetryState()
        this.connecting = false

        val mgr = LiveRoomManager.getInstance()
        if (mgr != null && mgr.isStarted) {
            val roomId = LiveRoomManager.getInstance().currentSingerId
            this.joinRoom(roomId.toLong())
        }
    }

    /**
     * Restarts the heartbeat only if a URL survived the background period; if onFailed cleared it
     * there, only a later updateUrl connects again.
     */
    fun applicationWillEnterForegroundNotification() {
        AppLog.logKlog("App回到前台，启动系统消息服务")
        inForeground = true
        if (liveUrl != null && !(liveUrl?.isEmpty() == true)) {
            startHeartbeat()
        }
    }

    /**
     * Called by the command to open its transport, with a new OkHttpClient each time. Every
     * callback checks that the captured command is still liveCommand, so a socket from a replaced
     * session cannot send close or data events into the new one.
     */
    override fun KuroMsgCommandLiveConnection(url: String) {
        val wUrl = Request.Builder().url(url).build()
        val command = liveCommand
        val mClient = OkHttpClient.Builder()
            .build()

        webSocket = mClient.newWebSocket(wUrl, object : WebSocketListener() {
            override fun onOpen(webSocket: WebSocket, response: Response) {
                AppLog.logKlog("KuroMsgCommandLiveConnection onOpen")
            }

            override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
                AppLog.logKlog("KuroMsgCommandLiveConnection onFailure " + t.message)
                // A failure reports an unclean close (false) with the error text; onClosed reports
                // a clean one.
                if (command === liveCommand) command?.onClose(false, t.message)
            }

            override fun onMessage(webSocket: WebSocket, bytes: ByteString) {
                if (command === liveCommand) command?.onMessage(bytes.toByteArray())
            }

            override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
                AppLog.logKlog("KuroMsgCommandLiveConnection onClose " + reason)
                if (command === liveCommand) command?.onClose(true, reason)
            }

            override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
                AppLog.logKlog("KuroMsgCommandLiveConnection onClosing " + reason)
            }

        })
    }

    /**
     * OkHttp's queueSize counts bytes waiting to be sent, so sending is allowed only while fewer
     * than 3 bytes are queued.
     */
    override fun KuroMsgCommandLiveIsCanSend(): Boolean {
        if (webSocket != null && webSocket!!.queueSize() < 3) {
            return true
        }

        return false
    }

    /**
     * Sends only the first len bytes, as one binary frame; the data is dropped when no socket is
     * open.
     */
    override fun KuroMsgCommandLiveSendData(aData: ByteArray?, len: Int) {
        if (aData != null && this.webSocket != null) {
            this.webSocket!!.send(aData.toByteString(0, len))
        }
    }

    /**
     * Ignored while an attempt is running or no session exists. disconnect clears liveUrl, so
     * updateUrl treats pendingUrl as new and dials it.
     */
    fun reconnect() {
        if (!this.connecting && this.liveCommand != null) {
            // 断开当前连接
            this.disconnect()
            // 重新连接
            this.updateUrl(this.pendingUrl)
        }
    }

    /**
     * Used by joinRoom and leaveRoom; the bytes are discarded if the command is missing or not
     * connected.
     */
    fun sendBytes(data: ByteArray) {
        if (this.liveCommand != null && this.liveCommand!!.isConnected) {
            liveCommand?.sendMessageWithData(data)
        }
    }

    /**
     * A user id of "0" or an empty URL leads to disconnect. In the background a new URL is ignored
     * and not stored. The same URL is a no-op that keeps the session; a different one resets
     * back-off, tears down and connects.
     */
    fun updateUrl(url: String?) {
        if (AccountDbManager.getInstance().loginUserIdOrDefault == "0") {
            disconnect()
            return
        }

        if (url == null || url.isEmpty()) {
            this.disconnect()
        } else {
            if (!this.inForeground) {
                return
            }

            if (this.liveUrl == null || liveUrl != url) {
                this.resetRetryState()
                this.disconnect()
                this.liveUrl = url
                this.connect()
            }
        }
    }

    /**
     * Stops the heartbeat and logs the session with a close reason only if the command is
     * connected. It then releases socket and command and clears liveUrl, so nothing reconnects
     * until updateUrl. If the command was not connected, currentLog stays until the next connect
     * replaces it.
     */
    fun disconnect() {
        heartbeatThread = null
        if (liveCommand != null) {
            if (liveCommand!!.isConnected) {
                if (currentLog != null) {
                    synchronized(this.currentLog!!) {
                        currentLog!!.totalSize = getConnectedMillis()
                        currentLog!!.downloadedSize = this.getIdleMillis()
                        currentLog!!.url = "主动关闭服务"
                        logQueue?.enqueue(currentLog!!)
                        currentLog = null
                    }
                }
            }
        }

        if (webSocket != null) {
            webSocket!!.cancel()

        }
        webSocket = null
        liveCommand?.setListener(null)
        liveCommand?.exitJoin()
        liveCommand?.release()
        liveCommand = null
        liveUrl = null
    }

    init {
        AppLog.logKlog("初始化 AppSystemMessageManager")
        // The string arguments name the two lifecycle methods of this class and the notification
        // each one handles.
        NotifyManager.getInstance().addListener(this, "applicationWillEnterForegroundNotification", "UIApplicationWillEnterForegroundNotification")
        NotifyManager.getInstance().addListener(this, "applicationDidEnterBackgroundNotification", "UIApplicationDidEnterBackgroundNotification")
    }

    companion object {
        private const val TAG = "LiveMsg"

        /**
         * Type byte written by joinRoom and leaveRoom and accepted by both incoming handlers.
         */
        private const val MSG_TYPE_EXTEND = 1

        private var instance: AppSystemMessageManager? = null

        /**
         * Created on first call and reused; creating it registers the notification listeners.
         */
        fun getInstance(): AppSystemMessageManager {
            if (instance == null) {
                instance = AppSystemMessageManager()
            }

            return instance!!
        }
    }
}
