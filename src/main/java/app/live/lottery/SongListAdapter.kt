/*
 * Lists background songs for a live host, and the listType passed in decides how each row behaves.
 * Type 1 is the host's own list, with delete buttons and drag reordering. Types 2, 3 and -1 show
 * download, use or playing state and let a tap switch to a song or change its download queue. When
 * the list is empty, one placeholder row shows loading or empty text. Each view holder subscribes
 * to NotifyManager download events and updates its own percentage and progress bar for the song
 * bound to it. It unsubscribes when recycled and subscribes again on its next bind.
 */
package app.live.lottery

import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.Animatable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.gift3.DownloadManager
import app.live2.LiveRoomManager
import app.model2.MediaItem
import app.util2.AppLog
import api.NotifyManager
import com.app.hero.ui.R
import com.app.hero.ui.customview.RoundProgressBar
import com.app.hero.ui.customview.RoundAngleImageView
import java.util.Collections

class SongListAdapter
    (
    private val activity: Activity,
    index: Int,
    dlManager: DownloadManager
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    // addSongs and clear change this list without notifying the adapter, so callers must trigger
    // the refresh themselves.
    private val songList = ArrayList<MediaItem>()
    // Only read when the placeholder row is bound; true replaces the empty message with the
    // loading text.
    private var loading = false
    // 1 selects the own-list layout, and 2, 3 or -1 select the catalog layout; any other value
    // shows only the name and singer text on data rows.
    private val listType = index
    private val downloadManager = dlManager

    // Every child view is looked up as nullable and checked before use, so one row layout can
    // leave out any of them.
    private inner class SongViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var rootLayout: RelativeLayout? = null
        var dataView: View? = null
        var noDataView: View? = null
        var tripText: TextView? = null
        var loadingText: TextView? = null

        var iconView: RoundAngleImageView? = null
        var songNameText: TextView? = null
        var singerText: TextView? = null

        var playStateIcon: ImageView? = null

        var rightLayout: LinearLayout? = null
        var downloadIcon: ImageView? = null
        var downloadText: TextView? = null

        var moveIcon: ImageView? = null

        var progressBar: RoundProgressBar? = null
        var song: MediaItem? = null
        /**
         * Starts true because init already subscribes; registerListener checks this flag so a
         * second subscription is never added, and unregisterListener clears it.
         */
        var listening = true

        init {
            rootLayout = itemView.findViewById(R.id.RootView)
            dataView = itemView.findViewById(R.id.dataRootView)
            noDataView = itemView.findViewById(R.id.noDataTrip)
            loadingText = itemView.findViewById(R.id.loadingTripTxt)
            // tripText is searched inside noDataView rather than the whole item, so it is null
            // whenever noDataView is missing.
            tripText =
                if (noDataView != null) noDataView!!.findViewById(R.id.tripTxt) else null

            iconView = itemView.findViewById(R.id.iconVIew)
            songNameText = itemView.findViewById(R.id.songNameTxt)
            singerText = itemView.findViewById(R.id.singerTxt)

            playStateIcon = itemView.findViewById(R.id.playStateViewIcon)
            rightLayout = itemView.findViewById(R.id.rightView)

            downloadIcon = itemView.findViewById(R.id.rightView_DL_icon)
            downloadText = itemView.findViewById(R.id.rightView_Dl_txt)

            moveIcon = itemView.findViewById(R.id.rightView_Move)
            progressBar = itemView.findViewById(R.id.roundProgressBar)

            // Both sections start hidden; onBindViewHolder decides which one to show for the bound
            // position.
            if (noDataView != null) {
                noDataView!!.setVisibility(View.GONE)
            }
            if (dataView != null) {
                dataView!!.setVisibility(View.GONE)
            }

            if (playStateIcon != null) {
                playStateIcon!!.setVisibility(View.GONE)
            }
            if (progressBar != null) {
                progressBar!!.setVisibility(View.GONE)
            }
            // A max of 100 lets the percentage computed in the download handler go straight into
            // setProgress.
            if (progressBar != null) {
                progressBar!!.setMax(100)
            }
            if (progressBar != null) {
                progressBar!!.setIsShowCenterRect(false)
            }
            if (progressBar != null) {
                progressBar!!.setRoundProgressColor(Color.parseColor("#3992FF"))
            }

            // The second and third arguments match the name of the handler method below.
            NotifyManager.getInstance().addListener(
                this,
                "HostSingDownloadBgmNotification:",
                "HostSingDownloadBgmNotification"
            )
        }


        /**
         * Expects a map with "data" (a song path), "key" and, for progress events, a "progress"
         * string. Events whose data differs from the bound song's path are ignored, so each holder
         * only reacts to its own song.
         */
        fun HostSingDownloadBgmNotification(param: Any) {
            val params = param as Map<*, *>
            if (song?.path == params["data"]) {
                if (params.get("key") == "finish") {
                    AppLog.logKlog("dl:" + params.get("data") + " 下载完成")
                    // A finished download triggers a full rebind, so the row is redrawn through
                    // the stored-song branch of onBindViewHolder.
                    notifyDataSetChanged()
                } else if (params.get("key") == "progress") {
                    AppLog.logKlog(
                        "dl:" + params.get("data") + " p:" + params.get("progress") + " s:" + song?.width
                    )
                    // The progress string is a fraction scaled to a percentage: "0.42" becomes
                    // 42.0, which shows as "42%" and sets the bar to 42 of 100. A missing value
                    // makes p null, and the !! below then throws.
                    val p = (params.get("progress") as String?)?.toFloat()?.times(100)
                    if (downloadText != null) downloadText?.setText(p?.toInt().toString() + '%') //下载百分比
                    if (progressBar != null) progressBar?.setProgress(p?.toInt()!!)
                } else if (params.get("key") == "error") {
                    AppLog.logKlog("dl:" + params.get("data") + " 下载错误")
                    // On error the row goes back to the not-downloaded background and the
                    // percentage text is hidden.
                    downloadIcon?.setBackgroundResource(R.drawable.live_host_bg_no_dl)
                    downloadText?.setVisibility(View.GONE)
                }
            }
        }

        /**
         * Called on every bind; the flag keeps a rebound holder to a single subscription.
         */
        fun registerListener() {
            if (!listening) {
                NotifyManager.getInstance().addListener(
                    this,
                    "HostSingDownloadBgmNotification:",
                    "HostSingDownloadBgmNotification"
                )
                listening = true
            }
        }

        fun unregisterListener() {
            NotifyManager.getInstance().removeListener("HostSingDownloadBgmNotification", this)
            listening = false
        }
    }

    // Positions below songList.size show a song. The one extra position that getItemCount reports
    // for an empty list shows the placeholder.
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val songHolder = holder as SongViewHolder?
        songHolder?.registerListener()
        if (position < songList.size) {
            // Data rows wrap their content, while the placeholder uses MATCH_PARENT. Reused
            // holders can arrive with either height, so it is reset on every bind.
            val layoutParams = songHolder?.rootLayout?.getLayoutParams()
            if (layoutParams != null) {
                layoutParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT
            }
            if (songHolder?.loadingText != null) {
                songHolder?.loadingText?.setVisibility(View.GONE)
            }
            if (songHolder?.noDataView != null) {
                songHolder?.noDataView?.setVisibility(View.GONE)
            }
            if (songHolder?.dataView != null) {
                songHolder?.dataView?.setVisibility(View.VISIBLE)
            }

            val current = songList.get(position)
            // Storing the song here is what lets HostSingDownloadBgmNotification match incoming
            // events to this row.
            songHolder?.song = current
            if (songHolder?.songNameText != null) songHolder?.songNameText?.setText(current.album)
            if (songHolder?.singerText != null) songHolder?.singerText?.setText(current.cover)


            // Own list: horizontal controls with a move handle, and download indicators hidden
            // because these songs are already in the list.
            if (listType == 1) {
                if (songHolder?.rightLayout != null) songHolder?.rightLayout?.setOrientation(LinearLayout.HORIZONTAL)
                if (songHolder?.moveIcon != null) songHolder?.moveIcon?.setVisibility(View.VISIBLE)

                if (songHolder?.progressBar != null) songHolder?.progressBar?.setVisibility(View.GONE)
                if (songHolder?.downloadText != null) songHolder?.downloadText?.setVisibility(View.GONE)

                // The playing song is identified by comparing the manager's current id with the
                // item's path. If the play-state drawable is Animatable, its animation is started.
                if (LiveRoomManager.getInstance().getHostBgMusicManager().getCurrentId() == current.path) {
                    if (songHolder?.playStateIcon != null) songHolder?.playStateIcon?.visibility =
                        View.VISIBLE

                    val drawable = songHolder?.playStateIcon?.drawable
                    if (drawable is Animatable) {
                        val animatable = drawable as Animatable?
                        animatable!!.start()
                    }
                } else {
                    if (songHolder?.playStateIcon != null)
                        songHolder?.playStateIcon?.visibility = View.GONE
                }

                if (songHolder?.downloadIcon != null) {
                    songHolder?.downloadIcon?.setBackgroundResource(R.drawable.live_host_sing_bg_del)
                    // Deletion removes the entry from the music manager only when path is
                    // non-null, but it always removes the item from songList before a full rebind.
                    songHolder?.downloadIcon?.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View) {
                            val path = current.path
                            if (path != null) {
                                LiveRoomManager.getInstance().getHostBgMusicManager()
                                    .removeBgMusic(path)
                            }
                            songList.remove(current)
                            notifyDataSetChanged()
                        }
                    })
                }
            } else if (listType == 2 || listType == 3 || listType == -1) {
                // Catalog types: every optional indicator is reset first, so a reused holder does
                // not keep the previous row's state. The branches below then show exactly one of
                // four states: playing, stored, queued or not downloaded.
                if (songHolder?.rightLayout != null) songHolder?.rightLayout?.setOrientation(LinearLayout.VERTICAL)
                if (songHolder?.moveIcon != null) songHolder?.moveIcon?.setVisibility(View.GONE)
                if (songHolder?.downloadText != null) songHolder?.downloadText?.setVisibility(View.GONE)
                if (songHolder?.playStateIcon != null) songHolder?.playStateIcon?.setVisibility(View.GONE)
                if (songHolder?.progressBar != null) songHolder?.progressBar?.setVisibility(View.GONE)


                // Already downloaded: show the playing state or the "use" state
                if (LiveRoomManager.getInstance().getHostBgMusicManager().findInStore(current.path!!) != null) {
                    // Stored and currently playing: an animated sound-wave image replaces the
                    // background.
                    if (LiveRoomManager.getInstance().getHostBgMusicManager()
                            .getCurrentId() == current.path
                    ) {
                        if (songHolder?.downloadIcon != null) songHolder?.downloadIcon?.setImageResource(
                            R.drawable.sound_wave
                        )

                        val drawable = songHolder?.downloadIcon?.drawable
                        if (drawable is Animatable) {
                            val animatable = drawable as Animatable?
                            animatable!!.start()
                        }

                        if (songHolder?.downloadIcon != null) {
                            // Clearing the background leaves only the wave image visible.
                            songHolder?.downloadIcon?.setBackgroundResource(0)
                        }
                    } else {
                        if (songHolder?.downloadIcon != null) songHolder?.downloadIcon?.setImageDrawable(
                            null
                        )

                        if (songHolder?.downloadIcon != null) {
                            songHolder?.downloadIcon?.setBackgroundResource(R.drawable.live_host_bg_use_state)
                        }
                    }
                } else {
                    // Not stored: the image is cleared so only the background resource shows the
                    // state.
                    if (songHolder!!.downloadIcon != null) songHolder?.downloadIcon?.setImageDrawable(
                        null
                    )

                    // Queued songs show the downloading background, the percentage text and a
                    // running progress bar, which the holder's event handler then updates.
                    if (downloadManager?.isQueued(current) == true) {
                        if (songHolder?.downloadIcon != null) songHolder?.downloadIcon?.setBackgroundResource(
                            R.drawable.live_host_bg_dl_ing
                        )
                        if (songHolder?.downloadText != null) songHolder?.downloadText?.setVisibility(
                            View.VISIBLE
                        )
                        if (songHolder?.progressBar != null) songHolder?.progressBar?.setVisibility(
                            View.VISIBLE
                        )
                        if (songHolder?.progressBar != null) songHolder?.progressBar?.startDowning()
                    } else {
                        if (songHolder?.downloadIcon != null) {
                            songHolder?.downloadIcon?.setBackgroundResource(R.drawable.live_host_bg_no_dl)
                        }
                    }
                }
                // A tap switches playback to a stored song; otherwise it toggles queue membership,
                // adding the song if absent and removing it if present. Then every row is rebound
                // to show the new state.
                if (songHolder?.rightLayout != null) {
                    songHolder?.rightLayout?.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            if (LiveRoomManager.getInstance().getHostBgMusicManager()
                                    .findInStore(current.path!!) != null
                            ) {
                                LiveRoomManager.getInstance()
                                    .switchBgMusic(current.path!!)
                            } else {
                                if (downloadManager?.isQueued(current) == true) downloadManager.removeFromQueue(
                                    current
                                )
                                else downloadManager.enqueue(current)
                            }
                            notifyDataSetChanged()
                        }
                    })
                }
            }

        } else {
            // Clearing the song keeps progress events for the song this holder showed before from
            // changing its views.
            songHolder?.song = null
            val layoutParams = songHolder?.rootLayout?.layoutParams
            if (layoutParams != null) {
                layoutParams.height = RelativeLayout.LayoutParams.MATCH_PARENT
            }
            if (songHolder?.noDataView != null) songHolder?.noDataView?.setVisibility(View.VISIBLE)
            if (songHolder?.dataView != null) songHolder?.dataView?.setVisibility(View.GONE)
            // While loading, the loading text replaces the empty view.
            if (loading) {
                if (songHolder?.noDataView != null) songHolder?.noDataView?.setVisibility(View.GONE)
                if (songHolder?.loadingText != null) {
                    songHolder?.loadingText?.setVisibility(View.VISIBLE)
                }
            } else {
                if (songHolder?.loadingText != null) {
                    songHolder?.loadingText?.setVisibility(View.GONE)
                }
            }

            // Types 2 and 3 set their own empty text, and -1 hides the empty view entirely. Type 1
            // keeps whatever text the layout defines.
            when (listType) {
                2 -> if (songHolder?.tripText != null) songHolder?.tripText?.setText("暂无热门推荐")
                3 -> if (songHolder?.tripText != null) songHolder?.tripText?.setText("作品列表空空如也～")
                -1 -> if (songHolder?.noDataView != null) songHolder?.noDataView?.setVisibility(
                    View.GONE
                )
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val layout =
            LayoutInflater.from(activity)
                .inflate(R.layout.live_host_edit_bg_song_content_layout, parent, false)
        val holder: SongViewHolder = SongViewHolder(layout)
        return holder
    }

    // Recycled holders stop receiving download events; onBindViewHolder subscribes them again
    // through registerListener.
    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        (holder as SongViewHolder).unregisterListener()
        super.onViewRecycled(holder)
    }

    // Updates the display, songList and the music manager's play order at the same two indices so
    // all three stay aligned. Collections.swap exchanges only those two positions, so moving 0 to
    // 3 exchanges items 0 and 3.
    fun moveItem(fromPosition: Int, toPosition: Int) {
        notifyItemMoved(fromPosition, toPosition)
        //交换数据模型
        Collections.swap(songList, fromPosition, toPosition)
        //交换背景音乐的播放顺序
        LiveRoomManager.getInstance().getHostBgMusicManager().swapItems(fromPosition, toPosition)
    }

    // A full rebind is needed because the placeholder row reads this flag only while it is being
    // bound.
    fun setLoading(loading: Boolean) {
        this.loading = loading
        notifyDataSetChanged()
    }

    // Returns at least 1, so an empty list still has a row for the placeholder.
    override fun getItemCount(): Int {
        if (songList.size == 0) return 1
        return songList.size
    }

    // Appends after any existing songs; no notify call is made here.
    fun addSongs(sList: ArrayList<MediaItem>) {
        songList.addAll(sList)
    }

    // Reflects songList itself, unlike getItemCount, which returns 1 for an empty list.
    fun isEmpty(): Boolean {
        return songList.isEmpty()
    }

    fun clear() {
        songList.clear()
    }
}
