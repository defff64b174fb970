/*
 * Shows a song-preparation screen that downloads a song's files before handing off to PlayActivity
 * for recording. Launch calls put either a SongItem2 (a local song with a single/chorus mode
 * picker) or a Record (a chorus join with one fixed mode) into the intent. onCreate picks the
 * branch and builds the layout. onStart fetches song details on an IO coroutine unless pendingLoad
 * is already set, then loadSongInfo starts the download through SongDownloadManager or
 * ChorusDownloader. Download callbacks push progress to the UI thread. The start button launches
 * playback only once downloaded is true, and onStop cancels any download that has not finished.
 */
package com.app.hero.ui.player.kt

import android.animation.ValueAnimator
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.lifecycleScope

import com.app.hero.ui.PlayActivity
import com.app.hero.ui.R
import com.app.hero.ui.context.ActivityStackManager
import com.app.hero.ui.context.ScreenAdapter
import com.app.hero.ui.context.SwipeBackActivity

import app.splash.SplashAdLoader
import app.emoji.bean.SongItem2
import app.model.Record
import app.util2.AppLog
import app.util2.AppUtils
import app.util2.PermissionUtils
import app.util2.ToastDialogHelper
import app.ui.dialog.IosAlertDialog
import app.music.download.SongInfoClient
import app.download2.ChorusDownloader
import app.download2.SongStateListener
import app.download2.DownloadListener
import app.download2.SongDownloadManager
import app.download2.SongListManager

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class KSongDownloadActivity: SwipeBackActivity(), View.OnClickListener, DownloadListener, SongStateListener {

    /**
     * Current mode number. It is read from the intent, but onCreate then overwrites it with 3 or
     * 7. Mode-picker clicks switch it between 3 and 6, and it is passed on to PlayActivity.
     */
    private var playMode = 3
    private var dataReady = true
    /**
     * Client used only to validate hfSongId in onStart. onDestroy releases it.
     */
    private val downloadManager: SongInfoClient = SongInfoClient()

    /**
     * Set when the intent carries a SongItem2. onStart may replace it with the fetched detail.
     */
    private var song: SongItem2? = null

    /**
     * Set when the intent carries a Record. onStart copies fetched fields into this same instance
     * instead of replacing it.
     */
    private var onlineSong: Record? = null

    /**
     * When true, onStart skips the network fetch and goes straight to loadSongInfo. It starts true
     * for SongItem2 status 3 and is set after a successful fetch. Because of this, a later onStart
     * after onStop restarts the download without fetching again.
     */
    private var pendingLoad = false

    companion object Launcher {

        /** This launcher under the name that its Java callers reach it by. */
        @JvmField
        val launcher = this

        // The starts below are names that callers use for openSong and openWithMode.
        fun start(songInfo: Record?, activity: Activity) = openSong(songInfo, activity)
        fun startForRecord(songInfo: Record?, activity: Activity) = openSong(songInfo, activity)
        fun startWithRecord(songInfo: Record?, activity: Activity) = openSong(songInfo, activity)
        fun openForRecord(songInfo: Record?, activity: Activity) = openSong(songInfo, activity)
        fun launch(songInfo: Record?, activity: Activity) = openSong(songInfo, activity)
        fun start(mode: Int, songInfo: SongItem2?, activity: Activity) = openWithMode(mode, songInfo, activity)
        fun startForSong(mode: Int, songInfo: SongItem2?, activity: Activity) = openWithMode(mode, songInfo, activity)
        fun startForAction(mode: Int, songInfo: SongItem2?, activity: Activity) = openWithMode(mode, songInfo, activity)
        fun openForSong(mode: Int, songInfo: SongItem2?, activity: Activity) = openWithMode(mode, songInfo, activity)
        fun launch(mode: Int, songInfo: SongItem2?, activity: Activity) = openWithMode(mode, songInfo, activity)
        fun update(mode: Int, songInfo: SongItem2?, activity: Activity) = openWithMode(mode, songInfo, activity)

        /**
         * Always sends playMode 3 with the Record. If the Record is null, a warning toast is shown
         * and nothing is started.
         */
        fun openSong(songInfo: Record?, activity: Activity) {
            if (songInfo != null) {
                val bundle = Bundle()
                bundle.putInt("playMode", 3)
                bundle.putSerializable("song", songInfo)
                val intent = Intent()
                intent.setClass(activity, KSongDownloadActivity::class.java)
                intent.putExtras(bundle)
                activity.startActivity(intent)
                return
            } else {
                ToastDialogHelper.showWarningToast(AppUtils.getStringRes(R.string.song_info_no_exit))
            }
        }

        /**
         * Sends the given mode with the SongItem2. onCreate still replaces the mode with 3,
         * because a SongItem2 is present.
         */
        fun openWithMode(mode: Int, songInfo: SongItem2?, activity: Activity) {
            if (songInfo != null) {
                val bundle = Bundle()
                bundle.putInt("playMode", mode)
                bundle.putSerializable("song", songInfo)
                val intent = Intent()
                intent.setClass(activity, KSongDownloadActivity::class.java)
                intent.putExtras(bundle)
                activity.startActivity(intent)
                return
            } else {
                ToastDialogHelper.showWarningToast(AppUtils.getStringRes(R.string.song_info_no_exit))
            }
        }
    }

    /**
     * Rotating tip texts for mode 6. updateModeTips picks one by the current time modulo the array
     * size.
     */
    private val chorusTips = arrayOf(
        "独乐乐不如众乐乐。演唱时选择自己的歌词演唱，未演唱部分留给参与合唱者演唱",
        "演唱结束后，分享到达人空间，可邀请其他达人参与合唱"
    )
    /**
     * Tips for mode 3. Entry 1 is also the fixed tip for status-5 songs when the splash ad has
     * been shown.
     */
    private val singleTips = arrayOf(
        "演唱结束后可以选择重录片段，哪里不好修哪里",
        "演唱时频繁插拔耳机，会影响录音效果"
    )
    /**
     * Mode-3 tip used whenever the splash ad has not been shown.
     */
    private val singleTip = "佩戴耳机演唱，可享受完美的混响美音，同时更容易取得高分"

    /**
     * The placeholders userName and songName are replaced in buildHighlightedTip. songName is
     * replaced first, and it sits after userName in the template, so the userName index stays
     * valid.
     */
    private val chorusTemplate = "合唱是一门艺术，点击「开始合唱」参与userName演唱的《songName》一起创作属于你们的艺术吧~"

    private lateinit var songNameView: TextView
    private lateinit var singerView: TextView
    private lateinit var focusBackground: ImageView
    private lateinit var singleDefLayout: LinearLayout
    private lateinit var singleFocusLayout: LinearLayout
    private lateinit var chorusDefLayout: LinearLayout
    private lateinit var chorusFocusLayout: LinearLayout
    private lateinit var singYTBLayout: LinearLayout

    private lateinit var modeTipsBg: ImageView
    private lateinit var modeTipsTv: TextView
    private lateinit var chorusTipsTv: TextView

    private lateinit var downloadProgress: ProgressBar
    private lateinit var progressTv: TextView
    private lateinit var modeOptionLayout: FrameLayout
    private lateinit var progressLayout: RelativeLayout

    /**
     * Becomes true once the song files are available. It gates the start button, the label shown
     * by updateDownloadProgress, and the cancellation in onStop.
     */
    private var downloaded: Boolean = false

    /**
     * True while the focus background slides between modes. updateModeLayouts ignores mode taps
     * during that time, so two animations never overlap.
     */
    private var animating: Boolean = false

    private var transRightAnim: Animation? = null
    private var transLeftAnim: Animation? = null

    /**
     * Kept so that onDestroy can dismiss an error dialog that is still open.
     */
    private var tipDialog: IosAlertDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The Serializable's runtime type decides which of song or onlineSong is filled. Any other
        // type leaves both null.
        val intent = intent
        val bundle = intent.extras
        if (bundle != null) {
            this.playMode = bundle.getInt("playMode")
            val serializable = bundle.getSerializable("song")
            if (serializable is SongItem2) {
                this.song = serializable
                // Status 3 sets pendingLoad, so onStart downloads without fetching details first.
                if (serializable.getStatus() == 3) {
                    this.pendingLoad = true
                }
                AppLog.logKlog("ytb --->>> KSongDownloadActivity onCreate videoId:${serializable.videoId}, mode:${this.playMode},songType:${serializable.getStatus()}, isBackUpsSong:${serializable.backupFlag},lrcT:${serializable.getState()},supportScore:${serializable.isAvailable()}")
            }else if (serializable is Record) {
                this.onlineSong = serializable
            }
        }
        setContentView(R.layout.ksong_download_layout)
        findViewById<LinearLayout>(R.id.ksong_download_back).setOnClickListener(this)
        val layout = findViewById<RelativeLayout>(R.id.ksong_download_top_layout)
        // Pushes the top bar below the status bar by using its height as the top margin.
        val params = layout.layoutParams as ConstraintLayout.LayoutParams
        params.topMargin = ScreenAdapter.getStatusBarHeight(this)
        layout.layoutParams = params
        this.modeOptionLayout = findViewById<FrameLayout>(R.id.ksong_sing_model_option_layout)
        this.songNameView = findViewById<TextView>(R.id.ksong_download_song_name)
        this.singerView = findViewById<TextView>(R.id.ksong_download_singer)
        this.focusBackground = findViewById<ImageView>(R.id.ksong_sing_model_f_bg)
        this.singleDefLayout = findViewById<LinearLayout>(R.id.ksong_single_default)
        this.singleFocusLayout = findViewById<LinearLayout>(R.id.ksong_single_focus)
        this.chorusDefLayout = findViewById<LinearLayout>(R.id.ksong_chorus_def)
        this.chorusFocusLayout = findViewById<LinearLayout>(R.id.ksong_chorus_focus)
        this.singYTBLayout = findViewById<LinearLayout>(R.id.ksong_single_ytb)
        this.modeTipsBg = findViewById<ImageView>(R.id.ksong_tips_bg)
        this.modeTipsTv = findViewById<TextView>(R.id.ksong_tips_tv)
        this.chorusTipsTv = findViewById<TextView>(R.id.ksong_single_ytb_tv)
        this.progressLayout = findViewById<RelativeLayout>(R.id.ksong_download_progress_layout)
        this.downloadProgress = findViewById<ProgressBar>(R.id.ksong_download_progress)
        this.progressTv = findViewById<TextView>(R.id.ksong_download_progess_tv)
        this.progressTv.setOnClickListener(this)
        val localSong = this.song
        val ytbSong = this.onlineSong
        // Either item forces the mode: 7 for a Record, 3 for a SongItem2. This discards the
        // playMode extra.
        if (localSong != null || ytbSong != null) {
            this.dataReady = true
            if (ytbSong != null) {
                this.playMode = 7
            }else {
                this.playMode = 3
            }
            setupLayout()
            return
        }
        // With no usable item, the failure toast and finish are posted to the main looper 100 ms
        // later instead of running inside onCreate.
        Handler(Looper.getMainLooper()).postDelayed({ onSongInfoFailed() }, 100L)
    }

    private fun onSongInfoFailed() {
        ToastDialogHelper.showWarningToast(AppUtils.getStringRes(R.string.get_song_info_fail))
        finishActivity()
    }

    /**
     * Configures the initial views for whichever item is present. A SongItem2 gets the two-way
     * mode picker with single focused. A Record hides the picker and shows only the chorus entry
     * with the highlighted tip.
     */
    private fun setupLayout() {
        val dItem = this.song
        if (dItem != null) {
            AppLog.logKlog("KSong--->>> onCreate song:${dItem.getSinger()}, vid:${dItem.videoId}, t:${dItem.getStatus()},bus:${dItem.backupFlag}")
            // A single listener is shared by both slide animations. It sets animating at the
            // start, then refreshes the tip text and clears the flag at the end.
            val animationListener = object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation) {
                    animating = true
                }

                override fun onAnimationEnd(animation: Animation) {
                    updateModeTips()
                    animating = false
                }

                override fun onAnimationRepeat(animation: Animation) {}
            }
            this.transRightAnim = AnimationUtils.loadAnimation(this, R.anim.anim_ksong_type_trans_right)
            // fillAfter keeps the focus background at the animation's end position, because the
            // view's real position is never moved.
            this.transRightAnim?.fillAfter = true
            this.transRightAnim?.setAnimationListener(animationListener)
            this.transLeftAnim = AnimationUtils.loadAnimation(this, R.anim.anim_ksong_type_trans_left)
            this.transLeftAnim?.fillAfter = true
            this.transLeftAnim?.setAnimationListener(animationListener)
            this.singYTBLayout.visibility = View.GONE
            this.singleDefLayout.visibility = View.GONE
            this.singleFocusLayout.visibility = View.VISIBLE
            this.chorusDefLayout.visibility = View.VISIBLE
            this.chorusFocusLayout.visibility = View.GONE
            this.singleDefLayout.setOnClickListener(this)
            this.chorusDefLayout.setOnClickListener(this)
            this.focusBackground.visibility = View.VISIBLE
            updateModeTips()
        }
        val rItem = this.onlineSong
        if (rItem != null) {
            this.singYTBLayout.visibility = View.VISIBLE
            this.singleDefLayout.visibility = View.GONE
            this.singleFocusLayout.visibility = View.GONE
            this.chorusDefLayout.visibility = View.GONE
            this.chorusFocusLayout.visibility = View.GONE
            // The Record branch runs after the SongItem2 branch. If both fields were set, its
            // visibility and mode settings would win.
            this.modeOptionLayout.setBackgroundColor(Color.TRANSPARENT)
            this.focusBackground.visibility = View.GONE
            this.chorusTipsTv.text = "参与合唱"
            this.modeTipsBg.setImageResource(R.drawable.kuro_ktv_choose_trip_bg)
            val recordTip = buildHighlightedTip(rItem)
            this.modeTipsTv.text = recordTip
            this.playMode = 7
        }
    }

    // Fills the chorus template and highlights the nick name of the original singer
    private fun buildHighlightedTip(onlineSong: Record): SpannableString {
        // Example: songName "Rain" and nickName "Amy". First the template gets "Rain" in place of
        // songName. startIdx is then the index of userName, and endIdx is startIdx + 3. After the
        // nickname is swapped in, the span from startIdx to endIdx is red and the text on either
        // side is black. Both replacements ignore case.
        val tip = this.chorusTemplate.replace("songName", onlineSong.songName, true)
        val startIdx = tip.indexOf("userName")
        val endIdx = startIdx + onlineSong.nickName.length
        val finalTip = tip.replace("userName", onlineSong.nickName, true)
        val spannable = SpannableString(finalTip)
        val blackColor = ForegroundColorSpan(Color.BLACK)
        val redColor = ForegroundColorSpan(Color.parseColor("#FD696B"))
        spannable.setSpan(blackColor, 0, startIdx, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        spannable.setSpan(redColor, startIdx, endIdx, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        spannable.setSpan(blackColor, endIdx, finalTip.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        return spannable
    }

    /**
     * Playback can only start from downloaded files. A local song is converted with toRecord and
     * passed on directly. A chorus Record is looked up by title in ChorusDownloader. If that
     * lookup returns null, the activity stays open and nothing happens.
     */
    private fun startPlayback() {
        val dItem = this.song
        if (dItem != null) {
            PlayActivity.start(this, dItem.toRecord(), null, this.playMode)
            finishActivity()
            return
        }
        if (this.onlineSong != null) {
            val record = ChorusDownloader.getInstance().getSong(this.onlineSong!!.title)
            if(record != null) {
                PlayActivity.start(this, record.toDownloadItem(), null, this.playMode)
                finishActivity()
            }
        }
    }

    /**
     * Modal error dialog. Outside touches and auto-dismiss are off, so its single enabled button
     * is the only way out. That button dismisses the dialog and finishes the activity.
     */
    private fun showErrorDialog(message: String) {
        val dialog = IosAlertDialog(this
        ) { _ ->
            tipDialog?.dismiss()
            finishActivity()
        }
        tipDialog = dialog
        dialog.setCanceledOnTouchOutside(false)
        dialog.autoDismiss = false
        dialog.setTitle("温馨提示")
        dialog.setMessage(message)
        dialog.setButtonsEnabled(true, false)
        dialog.setButtons("确定", null)
        dialog.show()
    }

    /**
     * Stores the reported progress into the song's source type through setSourceType, but only for
     * the matching song id.
     */
    override fun onSongProgress(songId: String?, progress: Int) {
        val dItem = this.song
        if (dItem != null && songId != null && songId == dItem.getSongId()) {
            dItem.setSourceType(progress)
        }
    }

    /**
     * This callback and the ones below run their view work through runOnUiThread, so they can be
     * called from download threads. They are dropped once the activity is finishing or destroyed.
     */
    override fun onSongUpdate(item: SongItem2, progress: Int) {
        if (!isFinishing && !destroyed) {
            runOnUiThread { onSongProgressUpdate(item, progress) }
        }
    }

    override fun onSongAdded(item: SongItem2) {
        if (!isFinishing && !destroyed)
            runOnUiThread { onSongStatusDone(item) }
    }

    override fun onDownloadCancel(id: String?) {
        // The chorus listener is detached before any checks, so this activity receives no further
        // chorus callbacks even when the id does not match.
        ChorusDownloader.getInstance().setListener(null)
        if (isFinishing || destroyed || !isCurrentSong(id)){
            return
        }
        runOnUiThread { onDownloadError() }
    }

    override fun onSongStateChanged(id: String?, state: Int) {
        // Only mode 7 reacts. The state value is shown directly as the progress percentage.
        if (this.playMode == 7 && isCurrentSong(id) && !isFinishing && !destroyed) {
            runOnUiThread { onProgressChanged(state) }
        }
    }

    override fun onSongRemoved(id: String?) {
        // This removal event, for the current chorus song in mode 7, marks the download as
        // finished. The listener is cleared first, as in onDownloadCancel.
        ChorusDownloader.getInstance().setListener(null)
        if (this.playMode == 7 && isCurrentSong(id) && !isFinishing && !destroyed) {
            runOnUiThread { onOnlineSongDownloaded() }
        }
    }

    override fun onSongRemoved(item: SongItem2) {
        if (!isFinishing && !destroyed) runOnUiThread { onSongFailed() }
    }

    /**
     * Chorus ids are matched against the Record's title, which is also the key passed to
     * ChorusDownloader.
     */
    private fun isCurrentSong(songId: String?): Boolean {
        val info = this.onlineSong
        return info != null && songId != null && info.title == songId
    }

    /**
     * Starts or resumes the download and sets the initial progress display. A local song starts a
     * SongDownloadManager task unless it is already downloading, has status 3, or has status 5
     * with files ready locally. In those three cases it is treated as complete. A Record starts a
     * background ChorusDownloader download unless isDownloadComplete reports it finished.
     */
    private fun loadSongInfo() {
        this.downloaded = false
        var progress = 0
        val dItem = this.song
        if (dItem != null) {
            this.songNameView.text = dItem.getSinger()
            this.singerView.text = dItem.getAlbum()
            val id = dItem.getSongId()
            if (!SongDownloadManager.getInstance().isDownloading(id)
                && dItem.getStatus() != 3
                && (dItem.getStatus() != 5 || !SongDownloadManager.getInstance().isSongReadyLocal(id, dItem.getState()))
            ) {
                progress = 0
                dItem.setSourceType(0)
                if (!SongDownloadManager.getInstance().isSongDowned(id)) {
                    SongDownloadManager.getInstance().addUndownTask(dItem.toInfo())
                }
                // The listener is attached before startTask, so the first progress callbacks
                // already reach this activity.
                SongDownloadManager.getInstance().setListener(this)
                SongDownloadManager.getInstance().startTask(dItem)
            } else {
                dItem.setSourceType(3)
                this.downloaded = true
                progress = 100
            }
            // A finished song animates the bar up to 100. An unfinished one immediately shows 0%.
            if (100 == progress) {
                animateProgress(progress)
            } else {
                updateDownloadProgress(progress, this.downloaded)
            }
            this.progressLayout.visibility = View.VISIBLE
        }
        val rItem = this.onlineSong
        if (rItem != null) {
            this.songNameView.text = rItem.songName
            this.singerView.text = rItem.nickName

            if (ChorusDownloader.getInstance().isDownloadComplete(rItem.title)) {
                this.downloaded = true
                progress = 100
            }else {
                // downloadSong blocks, so it runs on a plain thread. Its result handling posts any
                // error back with runOnUiThread.
                Thread { downloadOnlineSong(rItem) }.start()
                progress = 0
            }
            if (100 == progress) {
                animateProgress(progress)
            } else {
                updateDownloadProgress(progress, this.downloaded)
            }
            this.progressLayout.visibility = View.VISIBLE
        }
    }

    private fun downloadOnlineSong(item: Record) {
        try {
            val res = ChorusDownloader.getInstance().downloadSong(item.title, item.trackId, item.remark, item.getPlaylistId(), item.sourceName, item.pageNumber, item.genre, this)
            when (res) {
                1 -> {
                    ChorusDownloader.getInstance().insertSong(item.toMediaItem())
                    SongDownloadManager.getInstance().saveAccTime(item.title)
                    SongDownloadManager.getInstance().increaseNewDownCount()
                }
                5 -> {
                    if (!destroyed && !isFinishing) runOnUiThread { onSongDeleted() }
                }
                6 -> {
                    if (!destroyed && !isFinishing) runOnUiThread { onCopyrightFail() }
                }
                else -> {
                    if (!destroyed && !isFinishing) runOnUiThread { onDownloadFail() }
                }
            }

            AppLog.logKlog("KSong--->>> onStart res:$res, song:${item.songName}, singer:${item.serverUrl}, nn:${item.nickName}, id:${item.cacheKey}, idInt:${item.title}")

        } catch (e: Exception) {
            AppLog.logKlog("KSong--->>> onStart song:${item.songName}, singer:${item.serverUrl}, nn:${item.nickName}, id:${item.cacheKey}, idInt:${item.title},err:${e.localizedMessage}")
        }
    }

    /**
     * Animates the bar from its current value to the target over 1500 ms. Each frame goes through
     * onProgressUpdate.
     */
    private fun animateProgress(targetProgress: Int) {
        val current = this.downloadProgress.progress
        val animator = ValueAnimator.ofInt(current, targetProgress)
        animator.setDuration(1500)
        animator.addUpdateListener { onProgressUpdate(it) }
        animator.start()
    }

    private fun onProgressUpdate(animator: ValueAnimator) {
        // The button is enabled only on the frame whose value is exactly 100. That same flag is
        // passed as done, so earlier frames such as 40 show the percentage label and only the last
        // frame shows the start label.
        this.progressTv.isEnabled = animator.animatedValue == 100
        val progress = animator.animatedValue
        this.updateDownloadProgress(progress as Int, this.progressTv.isEnabled)
    }

    /**
     * When done, the bar is pinned at 100 and the label depends on the mode: one text for modes 6
     * and 7, another for all other modes. Otherwise the bar and a percentage label show the given
     * value.
     */
    private fun updateDownloadProgress(progress: Int, done: Boolean) {
        if (done) {
            this.downloadProgress.progress = 100
            if (this.playMode == 6 || this.playMode == 7) {
                this.progressTv.text = "开始合唱"
            }else {
                this.progressTv.text = "开始演唱"
            }
            return
        }
        this.downloadProgress.progress = progress
        this.progressTv.text = "开始下载：${progress}%"
    }

    /**
     * A status-5 song always gets the first background and a fixed tip, whatever the mode.
     * Otherwise mode 3 gets background 1 and its tips, and any other mode gets background 2. Only
     * mode 6 also changes the text. For example, with two tips, a timestamp ending in 7 gives 7 %
     * 2 = 1 and picks the second tip.
     */
    private fun updateModeTips() {
        val dItem = this.song
        if (dItem != null && dItem.getStatus() == 5) {
            this.modeTipsBg.setImageResource(R.drawable.kuro_ktv_choose_trip_bg)
            val text = if (SplashAdLoader.getInstance().adShown) {
                this.singleTips[1]
            } else {
                this.singleTip
            }
            this.modeTipsTv.text = text
            return
        }
        if (this.playMode == 3) {
            this.modeTipsBg.setImageResource(R.drawable.kuro_ktv_choose_trip_bg_1)
        }else {
            this.modeTipsBg.setImageResource(R.drawable.kuro_ktv_choose_trip_bg_2)
        }
        if (this.playMode == 3) {
            val text = if (SplashAdLoader.getInstance().adShown) {
                val idx = (System.currentTimeMillis() % this.singleTips.size).toInt()
                this.singleTips[idx]
            } else {
                this.singleTip
            }
            this.modeTipsTv.text = text
        } else if (this.playMode == 6) {
            val idx = (System.currentTimeMillis() % this.chorusTips.size).toInt()
            this.modeTipsTv.text = this.chorusTips[idx]
        }
    }

    /**
     * Slides the focus background left for mode 3 and right for mode 6 and swaps which layouts are
     * visible. The animations are non-null only after setupLayout's local-song branch, which is
     * also the only branch that makes these layouts clickable.
     */
    private fun updateModeLayouts() {
        if (this.animating) return
        if (this.playMode == 3) {
            this.focusBackground.startAnimation(this.transLeftAnim!!)
            this.singleDefLayout.visibility = View.GONE
            this.singleFocusLayout.visibility = View.VISIBLE
            this.chorusDefLayout.visibility = View.VISIBLE
            this.chorusFocusLayout.visibility = View.GONE
        } else if (this.playMode == 6) {
            this.focusBackground.startAnimation(this.transRightAnim!!)
            this.singleDefLayout.visibility = View.VISIBLE
            this.singleFocusLayout.visibility = View.GONE
            this.chorusDefLayout.visibility = View.GONE
            this.chorusFocusLayout.visibility = View.VISIBLE
        }
    }

    /**
     * SongDownloadManager's DownloadListener callbacks are left empty. This screen takes its
     * progress from the SongStateListener callbacks instead.
     */
    override fun onDownloadStart(songId: String?, fileSize: Int) {
        // do nothing
    }

    override fun onDownloadProgress(songId: String?, fileSize: Int) {
        // do nothing
    }

    override fun onDownloadComplete(songId: String?, fileSize: Int) {
        // do nothing
    }

    override fun onDownloadFailed(songId: String?, fileSize: Int) {
        // do nothing
    }

    override fun onSongUpdated(songId: String?, fileSize: Int) {
        // do nothing
    }

    /**
     * The two picker entries only switch the mode and run the slide animation. The progress button
     * does nothing until downloaded is true.
     */
    override fun onClick(v: View) {
        when(v.id) {
            R.id.ksong_download_back -> {
                this.finishActivity()
            }
            R.id.ksong_single_default -> {
                this.playMode = 3
                updateModeLayouts()
            }
            R.id.ksong_chorus_def -> {
                this.playMode = 6
                updateModeLayouts()
            }
            R.id.ksong_download_progess_tv -> {
                if (this.downloaded) {
                    // If the permission request returns false, the method stops here. The supplied
                    // listener calls startPlayback when the dialog invokes it.
                    if (!PermissionUtils.requestScenePermission(PermissionUtils.PermissionScene.Record, DialogInterface.OnClickListener { dialog, which -> launcherOnRecordConfirm(dialog, which) })) {
                        return
                    }
                    this.startPlayback();
                }
            }
            else -> {}
        }
    }

    private fun launcherOnRecordConfirm(dialog: DialogInterface, which: Int) {
        startPlayback()
    }

    /**
     * Removes the activity from the app's activity stack before finishing. onDestroy removes it
     * again.
     */
    private fun finishActivity() {
        ActivityStackManager.getInstance().removeActivity(this)
        this.finish()
    }

    override fun onStart() {
        super.onStart()
        if (this.pendingLoad) {
            this.loadSongInfo()
            return
        }
        // The fetch runs in lifecycleScope, so it belongs to the activity's lifecycle. The loading
        // dialog is dismissed in finally on every outcome.
        lifecycleScope.launch {
            try {
                showLoadingDialog {
                }
                withContext(Dispatchers.IO) {
                    // The detail lookup by song id comes first. A Record lookup by title is tried
                    // only when that returns null, and a null from both ends in the generic error.
                    var result: Any? = SongListManager.getInstance().fetchSongDetail(song?.getSongId())
                    if (result == null) {
                        val url = onlineSong?.title
                        result = if (url != null) SongListManager.getInstance().fetchSongRecord(url) else null
                    }
                    val fetched = result ?: throw RuntimeException()

                    if (fetched is SongItem2) {
                        song = fetched
                        if (!destroyed) {
                            val hfSongId = fetched.hfSongId
                            if (!hfSongId.isNullOrEmpty()) {
                                val info = downloadManager.getKtvSongInfo(hfSongId)
                                // A String result from getKtvSongInfo is treated as an error
                                // message. It is thrown, then shown in the error dialog by the
                                // catch below.
                                if (info !is SongInfoClient.SongInfo && info is String) {
                                    throw RuntimeException(info)
                                }
                            }
                        }
                    } else if (fetched is Record) {
                        // Fields are copied into the existing onlineSong instead of replacing it.
                        // If onlineSong is null, nothing is copied.
                        onlineSong?.apply {
                            trackId      = fetched.trackId
                            bitrate      = fetched.bitrate
                            sourceName   = fetched.sourceName
                            fileSize     = fetched.fileSize
                            pageNumber   = fetched.pageNumber
                            remark       = fetched.remark
                            channelCount = fetched.channelCount
                            setPlaylistId(fetched.getPlaylistId())
                            title        = fetched.title
                            cacheKey     = fetched.cacheKey
                            genre        = fetched.genre
                            sampleRate   = fetched.sampleRate
                            hfSongId     = fetched.hfSongId
                        }
                        if (!destroyed) {
                            val hfSongId = fetched.hfSongId
                            if (!hfSongId.isNullOrEmpty()) {
                                val info = downloadManager.getKtvSongInfo(hfSongId)
                                if (info !is SongInfoClient.SongInfo && info is String) {
                                    throw RuntimeException(info)
                                }
                            }
                        }
                    } else {
                        throw RuntimeException()
                    }
                }

                // This runs back on the main thread after withContext. pendingLoad makes later
                // onStart calls skip the fetch.
                pendingLoad = true
                loadSongInfo()
            } catch (e2: Exception) {
                // The dialog shows the exception's message when there is one and falls back to the
                // default text otherwise.
                val msg = e2.localizedMessage ?: ""
                showErrorDialog(if (msg.isNotEmpty()) msg else "歌曲信息加载失败，暂时无法演唱")
            } finally {
                dismissLoadingDialog()
            }
        }
    }

    /**
     * Leaving the screen detaches both listeners and cancels any download not marked complete. A
     * later onStart restarts it through loadSongInfo. The chorus download is cancelled by playlist
     * id.
     */
    override fun onStop() {
        super.onStop()
        val dItem = this.song
        if (dItem != null) {
            SongDownloadManager.getInstance().setListener(null)
            if (!this.downloaded) {
                SongDownloadManager.getInstance().cancelDownload(dItem.getSongId())
            }
        }
        val rItem = this.onlineSong
        if (rItem != null) {
            ChorusDownloader.getInstance().setListener(null)
            if (!this.downloaded) {
                ChorusDownloader.getInstance().cancelDownload(rItem.getPlaylistId())
            }
        }
    }

    /**
     * Releases the info client and closes any open error dialog, so the dialog does not outlive
     * the activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        this.downloadManager.release()
        this.tipDialog?.dismiss()
        ActivityStackManager.getInstance().removeActivity(this)
    }

    private fun onSongProgressUpdate(item: SongItem2, progress: Int) {
        val song = this.song
        // Updates the display only while the song's source type is 1 and the ids match.
        if (song != null && song.getSourceType() == 1 && item.getSongId() == song.getSongId()){
            this.updateDownloadProgress(progress, this.downloaded);
        }
    }

    /**
     * Marks completion for the matching song. It sets source type 3, as loadSongInfo does for
     * songs already present, and shows the start label.
     */
    private fun onSongStatusDone(item: SongItem2) {
        val current = this.song
        if (current != null && item.getSongId() != null && item.getSongId() == current.getSongId()) {
            this.downloaded = true
            current.setSourceType(3)
            this.updateDownloadProgress(100, this.downloaded)
        }
    }

    private fun onSongFailed() {
        val errMsg = AppUtils.getStringRes(R.string.song_down_fail)
        this.showErrorDialog(errMsg)
    }

    /**
     * Shows the chorus state value as progress. It has no effect once downloaded is true.
     */
    private fun onProgressChanged(progress: Int) {
        this.updateDownloadProgress(progress, this.downloaded)
    }

    /**
     * Enables starting the chorus: the label switches to the start text and the progress button
     * begins to work.
     */
    private fun onOnlineSongDownloaded() {
        this.downloaded = true
        this.updateDownloadProgress(100,this.downloaded)
    }

    private fun onDownloadError() {
        val errMsg = AppUtils.getStringRes(R.string.song_down_fail)
        this.showErrorDialog(errMsg)
    }

    private fun onCopyrightFail() {
        val errMsg = AppUtils.getStringRes(R.string.down_copyright_fail)
        this.showErrorDialog(errMsg)
    }

    private fun onDownloadFail() {
        val errMsg = AppUtils.getStringRes(R.string.song_down_fail)
        this.showErrorDialog(errMsg)
    }

    private fun onSongDeleted() {
        val errMsg = AppUtils.getStringRes(R.string.song_del)
        this.showErrorDialog(errMsg)
    }

}
