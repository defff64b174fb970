/*
 * Manages a downloadable lead-song track for the live room's current song and switching it on or
 * off. UI intents enter through handleIntent and go to the download, cancel, volume and
 * public-mode handlers. A download first claims uiState by moving it out of Idle. It then compares
 * the repository's version with the stored one to pick the cached file or a fresh download. On
 * success the cached file is decrypted to a temp path, handed to the SDK, and the version is
 * recorded, with every transition going through uiState.update.
 */
package com.app.hero.ui.page.live.galnoTec

import androidx.lifecycle.viewModelScope
import app.util2.CacheKeys
import app.util2.DataCacheUtil
import app.util2.FileCrypter
import com.app.hero.ui.context.HeroApplication
import com.app.hero.ui.page.live.utils.LiveSdk
import app.database.SongVersionStore
import app.download3.DownloadState
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.transformLatest
import kotlinx.coroutines.flow.update
import app.galnotec.AudioState
import galnotec.GalnoTecState
import app.galnotec.LeadSongRepository
import app.galnotec.PlaybackState
import app.live2.LiveRoomManager
import logging.AppLogger
import app.flow2.ParameterizedViewModel
import kotlinx.coroutines.Dispatchers
import java.io.File
import kotlin.math.roundToInt

class GalnoTecViewModel(
    private val repository: LeadSongRepository,
    private val okeLive: LiveSdk,
) : ParameterizedViewModel<GalnoTecState, AudioState>() {

    /**
     * Read once at construction; when no current song is known it stays null and startDownload
     * returns at once.
     */
    private val songId = okeLive.observeCurrentSong()?.value?.songId?.toString()


    private val uiState = MutableStateFlow(
        GalnoTecState(
            playbackState = PlaybackState.Idle,
            progress = okeLive.leadSongVolume,
            accompaniment = okeLive.leadSongPublic
        )
    )

    /**
     * The same tag is passed to enqueueDownload and to repository.cancel, which is what lets
     * cancelDownload reach this download.
     */
    private val downloadKey = "lead_song_download#${songId}"

    private fun startDownload() {
        if (songId == null) return
        // claimed is set inside the update lambda, so only a caller whose committed update saw
        // Idle goes on; a second call sees Finished and returns.
        var claimed = false
        uiState.update {
            claimed = it.playbackState == PlaybackState.Idle
            if (claimed) it.copy(playbackState = PlaybackState.Finished) else it
        }
        if (!claimed) return
        launch(Dispatchers.IO) {
            val cacheKey = getCacheKeyFor(songId)
            val store = SongVersionStore(HeroApplication.getInstance())
            // Written in transformLatest and read in the collector: total is the fallback progress
            // denominator, and mpVersion is saved on success.
            var total = 0L
            var mpVersion = 0L

            // The room id falls back to 0 when there is no live.
            repository.getLeadSongInfo(
                findLocalLong(),
                songId,
                okeLive.observeLive().value?.roomId ?: 0
            ).transformLatest {
                    val up=it.code
                LiveRoomManager.getInstance().galnoTec.updateDownloadState(up)
                total = it.total
                mpVersion = it.version ?: 0L
                uiState.update { current ->
                    current.copy(isPublicGalnoTec = it.isSetPublicGalnoTec == 1)
                }

                val localVersion =
                    store.querySongVersion(songId, okeLive.observeCurrentSong()?.value?.songType ?: 0)

                // A newer remote version invalidates the cached file
                val needRemoteDownload =
                    mpVersion != localVersion.toLong() &&
                            it.url.isNotEmpty() &&
                            total > 0

                // Clearing the cache, _temp and _lead_temp files stops saveOrg from reusing a
                // stale decrypted copy. For example, remote version 5 against local 4 with a
                // non-empty url and total 1200 deletes the files and enqueues a download.
                if (needRemoteDownload) {
                    deleteCaches(cacheKey)
                }

                // When no remote download is needed and the cache file exists, Succeed is emitted
                // at once. Otherwise a download is enqueued, even if the url is empty.
                val flow = if (!needRemoteDownload && DataCacheUtil.fileExists(cacheKey)) {
                    flowOf(DownloadState.Succeed(File(cacheKey)))
                } else repository.enqueueDownload(
                    scope = viewModelScope,
                    url = it.url,
                    path = getOrgSongDir(DataCacheUtil),
                    name = prefixOrgSongId(DataCacheUtil, songId),
                    tag = downloadKey
                )
               emitAll(flow)

            }.collectSafely {
                when {
                    it is DownloadState.Downloading -> {
                        uiState.update { current ->
                            val ratio =
                                (it.downloadSize * 100f) / (it.totalSize.takeIf { it > 0L }
                                    ?: total)
                            // A zero total yields an infinite or undefined ratio
                            val progress =
                                (if (ratio.isInfinite() || ratio.isNaN()) 0f else ratio).roundToInt()
                                    .coerceIn(0, 100)
                            current.copy(playbackState = PlaybackState.Progress(progress))
                        }

                    }

                    // Reports -100 to the room manager and returns to Idle, so a later Muted
                    // intent can start a new attempt.
                    it is DownloadState.Error -> {
                        LiveRoomManager.getInstance().galnoTec.updateDownloadState(-100)
                        emitError(it.throwable)
                        uiState.update { current ->
                            current.copy(playbackState = PlaybackState.Idle)
                        }
                        this.cancel()

                    }

                    // saveOrg works from the path given by getCacheKeyFor, not from the file
                    // carried by Succeed. The version is stored only when saveOrg returns true.
                    it is DownloadState.Succeed -> {

                        val plied = saveOrg(songId)
                        if (!plied) {
                            uiState.update { current ->
                                current.copy(playbackState = PlaybackState.Idle)
                            }
                        } else {
                            store.saveSongVersion(
                                songId,
                                okeLive.observeCurrentSong()?.value?.songType ?: 0,
                                mpVersion.toString()
                            )
                        }
                        this.cancel()

                    }

                    // A paused download also resets to Idle, so it can be started again.
                    it == DownloadState.Paused -> {

                        uiState.update { current ->
                            current.copy(playbackState = PlaybackState.Idle)
                        }
                        this.cancel()


                    }
                }
            }
        }

    }

    /**
     * Reuses an existing lead-temp file if one is present; otherwise it decrypts the cache into
     * it. A decrypt exception deletes all cache variants and returns false, and a missing cache
     * file returns false.
     */
    private fun saveOrg(songId: String): Boolean {
        val cache = getCacheKeyFor(songId)
        if (DataCacheUtil.fileExists(cache)) {
            val leadTemp = getLeadTempPath(songId)
            if (DataCacheUtil.fileExists(leadTemp)) {
                okeLive.setLeadSongFilePath(leadTemp)
                onDownloadComplete()
                return true
            } else {
                try {
                    FileCrypter.decryptFile(cache, leadTemp)
                    okeLive.setLeadSongFilePath(leadTemp)
                    onDownloadComplete()
                    return true
                } catch (e: Exception) {
                    deleteCaches(cache)
                }
            }

        }
        return false
    }

    private fun getLeadTempPath(songId: String): String {
        return getCacheKeyFor(songId) + "_lead_temp"
    }


    private fun getCacheKeyFor(songId: String): String {
        return CacheKeys.FileStorage.pathResolver.resolveCachePath(songId)
    }

    /**
     * Each of the three path variants is deleted on its own. A failure is logged, not rethrown, so
     * the remaining paths are still tried.
     */
    private fun deleteCaches(localPath: String) {
        listOf(
            localPath,
            "$localPath${"_temp"}",
            "$localPath${"_lead_temp"}"
        ).forEach {
            runCatching { File(it).delete() }.onFailure { e ->
                AppLogger.d(e, "removeCaches")
            }
        }
    }

    private fun getOrgSongDir(dataCacheUtil: DataCacheUtil): String {
        return dataCacheUtil.getAbsolutePath("/orgsong")
    }

    /**
     * For example, songId 42 gives the file name o_42 inside the orgsong directory.
     */
    private fun prefixOrgSongId(dataCacheUtil: DataCacheUtil, songId: String) = "o_${songId}"


    /**
     * Public maps to mode 2 and private to mode 1. The SDK flag is written on the IO dispatcher,
     * while uiState is updated straight away.
     */
    private fun setAccompanimentMode(isPublic: Boolean) {

        if (isPublic) {
            LiveRoomManager.getInstance().galnoTec.setMode(2)
        } else {
            LiveRoomManager.getInstance().galnoTec.setMode(1)
        }

        launch(Dispatchers.IO) {
            okeLive.leadSongPublic = isPublic
        }
        uiState.update { it.copy(accompaniment = isPublic) }

    }

    /**
     * Turns the lead song on and puts the state in Paused, which dispatchDownloadState reads as
     * the on state.
     */
    private fun onDownloadComplete() {

        okeLive.useLeadSong = true
        LiveRoomManager.getInstance().galnoTec.setMode(1)
        uiState.update {
            it.copy(playbackState =
                PlaybackState.Paused)

        }



    }

    /**
     * Turns the lead song off with mode 0 and puts the state in Stopped, which
     * dispatchDownloadState reads as the off state.
     */
    private fun onDownloadFailed() {
        LiveRoomManager.getInstance().galnoTec.setMode(0)
        okeLive.useLeadSong = false
        uiState.update { it.copy(playbackState = PlaybackState.Stopped) }
    }

    private fun updateProgress(volume: Float) {
        launch(Dispatchers.IO) {
            okeLive.leadSongVolume = volume
            uiState.update { it.copy(progress = volume) }
        }

    }

    /**
     * Copies the SDK's current volume back into uiState, for example after it changed outside this
     * ViewModel.
     */
    private fun syncVolume() {
        launch {
            uiState.update { it.copy(progress = okeLive.leadSongVolume) }
        }
    }

    private fun cancelDownload() {
        repository.cancel(downloadKey)

    }

    /**
     * Muted toggles or starts the lead song, and Unmuted cancels any download tagged with
     * downloadKey.
     */
    override fun handleIntent(intent: AudioState) {
        when (intent) {
            is AudioState.Volume -> updateProgress(intent.volume)
            AudioState.Looping -> syncVolume()
            is AudioState.Visibility -> setAccompanimentMode(intent.isPublic)
            AudioState.Muted -> dispatchDownloadState()
            AudioState.Unmuted -> cancelDownload()
        }
    }

    /**
     * Idle starts a download, Paused switches the track off and Stopped switches it back on.
     * Progress and Finished match no branch, so a Muted intent during a download has no effect.
     */
    private fun dispatchDownloadState() {
        launch(Dispatchers.IO) {
            when (uiState.value.playbackState) {
                PlaybackState.Idle -> {
                    startDownload()
                }

                PlaybackState.Paused -> {
                    onDownloadFailed()
                }

                PlaybackState.Stopped -> {
                    onDownloadComplete()
                }

                else -> {}
            }


        }
    }


    /**
     * Releases the SDK when the ViewModel is cleared, after the base cleanup.
     */
    override fun onCleared() {
        super.onCleared()
        okeLive.release()
    }

    override fun createViewState() = uiState
}
