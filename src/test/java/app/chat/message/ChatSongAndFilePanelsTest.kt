/*
 * Hosts FileInfoFragment and SongSearchFragment in a Robolectric FragmentActivity and checks what
 * they show and how they react to clicks, search actions and recreation. fileMessage builds a file
 * message whose content map holds title, singer, extension, byte size, URL and a lifetime in days,
 * stamped with the current time. openFile, and the matching code in the first test, add the
 * fragment with commitNow so its view exists before the asserts.
 */
package app.chat.message

import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import app.emoji.bean.SongItem2
import app.emoji.entity.MessageInfo
import com.app.hero.ui.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class ChatSongAndFilePanelsTest {
    /**
     * JUnit builds a new test instance for each test, so each test gets its own activity.
     */
    private val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()

    /**
     * 1572864 bytes is 1.5 × 1024 × 1024, which the panel shows as 1.50MB. A lifetime of 0 days
     * makes the file count as expired.
     */
    private fun fileMessage(lifetimeDays: Int): MessageInfo {
        val info = MessageInfo()
        info.contentMap = hashMapOf<Any, Any>("a" to "Song", "b" to "Singer", "c" to "mp3", "d" to 1572864,
            "e" to "http://files.test/song.mp3", "f" to lifetimeDays)
        // The message time is now, so in these tests only the lifetime decides whether the file
        // has expired.
        info.setTime(SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(Date()))
        return info
    }

    private fun openFile(info: MessageInfo, listener: FileInfoListener): View {
        val fragment = FileInfoFragment(info)
        fragment.setListener(listener)
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        return fragment.requireView()
    }

    @Test
    fun filePanelShowsTheFileAndAnAcceptedDownloadDisablesTheButtonAndShowsProgress() {
        val asked = mutableListOf<MessageInfo>()
        val listener = object : FileInfoListener {
            override fun onDismissRequest(fragment: FileInfoFragment) {}
            // Returning true accepts the download, which the test expects to disable the button.
            override fun onDownloadRequest(fragment: FileInfoFragment, msgInfo: MessageInfo): Boolean {
                asked += msgInfo
                return true
            }
        }
        val info = fileMessage(7)
        val fragment = FileInfoFragment(info).also { it.setListener(listener) }
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        val root = fragment.requireView()
        assertEquals("Singer - Song.mp3", root.findViewById<TextView>(R.id.file_name_tv).text.toString())
        assertEquals("文件大小：1.50MB", root.findViewById<TextView>(R.id.sub_tv).text.toString())

        val button = root.findViewById<Button>(R.id.download_btn)
        button.performClick()
        assertEquals(listOf(info), asked)
        assertFalse(button.isEnabled)
        // 0.996 is shown as 99%, so the percentage is cut off rather than rounded. Idling the main
        // looper runs the posted text update before the check.
        fragment.onTaskProgress("http://files.test/song.mp3", 0.996f)
        ShadowLooper.idleMainLooper()
        assertEquals("下载中：99%", button.text.toString())
    }

    @Test
    fun anExpiredFileShowsTheExpiryNoteInsteadOfTheButton() {
        val root = openFile(fileMessage(0), object : FileInfoListener {
            override fun onDismissRequest(fragment: FileInfoFragment) {}
            override fun onDownloadRequest(fragment: FileInfoFragment, msgInfo: MessageInfo) = true
        })
        assertEquals(View.GONE, root.findViewById<View>(R.id.download_btn).visibility)
        assertEquals("该文件已过期", root.findViewById<TextView>(R.id.alert_tv).text.toString())
    }

    @Test
    fun songSearchListsTheMatchesAndAnEmptyResultShowsItsNote() {
        // song() puts the title in singer, so the matches are read back from singer. The query
        // moon matches Moon River by title and Sun by its artist Moonlight Band, ignoring case.
        val songs = arrayListOf(song("Moon River", "Andy"), song("Sun", "Moonlight Band"), song("Rain", "Cloud"))
        val fragment = SongSearchFragment(activity)
        fragment.setSongList(songs)
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        val root = fragment.requireView()
        val search = root.findViewById<EditText>(R.id.search_et)

        search.setText("moon")
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        val list = root.findViewById<ListView>(R.id.song_list_layout)
        assertEquals(listOf("Moon River", "Sun"), (0 until list.adapter.count).map { (list.adapter.getItem(it) as SongItem2).singer })

        // A query with no match hides the list and shows the empty note instead.
        search.setText("zzz")
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        assertEquals(View.GONE, list.visibility)
        assertEquals("没有匹配的伴奏", root.findViewById<TextView>(R.id.empty_data_layout).text.toString())
    }

    @Test
    fun songSearchComesBackAndSearchesAfterTheScreenIsRecreated() {
        // Recreating the activity rebuilds the fragment from saved state, so the test fetches the
        // new instance by container id and gives it a song list before searching.
        val controller = Robolectric.buildActivity(FragmentActivity::class.java).setup()
        controller.get().supportFragmentManager.beginTransaction()
            .add(android.R.id.content, SongSearchFragment(controller.get())).commitNow()
        controller.recreate()
        val fragment = controller.get().supportFragmentManager.findFragmentById(android.R.id.content) as SongSearchFragment
        fragment.setSongList(arrayListOf(song("Moon River", "Andy"), song("Rain", "Cloud")))
        val search = fragment.requireView().findViewById<EditText>(R.id.search_et)

        search.setText("moon")
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        val list = fragment.requireView().findViewById<ListView>(R.id.song_list_layout)
        assertEquals(listOf("Moon River"), (0 until list.adapter.count).map { (list.adapter.getItem(it) as SongItem2).singer })
    }

    /** As the local song loader fills it: the title in singer, the artist in album. */
    private fun song(name: String, singer: String) = SongItem2().apply { setSinger(name); album = singer }
}
