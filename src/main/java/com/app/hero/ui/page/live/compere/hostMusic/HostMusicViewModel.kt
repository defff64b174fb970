/*
 * Backs a host's background-music picker in a live room: it builds paged song lists for the
 * category it was opened with, marks each item against stored entries and the host's music list,
 * and turns UI actions into library, database and SDK calls. Actions enter through handleIntent;
 * choosing a category or query replaces the items flow with a new one from loadSongsFlow, which
 * pages data from loadSongsByCategory or the DAO and re-marks pages whenever bgMusicTick, the
 * stored ids or the playing song change. uiState, bgMusicTick and searchQuery are shared between
 * these paths. Properties initialize in textual order, so bgMusicTick and pagingConfig must stay
 * above uiState, whose initializer calls loadSongsFlow.
 */
package com.app.hero.ui.page.live.compere.hostMusic

import android.content.ContentResolver
import android.net.Uri
import android.provider.OpenableColumns
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import androidx.paging.cachedIn
import androidx.paging.map
import com.app.hero.ui.R
import com.app.hero.ui.page.live.utils.LiveRoomSdk
import app.dao.EntryDao
import app.entity.HostBgMusicEntry
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.transformLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.withContext
import app.hero.flow.HostAction
import app.hero.flow.HostMarker
import app.hero.flow.HostMusicApi
import app.hero.flow.HostMusicFragment
import app.hero.flow.HostMusicViewState
import app.hero.flow.MusicItem
import app.live2.LiveRoomManager
import app.model2.MediaItem
import app.flow2.ResourceViewModel
import app.paging2.createFlow
import mvi.executeRequest
import app.paging2.newPager
import com.app.hero.ui.page.live.utils.ChatChannel
import api.NotifyManager
import app.download2.LocalSongLoader

class HostMusicViewModel(
    internal val repository: HostMusicApi,
    internal val hostBgMusicDao: EntryDao,
    internal val okeLive: LiveRoomSdk,
    savedStateHandle: SavedStateHandle,
    internal val contentResolver: ContentResolver,
) : ResourceViewModel<HostMusicViewState, HostAction, HostMarker>() {

    /**
     * Starts at -1 and is bumped by onHostSingChangeBgMusic; each new value re-marks or rebuilds
     * the song lists built in loadSongsFlow.
     */
    private val bgMusicTick = MutableStateFlow(-1L)
    internal val pagingConfig = PagingConfig(pageSize = 25, prefetchDistance = 10, initialLoadSize = 25)
    /**
     * Read by the live_host_music_21 branch of loadSongsByCategory at load time; written only by
     * updateSearchQuery.
     */
    private var searchQuery = ""

    /**
     * Hands the base class the same MutableStateFlow that every update below writes to.
     */
    override fun createViewState(): MutableStateFlow<HostMusicViewState> = uiState

    internal val uiState = run {
        // The "class" argument is required; `!!` throws if it is missing from the saved state.
        val clazz = savedStateHandle.get<Int>("class")!!
        val category = HostMusicFragment.Category.ResourceCategory(clazz)
        // live_host_music_4 opens on its live_host_music_6 tab; every other class starts at
        // Int.MIN_VALUE, which loadSongsByCategory answers with an empty page for
        // live_host_music_3.
        val initialId = if (category.id == R.string.live_host_music_4) {
            R.string.live_host_music_6
        } else {
            Int.MIN_VALUE
        }

        // May be null; loadSongsFlow falls back to an empty playing id in that case.
        val bgMusicState = okeLive.observeBgMusicState()
        val songs = loadSongsFlow(category, initialId)
        // Only live_host_music_4 gets these fixed local tabs; the others start with none.
        val categories = if (category.id == R.string.live_host_music_4) {
            listOf(
                HostMusicFragment.Category.LocalCategory(R.string.live_host_music_6),
                HostMusicFragment.Category.LocalCategory(R.string.live_host_music_7),
                HostMusicFragment.Category.LocalCategory(R.string.live_host_music_8),
                HostMusicFragment.Category.LocalCategory(R.string.live_host_music_9),
            )
        } else emptyList()
        MutableStateFlow(
            HostMusicViewState(
                clazz = category,
                compereState = bgMusicState,
                cateSel = initialId,
                categories = categories,
                items = songs,
            )
        )
    }

    init {
        // The listener is found by object and method name, so onHostSingChangeBgMusic must keep
        // its name and stay public; it is removed again in onCleared.
        NotifyManager.getInstance().addListener(
            this,
            "onHostSingChangeBgMusic",
            "HostSingChangeBgMusicNotification"
        )
        val category = uiState.value.clazz
        // For live_host_music_3 the categories, the chosen one and its songs come from the server.
        launch(Dispatchers.Default, lambda = CategorySelectLambda(category, this))
        if (category.id == R.string.live_host_music_4) {
            launch(Dispatchers.Default) {
                // collectLatest with distinctUntilChanged calls refresh only when the stored id
                // list actually changes, not on every database emission.
                hostBgMusicDao.observeIds().distinctUntilChanged().collectLatest {
                    okeLive.refresh()
                }
            }
        }
    }

    override fun onCleared() {
        NotifyManager.getInstance().removeListener("HostSingChangeBgMusicNotification", this)
        super.onCleared()
    }

    // Invoked by name through NotifyManager.
    fun onHostSingChangeBgMusic() {
        // nanoTime yields a new value on each call, so the StateFlow emits even for back-to-back
        // notifications, since it drops values equal to the current one.
        bgMusicTick.update { System.nanoTime() }
    }

    override fun handleIntent(intent: HostAction) {
        when (intent) {
            is HostAction.SelectCategory -> selectCategory(intent.id)
            // Refresh only switches okeLive's loop mode; it does not reload the items flow.
            HostAction.Refresh -> syncBgMusic()
            is HostAction.OpenItem -> playBgMusic(intent.id)
            is HostAction.PlayItem -> onSongClick(intent.model)
            is HostAction.RemoveItem -> deleteSong(intent.model)
            is HostAction.UpdateItems -> importSongs(intent.models)
            is HostAction.SetItems -> setSelectedSongs(intent.models, true)
            is HostAction.ReplaceItems -> setSelectedSongs(intent.models, false)
            HostAction.Back -> launch(Dispatchers.Default, lambda = { ResetAndNotifyLambda(this@HostMusicViewModel)() })
            // Retry empties the stored entries, which in turn reaches observers of observeIds.
            HostAction.Retry -> clearLocalCache()
            is HostAction.OpenUri -> importLocalSong(intent.uri, intent.block)
            is HostAction.ItemAction -> deleteLocalSong(intent.model, intent.block)
            is HostAction.Search -> updateSearchQuery(intent.query)
        }
    }

    private fun selectCategory(cateId: Int) {
        // The empty PagingData is set first so the list clears at once; the second update then
        // reads cateSel, which is already cateId.
        uiState.update { it.copy(cateSel = cateId, items = flowOf(PagingData.empty())) }
        uiState.update {
            it.copy(cateSel = cateId, items = loadSongsFlow(it.clazz, it.cateSel))
        }
    }

    private fun onSongClick(item: MusicItem) {
        // The item is converted with toMediaItem, so the library stores it under uniqueIdOf as its
        // path.
        launch(Dispatchers.IO) {
            executeRequest {
                musicLibrary().addBgMusic(toMediaItem(item))
            }
        }
    }

    private fun syncBgMusic() {
        launch(Dispatchers.Default) {
            okeLive.switchLoopMode()
        }
    }

    private fun refreshSongs() {
        launch(Dispatchers.IO) {
            executeRequest(onError = {}) {
                uiState.update {
                    it.copy(items = loadSongsFlow(it.clazz, it.cateSel))
                }
            }
        }
    }

    private fun clearLocalCache() {
        launch(Dispatchers.IO) {
            hostBgMusicDao.clearEntries()
        }
    }

    private fun deleteLocalSong(item: MusicItem, block: () -> Unit) {
        launch(Dispatchers.IO) {
            // block runs after the delete, or directly for items that are not LocalItem; if the
            // delete throws, block is skipped.
            executeRequest {
                if (item is MusicItem.LocalItem) {
                    LocalSongLoader.getInstance().deleteLocalSong(item.music)
                }
                block()
            }
        }
    }

    /**
     * add true adds each item, false removes by path; since toMediaItem sets path to uniqueIdOf
     * for converted items, removal hits the same key that adding used.
     */
    private fun setSelectedSongs(models: List<MusicItem>, add: Boolean) {
        launch(Dispatchers.Default) {
            val items = models.map { toMediaItem(it) }
            if (add) {
                items.forEach { musicLibrary().addBgMusic(it) }
            } else {
                items.forEach { musicLibrary().removeBgMusic(it.path.orEmpty()) }
            }
        }
    }

    private fun playBgMusic(id: String) {
        okeLive.playBgMusic(id)
    }

    private fun importLocalSong(uri: Uri, block: () -> Unit) {
        launch(Dispatchers.IO) {
            executeRequest {
                // When no display name is found nothing is imported, yet block still runs.
                val name = queryDisplayName(contentResolver, uri)
                if (name != null) {
                    // -997: song type of host imports
                    LocalSongLoader.getInstance().importLocalSong(uri.toString(), name, -997)
                }
                block()
            }
        }
    }

    private fun importSongs(models: List<MusicItem>) {
        launch(Dispatchers.IO) {
            executeRequest {
                // Entries are built by toEntry, so ids follow uniqueIdOf except for HistoryItem,
                // which is stored as is.
                hostBgMusicDao.upsertEntries(models.map { toEntry(it) })
            }
        }
    }

    private fun deleteSong(model: MusicItem) {
        launch(Dispatchers.IO) {
            executeRequest {
                hostBgMusicDao.deleteByIds(listOf(toEntry(model).id))
            }
        }
    }

    internal fun roomId() = ChatChannel.config.roomId

    internal fun musicLibrary() = LiveRoomManager.getInstance().hostBgMusicManager

    internal fun queryDisplayName(resolver: ContentResolver, uri: Uri): String? {
        // Returns null when the query gives no cursor, the cursor is empty or the DISPLAY_NAME
        // column is absent; use closes the cursor in each case.
        return resolver.query(uri, null, null, null, null)?.use { cursor ->
            if (cursor.moveToFirst()) {
                val columnIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
                if (columnIndex != -1) cursor.getString(columnIndex) else null
            } else null
        }
    }

    @OptIn(androidx.paging.ExperimentalPagingApi::class)
    internal fun loadSongsFlow(
        e: HostMusicFragment.Category.ResourceCategory,
        f: Int
    ): Flow<PagingData<MusicItem>> {
        // For live_host_music_2 the pager is rebuilt on every bgMusicTick change. Each item is
        // then marked as favorite when its unique id is among the stored entry ids, and as playing
        // when its unique id equals the current background song id.
        return if (e.id == R.string.live_host_music_2) {
            // transformLatest drops the previous pager when bgMusicTick changes, and each page is
            // then combined with the latest stored ids.
            val favorites = combine(
                bgMusicTick.transformLatest { FlowCollectLambda(this@HostMusicViewModel, e, f)(this, it) }
                    .cachedIn(viewModelScope),
                hostBgMusicDao.observeIds(),
            ) { songs, ids ->
                songs.map { item -> SelectedSongsMarkLambda(ids, this@HostMusicViewModel)(item) }
            }.cachedIn(viewModelScope)
            val bgMusicState = okeLive.observeBgMusicState()
            // Without a bgMusicState flow the playing id is "", so no item is marked as playing.
            combine(
                favorites,
                if (bgMusicState != null) bgMusicState.map { it.bgmId.orEmpty() } else flowOf(""),
            ) { songs, playingId ->
                songs.map { item -> MarkSelectedLambda(this@HostMusicViewModel, playingId)(item) }
            }.cachedIn(viewModelScope)
        } else {
            // live_host_music_5 pages straight from the stored entries, each wrapped as
            // HistoryItem; every other class pages through loadSongsByCategory.
            val pages = if (e.id == R.string.live_host_music_5) {
                newPager(pagingConfig) {
                    hostBgMusicDao.pagingEntries()
                }.map { songs -> songs.map { MusicItem.HistoryItem(it) as MusicItem } }
            } else {
                createFlow(pagingConfig) { page, pageSize ->
                    loadSongsByCategory(e, f, page, pageSize)
                }
            }
            // Every tick re-reads the host's music list and re-marks the cached pages without
            // reloading them; the map is keyed by path, with a null path as "".
            combine(pages.cachedIn(viewModelScope), bgMusicTick) { songs, _ ->
                val savedMusic = musicLibrary().getBgMusicList().associateBy { it.path.orEmpty() }
                songs.map { item -> UpdateCheckedLambda(savedMusic, this@HostMusicViewModel)(item) }
            }.cachedIn(viewModelScope)
        }
    }

    /** Collects [flow] without a loading state; a failure is dropped. */
    internal suspend fun <T> collectQuietly(flow: Flow<T>, onEach: suspend (T) -> Unit) = flow.collectQuietly(onEach)

    /**
     * Forwards text to the base class's message stream.
     */
    internal suspend fun showToast(text: String) = emitMessage(text)

    /**
     * Emits each time the stored favourite ids change after the first reading, so an open
     * favourites list reloads when a song is collected or dropped elsewhere.
     */
    fun refreshEvents(): Flow<List<String>> = hostBgMusicDao.observeIds().distinctUntilChanged().drop(1)

    private fun updateSearchQuery(query: String) {
        // An unchanged query returns early, so the pager is not rebuilt for repeated input.
        if (searchQuery == query) return
        searchQuery = query
        launch(Dispatchers.Default) {
            uiState.update {
                it.copy(
                    items = loadSongsFlow(it.clazz, it.cateSel),
                )
            }
        }
    }

    internal fun songIdOf(item: MusicItem) = when (item) {
        is MusicItem.AudioItem -> item.music.path?.split("_")?.getOrNull(1) ?: ""
        is MusicItem.TrackItem -> item.music.id
        is MusicItem.HistoryItem -> item.music.songId
        is MusicItem.LocalItem -> item.music.songId
    }

    internal fun uniqueIdOf(item: MusicItem) = when (item) {
        is MusicItem.AudioItem -> item.music.path.orEmpty()
        is MusicItem.TrackItem -> "v2_" + item.music.id
        is MusicItem.HistoryItem -> item.music.id
        is MusicItem.LocalItem -> item.music.songId
    }

    internal fun toEntry(item: MusicItem): HostBgMusicEntry = when (item) {
        is MusicItem.HistoryItem -> item.music
        is MusicItem.AudioItem -> HostBgMusicEntry(
            id = item.music.path ?: "",
            name = item.music.album ?: "",
            singer = item.music.cover ?: "",
            reserve1 = item.music.lyricsUrl ?: "",
            source = item.music.type,
            icon = item.music.artist ?: "",
            duration = item.music.height,
            timestamp = System.nanoTime(),
        )

        is MusicItem.TrackItem -> HostBgMusicEntry(
            id = uniqueIdOf(item),
            songId = item.music.id,
            name = item.music.name,
            singer = item.music.singer,
            tag = item.music.tag,
            attribute = item.music.attribute,
            source = -998,
            icon = item.music.iconUrl,
            duration = item.music.duration,
            timestamp = System.nanoTime(),
        )

        is MusicItem.LocalItem -> HostBgMusicEntry(
            id = uniqueIdOf(item),
            songId = item.music.songId,
            name = item.music.songName,
            singer = item.music.singer,
            source = item.music.status,
            timestamp = System.nanoTime(),
        )
    }

    /**
     * AudioItem is returned as the same object; the other kinds build a new MediaItem whose path
     * is uniqueIdOf, the key used by removeBgMusic.
     */
    internal fun toMediaItem(item: MusicItem): MediaItem = when (item) {
        is MusicItem.AudioItem -> item.music
        is MusicItem.TrackItem -> MediaItem().apply {
            path = uniqueIdOf(item)
            lyricsUrl = item.music.id
            album = item.music.name
            cover = item.music.singer
            type = -998
            height = item.music.duration
            artist = item.music.iconUrl
        }

        is MusicItem.HistoryItem -> MediaItem().apply {
            path = uniqueIdOf(item)
            lyricsUrl = item.music.reserve1
            album = item.music.name
            cover = item.music.singer
            type = item.music.source
            height = item.music.duration
            artist = item.music.icon
        }

        is MusicItem.LocalItem -> MediaItem().apply {
            path = uniqueIdOf(item)
            lyricsUrl = ""
            album = item.music.songName
            cover = item.music.singer
            // LocalItem sets no height or artist, so those keep MediaItem's defaults.
            type = 3
        }
    }
    /**
     * c and d are the page and page size passed in by createFlow; branches that return a whole
     * list ignore them.
     */
    internal suspend fun loadSongsByCategory(
        clazz: HostMusicFragment.Category.ResourceCategory,
        category: Int,
        c: Int,
        d: Int
    ): PagedResponse {
        return when (clazz.id) {
            R.string.live_host_music_2 -> {
                // The full host list comes back as one response, whatever page is asked for.
                PagedResponse(musicLibrary().getBgMusicList().map { MusicItem.BgmItem(it) })
            }

            R.string.live_host_music_3 -> {
                // Int.MIN_VALUE means no category chosen yet, so no request is sent.
                if (category == Int.MIN_VALUE) {
                    PagedResponse()
                } else {
                    // getOrThrow turns a failed request into an exception, which ends this load
                    // with an error.
                    repository.getHostSongListByCategory(roomId(), category, c, d)
                        .getOrThrow()
                        .toRecommendedMusicList()
                }
            }

            R.string.live_host_music_4 -> {
                when (category) {
                    R.string.live_host_music_6 -> {
                        val page = repository.getHostFavoriteSongList(roomId(), c, d).getOrThrow()
                        // Each favourite is also stored with a "v2_" id and flag 1 before the page
                        // is returned, so the stored-id marks cover server favourites too.
                        hostBgMusicDao.upsertEntries(
                            page.items.map { HostBgMusicEntry(id = "v2_" + it.id, flag = 1) }
                        )
                        page.toFavoriteMusicList()
                    }

                    R.string.live_host_music_7 -> {
                        withContext(Dispatchers.Default) {
                            val message = musicLibrary().loadMyList(c, d)
                            // require throws when what is 2, failing the load; any other what
                            // value is passed on as the response's second argument.
                            require(message.what != 2)
                            // A non-list obj gives an empty page, and elements that are not
                            // MediaItem are dropped.
                            val songs = (message.obj as? List<*>)
                                ?.filterIsInstance<MediaItem>()
                                ?.map { MusicItem.RecordItem(it) }
                            PagedResponse(songs ?: emptyList(), message.what)
                        }
                    }

                    R.string.live_host_music_8 -> {
                        // -997: song type of host imports
                        PagedResponse(
                            LocalSongLoader.getInstance().loadSongs("", -997).map {
                                MusicItem.LocalItem(it)
                            }
                        )
                    }

                    R.string.live_host_music_9 -> {
                        PagedResponse(
                            LocalSongLoader.getInstance().loadHostSongs("").map {
                                MusicItem.LocalItem(
                                    it
                                )
                            }
                        )
                    }

                    else -> PagedResponse()
                }
            }

            R.string.live_host_music_21 -> {
                withContext(Dispatchers.Default) {
                    // The query is read when this page loads, so updateSearchQuery has to rebuild
                    // the flow for a new query to take effect.
                    val message = musicLibrary().searchBgMusic(c, d, searchQuery)
                    // As with the live_host_music_7 list, a what of 2 fails this page through
                    // require.
                    require(message.what != 2)
                    val songs = (message.obj as? List<*>)
                        ?.filterIsInstance<MediaItem>()
                        ?.map { MusicItem.RecordItem(it) }
                    PagedResponse(songs ?: emptyList(), message.what)
                }
            }

            else -> PagedResponse()
        }
    }
}
