/*
 * Drives per-song speech analysis for karaoke. setLyrics filters the lyric lines and builds pitch
 * notes. analyzeSong starts an analysis task and a fresh recorder, and feedAudio pushes audio into
 * that recorder. Each recorded chunk is matched to the current lyric line and fed to the analyzer.
 * lrcLines is a queue shared by these steps: its head is the line being sung, and it is popped
 * once recording time passes that line's end. stopAnalysisWithCallback or stopAnalysis then tears
 * down the recorder, the pitch detector and the task.
 */
package app.gift3

import app.gift2.RoomDetail
import app.gift2.SongInfo2
import app.gift2.SongList
import app.karaoke.player.LyricSentence
import app.lyric.AudioStreamBuffer
import app.lyric.SpeechTaskManager
import app.model2.VolumeMonitor
import app.util2.AppLog
import app.util2.CacheKeys
import app.util2.DataCacheUtil
import app.util2.ByteUtils
import com.welrafen.okelive.QueueSong
import com.welrafen.vocalpitch.NoteInfo
import com.welrafen.vocalpitch.VocalPitch
import java.util.concurrent.atomic.AtomicReference

open class SpeechLyricsProcessor {
    private var roomInfo: RoomDetail? = null;
    private var pitchEnabled = false;
    private var vocalPitch: VocalPitch? = null

    private var currentLrc: LyricSentence? = null
    private var speechRecorder: AudioStreamBuffer? = null
    private var speechAnalyzer: SpeechTaskManager? = null
    /**
     * Only handed out through getSpeechCallback; nothing in this class sets it.
     */
    private val speechCallback = AtomicReference<SpeechTaskManager.TaskMetrics>()

    private val SPEECH_SAMPLE_RATE = 16000//16K采样
    private val SPEECH_CHANNELS = 1 // 单声道

    /**
     * Queue of kept lyric lines, refilled by setLyrics and consumed from the front by
     * processSpeechChunk.
     */
    private val lrcLines = ArrayList<LyricSentence>()

    private fun startCapture(song: SongInfo2) {//启动录音
        // Does nothing unless analyzeSong has created a recorder that has not been stopped since.
        val speechRecorder = speechRecorder ?: return
        speechRecorder.start(
            SPEECH_SAMPLE_RATE,
            SPEECH_CHANNELS
        ) { pcmData, _ ->//设置数据回调
            vocalPitch.let {
                val pitchs = it?.getDataOfBuf(ByteUtils.toShortArray(pcmData))
                if (pitchs != null) {
                    if (pitchs.size == 3) {
                        val totalCount = pitchs[0]
                        val successCount = pitchs[1]
                    } else if (pitchs.size == 4) {
                        val uid = pitchs[0]
                        val totalCount = pitchs[1]
                    }
                }
            }
            // Runs for every chunk, whether or not a pitch detector exists.
            processSpeechChunk(song, pcmData)            // K歌音频处理流程
        }
    }


    /**
     * Matches a chunk to a lyric line by recording time. Progress is compared with lyric times
     * multiplied by 0.001, so lyric times are treated as milliseconds and progress as seconds.
     * Example: a head line ending at 12500 is popped once progress reaches 12.5, and the next line
     * receives chunks only once progress reaches its startTime / 1000. At most one line is popped
     * per chunk.
     */
    private fun processSpeechChunk(currSong: SongInfo2?, pcmData: ByteArray) {
        val speechAnalyzer = speechAnalyzer ?: return
        val currSong = currSong ?: return

        try {
            // 语音分析
            // 获取录音时长
            val progress = speechRecorder?.getDuration() ?: return
            val progressD = progress.toDouble()
            // currentLrc is re-read from the head on every chunk, so it always mirrors the queue.
            if (lrcLines.isNotEmpty()) {
                currentLrc = lrcLines.first()
            }
            currentLrc?.let {
                val end = it.endTime
                if (progressD >= end * 0.001) {//超过一行结尾
                    lrcLines.removeAt(0)
                    currentLrc = if (lrcLines.isNotEmpty()) lrcLines.first() else null
                    AppLog.logChunked("KuroAudioSpeech", "换句")
                }
            }
            //判断是否开始录制
            currentLrc?.let {
                val start = it.startTime
                if (progressD >= start * 0.001) {
                    speechAnalyzer?.feedSpeech(
                        currSong.createTime,
                        it.startTime.toInt(),
                        it.endTime.toInt(),
                        it.text,
                        pcmData
                    )
                }
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /**
     * Stores the raw lyric text under a key built from the room's sourceKey and the song id.
     * Nothing is saved for empty text, or when no room or key is set.
     */
    open fun cacheLyrics(lrc: String, songiid: String) {
        if (lrc.isEmpty()) return
        roomInfo.let {
            val liveId = roomInfo?.sourceKey
            if (liveId != null) {
                val key = CacheKeys.LyricKey.build(liveId, songiid)
                DataCacheUtil.saveText(key, lrc)
            }
        }
    }


    /**
     * Builds a SongInfo2 from the queued song's UTF-8 JSON payload and copies queue fields onto
     * it. singType 0 takes the lm count and users; any other type takes the chorus count and
     * users. Returns null for missing input or unparsable JSON; if a later step throws, the song
     * as filled so far is returned.
     */
    open fun parseSong(aSong: QueueSong?): SongInfo2? {
        if (aSong == null || aSong.songData == null) return null
        var song: SongInfo2? = null
        try {
            val songData = String(aSong.songData, Charsets.UTF_8)
            song = SongInfo2.fromJson(songData)
            if (song != null) {
                song.liveId = aSong.userId.toString()
                song.createTime = aSong.iid
                if (song.singType == 0) {
                    song.playType = aSong.maxLmCount.toInt()
                    song.accompanyList = aSong.lmUsers.toStringList()
                } else {
                    song.playCount = aSong.maxChorusCount.toInt()
                    song.trackList = aSong.chorusUsers.toStringList()
                }
                song.loadState = aSong.prioirtyCount
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return song
    }

    fun analyzeSong(song: SongList) {
        val currSong = song.queueRef
        // The negated chain passes when sourceType is 0 or 5, or when lrcType is 0, 1, 2, 5 or 6.
        // For example, sourceType 3 with lrcType 4 skips analysis.
        if (!(currSong.sourceType != 5 && currSong.sourceType != 0
                    && currSong.lrcType != 0 && currSong.lrcType != 6
                    && currSong.lrcType != 1 && currSong.lrcType != 5
                    && currSong.lrcType != 2)
        ) {
            // The analyzer is reused across songs until stopAnalysis clears it.
            if (speechAnalyzer == null) {//开启人声检测
                speechAnalyzer = SpeechTaskManager(SPEECH_SAMPLE_RATE, SPEECH_CHANNELS)
            }
            // A task starts only when speechPitch is positive and the room has a sourceKey.
            if (currSong.speechPitch > 0f) {
                roomInfo?.sourceKey?.let {
                    // lrcLineCount takes lrcLines.size, so setLyrics must run before this to
                    // count the kept lines.
                    speechAnalyzer?.startTask(
                        it.toInt(),//房间号
                        currSong.createTime,
                        songName = currSong.songName,
                        singer = currSong.singer,
                        metricValue = currSong.speechPitch.toDouble(),
                        lrcLineCount = lrcLines.size,
                        needUpLog = currSong.isOn,
                        speechOdds = currSong.speechSpeed,
                        needUpAudio = currSong.isSpeechLocked
                    )
                }
            } else {
                AppLog.logKlog(" ${currSong.songName}" + " 不需要语音分析")
            }
        } else {
            AppLog.logKlog(" ${currSong.songName}" + " 不满足语音分析")
        }

        // The recorder is replaced and capture restarted for every song, even when no analysis
        // task was started.
        speechRecorder?.stop()
        speechRecorder = AudioStreamBuffer()
        startCapture(currSong)
    }



    /**
     * Full shutdown. It first stops capture and the task through the per-song path, then stops the
     * task again with the true flag and drops the analyzer, so the next analyzeSong builds a new
     * one.
     */
    fun stopAnalysis() {
        stopAnalysisWithCallback(0, null)
        speechAnalyzer?.stopTask(0, true, null)
        speechAnalyzer = null
    }

    /**
     * Per-song stop that keeps the analyzer. It clears the line pointer but not lrcLines, drops
     * the recorder so feedAudio becomes a no-op, and releases the pitch detector. It then logs the
     * room's loud and quiet counts (0 when absent) and hands the callback to stopTask.
     */
    fun stopAnalysisWithCallback(iid: Long, callback: ((SpeechTaskManager.TaskMetrics?) -> Unit)?) {//语音分析停止
        currentLrc = null
        speechRecorder?.stop()
        speechRecorder = null
        vocalPitch?.let {
            it.release()
            vocalPitch = null
        }
        //判断是否有人声采集
        val noVocalCount = roomInfo?.limits?.quietCount ?: 0
        val vocalCount = roomInfo?.limits?.loudCount ?: 0
        speechAnalyzer?.appendLog("sing_volume_log:vocalCount=" + vocalCount + " noVocalCount=" + noVocalCount + " ")
        speechAnalyzer?.stopTask(iid, false, callback)

    }

    /**
     * Turns each Long into its decimal string, e.g. [3, 7] gives ["3", "7"]. Null or empty input
     * gives null rather than an empty list.
     */
    open fun LongArray?.toStringList(): ArrayList<String>? {
        if (this != null && !this.isEmpty()) {
            val r = ArrayList<String>()
            for (i in 0 until this.size) {
                r.add("" + this[i])
            }
            return r
        }
        return null
    }

    /**
     * Rebuilds the line queue and clears earlier state. Lines are kept when their text is
     * non-empty, they last over 500 ms and they pass the text filters. The method also records
     * silent gaps with the room's volume monitor and collects word-level notes for an optional
     * pitch detector.
     */
    open fun setLyrics(lrcs: Array<LyricSentence>, openPitch: Boolean) {//设置语音检测参数
        lrcLines.clear()
        currentLrc = null
        vocalPitch?.let {
            it.release()
            vocalPitch = null
        }
        var lastEnd = 0L
        val notes = ArrayList<NoteInfo>()
        // Example: a line from 1000 to 1400 ms lasts 400 ms and is dropped.
        lrcs.forEach {
            it.text?.let { text ->
                if (text.isNotEmpty() //非空字符
                    && it.endTime - it.startTime > 500L //持续时间超过500毫秒（0.5秒）
                ) {
                    // 术语过滤（不包含冒号或只有冒号）
                    var isValid = false
                    if (text.contains(":") || text.contains("：")) {
                        // A line is kept only when each colon in it follows 男, 女 or 合 (a part
                        // marker); a line with any other colon, such as a credit line, is dropped.
                        isValid = !Regex("(?<!男|女|合)[:：]").containsMatchIn(text)
                    } else {
                        // 无冒号的符号过滤
                        val processed = text.replace(" ", "") // 去除所有空格

                        // 整句仅为单个代理字符（emoji等）或仅由特殊符号组成时视为无效
                        isValid = !(Regex("[\\uD83C-\\uDBFF\\uDC00-\\uDFFF]").matches(processed)
                                || Regex("""^[➴↫↬♪♚➲● !@#\\$%^&*~·、<>?《》。 \\\\]+$""").matches(text))
                    }
                    if (isValid) {
                        lrcLines.add(it)
                        AppLog.logChunked(
                            "KuroAudioSpeech",
                            "lrc:${it.text} startTime:${it.startTime} endTime:${it.endTime} dur:${it.endTime - it.startTime}"
                        )
                    }
                }
            }
            // Gap bookkeeping runs for every input line, kept or not. The first kept line adds an
            // interval from 0 to its start. After that, any start more than 8000 ms past the
            // previous end adds the gap; e.g. an end of 20000 followed by a start of 29000 gives
            // (20000, 29000).
            if (lrcLines.size == 1 && lrcLines[0] === it) {
                roomInfo?.limits?.addInterval(VolumeMonitor.Interval(0, it.startTime.toInt()))
            } else if ((it.startTime - lastEnd) > 8 * 1000) {//两句歌词间隔>8秒
                roomInfo?.limits?.addInterval(VolumeMonitor.Interval(lastEnd.toInt(), it.startTime.toInt()))
            }
            // lastEnd follows every line, including dropped ones.
            lastEnd = it.endTime
            // Notes come from every line with word timing, not only kept ones; pairing stops at
            // the shorter of the two arrays.
            if (it.wordDurations != null && it.wordTimes != null) {
                val durations = it.wordDurations
                val times = it.wordTimes
                var i = 0
                while (i < durations.size && i < times.size) {
                    notes.add(NoteInfo(times[i], durations[i].toInt().toByte()))
                    i++
                }
            }
        }
        // The detector is created only when both openPitch and pitchEnabled are true.
        // getPitchOffset is in seconds and is passed on multiplied by 1000.
        if (openPitch && pitchEnabled) {
            vocalPitch = VocalPitch()
            val offset = getPitchOffset()
            vocalPitch.let { notes.let { lr ->
                vocalPitch?.init(lr, (offset * 1000).toLong())
            } }
        }

        AppLog.logChunked("KuroAudioSpeech", "有${lrcLines.size}行歌词")
    }

    /**
     * Audio is dropped while no recorder exists, that is before analyzeSong or after a stop.
     */
    fun feedAudio(data: ByteArray, size: Int) {
        speechRecorder?.write(data, size) // 写入录音缓存
    }

    /**
     * Default offset for subclasses to override; 0.0 hands the pitch detector an offset of 0.
     */
    open fun getPitchOffset(): Double {
        return 0.0
    }

    /**
     * Sets the same field as attachRoomInfo; only this one can be overridden.
     */
    open fun setRoomInfo(mRoomInfo: RoomDetail?) {
        roomInfo = mRoomInfo
    }

    fun attachRoomInfo(roomInfo: RoomDetail?) {
        this.roomInfo = roomInfo
    }

    fun getRoomInfo(): RoomDetail? {
        return roomInfo
    }

    fun getSpeechCallback(): AtomicReference<SpeechTaskManager.TaskMetrics> {
        return speechCallback
    }
}
