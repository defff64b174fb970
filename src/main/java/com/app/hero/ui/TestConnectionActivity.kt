/*
 * Measures how long joining a live room takes, split into three timed steps, and repeats the whole
 * join three times per button press. Pressing start resets the counters and starts a worker
 * thread, where runTestInBackground downloads and parses the room info (step 1). It then hands the
 * room's URLs to LineSelector, whose LiveUrlCallback.onSelected records step 2, creates an OkeLive
 * engine and enters the room. LiveEnterListener.onEnterSuccess records step 3, tears the engine
 * down and, on the UI thread, logs the round and then either starts the next round or re-enables
 * the button. Every step duration comes from countTiming, which measures from the shared startTime
 * mark.
 */
package com.app.hero.ui

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import api.RoomApi
import com.app.hero.ui.context.SwipeBackActivity
import com.app.hero.ui.customview.TopBarView
import com.welrafen.okelive.OkeLive
import com.welrafen.okelive.OkeLiveListener
import com.welrafen.okelive.QueueSong
import com.welrafen.okelive.QueueUser
import app.download2.AccountDbManager
import app.gift2.RoomDetail
import app.gift2.UserInfo2
import app.gift3.LineSelector
import java.nio.charset.StandardCharsets
import java.util.Hashtable

class TestConnectionActivity : SwipeBackActivity() {

    private var logView: TextView? = null
    private var inputText: EditText? = null
    private var btnCheckStart: Button? = null
    /**
     * Holds the engine for the current round only; onSelected sets it and both enter callbacks
     * release and clear it.
     */
    private var engine: OkeLive? = null

    /**
     * Number of rounds completed since the last press; it is also the key of each round's line in
     * hashSong.
     */
    private var maxCount = 0
    private var startTime: Long = 0

    /**
     * Replaced only in onStartTest, so all three rounds of one press write into the same record.
     */
    private var mRecord: TimingRecord = TimingRecord()
    private val hashSong = Hashtable<Int, String>()
    private val lineSelector = LineSelector()

    // 时间段数据结构
    class TimingRecord {
        var step1Time = 0L  // 第一步耗时
        var step2Time = 0L  // 第二步耗时
        var step3Time = 0L  // 第三步耗时
        var totalTime = 0L  // 总耗时
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.test_connectoin_layout)

        findViewById<TopBarView>(R.id.topbar_layout).setTitle("测试连接速度")

        logView = findViewById(R.id.logText)
        inputText = findViewById(R.id.areaTxt)
        btnCheckStart = findViewById(R.id.check_startBtn)

        btnCheckStart?.setOnClickListener { onStartTest(it) }
    }

    /**
     * Returns the milliseconds since the previous mark and moves the mark to now, so consecutive
     * calls yield consecutive step durations; e.g. a mark at 1000 and calls at 1250 and 1400
     * return 250 and then 150.
     */
    private fun countTiming(): Long {
        val current = System.currentTimeMillis()
        val diff = current - startTime
        startTime = current
        return diff
    }

    private fun onStartTest(view: View) {
        // Disabled so a second run cannot overlap this one; it is re-enabled after the third round
        // or on an enter failure.
        btnCheckStart?.isEnabled = false
        mRecord = TimingRecord()
        maxCount = 0
        hashSong.clear()
        appendLog("${inputText?.text}:\n")
        runOnWorkerThread()
    }

    private fun appendLog(msg: String) {
        // Appends to the current text rather than replacing it, and touches a view, so callers
        // reach it only from the UI thread.
        logView!!.text = "${logView!!.text}$msg"
    }

    private fun runOnWorkerThread() {
        // A plain thread not tied to the activity lifecycle; each round starts a new one.
        Thread {
            runTestInBackground()
        }.start()
    }

    /**
     * Carries the login user id, the parsed room and the room id from the background step to the
     * moment a line is chosen.
     */
    class LiveUrlCallback(
        private val activity: TestConnectionActivity,
        private val loginUserId: String,
        private val roomInfo: RoomDetail,
        private val roomId: String
    ) : LineSelector.Listener {

        private class LiveEnterListener(
            private val activity: TestConnectionActivity
        ) : OkeLiveListener {

            override fun onEnterSuccess() {
                activity.mRecord.step3Time = activity.countTiming()
                activity.mRecord.totalTime += activity.mRecord.step3Time

                // Clears the listener first, then exits and releases the engine and drops the
                // reference, so the next round's onSelected creates a fresh engine.
                if (activity.engine != null) {
                    activity.engine?.setListener(null)
                }
                activity.engine?.exit()
                activity.engine?.release()
                activity.engine = null

                // The counter, hashSong, the log and the button are all updated inside this
                // UI-thread block.
                activity.runOnUiThread {
                    // Incremented before it is used as the key, so rounds are numbered 1, 2 and 3.
                    activity.maxCount++
                    activity.hashSong[activity.maxCount] =
                        "第${activity.maxCount}次(第1步用时:${activity.mRecord.step1Time},第2步用时:${activity.mRecord.step2Time},第3步用时:${activity.mRecord.step3Time},总耗时:${activity.mRecord.totalTime})"
                    activity.appendLog(activity.hashSong[activity.maxCount].toString())
                    activity.appendLog("\n\n")
                    // three rounds in total, then the button is enabled again
                    if (activity.maxCount >= 3) {
                        activity.btnCheckStart?.isEnabled = true
                    } else {
                        // Because mRecord is kept between rounds, totalTime keeps adding up; e.g.
                        // rounds taking 300 and 250 ms log totals of 300 and 550.
                        activity.runOnWorkerThread()
                    }
                }
            }

            override fun onRecordIsOpend() {}
            override fun onDisConnected() {}
            /**
             * Does the same teardown as a successful enter but logs nothing and leaves maxCount
             * unchanged, so the rounds stop and only the button comes back.
             */
            override fun onFailed(code: Int, message: String?) {
                activity.engine?.setListener(null)
                activity.engine?.exit()
                activity.engine?.release()
                activity.engine = null
                activity.runOnUiThread {
                    activity.btnCheckStart?.isEnabled = true
                }
            }
            /**
             * The remaining callbacks do nothing here; those that must return a value return an
             * empty string, 0 or false.
             */
            override fun onPlayerStateChange(playing: Boolean, state: Int) {}
            override fun onReceiveOkPlayerState(state: Int, progress: Float) {}
            override fun onUserExit(user: QueueUser?) {}
            override fun onUserEnter(user: QueueUser?) {}
            override fun onStartSing(song: QueueSong?) {}
            override fun onStopSing(song: QueueSong?) {}
            override fun onGiveupSing(song: QueueSong?) {}
            override fun onKeyChanged(key: Byte) {}
            override fun onAcceptChorus(song: QueueSong?, user: QueueUser?, target: QueueUser?) {}
            override fun onRecvLyric(lyric: ByteArray?) {}
            override fun onVoiceVolume(volume: Float, userId: Long) {}
            override fun onBgMusicChangedEnd(fileName: String?) {}
            override fun onPlayAmbientEnd(tone: Int) {}
            override fun onGetSongFileName(song: QueueSong?): String = ""
            override fun onGetBgMusicFileNameCallBack(fileName: String?): String = ""
            override fun onNextSong(song: QueueSong?, user: QueueUser?) {}
            override fun onSpecifySing(song: QueueSong?) {}
            override fun onSpecifySingTiemout(song: QueueSong?) {}
            override fun onReqChorus(song: QueueSong?, user: QueueUser?) {}
            override fun onReqLm(song: QueueSong?, user: QueueUser?) {}
            override fun onSongAdd(song: QueueSong?, user: QueueUser?) {}
            override fun onSongListChanged(songs: Array<out QueueSong>?) {}
            override fun onMoveSong(iid: Long, oprUsrId: Long, aIndex: Int) {}
            override fun onRecvMsg(msg: ByteArray?, user: QueueUser?) {}
            override fun onPrioritySong(song: QueueSong?, user: QueueUser?, index: Int) {}
            override fun onUserListChanged(users: Array<out QueueUser>?) {}
            override fun onRestoreSong(song: QueueSong?) {}
            override fun onDeleteSong(song: QueueSong?, user: QueueUser?) {}
            override fun onMoveSong(song: QueueSong?, user: QueueUser?) {}
            override fun onPrioritySong(iid: Long, usrId: Long, tgtIdx: Int, count: Short) {}
            override fun onAcceptLm(song: QueueSong?, user: QueueUser?, target: QueueUser?) {}
            override fun onExitChorus(song: QueueSong?, user: QueueUser?, target: QueueUser?) {}
            override fun onExitLm(song: QueueSong?, user: QueueUser?, target: QueueUser?) {}
            override fun onLmSwitch(song: QueueSong?, user: QueueUser?) {}
            override fun onLmAllMicMute(user: QueueUser?, target: QueueUser?, muted: Boolean, allMuted: Boolean) {}
            override fun onPlayAmbientToneCallBack(tone: Int): String = ""
            override fun onDeleteUser(user: QueueUser?, operator: QueueUser?) {}
            override fun onLmAllOffline(song: QueueSong?, user: QueueUser?) {}
            override fun onSongAdd(aSong: QueueSong, aIndex: Int, isRestore: Boolean) {}
            override fun onStramPlayerPlayTimeChanged(time: Float) {}
            override fun onHostMicGetSongDuration(song: QueueSong?): Int = 0
            override fun onHostModeGiveupSing(song: QueueSong?) {}
            override fun onHostModeNextSong(song: QueueSong?, user: QueueUser?) {}
            override fun onHostModeSpecifySing(song: QueueSong?) {}
            override fun onHostModeStopSing(song: QueueSong?) {}
            override fun onHostModeStartSing(song: QueueSong?) {}
            override fun onHostModeSongAdd(song: QueueSong?, user: QueueUser?) {}
            override fun onHostModeSpecifySingTiemout(song: QueueSong?) {}
            override fun onHostModeSongListChanged(songs: Array<out QueueSong>?) {}
            override fun onGameDataCallBack(aData: ByteArray?) {}
            override fun onPriorityCountChanged(song: QueueSong?) {}
            override fun on16kBufOut(buffer: ByteArray?, length: Int) {}
            override fun onUpdateCacheUserInfo(aUserIds: LongArray?) {}
            override fun onGetSongCount(count: Short) {}
            override fun onGetSongModeIsSys(song: QueueSong?): Boolean = false
        }

        override fun onSelected(url: String) {
            // Step 2 spans from the end of the room-info download to the moment LineSelector
            // reports a URL.
            activity.mRecord.step2Time = activity.countTiming()
            activity.mRecord.totalTime += activity.mRecord.step2Time
            activity.engine = OkeLive.createOkeLive(
                LiveEnterListener(activity),
                activity
            )

            // Falls back to a single space when no head URL is stored for the user.
            val headUrl = AccountDbManager.getInstance().getHeadUrl(loginUserId) ?: " "
            // Builds the joining user from the room detail's fields plus the head URL; the result
            // is sent as JSON bytes to enter.
            val myUser = UserInfo2(
                roomInfo.errorText,
                headUrl,
                roomInfo.position,
                roomInfo.song,
                roomInfo.statusText,
                roomInfo.nickname,
                roomInfo.avatarUrl,
                roomInfo.rankValue,
                roomInfo.pageIndex,
                roomInfo.pageStep
            )

            activity.engine?.setUrl(url)
            // Both ids are parsed with toLong, which throws NumberFormatException if either string
            // is not numeric.
            activity.engine?.enter(
                roomId.toLong(),
                loginUserId.toLong(),
                UserInfo2.toJson(myUser).toByteArray(),
                0L
            )
        }
    }

    private fun runTestInBackground() {
        // Marks the start of step 1, which covers fetching and parsing the room info.
        startTime = System.currentTimeMillis()

        val loginUserId = AccountDbManager.getInstance().loginUserIdOrDefault
        val downloader = RoomApi()
        // The room id "1000" is fixed here and passed again as the roomId used by enter.
        val roomInfoXml = downloader.getRoomInfoBytes(loginUserId, "1000", 0)
        val room = downloader.parseRoomInfo(String(roomInfoXml, StandardCharsets.UTF_8))

        mRecord.step1Time = countTiming()
        mRecord.totalTime += mRecord.step1Time

        val urls = room.itemList

        // Reset before each selection, because the same LineSelector instance is reused across
        // rounds and presses.
        lineSelector.reset()
        lineSelector.selectBestLine(urls, LiveUrlCallback(this, loginUserId, room, "1000"))
    }
}
