/*
 * Lists the host's background-music tracks. It reads both the items and the count from
 * LiveRoomManager's music manager and keeps no copy of its own. The row whose path equals the
 * manager's current id shows a playing icon and the play time, and the icon animates only while
 * isNotMuted. scheduleProgressUpdate starts a chain of Timer tasks that redraws the list on the
 * main thread about once a second. stopTimer ends that chain. Tapping a row switches the music,
 * tells the listener and redraws, so the playing mark moves to the new row.
 */
package app.live.lottery

import android.app.Activity
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.live2.LiveRoomManager
import app.util2.AppLog
import app.util2.TextUtil
import app.util2.TimeUtils
import com.app.hero.ui.context.HeroApplication
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.drawee.backends.pipeline.Fresco
import java.util.Timer
import java.util.TimerTask

class HostSongAdapter(private val activity: Activity) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var currentIndex: Int? = 0
    private var songClickListener: OnSongClickListener? = null
    /**
     * Created up front. stopTimer sets it to null, and the next scheduleProgressUpdate creates a
     * new one.
     */
    private var timer: Timer? = Timer()

    interface OnSongClickListener {
        fun onSongClick(i: Int)
    }

    private inner class SongViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val playPointIcon: SimpleDraweeView? =
            view.findViewById<SimpleDraweeView>(com.app.hero.ui.R.id.playPointIcon)
        val playTimeText: TextView? = view.findViewById<TextView>(com.app.hero.ui.R.id.playTimeTxt)
        val songInfoLayout: View? = view.findViewById(com.app.hero.ui.R.id.songInfoLayout)
        val songInfoText: TextView? = view.findViewById<TextView>(com.app.hero.ui.R.id.songInfoTxt)
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        val songViewHolder: SongViewHolder = viewHolder as SongViewHolder
        // The item may be null. In that case the text is built from null parts, and the row can
        // never match the current id.
        val songInfo = LiveRoomManager.getInstance().getHostBgMusicManager().getItem(position)
        songViewHolder.songInfoText?.text =
            TextUtil.concat(songInfo?.album, " - ", songInfo?.cover)
        // The comparison is case-sensitive. With no current id, every row hides its icon and time.
        if (LiveRoomManager.getInstance().getHostBgMusicManager().getCurrentId() != null
            && LiveRoomManager.getInstance().getHostBgMusicManager().getCurrentId().equals(songInfo?.path, false)
        ) {
            // The controller is built only once per view. Auto-play is off, so the mute check
            // below alone starts or stops the animation on each bind.
            if (songViewHolder.playPointIcon?.getController() == null) {
                val apply =
                    Fresco.newDraweeControllerBuilder()
                        .setUri(Uri.parse("asset:///host_bgm_playing.gif"))
                        .setAutoPlayAnimations(false).build()
                songViewHolder.playPointIcon?.setController(apply)
            }
            println("LiveManager.getInstance().hostSingBgmIsPlaying   " + LiveRoomManager.getInstance().isNotMuted)
            if (LiveRoomManager.getInstance().isNotMuted) {
                songViewHolder.playPointIcon?.getController()?.getAnimatable()?.start()
            } else {
                songViewHolder.playPointIcon?.getController()?.getAnimatable()?.stop()
            }
            songViewHolder.playPointIcon?.setVisibility(View.VISIBLE)
            songViewHolder.playTimeText?.setVisibility(View.VISIBLE)
        } else {
            songViewHolder.playPointIcon?.setVisibility(View.GONE)
            songViewHolder.playTimeText?.setVisibility(View.GONE)
        }
        // Position and duration are read again on every bind and truncated to Int. They are
        // written into every row, but they are visible only in the playing row.
        val currPos: Int = LiveRoomManager.getInstance().getBgPosition().toInt()
        val currDur: Int = LiveRoomManager.getInstance().getBgDuration().toInt()
        AppLog.logKlog("currPos         $currPos      currDur      $currDur")
        songViewHolder.playTimeText?.text = TextUtil.concat(
            TimeUtils.formatDuration(currPos), " | ",
            TimeUtils.formatDuration(currDur)
        )
        // The click closure captures the position at bind time. The full redraw afterwards rebinds
        // every row, so the icon and time follow the new current track.
        songViewHolder.songInfoLayout?.setOnClickListener(View.OnClickListener { view: View? ->
            currentIndex = position
            LiveRoomManager.getInstance().switchBgMusic(songInfo?.path)
            if (songClickListener != null) {
                songClickListener!!.onSongClick(position)
            }
            notifyDataSetChanged()
        })
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return SongViewHolder(
            LayoutInflater.from(this.activity).inflate(
                com.app.hero.ui.R.layout.live_host_bg_song_item_layout,
                viewGroup,
                false
            )
        )
    }

    /**
     * first chooses a 100 ms delay, otherwise 1000 ms. Each task posts to the main thread and then
     * schedules the next task, so one call keeps running until the timer changes. Each further
     * call starts its own chain on the same timer.
     */
    fun scheduleProgressUpdate(first: Boolean) {
        if (timer == null) {
            timer = Timer()
        }
        // The timer instance this chain belongs to. After stopTimer or a new timer, a task that is
        // already posted sees a different timer and returns without redrawing or scheduling again.
        val owner = timer
        val timerTask: TimerTask = object : TimerTask() {
            override fun run() {
                HeroApplication.postToMainThread(Runnable {
                    if (timer !== owner) return@Runnable
                    if (LiveRoomManager.getInstance().isNotMuted) {
                        notifyDataSetChanged()
                    }
                    // This runs even while muted, so the chain keeps polling and resumes redraws
                    // once sound is back on.
                    scheduleProgressUpdate(false)
                })
            }
        }
        // Timer.schedule throws IllegalStateException on a cancelled timer. The exception is
        // swallowed, and the chain simply ends.
        try {
            if (first) {
                if (this.timer != null) {
                    this.timer!!.schedule(timerTask, 100)
                }
            } else if (this.timer != null) {
                this.timer!!.schedule(timerTask, 1000)
            }
        } catch (e: Exception) {
        }
    }

    /**
     * cancel drops the pending task. Setting the timer to null makes any task already queued on
     * the main thread fail its owner check.
     */
    fun stopTimer() {
        if (this.timer != null) {
            this.timer!!.cancel()
        }
        this.timer = null
    }

    fun setOnSongClickListener(songClickListener: OnSongClickListener?) {
        this.songClickListener = songClickListener
    }

    /**
     * The count comes straight from the manager, so any change there must be followed by a notify
     * call on this adapter.
     */
    override fun getItemCount(): Int {
        return LiveRoomManager.getInstance().getHostBgMusicManager().size()
    }
}
