/*
 * Runs a caller's action only once the song info for a cached record has been loaded, with a
 * loading dialog shown while it loads. runWhenDataReady either runs the block at once or launches
 * a coroutine in lifecycleScope. That coroutine runs loadLyric on the IO dispatcher, then runs the
 * block back on the main dispatcher. Any failure is shown in an alert dialog. The song info client
 * is created lazily and released in onDestroy only if it was ever created.
 */
package com.app.hero.ui

import androidx.lifecycle.lifecycleScope
import app.emoji.bean.CacheRecInfo
import app.music.download.SongInfoClient
import com.app.hero.ui.context.BaseFragmentActivity
import app.ui.dialog.IosAlertDialog
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.download2.SongListManager

abstract class RecordBaseActivity : BaseFragmentActivity() {

    /**
     * The Lazy object is kept apart from the delegated property so onDestroy can check
     * isInitialized without creating a client just to release it.
     */
    private val presenterLazy = lazy { SongInfoClient() }

    protected fun runWhenDataReady(recordData: CacheRecInfo, block: Runnable) {
        // When duration equals 3, the block runs synchronously with no loading dialog and no
        // lookup.
        if (recordData.duration == 3) {
            block.run()
        } else {
            lifecycleScope.launch {
                try {
                    showLoadingDialog(null)
                    withContext(Dispatchers.IO) {
                        loadLyric(recordData)
                    }
                    // This runs only after withContext returns, so the block runs on
                    // lifecycleScope's main dispatcher after loading succeeded.
                    block.run()
                } catch (e: CancellationException) {
                    // CancellationException is itself an Exception, so without this rethrow the
                    // next catch would turn cancellation into an error dialog.
                    throw e
                } catch (e: Exception) {
                    showErrorDialog(e)
                } finally {
                    // Runs on success, failure and cancellation alike, so the loading dialog never
                    // stays up.
                    dismissLoadingDialog()
                }
            }
        }
    }

    private fun loadLyric(task: CacheRecInfo) {
        val songMgr = SongListManager.getInstance()
        // Either lookup returning null throws a RuntimeException with no message, which
        // showErrorDialog replaces with its fixed fallback text.
        val lyricTitle: String = if (task.state == 3) {
            songMgr.fetchSongRecord(task.quality)?.hfSongId
        } else {
            songMgr.fetchSongDetail(task.songId)?.imageUrl
        } ?: throw RuntimeException()

        // An empty value skips the client request entirely and counts as success.
        if (lyricTitle.isNotEmpty()) {
            // a String result is an error message
            val result = presenter.getKtvSongInfo(lyricTitle)
            if (result is String) {
                throw RuntimeException(result)
            }
        }
    }

    private fun showErrorDialog(e: Exception) {
        val msg = e.localizedMessage ?: ""
        val finalMsg = if (msg.isEmpty()) "歌曲信息加载失败，暂时无法重唱" else msg
        // lateinit lets the button lambda refer to the dialog that is still being constructed.
        lateinit var diag: IosAlertDialog
        diag = IosAlertDialog(this) { dismissDialog(diag, it) }
        diag.setCanceledOnTouchOutside(false)
        // With auto-dismiss off, the dialog closes through dismissDialog when the button callback
        // fires.
        diag.autoDismiss = false
        diag.setTitle("温馨提示")
        diag.setMessage(finalMsg)
        diag.setButtonsEnabled(true, false)
        diag.setButtons("确定", null)
        diag.show()
    }

    private fun dismissDialog(dlg: IosAlertDialog?, which: Int) {
        dlg?.dismiss()
    }

    override fun onDestroy() {
        super.onDestroy()
        if (presenterLazy.isInitialized()) {
            presenter.release()
        }
    }

    private val presenter by presenterLazy
}
