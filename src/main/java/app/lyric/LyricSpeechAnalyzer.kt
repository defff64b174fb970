/*
 * Records the microphone audio of each lyric line into a temporary WAV file, transcribes those
 * files one at a time with an offline speech recognizer, and scores each transcription against its
 * lyric using edit-distance similarity. The caller pushes PCM chunks through feedAudio, which
 * closes a segment whenever the line start time changes and appends a copy to sentenceQueue. A
 * background thread started by startAnalysis takes the queue head, checks its MD5, and runs it
 * through scoreSentence or scoreChineseSentence. recognizeFile then reports back through
 * resultListener, first with text and then with a terminal state. Lines whose similarity reaches
 * the threshold add to totalScore, and stopAnalysis tears everything down, deletes the cached
 * audio and finishes the log.
 */
package app.lyric

import app.download2.AccountDbManager
import app.pinyin.Pinyin
import app.report.ReportManager
import app.splash.SplashAdLoader
import app.util2.DataCacheUtil
import app.util2.DeviceInfo
import app.util2.AppLog
import app.util2.Md5Util
import com.dalravik.speech.RecognitionListener
import com.dalravik.speech.RecognitionModel
import com.dalravik.speech.Recognizer
import com.dalravik.speech.SpeechStreamService
import com.welrafen.recfile.RecordFileWriter
import org.json.JSONObject
import java.io.File
import java.io.FileInputStream
import java.io.InputStream
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.random.Random

/**
 * All five constructor values are read when recognition starts. The chosen model is passed to
 * Recognizer, and the sample rate and channel count are also used to close each WAV file.
 */
class LyricSpeechAnalyzer(
    private var audioSampleRate: Int = 16000,        // PCM数据采样率，默认 16k
    private var audioChannel:    Int = 1,            // PCM数据声道数，默认单声道
    private var fileDirPath:     String = "",        // 用于存放临时语音文件结束后自动删除的目录
    private var zh_CN_model:     RecognitionModel? = null,  // 中文语音分析模型
    private var en_US_model:     RecognitionModel? = null
) {

    /**
     * One recorded lyric line. Times identify the line and name its file, audioFileMD5Str is taken
     * when the file is closed, and isNeedMetric decides whether the audio is written and
     * recognized at all.
     */
    class SentenceItem(var startTime:       Int = 0,
                       var endTime:         Int = 0,
                       var lrcTxt:          String = "",
                       var audioFile:       String = "",
                       var audioFileMD5Str: String? = null,
                       var isNeedMetric:    Boolean = true
    )


    /**
     * Per-recognition scratch record: speechTxt and metric are filled from the text result, and
     * partial is set to 1 when that text came from partial hypotheses rather than a final one.
     */
    class LineScore(val lrc:        String = "",        // 行歌词
                    private val startTime:  Int = 0,    // 开始时间
                    private val endTime:    Int = 0,    // 结束时间
                    var speechTxt:  String = "",        // 语音转写内容
                    var metric:     Double = 0.0,       // 语音转写内容和歌词的相似度 越大说明相似度越高  取值范围是0~1
                    val language:   String = "",
                    var partial:    Int = 0
    )

    /**
     * Every recognition calls the listener twice: first with state 0 or -2 carrying text, then
     * with 1 or -1 to finish. Scoring code computes the metric on the first call and books the
     * line on the second.
     */
    class RecognizeResult(val state:   Int = 0,         // 分析状态 1:分析完成 -1:分析异常或无效文件
                                                        //          0:分析正常
                                                        //          -2:仅有局部转写结果
                          val speechTxt: String = "",   // 语音转写内容
                          val metric: Double = 0.0,  // 语音转写内容和歌词的相似度 越大说明相似度越高  取值范围是0~1
                          val language: String = ""
    )

    private val logTag = "KuroAudioSpeech"

    /**
     * Invoked by stopAnalysis with the song id and an empty string once analysis ends.
     */
    private var resultCallback: ((Long,String) -> Unit)?  = null
    /**
     * A single slot, so only the most recently started recognition can deliver results.
     */
    private var resultListener: ((RecognizeResult) -> Unit)?  = null  // 临时保存一次性分析语音任务回调

    /**
     * Set to 2 by startAnalysis and to 3 once feedAudio sees the first change of line.
     */
    var stage = 2  // 当前执行阶段
        private set

    var songId    = 0L
        private set
    var roomId    = 0
        private set
    /**
     * Starts at -1, and while it stays -1 the analysis loop never ends by itself. Values from 1 to
     * 4 make feedAudio ignore all audio.
     */
    var lineCount = -1
        private set
    /**
     * Similarity a line needs to count toward totalScore; set from metricValue.
     */
    private var metricThreshold = 0.4
    /**
     * Chance from 0 to 1 that a line is recorded and analysed; set from speechOdds.
     */
    private var speechThreshold = 0.4
    /**
     * Sum of (endTime - startTime) * 0.001 over lines that passed metricThreshold, e.g. a line
     * from 2000 to 4500 adds 2.5.
     */
    var totalScore   = 0.0       // 最终统计要取的分数
    var metricLineCount = 0
    /**
     * Counts lines whose recognition reached a terminal state; skipped and MD5-failed lines are
     * not counted.
     */
    var completedLineCount= 0
    /**
     * Counts saved segments whose isNeedMetric was true, i.e. lines queued for real recognition.
     */
    var needTaskCount= 0
        private set

    private var songName     = ""
    /**
     * Per-song directory under fileDirPath named by the MD5 of "audio_" plus songId; stopAnalysis
     * deletes it whole.
     */
    private var cacheAudioDir= ""
    /**
     * Partial transcription gathered for the current file, reset at each recognizeFile call and
     * used when the final result has no text.
     */
    private var speechText   =""      // 局部转写结果

    private var audioUploadEnabled: Boolean = false
    private var logUploadEnabled: Boolean = false

    private var reporter: SpeechLogWriter? = null

    /**
     * Tally of the winning recognition language among lines that passed the threshold.
     */
    private var zhCount = 0
    private var enCount = 0

    private var recordWriter: RecordFileWriter? = null
    /**
     * Filled by feedAudio on the caller's thread and drained from the head by the analysis thread;
     * the copy-on-write list lets both touch it without locking.
     */
    private var sentenceQueue  = CopyOnWriteArrayList<SentenceItem>()
    /**
     * Mutable line being recorded; startTime -1 marks that no line has been seen yet. saveSegment
     * copies it before it is reused for the next line.
     */
    private var sentenceBuffer = SentenceItem(startTime = -1)
    /**
     * Head of the queue under analysis. While non-null the loop starts nothing new, so files are
     * recognized strictly one after another.
     */
    @Volatile
    private var currentSentence: SentenceItem? = null

    private var audioInputStream: InputStream? = null
    private var streamService:  SpeechStreamService? = null
    private var recognizer: Recognizer? = null
    /**
     * Cleared by stopAnalysis; the loop, recognition callbacks and feedAudio all check it to stop
     * work.
     */
    @Volatile
    private var running  = false
    /**
     * Set when the end marker chunk arrives; after it no new segment is opened and the loop stops
     * once the queue is empty.
     */
    @Volatile
    private var finished = false

    /**
     * Resets per-song counters and thresholds, sets up the cache directory and log writer, and
     * starts the analysis thread. A null songName keeps the previous value.
     */
    fun startAnalysis(
        roomId: Int,
        iid: Long,
        songName: String?,
        singer:      String?,
        metricValue: Double,
        speechOdds:  Double,
        lineCount:   Int,
        block:        ((Long,String) -> Unit)?) {

        // A second call while a song is being analysed is ignored, so only one loop thread runs.
        if (running) return

        running = true
        finished = false
        needTaskCount  = 0
        completedLineCount = 0
        metricLineCount = 0
        stage = 2
        totalScore = 0.0
        metricThreshold = metricValue
        speechThreshold = speechOdds
        this.lineCount  = lineCount
        songId = iid
        this.roomId = roomId

        if (songName != null) this.songName = songName

        // E.g. songId 42 hashes "audio_42", so every line of the song shares one directory.
        cacheAudioDir = "$fileDirPath/${Md5Util.stringMd5("audio_" + songId)}"
        resultCallback = block

        AppLog.logChunked(logTag, "开始分析歌曲:$songName,iid:$iid 当前电量:${DeviceInfo.getBatteryLevel()}")

        // The log writer is recreated per song and closed in stopAnalysis.
        reporter = SpeechLogWriter(roomId,iid,songName,singer,metricValue)

        // 分析线程
        Thread { runAnalysisLoop() }.start()
    }


    /**
     * Can be called by the host or by the loop itself with autoFinish true. It releases the
     * recognizer and streams, discards pending lines and cached audio, and finishes the log before
     * notifying resultCallback.
     */
    fun stopAnalysis(autoFinish: Boolean = false) {
        running = false

        // Streams are stopped before the input stream is closed so the service no longer reads
        // from it.
        streamService?.stop()
        recognizer?.stop()
        recognizer?.start()

        try { audioInputStream?.close() } catch (e: Exception) {
            e.printStackTrace()
        }
        audioInputStream = null
        streamService    = null
        recognizer       = null

        // An open segment is closed so its file handle is released before the directory is
        // deleted.
        try { recordWriter?.closeForSampleSize(audioSampleRate,audioChannel) } catch (e: Exception) {
            e.printStackTrace()
        }
        recordWriter = null
        // Pending lines are dropped without being scored or counted.
        sentenceQueue.clear()
        currentSentence = null

        // Deleting the directory also removes any audio left for upload that is still on disk.
        if (DataCacheUtil.fileExists(cacheAudioDir)) {
            DataCacheUtil.deleteDir(cacheAudioDir)
            AppLog.logChunked(logTag, "结束语音${songId}分析,删除缓存文件")
        } else {
            AppLog.logChunked(logTag, "结束语音${songId}分析,无缓存文件需要删除")
        }

        // 分析任务结束
        reporter?.writeLine("autoFinish:${autoFinish} needTaskCount:${needTaskCount} " +
                "complatelineCount:${completedLineCount} lineCount:${lineCount} " +
                "metricLineCount:${metricLineCount} metricTimeCount:${"%.3f".format(totalScore)}")

        // The summary line above is written before closing, so it ends up in the uploaded or
        // deleted log.
        reporter?.close { filePath->
            if (logUploadEnabled) {
                ReportManager.getInstance().uploadSpeechLogAsync(filePath,roomId,songId.toInt())
            } else {
                DataCacheUtil.deleteFile(filePath)
            }
        }
        reporter = null

        // Fires on every call, including automatic finishes from the loop.
        resultCallback?.invoke(songId,"")
    }

    // 将一段pcm音频数据添加到缓存中
    fun feedAudio(startTime: Int, endTime: Int, lrcTxt: String, audioBuffer: ByteArray) {
        // feedAudio takes one PCM chunk tagged with its lyric line. A chunk with a new startTime
        // ends the previous segment, and a chunk with both times 0 marks the end of the song.
        if (!running) return

        // Songs with 1 to 4 lines are not analysed; -1, 0 and 5 or more pass.
        if (1 <= lineCount && lineCount < 5) {
            return
        }

        // A new startTime means the previous line is over; it is saved only if a writer was opened
        // for it.
        if (sentenceBuffer.startTime != -1 && sentenceBuffer.startTime != startTime) {
            if (recordWriter != null) {
                stage = 3
                saveSegment()  // 本次行歌词录制结束
            }
        }

        // The buffer now describes the line this chunk belongs to, so a writer opened below
        // records this chunk too.
        sentenceBuffer.startTime = startTime
        sentenceBuffer.endTime   = endTime
        sentenceBuffer.lrcTxt    = lrcTxt

        // A writer is opened once per line, at its first chunk, and never after the end marker.
        if (recordWriter == null && !finished) {

            // 按 speechOdds 的概率决定本句是否需要分析
            sentenceBuffer.isNeedMetric = Random.nextDouble(0.0,1.0) < speechThreshold

            if (!DataCacheUtil.fileExists(cacheAudioDir)) {
                DataCacheUtil.createDir(cacheAudioDir)
            }
            // Hidden file named by the MD5 of "a_" plus startTime, so a repeated start time reuses
            // the same path.
            sentenceBuffer.audioFile = "$cacheAudioDir/.${Md5Util.stringMd5("a_" + startTime)}.wav"

            // Any leftover file at that path is removed before recording starts.
            DataCacheUtil.deleteFile(sentenceBuffer.audioFile)

            recordWriter = RecordFileWriter()
            recordWriter?.open(sentenceBuffer.audioFile)
        }

        // Lines not chosen for analysis still get an opened and closed file, but no audio is
        // written into it.
        if (sentenceBuffer.isNeedMetric) {
            recordWriter?.writeBytes(audioBuffer)
        }

        // The end marker also closes the last line, so that line is queued as well.
        if (startTime == endTime && endTime == 0) {
            endRecording()  // 录制结束
        }

    }

    fun reportLog(log: String) {
        reporter?.writeLine(log)
    }

    fun enableAudioUpload() {
        audioUploadEnabled = true
        AppLog.logChunked(logTag, "启用音频上报")
    }

    fun enableLogReporting() {
        logUploadEnabled = true
        AppLog.logChunked(logTag, "启用log上报")
    }


    // 保存当前行歌词语音文件
    private fun endRecording() {
        // finished is set before saving so that later chunks open no new writer.
        finished = true
        saveSegment()
    }

    /**
     * Closes the current WAV file, fingerprints it, and queues a copy of the buffer. needTaskCount
     * is increased only for lines that will be recognized.
     */
    private fun saveSegment() {

        if (sentenceBuffer.isNeedMetric) {
            needTaskCount ++   // 需要分析的任务数量+1
        }

        // Closing writes the file using the configured sample rate and channel count before the
        // MD5 is taken over it.
        recordWriter?.closeForSampleSize(audioSampleRate,audioChannel)

        try {
            // If hashing fails the MD5 stays as before, and a null value makes isMd5Valid reject
            // the line later.
            sentenceBuffer.audioFileMD5Str = Md5Util.fileMd5(File(sentenceBuffer.audioFile))
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // A fresh SentenceItem is queued so that later changes to sentenceBuffer do not alter
        // queued lines.
        sentenceQueue.add(SentenceItem(sentenceBuffer.startTime,
                               sentenceBuffer.endTime,
                               sentenceBuffer.lrcTxt,
                               sentenceBuffer.audioFile,
                               sentenceBuffer.audioFileMD5Str,
                               sentenceBuffer.isNeedMetric))

        // A null writer lets the next new line open its own file.
        recordWriter = null
    }


    /**
     * Runs on the thread from startAnalysis and polls every 100 ms. It ends the session once
     * enough lines are scored or the song has ended with nothing left to process.
     */
    private fun runAnalysisLoop() {
        while (running) {

            // E.g. lineCount 20: it stops when 20 lines are completed while recording continues
            // and some task was queued, or when the end marker was seen and the queue is empty.
            if (lineCount != -1 && ((!finished && completedLineCount >= lineCount && needTaskCount > 0) ||
                (finished && sentenceQueue.isEmpty())
            )) {
                stopAnalysis(true)
                break
            }

            // Only one line is handled at a time; currentSentence is cleared by the result
            // callback or the skip branch below.
            if (sentenceQueue.isNotEmpty() && currentSentence == null) {

                try {
                    // The head stays in the queue while it is analysed and is removed only once
                    // its result is booked.
                    currentSentence = sentenceQueue.first()

                    AppLog.logChunked(
                        logTag,
                        "分析句子:${currentSentence?.lrcTxt} 是否需要分析:${currentSentence?.isNeedMetric}"
                    )

                    // Recognition runs only when the file still matches the MD5 taken at save time
                    // and the line was chosen for analysis.
                    if (currentSentence != null && isMd5Valid() && currentSentence!!.isNeedMetric) {

                        AppLog.logChunked(logTag, "文件md5信息正常")

                        if (containsChinese(currentSentence!!.lrcTxt)) {
                            scoreChineseSentence()
                        } else {
                            scoreSentence()
                        }

                    } else {    // 无效或无需分析的文件

                        // Skipped lines are logged with -1.0 for a failed check and -2.0 for lines
                        // not chosen, then dropped without counting as completed.
                        if(currentSentence!!.isNeedMetric){
                            reporter?.writeLrcRecord(currentSentence!!.lrcTxt,currentSentence!!.startTime, currentSentence!!.endTime,"md5校验失败",-1.0,"")
                            AppLog.logChunked(logTag, "校验文件md5未通过")
                        } else {
                            reporter?.writeLrcRecord(currentSentence!!.lrcTxt,currentSentence!!.startTime, currentSentence!!.endTime,"不需要分析",-2.0,"")
                            AppLog.logChunked(logTag, "无需分析")
                        }

                        // The file is deleted, then the head is removed and currentSentence is
                        // cleared so the next poll picks the following line.
                        DataCacheUtil.deleteFile(currentSentence!!.audioFile)

                        try {
                            sentenceQueue.removeFirst()
                        } catch (e: Exception) {
                            e.printStackTrace()
                        } finally {
                            currentSentence  = null
                        }
                    }

                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            try {
                // The poll interval also sets how quickly a new queue head is picked up after the
                // previous line clears.
                Thread.sleep(100)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        AppLog.logChunked(logTag,"结束分析歌曲:${songName},iid:${songId} metricLineCount:${metricLineCount} lineCount:${lineCount} needTaskCount:${needTaskCount} complatelineCount:${completedLineCount} 电量:${DeviceInfo.getBatteryLevel()}")
    }

    /**
     * Recomputes the MD5 of the current file and compares it with the stored one. A null or empty
     * stored MD5 or a hashing error gives false.
     */
    private fun isMd5Valid(): Boolean {
        return currentSentence?.audioFileMD5Str?.takeIf { it.isNotEmpty() }?.let { md5 ->
            try {
                val fileMd5 = Md5Util.fileMd5(File(currentSentence!!.audioFile))
                fileMd5 == md5
            } catch (e: Exception) {
                e.printStackTrace()
                false
            }
        } ?: false
    }

    // 非中文歌词 使用 en_US 模型识别
    private fun scoreSentence() {
        // Used for lyrics with no character in the U+4E00–U+9FFF range. It starts recognition and
        // returns; the loop thread keeps polling while currentSentence stays set until the
        // callback finishes the line.
        currentSentence?.let { sentence ->
            val score = LineScore(lrc = sentence.lrcTxt,
                                       startTime = sentence.startTime,
                                       endTime   = sentence.endTime,
                                       language  = "en_US"
            )

            recognizeFile(sentence.audioFile, score.language) { result ->
                if (!running) {
                    // After a stop the line is not booked, and clearing currentSentence frees the
                    // slot.
                    currentSentence = null
                    return@recognizeFile
                }

                currentSentence?.let { sentence ->
                    val language = score.language

                    // The text call computes the metric; the later 1 or -1 call uses it. If only
                    // -1 arrives, metric stays 0.0 and the line counts as completed but not
                    // passed.
                    if (result.state == 0 || result.state == -2) {
                        if (result.state == -2) {
                            score.partial = 1
                        }

                        score.speechTxt = result.speechTxt

                        // 编辑距离计算歌词与转写内容的相似度
                        val strA  = score.lrc.replace(" ", "")
                        // Spaces are removed from both strings so word spacing does not affect the
                        // distance.
                        val strB  = score.speechTxt.replace(" ", "")
                        val aSize = strA.length
                        val bSize = strB.length

                        // Two-row Levenshtein: the rows swap after each transcription character,
                        // and row 0 starts as 0..aSize, the cost of building a prefix of the lyric
                        // from nothing.
                        val matrix = Array(2) { IntArray(aSize + 1) { it } }
                        var prevRow = 0
                        var currentRow = 1

                        // After the loop the last filled row is prevRow, which is why the distance
                        // is read from there. With an empty transcription the loop does not run
                        // and the distance is aSize.
                        for (i in 1..bSize) {
                            matrix[currentRow][0] = i
                            for (j in 1..aSize) {
                                val cost = if (strA[j - 1] == strB[i - 1]) 0 else 1
                                val insertion = matrix[currentRow][j - 1] + 1
                                val deletion = matrix[prevRow][j] + 1
                                val substitution = matrix[prevRow][j - 1] + cost
                                matrix[currentRow][j] = minOf(insertion, deletion, substitution)
                            }
                            val temp = prevRow
                            prevRow = currentRow
                            currentRow = temp
                        }

                        val distance = matrix[prevRow][aSize]

                        // Similarity is 1 - distance/longer length, e.g. "hello" vs "hallo" gives
                        // distance 1 and (5-1)/5 = 0.8. Two empty strings give 1.0.
                        score.metric = maxOf(strA.length, strB.length).let { maxLength ->
                            if (maxLength > 0) (maxLength - distance) / maxLength.toDouble() else 1.0
                        }

                        AppLog.logChunked(
                            logTag,
                            "startTime:${sentence.startTime} lrc:${sentence.lrcTxt} speechTxt:${score.speechTxt} mValue:${score.metric}"
                        )
                    } else if (result.state == -1 || result.state == 1) {

                        // Only lines at or above the threshold add to the score, e.g. a metric of
                        // 0.8 passes 0.4.
                        if (score.metric >= metricThreshold) {
                            totalScore += (sentence.endTime - sentence.startTime) * 0.001
                            metricLineCount++
                        }

                        // Every line that reaches a terminal state counts, whether it passed or
                        // not.
                        completedLineCount++

                        reporter?.writeLrcRecord(sentence.lrcTxt,sentence.startTime,sentence.endTime,score.speechTxt,score.metric,language,score.partial)

                        // With upload enabled, audio is kept and uploaded when the transcription
                        // was empty or only partial, named by startTime. In every other case it is
                        // deleted here, and a user id of "0" is used when no one is signed in.
                        if (audioUploadEnabled && (score.speechTxt.isEmpty() || score.partial == 1)) {
                            var currentUid = AccountDbManager.getInstance().getCurrentUserId()
                            if (currentUid.isEmpty()) {
                                currentUid = "0"
                            }
                            ReportManager.getInstance().uploadVoiceFileAsync(
                                sentence.audioFile,
                                "${sentence.startTime}.wav",
                                sentence.lrcTxt,
                                roomId,
                                songId.toInt(),
                                currentUid.toInt()
                            )
                        } else {
                            DataCacheUtil.deleteFile(sentence.audioFile)
                        }

                        // Removing the head and clearing currentSentence lets the loop move to the
                        // next line.
                        try {
                            sentenceQueue.removeFirst()
                        } catch (e: Exception) {
                            e.printStackTrace()
                        } finally {
                            currentSentence = null
                        }
                    }
                }
            }
        }
    }

    // 中文歌词 按语言列表依次识别 取相似度最高的结果
    private fun scoreChineseSentence() {
        // Runs every listed language on the same file and books the best-scoring one; with this
        // single entry there is one pass.
        val languages = arrayOf("zh_CN")
        // Collects one entry per language that returned text, holding only its metric and
        // language.
        val matchList = mutableListOf<RecognizeResult>() // 看评分哪种语音识别更高
        var index = 0
        var hasStarted = false

        // Unlike scoreSentence this blocks the loop thread: it starts one recognition, then sleeps
        // in 50 ms steps until the callback advances index or a stop ends it.
        while (running && index < languages.size) {
            // hasStarted stops the same language from being started twice while its callback is
            // pending.
            if (!hasStarted) {
                currentSentence?.let { sentence ->
                    hasStarted = true
                    val score = LineScore(
                        lrc = sentence.lrcTxt,
                        startTime = sentence.startTime,
                        endTime = sentence.endTime,
                        language = languages[index]
                    )
                    // When the file is missing or recognition is refused, recognizeFile calls back
                    // right away, so index may already have moved on when this call returns.
                    recognizeFile(sentence.audioFile, score.language) { result ->
                        if (!running) {
                            // Pushing index past the end makes the while loop exit.
                            index = languages.size
                            currentSentence = null
                            return@recognizeFile
                        }

                        // Here both strings are passed through Pinyin.format with no separator and
                        // spaces are removed, so the distance is counted over the formatted text.
                        // The distance and ratio are the same as in scoreSentence.
                        if (result.state == 0 || result.state == -2) {

                            if (result.state == -2) {
                                score.partial = 1
                            }

                            score.speechTxt = result.speechTxt
                            // 按拼音计算编辑距离相似度
                            val pinyinStrA =
                                Pinyin.format(sentence.lrcTxt, "").replace(" ", "")
                            val pinyinStrB =
                                Pinyin.format(result.speechTxt, "").replace(" ", "")

                            val aSize = pinyinStrA.length
                            val bSize = pinyinStrB.length
                            val matrix = Array(2) { IntArray(aSize + 1) { it } }
                            var prevRow = 0
                            var currentRow = 1

                            for (i in 1..bSize) {
                                matrix[currentRow][0] = i
                                for (j in 1..aSize) {
                                    val cost =
                                        if (pinyinStrA[j - 1] == pinyinStrB[i - 1]) 0 else 1
                                    val insertion = matrix[currentRow][j - 1] + 1
                                    val deletion = matrix[prevRow][j] + 1
                                    val substitution = matrix[prevRow][j - 1] + cost
                                    matrix[currentRow][j] = minOf(insertion, deletion, substitution)
                                }
                                // Swaps the two row indices in one expression; also() runs after
                                // prevRow's new value is taken.
                                prevRow = currentRow.also { currentRow = prevRow }
                            }

                            // As in scoreSentence, the final row is prevRow after the swap.
                            val distance = matrix[prevRow][aSize]
                            score.metric = maxOf(
                                pinyinStrA.length,
                                pinyinStrB.length
                            ).let { maxLength ->
                                if (maxLength > 0) (maxLength - distance) / maxLength.toDouble() else 1.0
                            }

                            // Only the metric and language are kept for choosing the best result;
                            // the text is tracked in score.
                            matchList.add(
                                RecognizeResult(
                                    0,
                                    "",
                                    score.metric,
                                    languages[index]
                                )
                            )

                            AppLog.logChunked(
                                logTag,
                                "${languages[index]} startTime:${sentence.startTime} lrc:${sentence.lrcTxt} speechTxt:${result.speechTxt} mValue:${score.metric}"
                            )

                        } else if (result.state == -1 || result.state == 1) {
                            // The line is booked only after the last language finishes, using the
                            // highest metric collected.
                            if (index == languages.size - 1) {
                                // A descending sort puts the best metric first; with one entry it
                                // is already first.
                                if (matchList.size > 1) {
                                    matchList.sortWith(compareByDescending { it.metric })
                                }

                                // The winner decides both whether the line passes and which
                                // language counter is increased.
                                val tmpLanguage = matchList.first().language
                                if (matchList.first().metric >= metricThreshold) {
                                    totalScore += (sentence.endTime - sentence.startTime) * 0.001
                                    metricLineCount++

                                    if (tmpLanguage == "zh_CN") {
                                        zhCount++
                                    } else {
                                        enCount++
                                    }
                                }

                                // Booking, the log record, upload or delete, and removal from the
                                // queue then follow the same rules as in scoreSentence.
                                completedLineCount++
                                reporter?.writeLrcRecord(sentence.lrcTxt,sentence.startTime,sentence.endTime,score.speechTxt,score.metric,languages[index],score.partial)

                                if (audioUploadEnabled && (score.speechTxt.isEmpty() || score.partial == 1)) {
                                    var currentUid = AccountDbManager.getInstance().getCurrentUserId()
                                    if (currentUid.isEmpty()) {
                                        currentUid = "0"
                                    }
                                    ReportManager.getInstance().uploadVoiceFileAsync(
                                        sentence.audioFile,
                                        "${sentence.startTime}.wav",
                                        sentence.lrcTxt,
                                        roomId,
                                        songId.toInt(),
                                        currentUid.toInt()
                                    )
                                } else {
                                    DataCacheUtil.deleteFile(sentence.audioFile)
                                }

                                try {
                                    sentenceQueue.removeFirst()
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                } finally {
                                    currentSentence = null
                                }
                            }
                            // Moving to the next language and clearing hasStarted lets the loop
                            // start the next recognition.
                            index++
                            hasStarted = false
                        }
                    }
                }
                // Goes straight back to the loop condition after starting, without sleeping first.
                continue
            }

            try {
                // Polls until the callback changes index and hasStarted.
                Thread.sleep(50)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

    }

    // 语音识别接口
    private fun recognizeFile(fileUrl: String, language: String, block: (RecognizeResult) -> Unit) {

        // recognizeFile replaces any earlier listener, so results from a previous recognition go
        // to the new block.
        resultListener = block

        // A missing file is reported as a text result of "wav不存在" followed by -1, so callers score
        // that string and then book the line.
        if (!DataCacheUtil.fileExists(fileUrl)) {

            resultListener?.invoke(RecognizeResult(0,"wav不存在"))
            resultListener?.invoke(RecognizeResult(-1))

            return
        }

        // Partial text must not carry over from the previous file.
        speechText = ""

        // The previous service, recognizer and stream are released before a new file is opened.
        streamService?.stop()
        streamService = null

        recognizer?.stop()
        recognizer?.start()
        recognizer = null

        try { audioInputStream?.close() } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            audioInputStream = null
        }
        // The stream is opened before the check below and stays open until the next call or
        // stopAnalysis closes it.
        audioInputStream = FileInputStream(fileUrl)


        // Recognition only goes ahead when SplashAdLoader reports adShown; otherwise the same two
        // calls as for a missing file are made.
        if (!SplashAdLoader.getInstance().adShown) {

            resultListener?.invoke(RecognizeResult(0,"没戴耳机演唱"))
            resultListener?.invoke(RecognizeResult(-1))

            return
        }

        AppLog.logChunked(logTag,"采样率:${audioSampleRate}")
        // Any language other than "en_US" uses the zh_CN model, with the sample rate given as a
        // float.
        recognizer = if (language == "en_US") Recognizer(en_US_model, audioSampleRate.toFloat()) else Recognizer(zh_CN_model,audioSampleRate.toFloat())

        // The service reads the opened file stream and reports through the listener below.
        streamService = SpeechStreamService(recognizer, audioInputStream, audioSampleRate.toFloat())

        streamService?.start(object : RecognitionListener {
            // The error text becomes the transcription for scoring, and -1 then books the line.
            override fun onError(exception: Exception?) {

                resultListener?.invoke(RecognizeResult(0,"分析异常:${exception?.localizedMessage}"))
                resultListener?.invoke(RecognizeResult(-1))
            }

            override fun onFinalResult(hypothesis: String?) {  // 语音文件完成识别

                var speechTxt = ""

                try {
                    // A parse failure leaves speechTxt empty, and the finally block still sends
                    // both callbacks.
                    val json = JSONObject(hypothesis)

                    speechTxt = if (json.isNull("text")) {  // 没有text字段时 下面尝试采用局部转写结果
                        ""
                    } else {
                        json.getString("text").replace(" ", "")
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                } finally {
                    // Empty final text with some partial text yields state -2, which scoring code
                    // records as partial = 1.
                    if(speechTxt.isEmpty() && speechText.isNotEmpty()) { // 全段话没转出来但有局部结果时 采用局部结果参与分析
                        resultListener?.invoke(RecognizeResult(-2,speechText))
                    } else {
                        resultListener?.invoke(RecognizeResult(0,speechTxt))    // 还是没有转写成功那也正常传递回去 让分析算法自己做出判定
                    }

                    // Always sent last, so scoring code books the line after the text result.
                    resultListener?.invoke(RecognizeResult(1))
                }
            }

            override fun onPartialResult(hypothesis: String?) { // 未完成识别语音文件时也可以获取临时识别内容

                var partialText = ""

                try {
                    // The partial hypothesis is read from the "partial" key, with spaces removed.
                    val json = JSONObject(hypothesis)

                    partialText = if (json.isNull("partial")) {
                        ""
                    } else {
                        json.getString("partial").replace(" ", "")
                    }

                } catch (e: Exception) {
                    e.printStackTrace()
                } finally {
                    // The first non-empty partial hypothesis is stored in speechText.
                    if(speechText.isEmpty() && partialText.isNotEmpty()){
                        speechText = partialText
                    } else if(speechText.isNotEmpty() && partialText.isNotEmpty()) {
                        speechText = speechText.replace(partialText, partialText)
                    }
                }

            }

            override fun onFinishSuccess(finalresult: String?) {

            }

        })
    }


    // 检查字符串是否包含中文
    private fun containsChinese(input: String): Boolean {
        // Matches when at least one character in U+4E00–U+9FFF appears anywhere, e.g. "你好 world"
        // is true and "hello" is false.
        val chineseRegex = Regex(".*[\\u4E00-\\u9FFF].*")
        return chineseRegex.matches(input)
    }

}
