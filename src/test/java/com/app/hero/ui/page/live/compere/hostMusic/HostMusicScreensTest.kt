/*
 * Drives HostMusicViewModel for three kinds of host music page and reads back what its paged list
 * and UI state show. The page kind is chosen by the string resource id passed as the "class"
 * saved-state argument. Each model gets an in-memory Room database, a proxied LiveRoomSdk whose
 * only non-null answer is a background-music state flow, and a HostMusicApi bound to the app's
 * network client. Remote pages are answered from MockWebServer replies queued by each test. The
 * playlist lives on the LiveRoomManager singleton, so tearDown empties it after every test.
 */
package com.app.hero.ui.page.live.compere.hostMusic

import android.os.Looper
import androidx.lifecycle.SavedStateHandle
import androidx.paging.AsyncPagingDataDiffer
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListUpdateCallback
import androidx.room.Room
import app.binding.ItemBinder
import app.di.NetworkModule
import app.entity.HostBgMusicEntry
import app.flow3.AlertEvent
import app.hero.flow.HostAction
import app.hero.flow.HostMusicApi
import app.hero.flow.MusicItem
import app.live2.LiveRoomManager
import app.model2.MediaItem
import com.app.hero.model.AppDatabase
import com.app.hero.ui.R
import com.app.hero.ui.ScreenTestSupport
import com.app.hero.ui.ServerStandIn
import com.app.hero.ui.page.live.utils.CompereState
import com.app.hero.ui.page.live.utils.LiveRoomSdk
import com.app.hero.ui.page.live.utils.LoopMode
import java.lang.reflect.Proxy
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class HostMusicScreensTest {

    private val app = RuntimeEnvironment.getApplication()
    /**
     * Main-thread queries are allowed because the DAO is also called from runBlocking on the test
     * thread.
     */
    private val db = Room.inMemoryDatabaseBuilder(app, AppDatabase::class.java).allowMainThreadQueries().build()
    /**
     * A getter, so each use reads the singleton's current manager rather than one captured when
     * the test instance was built.
     */
    private val playlist get() = LiveRoomManager.getInstance().hostBgMusicManager

    /** The host's music page of [clazz], as the page's view model is built, over a room whose music plays [playing]. */
    private fun model(clazz: Int, playing: String? = null): HostMusicViewModel {
        // The room's music state starts in list loop at position 0, with [playing] as the current
        // track id, or none when it is null.
        val state = MutableStateFlow(CompereState(LoopMode.List_Loop, bgmId = playing, bgmPosition = MutableStateFlow(0)))
        // Every LiveRoomSdk method other than observeBgMusicState returns null.
        val room = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(LiveRoomSdk::class.java)) { _, method, _ ->
            if (method.name == "observeBgMusicState") state else null
        } as LiveRoomSdk
        // the repository gets the app's network client, as the app's component hands it over
        val api = HostMusicApi().apply { ItemBinder.bindSession(this, NetworkModule.provideNetworkClient(app)) }
        return HostMusicViewModel(api, db.getCarDao(), room, SavedStateHandle(mapOf("class" to clazz)), app.contentResolver)
    }

    /**
     * Both path and album hold the id; the other text fields are left empty.
     */
    private fun song(id: String) = MediaItem().apply { path = id; album = id; artist = ""; cover = ""; note = "" }

    /** The rows that the page's list shows, once [done] holds for them. */
    private fun rows(model: HostMusicViewModel, done: (List<MusicItem>) -> Boolean): List<MusicItem> {
        // Items count as the same, and as unchanged, only when they are equal. The update callback
        // ignores every change because only snapshot() is read.
        val rows = AsyncPagingDataDiffer(object : DiffUtil.ItemCallback<MusicItem>() {
            override fun areItemsTheSame(oldItem: MusicItem, newItem: MusicItem) = oldItem == newItem
            override fun areContentsTheSame(oldItem: MusicItem, newItem: MusicItem) = oldItem == newItem
        }, object : ListUpdateCallback {
            override fun onInserted(position: Int, count: Int) = Unit
            override fun onRemoved(position: Int, count: Int) = Unit
            override fun onMoved(fromPosition: Int, toPosition: Int) = Unit
            override fun onChanged(position: Int, count: Int, payload: Any?) = Unit
        }, Dispatchers.Main, Dispatchers.Main)
        val scope = CoroutineScope(Dispatchers.Main)
        // collectLatest is used at both levels, so a new view state cancels the submission of the
        // previous state's paging flow and rows always follows the latest items flow.
        scope.launch { model.viewStateFlow.collectLatest { state -> state.items.collectLatest { rows.submitData(it) } } }
        // The wait is on a condition rather than a fixed size, so a caller can wait for row flags
        // to settle, as the playlist test does.
        ScreenTestSupport.until { done(rows.snapshot().items) }
        // Cancelling stops submitData, which would otherwise keep collecting for as long as the
        // paging flow lives.
        scope.cancel()
        return rows.snapshot().items
    }

    /**
     * Every row is cast to TrackItem; any other item type throws ClassCastException.
     */
    private fun names(items: List<MusicItem>) = items.map { (it as MusicItem.TrackItem).music.name }

    @After
    fun tearDown() {
        // Empties the singleton playlist so songs set by one test do not appear in the next.
        playlist.clearAll(false)
        db.close()
    }

    @Test
    fun recommendedPageOpensOnTheCategoryTheServerChose() {
        val server = ServerStandIn.start()
        // The reply lists category 7 "Pop" and category 9 "Rock" under "a", and gives 9 under "b";
        // the assertions below show that 9 becomes cateSel.
        server.enqueue(MockResponse().setBody("""{"a":[{"a1":7,"a2":"Pop"},{"a1":9,"a2":"Rock"}],"b":9}"""))
        try {
            val model = model(R.string.live_host_music_3)
            // Waits for the category reply to be applied before the state is read.
            ScreenTestSupport.until { model.viewStateFlow.value.cateSel == 9 }

            val state = model.viewStateFlow.value
            assertEquals(9, state.cateSel)
            assertEquals(listOf("Pop", "Rock"), state.categories.map { it.title })
            // The first request the server saw is the category lookup.
            assertTrue(server.takeRequest().path!!.startsWith("/GetHostRecommCategory"))

            // the page lists the songs of the chosen category
            server.enqueue(MockResponse().setBody("""{"a":"","b":[{"b1":"11","b2":"Moon"},{"b1":"12","b2":"Sun"}],"c":0}"""))
            assertEquals(listOf("Moon", "Sun"), names(rows(model) { it.size == 2 }))
            // The song-list request carries the chosen category 9 and page 1; roomId reads 0 in
            // this setup.
            assertTrue(server.takeRequest().path!!.startsWith("/GetHostSongListByCategoryID?roomId=0&cateId=9&page=1"))
        } finally {
            ServerStandIn.stop(server)
        }
    }

    @Test
    fun playlistMarksTheFavouriteAndThePlayingSong() {
        // Song v2_1 is the one the room plays, and v2_2 is stored with flag 1, so the expected
        // flags are 2 and then 1.
        playlist.setList(listOf(song("v2_1"), song("v2_2")))
        runBlocking { db.getCarDao().upsertEntries(listOf(HostBgMusicEntry(id = "v2_2", flag = 1))) }
        val model = model(R.string.live_host_music_2, playing = "v2_1")
        // The wait ends only once both flags are set, not when the two rows first appear.
        val items = rows(model) { items -> items.map { it.flag } == listOf(2, 1) }

        // bit 2: the song the room plays; bit 1: a stored favourite
        assertEquals(listOf(2, 1), items.map { it.flag })
    }

    @Test
    fun favouritesPageListsTheRepliedFavouritesAndKeepsThemAsFavourites() {
        val server = ServerStandIn.start()
        // The favourites reply holds songs 21 "Rain" and 22 "Snow".
        server.enqueue(MockResponse().setBody("""{"a":"","b":[{"b1":"21","b2":"Rain"},{"b1":"22","b2":"Snow"}],"c":0}"""))
        try {
            val model = model(R.string.live_host_music_4)
            assertEquals(listOf("Rain", "Snow"), names(rows(model) { it.size == 2 }))
            assertTrue(server.takeRequest().path!!.startsWith("/GetHostFavoriteSongList?roomId=0&page=1"))
            // The replied ids are kept in the database with the "v2_" prefix, the same form as the
            // song ids in the playlist test.
            assertEquals(listOf("v2_21", "v2_22"), runBlocking { db.getCarDao().observeIds().first() }.sorted())
        } finally {
            ServerStandIn.stop(server)
        }
    }

    @Test
    fun clearingThePlaylistEmptiesItAndSaysSo() {
        playlist.setList(listOf(song("v2_1")))
        // No track is playing on this page.
        val model = model(R.string.live_host_music_2)
        val seen = mutableListOf<String>()
        val scope = CoroutineScope(Dispatchers.Main)
        scope.launch {
            // Each toast is recorded and acknowledged with onMessageShown, so the UI state can
            // move on to the next message.
            model.observeUiState().collect { state ->
                (state.message as? AlertEvent.ToastEvent)?.let { seen += it.text; model.onMessageShown(it.id) }
            }
        }

        model.handleIntent(HostAction.Back)
        ScreenTestSupport.until { seen.isNotEmpty() }
        // Extra idles of the main looper let work queued after the toast run before the playlist
        // size is checked.
        repeat(3) { shadowOf(Looper.getMainLooper()).idle() }
        scope.cancel()

        assertEquals(0, playlist.size())
        // Exactly one toast is expected, with the live_host_music_15 text.
        assertEquals(listOf(app.getString(R.string.live_host_music_15)), seen)
    }
}
