/*
 * Fakes a song download with a 1.5 second ValueAnimator counting from 0 to 100, and tracks one
 * song at a time. Progress and state changes go to the listener's Handler as messages. Messages
 * with what -101 carry progress in obj, -103 carries the song id with arg1 and arg2 codes, and
 * -102 follows completion. The listener's setCurrentSong and setDownloading are called on start,
 * cancel and end.
 */
package app.download2

import android.animation.Animator
import android.animation.ValueAnimator
import android.os.Handler
import app.emoji.bean.SongItem2

/**
 * 歌曲下载管理类，用动画模拟下载进度
 * 开启/取消下载时会通过 [Listener.setCurrentSong] 切换当前下载的歌曲
 */
class DownloadManager(private val listener: Listener) {

    interface Listener {
        fun setCurrentSong(song: SongItem2?)
        fun setDownloading(isDownloading: Boolean)
        val handler: Handler
    }

    /**
     * Holds the song being downloaded paired with its animator. It is null when idle and is reset
     * by resetState whenever the animator ends, including after a cancel.
     */
    private var current: Pair<SongItem2, ValueAnimator>? = null

    /**
     * 查询当前下载项是不是传递过来的歌曲
     *
     * @param songId 歌曲的id
     * @return 当前下载项的歌曲id是不是传入的id
     */
    fun isDownloading(songId: String): Boolean {
        return songId == current?.first?.songId
    }

    /**
     * 开始下载
     *
     * @param song 要下载的歌曲
     */
    fun startDownload(song: SongItem2) {
        // A repeat start for the same song is ignored. A different song cancels the earlier
        // animator before replacing current.
        if (current?.first?.songId == song.songId) return
        // ValueAnimator.cancel fires onAnimationCancel and onAnimationEnd synchronously, so the
        // old animator's resetState clears current here, before the new pair is stored below.
        // Storing the new pair first would let the old end callback null out the new song.
        current?.second?.cancel()

        ValueAnimator.ofInt(0, 100).apply {
            duration = 1500
            val id = song.songId

            addUpdateListener {
                animatedValue.also {
                    notifyProgress(it as Int)
                    // The value 100 arrives only on the last frame of an uninterrupted run, so a
                    // cancelled download never posts the finish messages.
                    if (it == 100) {
                        notifyFinished(id)
                    }
                }
            }
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animator: Animator) {
                    notifyDownloading(song)
                }

                override fun onAnimationEnd(animator: Animator) {
                    resetState()
                }

                override fun onAnimationCancel(animator: Animator) {
                    notifyCancelled(id)
                }

                override fun onAnimationRepeat(animator: Animator) {

                }
            })
            addPauseListener(object : Animator.AnimatorPauseListener {
                override fun onAnimationPause(animator: Animator) {
                    notifyPaused(id)
                }

                override fun onAnimationResume(animator: Animator) {}
            })

            // The pair is stored before start(), so current already names this song when
            // onAnimationStart fires.
            current = song to this
        }.run {
            start()
        }
    }

    /**
     * 取消下载
     *
     * @param songId  歌曲的id
     * @return 取消下载是否成功
     */
    fun cancel(songId: String): Boolean = current?.let {
        // A different id leaves current and its running animator untouched and returns false.
        if (it.first.songId != songId) {
            return false
        }
        it.second
    }?.run {
        // Cancelling sends the -103 message with arg1 3 and arg2 -1, clears the listener's song,
        // then resets state; the method returns false when idle or when another song is current.
        cancel()
        true
    } ?: false

    private fun notifyProgress(progress: Int) {
        with(listener.handler.obtainMessage()) {
            what = -101
            obj = progress
            listener.handler.sendMessage(this)
        }
    }

    private fun notifyDownloading(song: SongItem2) {
        listener.setCurrentSong(song)
        listener.setDownloading(true)
        with(listener.handler) {
            sendMessage(obtainMessage(-103, 1, -3, song.songId))
        }
    }

    private fun notifyPaused(songId: String) {
        with(listener.handler) {
            sendMessage(obtainMessage(-103, 2, -2, songId))
        }
    }

    private fun notifyCancelled(songId: String) {
        val message = listener.handler.obtainMessage(-103, 3, -1, songId)
        listener.setCurrentSong(null)
        listener.handler.sendMessage(message)
    }

    private fun notifyFinished(songId: String) {
        with(listener.handler) {
            sendMessage(obtainMessage(-103, 3, -4, songId))
            sendMessage(obtainMessage(-102, 3, -4))
        }
    }

    private fun resetState() {
        current = null
        listener.setDownloading(false)
    }
}
