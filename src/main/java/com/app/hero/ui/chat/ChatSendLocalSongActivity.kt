/*
 * Lets the user pick a locally stored song and returns it to the calling screen as a JSON string
 * in the result intent. onCreate sets up the top bar, the two search views and the list, then
 * calls loadSongs. loadSongs runs a WeakAsyncTask whose LocalSongTransformer step fetches the
 * songs, and the results fill the shared songs list and the adapter. Both search views open a
 * SongSearchFragment over that same list. The fragment and the list adapter both report a pick
 * through onSongSelected, which sets RESULT_OK and finishes.
 */
package com.app.hero.ui.chat

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import app.emoji.bean.SongItem2
import com.app.hero.ui.R
import com.app.hero.ui.context.SwipeBackActivity
import com.app.hero.ui.customview.CustomListView
import com.app.hero.ui.customview.TopBarView
import app.async.function.BiCallback
import app.async.function.Consumer
import app.async.function.Transformer
import app.download2.LocalSongLoader
import org.json.JSONObject
import app.chat.message.SongListAdapter
import app.chat.message.SongSearchFragment
import app.chat.message.SongSelectListener
import app.task.WeakAsyncTask

class ChatSendLocalSongActivity : SwipeBackActivity(), View.OnClickListener, SongSelectListener {
    private var songList: CustomListView? = null
    private var adapter: SongListAdapter? = null
    /**
     * This list is handed to the adapter and to each SongSearchFragment, and each load clears and
     * refills this same instance rather than replacing it.
     */
    private var songs: ArrayList<SongItem2> = ArrayList()

    /**
     * loadSongs uses this as the task's async step; it ignores the activity and returns whatever
     * loadHostSongs(null) yields, which may be null or empty.
     */
    class LocalSongTransformer : Transformer<ChatSendLocalSongActivity, ArrayList<SongItem2>?> {
        override fun apply(target: ChatSendLocalSongActivity): ArrayList<SongItem2>? {
            return LocalSongLoader.getInstance().loadHostSongs(null)
        }
    }

    /**
     * A non-null txt hides the list and shows txt in the empty view, while null does the reverse;
     * loadSongs uses the non-null form both while loading and when no songs are found.
     */
    private fun showEmptyState(txt: String?) {
        if (txt != null) {
            songList?.visibility = View.GONE
            val emptyView = findViewById<TextView>(R.id.empty_data_layout)
            emptyView.visibility = View.VISIBLE
            emptyView.text = txt
        } else {
            songList?.visibility = View.VISIBLE
            findViewById<TextView>(R.id.empty_data_layout).visibility = View.GONE
        }
    }
    /**
     * The steps run in this order: the pre-execute consumer shows a loading text,
     * LocalSongTransformer fetches the songs, and the done callback then either fills the list or
     * shows a hint text.
     */
    private fun loadSongs() {
        WeakAsyncTask.factory.start<ChatSendLocalSongActivity, ArrayList<SongItem2>?>(this)
                .setPreExecute(object : Consumer<ChatSendLocalSongActivity> {
                    override fun accept(target: ChatSendLocalSongActivity) {
                        showEmptyState("加载中...")
                    }
                })
                .setAsyncExec(LocalSongTransformer())
                .setDoneCallback(object : BiCallback<ChatSendLocalSongActivity, ArrayList<SongItem2>?> {
                    override fun accept(target: ChatSendLocalSongActivity, result: ArrayList<SongItem2>?) {
                        // The result can arrive after the user has left the screen, so nothing is
                        // done to the views of a finishing or destroyed activity.
                        if(target.isFinishing || target.destroyed)
                            return;
                        // A null result and an empty list both count as no songs and lead to the
                        // hint text.
                        if(result!=null && result.size>0)
                        {
                            showEmptyState(null)
                            songs.clear()
                            songs.addAll(result)
                            // The adapter is created and attached only on the first non-empty
                            // load; later loads pass the refilled list to it again.
                            if (adapter == null) {
                                adapter = SongListAdapter(this@ChatSendLocalSongActivity)
                                adapter?.setListener(this@ChatSendLocalSongActivity)
                                songList?.setAdapter(adapter)
                            }
                            adapter?.setSongList(songs)
                        }else
                        {
                            showEmptyState("请将伴奏文件放入SD卡的heroOK/localsong文件夹下")
                        }
                    }
                })
                .launch()
    }
    override fun onClick(v: View?) {
        v?: return
        val id = v.id
        when(id)
        {
            // The search bar and its text field open the same search overlay, a SongSearchFragment
            // added over root_layout and put on the back stack so that Back removes it.
            R.id.search_bar->
                {
                    val fragment = SongSearchFragment(this@ChatSendLocalSongActivity)
                    fragment.setListener(this@ChatSendLocalSongActivity)
                    fragment.setSongList(this@ChatSendLocalSongActivity.songs)
                    val fm: FragmentManager = this@ChatSendLocalSongActivity.supportFragmentManager
                    val transaction = fm.beginTransaction()
                    transaction.add(R.id.root_layout, fragment)
                    transaction.addToBackStack(null)
                    transaction.commit()
                }
            R.id.search_et->
            {
                val fragment = SongSearchFragment(this@ChatSendLocalSongActivity)
                fragment.setListener(this@ChatSendLocalSongActivity)
                fragment.setSongList(this@ChatSendLocalSongActivity.songs)
                val fm: FragmentManager = this@ChatSendLocalSongActivity.supportFragmentManager
                val transaction = fm.beginTransaction()
                transaction.add(R.id.root_layout, fragment)
                transaction.addToBackStack(null)
                transaction.commit()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.chat_send_local_song_layout)
        val topBar = findViewById<TopBarView>(R.id.topbar_layout)
        topBar.setTitle("选择文件")
        topBar.findViewById<View>(R.id.topLeftLayout).setOnClickListener {
            this.finish()
        }
        findViewById<LinearLayout>(R.id.search_bar).setOnClickListener(this)
        findViewById<EditText>(R.id.search_et).setOnClickListener (this)
        songList = findViewById<CustomListView>(R.id.song_list_layout)

        loadSongs()
    }

    /**
     * fileType is always "1", songName is filled from item.singer and singerName from item.album,
     * and singerName is left out when the album is empty or equals the fixed placeholder text. If
     * building the JSON throws, the intent goes back without songInfo but still with RESULT_OK.
     */
    override fun onSongSelected(item: SongItem2) {
        val data = Intent()
        try{
            val jsonObj = JSONObject()
            jsonObj.put("fileType", "1")
            jsonObj.put("songId", item.songId)
            jsonObj.put("songName", item.singer)
            if (!item.album.isNullOrEmpty() && item.album != "未知艺术家") {
                jsonObj.put("singerName", item.album)
            }
            data.putExtra("songInfo", jsonObj.toString())
        }catch (e:java.lang.Exception)
        {
            e.printStackTrace()
        }
        setResult(RESULT_OK, data)
        finish()
    }
}
