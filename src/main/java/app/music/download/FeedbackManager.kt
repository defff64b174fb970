/*
 * Sends song feedback to the server off the calling thread and tracks whether feedback is allowed.
 * Each sendFeedback call logs the request and starts a new FeedbackThread. That thread sends the
 * login user id, song id and code to the feedback endpoint as a KCryptor-encrypted form string,
 * and it only logs the reply. The allowed flag stays false until updateFeedbackState runs, and
 * getInstance returns one shared manager.
 */
package app.music.download

import app.download2.AccountDbManager
import app.net.ApiEndpoint
import app.net.NetworkClient
import app.net.UrlConfig
import app.util2.AppLog
import com.welrafen.kcrypt.KCryptor

/**
 * 歌曲反馈管理器
 *
 * 提供歌曲反馈功能
 */
class FeedbackManager {
    private var canFeedback: Boolean = false

    // 反馈选项
    val feedbackOptions: ArrayList<String> = arrayListOf(
        "打分不正确",
        "伴奏音质差，有杂音",
        "歌词和伴奏对不齐",
        "歌曲信息错误",
        "录音和伴奏合成不齐"
    )

    /**
     * 发送反馈
     */
    fun sendFeedback(songId: String, feedBackCode: Int) {
        AppLog.logChunked("feedback", "feedback() song:$songId, code:$feedBackCode")
        FeedbackThread(songId, feedBackCode).start()
    }

    /**
     * 是否可以反馈
     */
    fun getCanFeedback(): Boolean = canFeedback

    /**
     * 更新反馈状态
     */
    fun updateFeedbackState(songType: Int, lyricType: Int) {
        // Only song type 0 with a lyric type other than 0, 1 and 6 allows feedback; e.g. (0, 2)
        // gives true, while (0, 6) or (1, 2) give false.
        canFeedback = songType == 0 && lyricType != 0 && lyricType != 1 && lyricType != 6
    }

    /**
     * 反馈线程
     */
    class FeedbackThread(
        private val songId: String,
        private val feedBackCode: Int
    ) : Thread() {

        override fun run() {
            try {
                val networkClient = NetworkClient()
                val params = "userId=${AccountDbManager.getInstance().getLoginUserIdOrDefault()}&songId=$songId&feedBackCode=$feedBackCode"
                val encryptedBytes = KCryptor.encrypt(params.toByteArray(Charsets.UTF_8))

                val response = networkClient.sendPostForBytes(
                    UrlConfig.resolveApiUrl(ApiEndpoint.SONG_FEEDBACK),
                    encryptedBytes
                )

                // A null or unrecognised reply is ignored and any exception is only logged, so the
                // caller never learns the outcome.
                if (response != null && KCryptor.isEncrypted(response)) {
                    val decrypted = KCryptor.decrypt(response)
                    AppLog.logChunked("feedback", "CollectSongFeedBack res:${String(decrypted, Charsets.UTF_8)}")
                }
            } catch (e: Exception) {
                AppLog.logChunked("feedback", "CollectSongFeedBack err:$e")
            }
        }
    }

    /**
     * 单例持有者
     */
    private object SharedInstance {
        private val instance = FeedbackManager()

        fun getInstance(): FeedbackManager = instance
    }

    companion object {
        fun getInstance(): FeedbackManager = SharedInstance.getInstance()
    }
}
