/*
 * Drives an in-room settings panel for the lead-sing feature. It slides the panel in and out,
 * edits the lead volume, toggles the lead state and mirrors a song file download. show and hide
 * start the animations. The transitioning flag is set before each animation and cleared in its end
 * listener, and both methods ignore calls while it is set. Controls are wired and the view
 * registers itself as LeadSongManager's DownloadCallback only after the entrance animation ends,
 * and hide unregisters it, so download events reach the panel only while it is open.
 */
package app.dialog2

import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.animation.Interpolator
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import app.gift3.DownloadCallback
import app.gift3.LeadSongManager
import app.util2.AppLog
import app.util2.PrefsHelper
import app.util2.ToastDialogHelper
import com.app.hero.ui.R
import com.app.hero.ui.customview.kotlin.CircleProgressBar
import com.app.hero.ui.live.LiveMainActivity

class GalnoTecSettingsView(contentView: RelativeLayout, activity: LiveMainActivity): DownloadCallback {

    private val rootLayout = contentView
    private val volumeText : TextView = contentView.findViewById(R.id.live_guide_sing_settings_volume_tv)
    private val switchText : TextView = contentView.findViewById(R.id.live_guide_sing_settings_switch)
    private val seekBar : SeekBar = contentView.findViewById(R.id.live_guide_sing_settings_seek_bar)
    private val downloadProgressLayout : ConstraintLayout = contentView.findViewById(R.id.live_guide_sing_settings_download_progress_layout)
    private val downloadProgress : CircleProgressBar = contentView.findViewById(R.id.live_guide_sing_settings_download_progress)
    private val downloadProgressText : TextView = contentView.findViewById(R.id.live_guide_sing_settings_download_progress_tv)

    private val exitButton: Button = contentView.findViewById(R.id.live_guide_sing_settings_exit)
    private val tipsView: TextView = contentView.findViewById(R.id.live_lead_sing_settings_tips)
    private val boardLayout: RelativeLayout  = contentView.findViewById(R.id.live_guide_sing_settings_board_layout)
    private val closeButton: ImageView  = contentView.findViewById(R.id.live_guide_sing_settings_download_progress_close)
    /**
     * Set by every show call, even one ignored because the panel is open or moving; passed to
     * cancelDownload when the progress close icon is tapped.
     */
    private var songId = ""
    /**
     * Created only when the first-run tip is shown; hide and the switch tap clear its pending
     * callbacks so the tip-hiding runnable does not fire later.
     */
    private var handler: Handler? = null
    private val activity: LiveMainActivity = activity
    private var transitioning = false

    /**
     * 引导唱下载模块：隐藏下载进度条
     */
    private fun hideDownloadProgress() {
        if (downloadProgressLayout.visibility !=View.GONE)
            downloadProgressLayout.visibility = View.GONE
    }

    private fun animateOut() {
        // The background plays lead_sing_bg_out while the board plays its entrance in reverse;
        // only the background's end hides the panel and releases transitioning.
        var animationOut = AnimationUtils.loadAnimation(activity, R.anim.lead_sing_bg_out)
        animationOut.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationRepeat(animation: Animation?) {
            }

            override fun onAnimationStart(animation: Animation?) {
            }

            override fun onAnimationEnd(animation: Animation?) {
                rootLayout.visibility = View.GONE
                transitioning = false
            }

        })
        var  boardOut = AnimationUtils.loadAnimation(activity,R.anim.lead_sing_board_in)
        // The entrance animation is played in reverse, so the board leaves the way it came in.
        boardOut.interpolator = Interpolator { 1f - it }
        // Keeps the board at its reversed end state, so it does not snap back if it finishes
        // before the background animation.
        boardOut.fillAfter = true
        boardLayout.clearAnimation()
        boardLayout.startAnimation(boardOut)
        rootLayout.clearAnimation()
        rootLayout.startAnimation(animationOut)


    }


    private fun bindListeners() {
        // Progress is assigned before the listener is attached, so this assignment does not reach
        // setLeadVolume.
        seekBar.progress= LeadSongManager.instance.getVolumeProgress()
        seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener{
            override fun onProgressChanged(
                seekBar: SeekBar?,
                progress: Int,
                fromUser: Boolean
            ) {
                // fromUser is not checked, so progress assigned by updateViews also passes through
                // here to setLeadVolume.
                volumeText.text = progress.toString()
                LeadSongManager.instance.setLeadVolume(progress)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
            }

        })

        updateViews()
        switchText.setOnClickListener (::onSettingsClick)
        downloadProgressLayout.visibility = View.GONE
        exitButton.setOnClickListener (::onExitClick)
        // The close icon on the progress ring cancels the download for the stored songId rather
        // than closing the panel.
        closeButton.setOnClickListener (::onStartClick)


    }

    private fun animateIn() {

        var any = AnimationUtils.loadAnimation(activity, R.anim.lead_sing_bg_in)
        any.fillAfter = true

        var animationBoard = AnimationUtils.loadAnimation(activity, R.anim.lead_sing_board_in)
        animationBoard.fillAfter = true


        any.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationRepeat(animation: Animation?) {
            }
            // The root becomes visible only when the background animation actually starts, and the
            // board animation starts here so both begin together.
            override fun onAnimationStart(animation: Animation?) {
                rootLayout.visibility = View.VISIBLE
                boardLayout.startAnimation(animationBoard)
            }

            override fun onAnimationEnd(animation: Animation?) {
                // Listeners, the download callback and the first-run tip are set up only after the
                // panel has fully entered.
                initSettings()
                transitioning = false
            }

        })

        boardLayout.clearAnimation()
        rootLayout.clearAnimation()
        rootLayout.startAnimation(any)

    }

    private fun initSettings() {
        bindListeners()
        LeadSongManager.instance.setCallback(this)
        updateViews()

        // The flag is written before the tip shows, so the tip appears once even if hide cancels
        // its 5000 ms timer.
        if (!PrefsHelper.getBooleanPref("galnoTecSettingTips", false)) {
            PrefsHelper.putBooleanPref("galnoTecSettingTips", true)
            tipsView.visibility = View.VISIBLE
            handler = Handler(Looper.getMainLooper()).apply {
                postDelayed({
                    tipsView.visibility = View.GONE
                }, 5000)
            }
        }
    }

    private fun updateViews() {
        switchText.text = LeadSongManager.instance.getLeadStateText()
        val volumeProgress = LeadSongManager.instance.getVolumeProgress()
        seekBar.progress = volumeProgress
        volumeText.text = volumeProgress.toString()
        // The volume bar accepts input only while LeadSongManager reports the lead song as active.
        seekBar.isEnabled = LeadSongManager.instance.isLeadSongActive()
    }

    fun hide() {

        // Ignored when hidden or mid-animation; otherwise tip callbacks are dropped and the
        // download callback unregistered before the exit animation, and the ring is hidden at
        // once.
        if (rootLayout.visibility == View.VISIBLE && !transitioning) {
            transitioning = true
            handler?.removeCallbacksAndMessages(null);
            LeadSongManager.instance.setCallback(null)
            hideDownloadProgress()
            animateOut()
        }

    }

    fun show(songId: String) {
        this.songId = songId
        // A call made while the panel is animating out is dropped, because transitioning is still
        // true.
        if(rootLayout.visibility != View.VISIBLE && !transitioning) {
            transitioning = true
            animateIn()
        }
    }
    private fun onSettingsClick(v: View?) {

        // toggleGalnoTec reports whether the state changed; views refresh only then, but any tap
        // dismisses the first-run tip early.
        val isChange = LeadSongManager.instance.toggleGalnoTec()
        if(isChange) updateViews()

        if (tipsView.visibility == View.VISIBLE) {
            handler?.removeCallbacksAndMessages(null)
            tipsView.visibility  = View.GONE
        }


    }
    /**
     *
     * 退出按钮
     */
    private fun onExitClick(v: View?) {
        AppLog.logKlog(
            "clickedExitBtn() v:${downloadProgressLayout.visibility}"
        )
        // Exit is refused while the download ring is visible; the ring's close icon cancels the
        // download, and onCancel then hides the ring.
        if (downloadProgressLayout.visibility!=View.VISIBLE ) {

            if (!transitioning) {
                hide()
            }

        }

    }

    /**
     * 取消下载
     */
    private fun onStartClick(v: View?) {

        LeadSongManager.instance.cancelDownload(this.songId)

    }


    /**
     * Closes the loading dialog opened by onSuccess and refreshes the switch text and volume bar.
     */
    override fun onStart() {
        AppLog.logKlog("onGalnoTecFileReady()")
        activity.dismissLoadingDialog()
        updateViews()
    }

    override fun onSuccess() {
        hideDownloadProgress()
        activity.showLoadingDialog(null)

    }

    override fun onError(error: String) {
        hideDownloadProgress()
        ToastDialogHelper.showFailToast(error)
    }


    override fun onCancel() {
        downloadProgress.setProgress( 0)
        downloadProgressText.text="0"
        hideDownloadProgress()
        updateViews()
    }

    override fun onProgress(progress: Int) {
        downloadProgress.setProgress(progress) 
        downloadProgressText.text=progress.toString()

            // The ring appears only when the first progress report arrives.
            if (downloadProgressLayout.visibility!=View.VISIBLE)downloadProgressLayout.visibility = View.VISIBLE


    }

    fun isShown(): Boolean {
        // Also true during animateOut, because the root stays VISIBLE until the exit animation
        // ends.
        return rootLayout.visibility == View.VISIBLE
    }


}
