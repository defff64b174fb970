/*
 * Binds songs to list rows; each row's select button passes the song at its position to a weakly
 * held SongSelectListener. setSongList copies the given items into the adapter's own list and
 * redraws. Later changes to the caller's list therefore do not show until it is called again.
 */
package app.chat.message

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.Button
import android.widget.TextView
import app.emoji.bean.SongItem2
import com.app.hero.ui.R
import java.lang.ref.WeakReference

class SongListAdapter(private val activity: Activity) : BaseAdapter() {
    private val songList: ArrayList<SongItem2> = ArrayList<SongItem2>()
    /**
     * Weak, so the adapter does not keep the listener alive.
     */
    private var listener: WeakReference<SongSelectListener>? = null

    fun setSongList(list: ArrayList<SongItem2>) {
        songList.clear()
        if (list.size > 0) {
            songList.addAll(list)
        }
        this.notifyDataSetChanged()
    }

    override fun getCount(): Int {
        return songList.size
    }

    override fun getItem(position: Int): Any {
        return songList.get(position)
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * Reuses convertView when given, else inflates the row layout. The click handler is set on
     * every bind, so a recycled row always selects the song now at its position.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        var cv = convertView

        val data = songList.get(position)

        if (cv == null) {
            val inflater_new = activity
            cv = View.inflate(inflater_new, R.layout.chat_send_local_song_item_layout, null)
        }
        if (null != cv) {
            // The local song loader keeps a song's title in singer and its artist in album.
            (cv.findViewById<View?>(R.id.song_name_tv) as TextView).setText(data.singer)
            (cv.findViewById<View?>(R.id.singer_name_tv) as TextView).setText(data.album)

            val selectBtn = cv.findViewById<View?>(R.id.select_btn) as Button?

            if (selectBtn != null) {
                selectBtn.setOnClickListener(View.OnClickListener { v ->
                    this.dispatchSelect(position, v)
                })
            }
            return cv
        } else {
            return View(activity)
        }
    }

    /**
     * Does nothing when no listener was set or the weak reference has been cleared.
     */
    private fun dispatchSelect(position: Int, view: View?) {
        var listen: SongSelectListener? = null
        if (this.listener != null) {
            listen = this.listener!!.get()
        }

        if (null != listen) {
            listen.onSongSelected(songList[position])
        }
    }

    fun setListener(listener: SongSelectListener) {
        this.listener = WeakReference<SongSelectListener>(listener)
    }
}
