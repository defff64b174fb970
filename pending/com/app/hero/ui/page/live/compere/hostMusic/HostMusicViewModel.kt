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
import com.app.hero.ui.page.live.utils.LiveRoomApi2
import app.dao.EntryDao
import app.entity.HostBgMusicEntry
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.withContext
import app.hero.flow.HostAction
import app.hero.flow.HostMarker
import app.hero.flow.HostMusicApi
import app.hero.flow.HostMusicFragment
import app.hero.flow.HostMusicViewState
import livemusic.MusicItem
import app.live2.LiveRoomManager
import app.model2.MediaItem
import app.flow2.ResourceViewModel
import mvi.executeRequest
import mvi.launchTask
import mvi.mutableViewState
import api.NotifyManager
import pager.fromLoader
import pager.fromSource
import app.download2.LocalSongLoader

class HostMusicViewModel(
    private val repository: HostMusicApi,
    private val hostBgMusicDao: EntryDao,
    private val okeLive: LiveRoomApi2,
    savedStateHandle: SavedStateHandle,
    private val contentResolver: ContentResolver,
) : ResourceViewModel<HostMusicViewState, HostAction, HostMarker>() {

    private val bgMusicTick = MutableStateFlow(-1L)
    private val pagingConfig = PagingConfig(pageSize = 25, prefetchDistance = 10, initialLoadSize = 25)
    private var searchQuery = ""

    override fun createViewState(): MutableStateFlow<HostMusicViewState> = uiState

    private val uiState = run {
        // The saved state must carry an Int under "class"; without it this throws and the
        // ViewModel cannot be built.
        val clazz = savedStateHandle.get<Int>("class")!!
        val category = HostMusicFragment.Category.ResourceCategory(clazz)
        // Only live_host_music_4 opens with a sub-category already chosen. Every other class
        // starts at Int.MIN_VALUE, which loadSongsByCategory treats as "nothing selected" and
        // answers with an empty page.
        val initialId = if (category.id == R.string.live_host_music_4) {
            R.string.live_host_music_6
        } else {
            Int.MIN_VALUE
        }

        val bgMusicState = okeLive.bgMusicState
        val songs = loadSongsFlow(category, initialId)
        // The sub-category tabs are fixed here for live_host_music_4. For live_host_music_3 they
        // are filled in later from the repository in init, and the other classes have none.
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
                tab = bgMusicState,
                cateSel = initialId,
                categories = categories,
                songs = songs,
            )
        )
    }

    init {
        // The listener is registered by method name, so this string must match
        // onHostSingChangeBgMusic exactly. Renaming the method silently stops the updates.
        NotifyManager.getInstance().addListener(
            this,
            "onHostSingChangeBgMusic",
            "HostSingChangeBgMusicNotification"
        )
        val category = uiState.value.clazz
        launchTask(Dispatchers.Default) {
            if (category.id == R.string.live_host_music_3) {
                repository.getCategories(roomId()).onSuccess { categories ->
                    mutableViewState.update { it.copy(categories = categories) }
                }
            }
        }
        // Any distinct change to the stored entries triggers a background-music refresh.
        // collectLatest cancels a refresh that is still running when a newer change arrives.
        if (category.id == R.string.live_host_music_4) {
            launchTask(Dispatchers.Default) {
                hostBgMusicDao.observeEntries().distinctUntilChanged().collectLatest {
                    okeLive.refreshBgMusic()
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
        // A fresh nanoTime value is used because a StateFlow drops an update equal to its current
        // value. A constant would only trigger the first notification.
        bgMusicTick.update { System.nanoTime() }
    }

    override fun onIntent(intent: HostAction) {
        when (intent) {
            is HostAction.SelectCategory -> selectCategory(intent.id)
            HostAction.Refresh -> syncBgMusic()
            is HostAction.RemoveItem -> removeBgMusic(intent.id)
            is HostAction.PlayItem -> onSongClick(intent.model)
            is HostAction.DeleteItem -> deleteSong(intent.model)
            is HostAction.ImportItems -> importSongs(intent.models)
            is HostAction.SetItems -> setSelectedSongs(intent.models, true)
            is HostAction.ReplaceItems -> setSelectedSongs(intent.models, false)
            HostAction.Back -> refreshSongs()
            HostAction.Retry -> clearLocalCache()
            is HostAction.OpenUri -> importLocalSong(intent.uri, intent.block)
            is HostAction.DeleteLocal -> deleteLocalSong(intent.model, intent.block)
            is HostAction.Search -> updateSearchQuery(intent.query)
        }
    }

    private fun selectCategory(cateId: Int) {
        // Showing an empty list first clears the old category's items before the new pager starts
        // loading.
        mutableViewState.update { it.copy(cateSel = cateId, songs = flowOf(PagingData.empty())) }
        mutableViewState.update {
            // By this point it.cateSel already equals cateId, because the update above has run.
            it.copy(cateSel = cateId, songs = loadSongsFlow(it.clazz, it.cateSel))
        }
    }

    private fun onSongClick(item: MusicItem) {
        launchTask(Dispatchers.IO) {
            executeRequest {
                musicLibrary().add(toMediaItem(item))
            }
        }
    }

    private fun syncBgMusic() {
        launchTask(Dispatchers.Default) {
            okeLive.refreshBgMusic()
        }
    }

    private fun refreshSongs() {
        launchTask(Dispatchers.IO) {
            executeRequest(onError = {}) {
                mutableViewState.update {
                    // Building a new pager makes the current category and class load again from
                    // the first page.
                    it.copy(songs = loadSongsFlow(it.clazz, it.cateSel))
                }
            }
        }
    }

    private fun clearLocalCache() {
        launchTask(Dispatchers.IO) {
            hostBgMusicDao.clearEntries()
        }
    }

    private fun deleteLocalSong(item: MusicItem, block: () -> Unit) {
        launchTask(Dispatchers.IO) {
            executeRequest {
                if (item is MusicItem.LocalItem) {
                    LocalSongLoader.getInstance().deleteLocalSong(item.music)
                }
                // The callback runs after the delete attempt, whatever the item's type.
                block()
            }
        }
    }

    private fun setSelectedSongs(models: List<MusicItem>, add: Boolean) {
        launchTask(Dispatchers.Default) {
            val items = models.map { toMediaItem(it) }
            if (add) {
                musicLibrary().addAll(items)
            } else {
                musicLibrary().removeAll(items)
            }
        }
    }

    private fun removeBgMusic(id: String) {
        okeLive.removeBgMusic(id)
    }

    private fun importLocalSong(uri: Uri, block: () -> Unit) {
        launchTask(Dispatchers.IO) {
            executeRequest {
                // When the query returns no row or no display-name column, the name is null and
                // nothing is imported. The callback still runs.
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
        launchTask(Dispatchers.IO) {
            executeRequest {
                hostBgMusicDao.upsertEntries(models.map { toEntry(it) })
            }
        }
    }

    private fun deleteSong(model: MusicItem) {
        launchTask(Dispatchers.IO) {
            executeRequest {
                hostBgMusicDao.delete(toEntry(model))
            }
        }
    }

    private fun roomId() = okeLive.getRoomId()

    private fun musicLibrary() = LiveRoomManager.getInstance().hostBgMusicManager

    private fun queryDisplayName(resolver: ContentResolver, uri: Uri): String? {
        // A null cursor, an empty cursor or a missing DISPLAY_NAME column all give null.
        return resolver.query(uri, null, null, null, null)?.use { cursor ->
            if (cursor.moveToFirst()) {
                val columnIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
                if (columnIndex != -1) cursor.getString(columnIndex) else null
            } else null
        }
    }

    private fun loadSongsFlow(
        e: HostMusicFragment.Category.ResourceCategory,
        f: Int
    ): Flow<PagingData<MusicItem>> {
        // For live_host_music_2 the pager is rebuilt on every bgMusicTick change. Each item is
        // then marked as favorite when its unique id is among the stored entry ids, and as playing
        // when its song id equals the current background song id.
        return if (e.id == R.string.live_host_music_2) {
            val favorites = combine(
                bgMusicTick.flatMapLatest {
                    fromLoader(pagingConfig) { page, pageSize ->
                        loadSongsByCategory(e, f, page, pageSize)
                    }
                }.cachedIn(viewModelScope),
                hostBgMusicDao.observeIds(),
            ) { songs, ids ->
                songs.map { item -> item.also { it.favorite = uniqueIdOf(it) in ids } }
            }.cachedIn(viewModelScope)
            val bgMusicState = okeLive.bgMusicState
            combine(
                favorites,
                if (bgMusicState != null) bgMusicState.map { it.songId } else flowOf(""),
            ) { songs, playingId ->
                songs.map { item -> item.also { it.playing = songIdOf(it) == playingId } }
            }.cachedIn(viewModelScope)
        } else {
            val pages = if (e.id == R.string.live_host_music_5) {
                fromSource(pagingConfig) {
                    hostBgMusicDao.pagingSource()
                }.map { songs -> songs.map { MusicItem.HistoryItem(it) as MusicItem } }
            } else {
                fromLoader(pagingConfig) { page, pageSize ->
                    loadSongsByCategory(e, f, page, pageSize)
                }
            }
            // The tick is used only as a trigger. Each notification re-reads the library, so the
            // saved flags follow the current music list without reloading any pages.
            combine(pages.cachedIn(viewModelScope), bgMusicTick) { songs, _ ->
                val savedMusic = musicLibrary().musicList.associateBy { it.id }
                songs.map { item -> item.also { it.saved = uniqueIdOf(it) in savedMusic } }
            }.cachedIn(viewModelScope)
        }
    }

    private fun updateSearchQuery(query: String) {
        // An unchanged query returns early so that the pager is not rebuilt. loadSongsByCategory
        // reads searchQuery when a page loads, not when the flow is built.
        if (searchQuery == query) return
        searchQuery = query
        launchTask(Dispatchers.Default) {
            mutableViewState.update {
                it.copy(
                    songs = loadSongsFlow(it.clazz, it.cateSel),
                )
            }
        }
    }

    /**
     * For BgmItem the song id is the second "_" part of its id. For example, "v2_123" gives "123",
     * which matches the id that uniqueIdOf builds for a TrackItem. An id with no "_" gives "".
     */
    private fun songIdOf(item: MusicItem) = when (item) {
        is MusicItem.BgmItem -> item.music.id?.split("_")?.getOrNull(1) ?: ""
        is MusicItem.TrackItem -> item.music.songId
        is MusicItem.HistoryItem -> item.music.songId
        is MusicItem.LocalItem -> item.music.songId
    }

    private fun uniqueIdOf(item: MusicItem) = when (item) {
        is MusicItem.BgmItem -> item.music.id.orEmpty()
        is MusicItem.TrackItem -> "v2_" + item.music.songId
        is MusicItem.HistoryItem -> item.music.id
        is MusicItem.LocalItem -> item.music.songId
    }

    private fun toEntry(item: MusicItem): HostBgMusicEntry = when (item) {
        is MusicItem.HistoryItem -> item.music
        is MusicItem.BgmItem -> HostBgMusicEntry(
            id = item.music.id ?: "",
            songName = item.music.songName ?: "",
            singer = item.music.singer ?: "",
            url = item.music.url ?: "",
            type = item.music.type,
            cover = item.music.cover,
            duration = item.music.duration,
            time = System.nanoTime(),
        )

        is MusicItem.TrackItem -> HostBgMusicEntry(
            id = uniqueIdOf(item),
            songId = item.music.songId,
            songName = item.music.songName,
            singer = item.music.singer,
            url = item.music.url,
            source = item.music.source,
            type = -998,
            cover = item.music.cover,
            duration = item.music.duration,
            time = System.nanoTime(),
        )

        is MusicItem.LocalItem -> HostBgMusicEntry(
            id = uniqueIdOf(item),
            songId = item.music.songId,
            songName = item.music.songName,
            singer = item.music.singer,
            type = item.music.songType,
            time = System.nanoTime(),
        )
    }

    private fun toMediaItem(item: MusicItem): MediaItem = when (item) {
        is MusicItem.BgmItem -> item.music
        is MusicItem.TrackItem -> MediaItem().apply {
            id = uniqueIdOf(item)
            url = item.music.url
            songName = item.music.songName
            singer = item.music.singer
            type = -998
            duration = item.music.duration
            cover = item.music.cover
        }

        is MusicItem.HistoryItem -> MediaItem().apply {
            id = uniqueIdOf(item)
            url = item.music.url
            songName = item.music.songName
            singer = item.music.singer
            type = item.music.type
            duration = item.music.duration
            cover = item.music.cover
        }

        is MusicItem.LocalItem -> MediaItem().apply {
            id = uniqueIdOf(item)
            // A LocalItem carries no url, so it is sent with an empty one.
            url = ""
            songName = item.music.songName
            singer = item.music.singer
            type = 3
        }
    }

    private suspend fun loadSongsByCategory(
        clazz: HostMusicFragment.Category.ResourceCategory,
        category: Int,
        c: Int,
        d: Int
    ): PagedResponse {
        return when (clazz.id) {
            R.string.live_host_music_2 -> {
                PagedResponse(musicLibrary().musicList.map { MusicItem.SavedItem(it) })
            }

            R.string.live_host_music_3 -> {
                if (category == Int.MIN_VALUE) {
                    PagedResponse()
                } else {
                    // c and d arrive as page and pageSize from fromLoader. getOrThrow turns a
                    // failed request into a failed page load.
                    repository.getHostCategorySongList(roomId(), category, c, d)
                        .getOrThrow()
                        .toCategoryPage()
                }
            }

            R.string.live_host_music_4 -> {
                when (category) {
                    R.string.live_host_music_6 -> {
                        val page = repository.getHostFavoriteSongList(roomId(), c, d).getOrThrow()
                        // Each favorite is stored with state = 1 under "v2_" plus its song id, the
                        // same form uniqueIdOf gives a TrackItem.
                        hostBgMusicDao.upsertEntries(
                            page.songs.map { HostBgMusicEntry(id = "v2_" + it.songId, state = 1) }
                        )
                        page.toBgMusicPage()
                    }

                    R.string.live_host_music_7 -> {
                        withContext(Dispatchers.Default) {
                            val message = musicLibrary().loadMusic(c, d)
                            // A result code of 2 fails require, which throws and makes this page
                            // load fail. Any other code is passed on with the items.
                            require(message.what != 2)
                            // A result that is not a list gives an empty page, and elements that
                            // are not MediaItem are dropped.
                            val songs = (message.obj as? List<*>)
                                ?.filterIsInstance<MediaItem>()
                                ?.map { MusicItem.ResultItem(it) }
                            PagedResponse(songs ?: emptyList(), message.what)
                        }
                    }

                    R.string.live_host_music_8 -> {
                        // -997: song type of host imports
                        PagedResponse(
                            LocalSongLoader.getInstance().getLocalSongs("", -997).map {
                                MusicItem.LocalItem(it)
                            }
                        )
                    }

                    R.string.live_host_music_9 -> {
                        PagedResponse(
                            LocalSongLoader.getInstance().getLocalSong("").map {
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
                    val message = musicLibrary().searchMusic(c, d, searchQuery)
                    // This follows the same rule as the library load: code 2 fails the page, and a
                    // result that is not a list gives an empty page.
                    require(message.what != 2)
                    val songs = (message.obj as? List<*>)
                        ?.filterIsInstance<MediaItem>()
                        ?.map { MusicItem.ResultItem(it) }
                    PagedResponse(songs ?: emptyList(), message.what)
                }
            }

            else -> PagedResponse()
        }
    }
}
