/*
 * Shows a bottom-anchored dialog in which a live host controls background music: play or pause,
 * loop mode, volume, a song list and a horizontal effect list. Playback state and the playlist
 * live in LiveRoomManager and its host background music manager. The dialog reads them to pick
 * icons and visibility, and it calls them when a button is clicked. showDialog builds the
 * adapters, registers listeners and starts the song adapter's progress updates. dismissDialog or a
 * cancel then stops the timer and removes the NotifyManager listener.
 */
package app.dialog2

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.live.lottery.EffectAdapter
import app.live.lottery.HostSongAdapter
import app.live2.LiveRoomManager
import api.NotifyManager
import app.util2.AppLog
import com.app.hero.ui.R
import com.app.hero.ui.context.ScreenAdapter
import com.app.hero.ui.live.complement.LiveHostEditActivity

/**
 * Serves both as the BgMusicListener handed to LiveRoomManager and as the song-click listener of
 * the song adapter; one instance owns one Dialog and its inflated view for its whole life.
 */
class BgMusicDialog(
    mActivity: Activity
) : BgMusicListener, HostSongAdapter.OnSongClickListener {
    private val activity: Activity
    private val dialogView: View
    private val dialog: Dialog
    private var songListView: RecyclerView? = null
    /**
     * songListView, songAdapter and antAdapter stay null until showDialog runs, so each ?. use is
     * a no-op before the first show.
     */
    private var songAdapter: HostSongAdapter? = null
    private var antAdapter: EffectAdapter? = null
    /**
     * Keeps the last volume dialog opened here so it can be closed before a new one opens, or when
     * this dialog is dismissed.
     */
    private var volumeDialog: MicVolumeDialog? = null
    private var bgModeButton: ImageButton? = null
    private var bgPlayButton: ImageButton? = null

    init {
        activity = mActivity
        dialogView = LayoutInflater.from(mActivity).inflate(R.layout.live_host_mic_dialog_layout, null)
        dialog = Dialog(activity, R.style.GiftDialogTranslucentBgStyle)
        dialog.setCancelable(true)
        dialog.setCanceledOnTouchOutside(true)
        // Cancel (back key or a touch outside) does not pass through dismissDialog, so the timer
        // stop and listener removal are repeated here.
        dialog.setOnCancelListener {
            songAdapter?.stopTimer()
            NotifyManager.getInstance().removeListener("HostSingChangeBgMusicNotification", this)
        }
        dialog.setContentView(dialogView)

        // Sizing is applied after setContentView: full screen width, the content height,
        // bottom-left gravity and a 0.3 dim behind.
        val window = dialog.window
        window?.setGravity(Gravity.BOTTOM or Gravity.LEFT)
        window?.setDimAmount(0.3f)
        val params = window?.attributes
        params?.width = ScreenAdapter.screenWidth
        params?.height = ScreenAdapter.getContentHeight()
        dialog.window?.setAttributes(params)

        val exitBtn = dialogView.findViewById<Button?>(R.id.exit_dialog)
        exitBtn?.setOnClickListener { v -> onExitClicked(v) }

        val volumeBtn = dialogView.findViewById<ImageButton?>(R.id.liveHostVolumeSet)
        volumeBtn?.setOnClickListener { v -> onVolumeClicked(v) }

        bgModeButton = dialogView.findViewById<ImageButton?>(R.id.liveHostBgXH)
        bgModeButton?.setOnClickListener { v -> onLoopModeClicked(v) }

        val prevBtn = dialogView.findViewById<ImageButton?>(R.id.liveHostBgSYQ)
        prevBtn?.setOnClickListener { v -> onPrevClicked(v) }

        bgPlayButton = dialogView.findViewById<ImageButton?>(R.id.liveHostBgPlay)
        bgPlayButton?.setOnClickListener { v -> onPlayPauseClicked(v) }

        val nextBtn = dialogView.findViewById<ImageButton?>(R.id.liveHostBgXYQ)
        nextBtn?.setOnClickListener { v -> onNextClicked(v) }

        val editBtn = dialogView.findViewById<ImageButton?>(R.id.liveHostEdit)
        editBtn?.setOnClickListener { v -> onEditClicked(v) }
    }

    private fun onVolumeClicked(v: View) {
        volumeDialog?.dismissDialog()
        volumeDialog = MicVolumeDialog(activity)
        volumeDialog?.showDialog()
    }

    private fun onLoopModeClicked(v: View) {
        // The mode cycles 1→2→3→1. For example, 3 becomes 4 and wraps to 1, and 0 becomes 1.
        // savePlayMode runs only after the new mode is stored and shown.
        var mode = LiveRoomManager.getInstance().getSingMode()
        mode++
        if (mode > 3) {
            mode = 1
        }
        LiveRoomManager.getInstance().setMixMode(mode)
        updateModeIcon(mode)
        showModeToast(mode)
        LiveRoomManager.getInstance().getHostBgMusicManager().savePlayMode()
    }

    /**
     * When isNotMuted is true, music pauses and the button shows the play icon; otherwise it
     * resumes and shows the pause icon. If no track is current, the first list item is switched in
     * when present, so an empty list only resumes. Rows are refreshed last.
     */
    private fun onPlayPauseClicked(v: View) {
        if (LiveRoomManager.getInstance().isNotMuted()) {
            bgPlayButton?.setImageResource(R.drawable.live_host_bg_state_play)
            LiveRoomManager.getInstance().pauseBgm()
        } else {
            bgPlayButton?.setImageResource(R.drawable.live_host_bg_state_pause)
            LiveRoomManager.getInstance().resumeBgm()
            if (LiveRoomManager.getInstance().getHostBgMusicManager().getCurrentId() == null) {
                val background = LiveRoomManager.getInstance().getHostBgMusicManager().getItem(0)
                if (background != null) {
                    LiveRoomManager.getInstance().switchBgMusic(background.path)
                }
            }
        }
        songAdapter?.notifyDataSetChanged()
    }

    private fun onEditClicked(v: View) {
        val intent = Intent(activity, LiveHostEditActivity::class.java)
        activity.startActivity(intent)
    }

    /**
     * Modes 1, 2 and 3 are list loop, single-track loop and shuffle; any other value shows no
     * toast.
     */
    private fun showModeToast(mode: Int) {
        when (mode) {
            1 -> Toast.makeText(activity, "列表循环", Toast.LENGTH_SHORT).show()
            2 -> Toast.makeText(activity, "单曲循环", Toast.LENGTH_SHORT).show()
            3 -> Toast.makeText(activity, "随机播放", Toast.LENGTH_SHORT).show()
            else -> {}
        }
    }

    /**
     * Uses the same mode numbers as showModeToast; an unknown mode leaves the icon unchanged.
     */
    private fun updateModeIcon(mode: Int) {
        when (mode) {
            1 -> bgModeButton?.setImageResource(R.drawable.live_host_bg_xh)
            2 -> bgModeButton?.setImageResource(R.drawable.live_host_bg_dqxh)
            3 -> bgModeButton?.setImageResource(R.drawable.live_host_bg_sj)
            else -> {}
        }
    }

    /**
     * Re-syncs the dialog after the playlist changes: play icon, rows, a scroll to
     * getCurrentIndex, and a swap to the trip_title view when the list size is 0. showDialog
     * registers it with NotifyManager under the same name string.
     */
    fun HostSingChangeBgMusicNotification() {
        if (LiveRoomManager.getInstance().isNotMuted()) {
            bgPlayButton?.setImageResource(R.drawable.live_host_bg_state_pause)
        } else {
            bgPlayButton?.setImageResource(R.drawable.live_host_bg_state_play)
        }
        songAdapter?.notifyDataSetChanged()
        songListView?.smoothScrollToPosition(LiveRoomManager.getInstance().getHostBgMusicManager().getCurrentIndex())

        val titleView = dialogView.findViewById<TextView?>(R.id.trip_title)
        if (LiveRoomManager.getInstance().getHostBgMusicManager().size() > 0) {
            titleView?.visibility = View.GONE
            songListView?.visibility = View.VISIBLE
        } else {
            titleView?.visibility = View.VISIBLE
            songListView?.visibility = View.GONE
        }
        AppLog.logKlog("背景播放列表发生变化。。。。。。。。。。。")
    }

    /**
     * The play icon is chosen from isNotMuted as read after pauseBgm has run.
     */
    override fun onBgChanged(aBgId: String) {
        LiveRoomManager.getInstance().pauseBgm()
        if (LiveRoomManager.getInstance().isNotMuted()) {
            bgPlayButton?.setImageResource(R.drawable.live_host_bg_state_pause)
        } else {
            bgPlayButton?.setImageResource(R.drawable.live_host_bg_state_play)
        }
        songAdapter?.notifyDataSetChanged()
    }

    /**
     * Acts only while showing, so a second call does nothing.
     */
    fun dismissDialog() {
        if (dialog.isShowing) {
            volumeDialog?.dismissDialog()
            songAdapter?.stopTimer()
            dialog.dismiss()
            NotifyManager.getInstance().removeListener("HostSingChangeBgMusicNotification", this)
        }
    }

    /**
     * Each call creates new adapters and layout managers and adds the NotifyManager listener
     * again.
     */
    fun showDialog() {
        dialog.show()
        LiveRoomManager.getInstance().setLiveListener(this)
        if (LiveRoomManager.getInstance().isNotMuted()) {
            bgPlayButton?.setImageResource(R.drawable.live_host_bg_state_pause)
        } else {
            bgPlayButton?.setImageResource(R.drawable.live_host_bg_state_play)
        }
        antAdapter = EffectAdapter(activity)
        val antRecyclerView = dialogView.findViewById<RecyclerView?>(R.id.amtioneRecyclerView)
        val antLayoutManager = LinearLayoutManager(activity)
        antLayoutManager.setOrientation(RecyclerView.HORIZONTAL)
        antRecyclerView?.layoutManager = antLayoutManager
        antRecyclerView?.adapter = antAdapter
        antAdapter?.notifyDataSetChanged()

        songAdapter = HostSongAdapter(activity)
        songAdapter?.setOnSongClickListener(this)
        songListView = dialogView.findViewById<RecyclerView?>(R.id.songListView)
        val songLayoutManager = LinearLayoutManager(activity)
        songListView?.layoutManager = songLayoutManager
        songListView?.adapter = songAdapter

        val titleView = dialogView.findViewById<TextView?>(R.id.trip_title)
        if (LiveRoomManager.getInstance().getHostBgMusicManager().size() > 0) {
            titleView?.visibility = View.GONE
            songListView?.visibility = View.VISIBLE
        } else {
            titleView?.visibility = View.VISIBLE
            songListView?.visibility = View.GONE
        }
        updateModeIcon(LiveRoomManager.getInstance().getSingMode())
        songAdapter?.scheduleProgressUpdate(true)
        // The listener is added last, after songListView and songAdapter exist.
        NotifyManager.getInstance().addListener(this, "HostSingChangeBgMusicNotification", "HostSingChangeBgMusicNotification")
    }

    private fun onExitClicked(v: View) {
        dismissDialog()
    }

    private fun onPrevClicked(v: View) {
        LiveRoomManager.getInstance().stopAudioPlayer()
    }

    private fun onNextClicked(v: View) {
        LiveRoomManager.getInstance().releaseSeatControl()
    }

    /**
     * Any song click shows the pause icon without reading the mute state.
     */
    override fun onSongClick(songId: Int) {
        bgPlayButton?.setImageResource(R.drawable.live_host_bg_state_pause)
    }

    /**
     * Passes -1 to setSelectedId whatever antId holds.
     */
    override fun onAntChanged(antId: Int) {
        antAdapter?.setSelectedId(-1)
    }
}
