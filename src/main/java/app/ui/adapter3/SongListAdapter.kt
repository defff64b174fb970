/*
 * Backs a ListView whose first row is a fixed header with two shortcut buttons, while every later
 * position maps to a SongItem2 in the same list. Row actions arrive from SongItemBinder through
 * StateCallback, and each one starts, queues or cancels a download through SongDownloadManager.
 * The handler then updates the item's source type and redraws on the main thread. Download events
 * return through SongStateListener and are forwarded to the binder. setListView must run before
 * those events arrive, because it creates the binder they dereference.
 */
package app.ui.adapter3

import android.app.Activity
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.BaseAdapter
import android.widget.Button
import android.widget.ImageView
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView

import app.listener.StateCallback

import app.emoji.bean.SongItem2

import app.download2.SongDownloadManager
import app.download2.SongItemBinder
import app.download2.SongListManager
import app.download2.SongStateListener

import app.image.ImageLoader

import app.net.UrlConfig

import app.util2.DataCacheUtil
import app.util2.PermissionUtils
import app.util2.PrefsHelper
import app.util2.SongFileUtils

import com.app.hero.ui.AlreadyDownloadActivity
import com.app.hero.ui.MyKuroSongActivity
import com.app.hero.ui.R
import com.app.hero.ui.SongRankActivity
import com.app.hero.ui.context.HeroApplication
import com.app.hero.ui.customview.RoundProgressBar
import com.app.hero.ui.player.kt.KSongDownloadActivity

class SongListAdapter(private val activity: Activity) : BaseAdapter(), StateCallback, SongStateListener {
    /**
     * Index 0 holds an empty placeholder matching the header row, so list indices equal adapter
     * positions. clearSongs also removes it, after which the first added item sits at index 0,
     * where getView still draws the header.
     */
    private val songs = java.util.ArrayList<SongItem2>()
    private var listView: ListView? = null
    /**
     * Created in setListView. The SongStateListener callbacks use it with !!, so they throw if it
     * is still null.
     */
    private var controller: SongItemBinder? = null
    /**
     * Set in onPlayStateChanged and held across the asynchronous permission prompt, so
     * downloadPendingSong can read it once access is granted.
     */
    private var pendingSong: SongItem2? = null

    init {
        // Placeholder item for the header row at position 0
        songs.add(SongItem2())
    }

    /**
     * Prepends keyWord to a '#'-delimited history stored under one key per type, and ignores types
     * above 3. An existing copy is removed first, so the keyword moves to the front without
     * duplicating. Example: stored "#a#b#" with keyword "b" becomes "#a#" after the replace, then
     * "#b#a#". A new keyword "c" turns "#a#b#" into "#c#a#b#".
     */
    private fun recordSingerQuery(type: Int, keyWord: String) {
        if (type > 3) return
        var vocab = PrefsHelper.getStringPref("KURO_OK_QUERY_SINGER_STAR${type}", null)
        // A missing or blank value is treated as an empty history and replaced with "#keyWord#".
        if (vocab != null && vocab.trim { it <= ' ' }.isNotEmpty()) {
            if (vocab.contains("#${keyWord}#")) {
                vocab = vocab.replace("#${keyWord}#", "#")
                PrefsHelper.putStringPref("KURO_OK_QUERY_SINGER_STAR${type}", "#${keyWord}${vocab}")
                trimQueryHistory(type)
            } else {
                PrefsHelper.putStringPref("KURO_OK_QUERY_SINGER_STAR${type}", "#${keyWord}${vocab}")
                trimQueryHistory(type)
            }
        } else {
            PrefsHelper.putStringPref("KURO_OK_QUERY_SINGER_STAR${type}", "#${keyWord}#")
            trimQueryHistory(type)
        }
    }

    /**
     * Opens the download screen in mode 3 only when the storage check for the pending song passes.
     */
    private fun downloadPendingSong() {
        if (SongFileUtils.checkStorageForSong(pendingSong, null, 3)) {
            KSongDownloadActivity.openWithMode(3, pendingSong, activity)
        }
    }

    // Keeps only the first 20 stored queries once the history grows beyond that
    private fun trimQueryHistory(type: Int) {
        // Builds the same key that recordSingerQuery writes.
        val prefKey = java.lang.StringBuilder("KURO_OK_QUERY_SINGER_STAR").append(type).toString()
        val vocabString: String? = PrefsHelper.getStringPref(prefKey, null)
        var vocabList: ArrayList<String?>? = null

        if (vocabString != null && vocabString.trim { it <= ' ' }.isNotEmpty()) {
            vocabList = ArrayList<String?>()
            // Splitting "#a#b#" gives "", "a", "b", "". The blank check drops the empty ends, and
            // a limit of 0 means no limit.
            for (item: String? in Regex("#").split(vocabString, 0)) {
                if (item != null && item.trim { it <= ' ' }.isNotEmpty()) {
                    vocabList.add(item)
                }
            }
        }
        // Histories of 20 or fewer entries are left untouched. With 25 entries, the first 20 are
        // rewritten in the same "#x#...#" form; these are the newest, since recordSingerQuery
        // prepends.
        if (vocabList != null && vocabList.size > 20) {
            var stringBuilder = StringBuilder("#")
            for (i in 0..<20) {
                stringBuilder = stringBuilder.append(vocabList[i]).append("#")
            }
            PrefsHelper.putStringPref(prefKey, stringBuilder.toString())
        }
    }

    /**
     * Only the upper bound of position is checked. The URL is the icon base plus the album id, it
     * is cached under the data path for the song key, and the default icon is the placeholder.
     */
    private fun loadCover(imageView: ImageView?, position: Int) {
        if (imageView != null && position < this.songs.size) {
            val songItem = getItem(position) as SongItem2?
            ImageLoader.loadWithPlaceholder(
                imageView,
                UrlConfig.getInstance().iconBase + songItem!!.getAlbumId(),
                DataCacheUtil.getDataDirPath(songItem.getSongKey()),
                R.drawable.song_default_icon
            )
        }
    }

    /**
     * On the main thread, this registers the adapter as the download listener and records the
     * singer under the track number as the type. Only track numbers up to 3 are stored. It then
     * adds the song as an undownloaded task. The song is marked 2 when another song is current;
     * otherwise it is marked 1 and its download starts at once.
     */
    private fun postToggle(position: Int) {
        HeroApplication.postToMainThread(object : Runnable {
            override fun run() {
                SongDownloadManager.getInstance().setListener(this@SongListAdapter)
                val ds: SongItem2? = songs.get(position)
                recordSingerQuery(ds!!.getTrackNo(), ds.getSinger())
                SongDownloadManager.getInstance().addUndownTask(ds.toInfo())
                if (SongDownloadManager.getInstance().getCurrentSongId() != null) {
                    ds.setSourceType(2)
                } else {
                    ds.setSourceType(1)
                    SongDownloadManager.getInstance().startTask(ds)
                }
                notifyDataSetChanged()
            }
        })
    }

    /**
     * Stored as the row's tag so a recycled row reuses its looked-up child views instead of
     * searching the layout again.
     */
    class ViewHolder {
        private var coverView: ImageView? = null
        private var titleView: TextView? = null
        private var timeView: TextView? = null
        private var rightLayout: RelativeLayout? = null
        private var downloadButton: Button? = null
        private var progressBar: RoundProgressBar? = null
        private var vipTagView: ImageView? = null


        fun getDownloadButton(): Button? {
            return this.downloadButton
        }

        fun getCoverView(): ImageView? {
            return this.coverView
        }

        fun getRightLayout(): RelativeLayout? {
            return this.rightLayout
        }


        fun getProgressBar(): RoundProgressBar? {
            return this.progressBar
        }

        fun getTimeView(): TextView? {
            return this.timeView
        }

        fun getTitleView(): TextView? {
            return this.titleView
        }

        fun getVipTagView(): ImageView? {
            return this.vipTagView
        }

        fun setDownloadButton(downloadButton: Button?) {
            this.downloadButton = downloadButton
        }

        fun setCoverView(coverView: ImageView?) {
            this.coverView = coverView
        }

        fun setRightLayout(rightLayout: RelativeLayout?) {
            this.rightLayout = rightLayout
        }

        fun setProgressBar(progressBar: RoundProgressBar?) {
            this.progressBar = progressBar
        }

        fun setTimeView(timeView: TextView?) {
            this.timeView = timeView
        }

        fun setTitleView(titleView: TextView?) {
            this.titleView = titleView
        }

        fun setVipTagView(vipTag: ImageView?) {
            this.vipTagView = vipTag
        }
    }

    fun onScrollStateChanged(scrollState: Int) {
    }

    /**
     * Like the other two listener callbacks below, this forwards to the binder and throws if
     * setListView has not run.
     */
    override fun onSongAdded(song: SongItem2?) {
        controller!!.showIdle(song)
    }

    override fun onSongRemoved(song: SongItem2?) {
        controller!!.showBusy(song)
    }

    /**
     * Linear search that skips the placeholder at index 0. The first item whose id matches gets
     * state as its source type. When nothing matches, the list is unchanged but still redrawn.
     */
    override fun onSongProgress(songId: String?, state: Int) {
        var i = 0
        if (this.songs.size > 0) {
            val size = this.songs.size
            while (true) {
                if (i >= size) {
                    break
                } else if (i != 0 && this.songs.get(i).getSongId() == songId) {
                    this.songs.get(i).setSourceType(state)
                    break
                } else {
                    i++
                }
            }
        }
        // The redraw is posted so it runs on the main thread whatever thread delivered the
        // callback.
        HeroApplication.postToMainThread(object : Runnable {

            override fun run() {
                notifyDataSetChanged()
            }
        })
    }

    override fun onSongUpdate(song: SongItem2?, guage: Int) {
        controller!!.updateProgress(song, guage)
    }

    /**
     * Only detaches this adapter as the download listener; the list and binder are kept.
     */
    fun clearSelection() {
        SongDownloadManager.getInstance().setListener(null)
    }

    /**
     * Passes the whole list, placeholder included, to SongListManager before redrawing.
     */
    fun persistSongs() {
        SongListManager.getInstance().attachSongMetadata(this.songs)
        notifyDataSetChanged()
    }

    fun setListView(lView: ListView) {
        listView = lView
        if (lView != null) {
            // Taps on the header are ignored; any other row opens the rank screen for that song.
            lView.setOnItemClickListener(object : AdapterView.OnItemClickListener {
                override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                    if (position == 0) return
                    val ds = songs[position]
                    SongRankActivity.launch(activity, ds.getSongId(), ds, ds.getTitle())
                }
            })
        }
        // The binder is built even when lView has no item listener attached, and it receives this
        // adapter as its StateCallback.
        controller = SongItemBinder(listView, this as StateCallback, activity, false, false)
    }

    /**
     * Positions past the end are ignored. The song is stored first because the permission callback
     * may run later.
     */
    override fun onPlayStateChanged(position: Int) {
        if (position < songs.size) {
            pendingSong = songs[position]
            PermissionUtils.runOrPrompt(activity, object : PermissionUtils.Callback {
                override fun onGranted() {
                    this@SongListAdapter.downloadPendingSong()
                }
            })
        }

    }

    /**
     * The source type is set to 1 immediately, but the task itself starts in the posted runnable,
     * just before the redraw.
     */
    override fun onPositionChanged(position: Int) {
        if (!DataCacheUtil.checkStorageAvailable()) {
            return
        }
        val ds = songs[position]
        ds.setSourceType(1)
        HeroApplication.postToMainThread(object : Runnable {
            override fun run() {
                SongDownloadManager.getInstance().startTask(ds)
                notifyDataSetChanged()
            }
        })
    }

    override fun onDurationChanged(position: Int) {
        if (!DataCacheUtil.checkStorageAvailable()) {
            return
        }
        // postToggle runs directly when this call returns true, or later through the callback
        // passed in.
        if (PermissionUtils.requestStoragePermission(
                PermissionUtils.PermissionScene.Record,
                { _, _ -> postToggle(position) })
        ) {
            postToggle(position)
        }
    }

    /**
     * A song for which isDownloading reports true is left alone. Otherwise its download is
     * cancelled and its source type reset to 0.
     */
    override fun onModeChanged(position: Int) {
        val ds = songs[position]
        if (SongDownloadManager.getInstance().isDownloading(ds.getSongId())) {
            return
        }
        SongDownloadManager.getInstance().cancelDownload(ds.getSongId())
        ds.setSourceType(0)
        HeroApplication.postToMainThread(object : Runnable {
            override fun run() {
                notifyDataSetChanged()
            }
        })
    }

    override fun onBufferChanged(position: Int) {}


    override fun getCount(): Int {
        return this.songs.size
    }


    override fun getItem(position: Int): Any? {
        return this.songs[position]
    }


    /**
     * The row id is simply the position.
     */
    override fun getItemId(id: Int): Long {
        return id.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        var viewHolder: ViewHolder?
        var rowView: View? = convertView
        // Position 0 is the header row with the shortcut buttons
        if (position == 0) {
            // The header is inflated again on every call and never recycled.
            rowView = LayoutInflater.from(this.activity).inflate(
                R.layout.ixreria_home_option_layout,
                null
            )
            val locSingBtn = rowView.findViewById<Button?>(R.id.locSingBtn)
            if (locSingBtn != null) {
                locSingBtn.setOnClickListener(object : View.OnClickListener {

                    override fun onClick(v: View?) {
                        val it = Intent(
                            this@SongListAdapter.activity,
                            AlreadyDownloadActivity::class.java
                        )
                        this@SongListAdapter.activity.startActivity(it)
                    }
                })
            }
            val myWorkBtn = rowView.findViewById<Button?>(R.id.myWorkBtn)
            if (myWorkBtn != null) {
                myWorkBtn.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        MyKuroSongActivity.launch(this@SongListAdapter.activity, null, "我的作品", false, false, 3)
                    }
                })
            }
            return rowView
        } else {
            if (convertView != null) {
                // A recycled header view carries no tag, so it yields a null holder and falls
                // through to a fresh inflate below.
                viewHolder = convertView.getTag() as ViewHolder?
            } else {
                viewHolder = null
            }
            if (rowView == null || viewHolder == null) {
                rowView = LayoutInflater.from(this.activity).inflate(R.layout.song_list_item, null)

                viewHolder = ViewHolder()
                rowView.setTag(viewHolder)
                viewHolder.setCoverView(rowView.findViewById(R.id.iconView))
                viewHolder.setTitleView(rowView.findViewById(R.id.titleView))

                viewHolder.setTimeView(rowView.findViewById(R.id.timeView))
                viewHolder.setRightLayout(rowView.findViewById(R.id.rightLayout))

                viewHolder.setDownloadButton(rowView.findViewById(R.id.downBtn))
                viewHolder.setProgressBar(rowView.findViewById(R.id.roundProgressBar))

                viewHolder.setVipTagView(rowView.findViewById(R.id.vipTagView))
            }

            val song = this.songs[position]

            var titleView = viewHolder.getTitleView()
            if (titleView != null) {
                titleView.setText(song.getTitle())
            }

            // The variable is reused so the singer's name fills the time view.
            titleView = viewHolder.getTimeView()
            if (titleView != null) {
                titleView.setText(song.getSinger())
            }
            // Without a binder, the download controls keep whatever state the inflated or recycled
            // row already had.
            if (controller != null) {
                controller!!.bindCloudItem(
                    viewHolder.getRightLayout(),
                    viewHolder.getDownloadButton(),
                    viewHolder.getProgressBar(),
                    viewHolder.getVipTagView(),
                    song, position
                )
            }

            loadCover(viewHolder.getCoverView(), position)
        }
        return rowView!!
    }

    fun clearSongs() {
        // Also removes the header placeholder at index 0.
        this.songs.clear()
    }

    fun addSongs(ds: ArrayList<SongItem2>) {
        // Appends after any existing items, including the placeholder.
        this.songs.addAll(ds)
    }

}
