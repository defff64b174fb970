/*
 * Drives a host's background music in a live room by coordinating three parts: the shared host
 * music manager from LiveRoomManager holds the playlist and play modes, the live SDK plays the
 * audio, and a CompereState flow reports progress to the UI. playBgMusic does most of the work. It
 * records the current id, resolves an audio URL through the repository according to the item's
 * type, downloads the file into the background-music cache, starts SDK playback, and then stores
 * the reported duration. Only one play job runs at a time, and SDK end-of-track callbacks move on
 * to the next item.
 */
package com.app.hero.ui.page.live.utils

import api.NotifyManager
import app.core.CurrentUser
import app.core.launchDefault
import app.dao.EntryDao
import app.download3.isIdle
import app.hero.flow.HostMusicApi
import app.live2.LiveRoomManager
import app.model2.MediaItem
import app.util2.DataCacheUtil
import com.welrafen.okelive.OkeLive
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class BgMusicPresenter(
    private val roomId: Int,
    private val bgMusicDao: EntryDao,
    private val scope: CoroutineScope,
    private val liveSdk: OkeLive,
    private val repository: HostMusicApi
) : BgMusicPlayer {

    /**
     * Holds the running playback coroutine so that each new playBgMusic call can cancel the
     * previous one before it starts.
     */
    private var playJob: Job? = null

    /**
     * Although declared lazy, this is resolved during construction, because the initializer of
     * _state reads the repeat and shuffle flags.
     */
    private val bgmManager by lazy { LiveRoomManager.getInstance().getHostBgMusicManager() }

    /**
     * Shared read-only as bgmPosition inside the state; pause writes the SDK position here, and
     * each track start resets it to 0.
     */
    private val _position = MutableStateFlow(0)

    /**
     * Repeat-one is checked before shuffle, so when both flags are set the mode is Single_Loop.
     */
    private val _state = MutableStateFlow(
        CompereState(
            loopMode = when {
                bgmManager.isRepeatOne() -> LoopMode.Single_Loop
                bgmManager.isShuffle() -> LoopMode.Shuffle_Play
                else -> LoopMode.List_Loop
            },
            bgmPosition = _position.asStateFlow()
        )
    )

    private val state = _state.asStateFlow()

    init {
        scope.launch {
            bgmManager.restoreFromStore()
        }
    }

    /**
     * Keeps the SDK music switch and the isPlaying flag in step, so callers should change them
     * together through this method.
     */
    private fun updatePlaying(playing: Boolean){
        liveSdk.switchBgMusiceOn(playing);
        _state.update { it.copy(isPlaying = playing) }
    }

    // 开始播放背景音乐
    override fun playBgMusic(f: String?, force: Boolean) {
        // An empty id is not rejected here; it reaches SDK playback and ends with isPlaying false,
        // and the failure path below relies on that.
        if(f == null) return

        // Without force, asking again for the current id does nothing; for example,
        // playBgMusic("a", false) while "a" is current returns at once.
        if(!force){
            if(bgmManager.getCurrentId() == f )
                return;
        }

        playJob?.cancel()
        playJob = scope.launchDefault {
            bgmManager.setCurrentId(f)
            _state.update { it.copy(bgmId = f, bgmDuration = 0) }
            updatePlaying(false);
            // Items of type 3 skip URL lookup and download and go straight to playback. For the
            // rest, -998, -1 and any other type each use a different repository call.
            bgmManager.findById(f)?.takeUnless { it.type == 3 }?.let { item ->
                val urlResult = when (item.type) {
                    -998 -> repository.getHostSongAudioUrl(roomId, item.songId.orEmpty())
                    -1 -> repository.getRecMp3Url(CurrentUser.userIdLong, item.songId.orEmpty(), roomId)
                    else -> repository.getV1HostSongAudioUrl(roomId, item.songId.orEmpty())
                }
                // A failed urlResult, a download error, or a non-idle download result all end up
                // as the failure of this result.
                val downloadResult = runCatching {
                    val url = urlResult.getOrThrow().url
                    val result = repository.download(url, DataCacheUtil.getBgFileName(item.safelyBgMusicId), DataCacheUtil.getBgFilesDir())
                    require(result.isIdle())
                }
                // runCatching also catches cancellation, so it is rethrown here. That lets a newer
                // playBgMusic stop this job instead of having the cancel treated as a download
                // failure.
                downloadResult.exceptionOrNull()?.let { if (it is CancellationException) throw it }
                if (downloadResult.isFailure) {
                    item.enabled = false
                    // This runs in its own coroutine on scope because calling playBgMusic cancels
                    // playJob, which is the job currently running here.
                    scope.launch {
                        // Moves on to the next track when any downloaded item remains; otherwise
                        // it plays the empty id, which leaves playback off.
                        if (bgmManager.hasDownloadedItem()) loadBgMusic() else playBgMusic("")
                    }
                    return@launchDefault
                }
            }
            liveSdk.playBgMusic(f, 0f);
            _position.emit(0);
            withContext(Dispatchers.Main){
                NotifyManager.getInstance().notifyKey("HostSingChangeBgMusicNotification", null)
            }
            // The duration is read right after playback starts, then written to the state, the dao
            // and the manager.
            val dur = liveSdk.currPlayBgDuration
            _state.update { it.copy(bgmId = f, bgmDuration = dur.toInt()) }
            updatePlaying(f.isNotEmpty())
            bgMusicDao.addDuration(f, dur.toLong());
            bgmManager.setDuration(f, dur.toInt());
        }
    }

    override fun pause() {
        // Only records the SDK's current position; the playing flag and the SDK switch are left
        // unchanged.
        _position.value = liveSdk.getCurrPlayBgPosition().toInt();
    }

    override suspend fun resumeBgMusic() {
        if(bgmManager.size() <= 0 )
            return

        // Toggles playback. When turning it on with no current id, the first item is started by
        // its path.
        val play = !_state.value.isPlaying
        updatePlaying(play)
        if(play && bgmManager.getCurrentId() == null) {
            // play first
            bgmManager.getItem(0)?.path?.let { playBgMusic(it) }
        }
    }

    override suspend fun clearPlaylist() {
        bgmManager.playPrevious();
    }

    override suspend fun loadBgMusic() {
        bgmManager.playNext()

    }

    override suspend fun setVolume(id: Int) {
        // Starts the amation only when its id differs from the amationId recorded by
        // getBgMusicFileName and cleared by removeBgMusic.
        if (_state.value.amationId == null || _state.value.amationId != id) {
            liveSdk.playAmation(id);
        }
    }

    // switches to the next loop mode and stores it in the manager
    override suspend fun releaseBgMusic() {
        _state.update { it.copy(loopMode = it.loopMode.next()) }
        val loopMode = _state.value.loopMode
        bgmManager.setListLoop(loopMode.isRepeatList);
        bgmManager.setRepeatOne(loopMode.isRepeatOne);
        bgmManager.setShuffle(loopMode.isRandom);
        bgmManager.savePlayMode();
    }

    override fun getBgMusicFileName(id: Int): String? {
        _state.update { it.copy(amationId = id) }
        return LiveRoomManager.getInstance().onPlayAmbientToneCallBack(id);
    }

    override fun getBgMusicState(): StateFlow<CompereState> {
        return state
    }

    override fun setPlaylist(list: List<MediaItem>) {
        bgmManager.setList(list);
    }

    private val MediaItem.safelyBgMusicId: String
        get() {
            // A null or empty path maps to "0".
            val p = path ?: "";
            return if(p.isEmpty()) "0" else p;
        }

    private val MediaItem.songId: String
        get() {
            val p = path ?: "";
            // Takes the second "_"-separated segment, so "x_123_y" gives "123" and "abc" gives "".
            return p.split("_").getOrNull(1) ?: "";
        }

    override fun onGetBgMusicFileNameCallBack(aBgId: String?): String? {
        if(aBgId == null) return null;
        val item = bgmManager.findInStore(aBgId)
        val name = LiveRoomManager.getInstance().resolveNickname(item);
        return name;
    }

    override fun onBgMusicChangedEnd(aBgId: String?) {
        if(aBgId == null) return;
        // Clears the playing flag before advancing, so the next track starts from a stopped state.
        scope.launchDefault {
            updatePlaying(false);
            bgmManager.playNext()
        }

    }

    override fun addItem(item: MediaItem) {
        bgmManager.addBgMusic(item)
    }

    override fun stop() {
        bgmManager.clearAll();
    }

    override fun removeItem(id: String) {
        bgmManager.removeBgMusic(id)
    }

    override fun removeBgMusic(id: Int) {
        _state.update { it.copy(amationId = null) }
    }

    override fun release() {
        LiveRoomManager.getInstance().renewSeatControl()
    }
}
