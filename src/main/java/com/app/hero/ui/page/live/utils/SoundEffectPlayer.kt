/*
 * Plays short sound effects for resources through one SoundPool, caching sample ids by resource
 * url and reading volumes from a delegated VolumeController. A request flows from
 * applyResourceVolume into loadSoundId, which gets a local path from loadRemoteResource with
 * DecryptTransform, loads it into the pool and suspends until the load-complete listener publishes
 * that sample id on loadFlow. resolveVolume then picks the volume and the sample is played.
 * attachLoadListener has to be called first, or no completion is ever published and each load ends
 * on its timeout.
 */
package com.app.hero.ui.page.live.utils

import android.media.AudioAttributes
import android.media.AudioManager
import android.media.SoundPool
import android.os.Build
import app.binding.ResourceDownloader
import com.app.hero.model.DecryptTransform
import com.app.hero.model.ModelMarker
import com.app.hero.model.VersionedSource
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.first

class SoundEffectPlayer :
    ResourceDownloader(),
    VolumeControl {
    private val delegate = VolumeController()
    /**
     * Maps url to sample id; only samples that finished loading in time are stored, so a failed
     * url is tried again on the next request.
     */
    private val loadedIds by lazy { mutableMapOf<String?, Int>() }
    /**
     * Up to five effects can sound at once.
     */
    private val soundPool by lazy { createPool(maxStreams = 5) }
    /**
     * Has no replay, so each sample id reaches only collectors that are already subscribed.
     */
    private val loadFlow by lazy { MutableSharedFlow<Int>() }

    private suspend fun loadSoundId(resource: ModelMarker): Int? {
        // Only versioned sources have a url to fetch, so any other resource plays nothing.
        if (resource !is VersionedSource) return null
        return loadedIds[resource.url] ?: run {
            val path = loadRemoteResource(resource, DecryptTransform) ?: return null
            val soundId = soundPool.load(path, 1)
            // SoundPool.load returns 0 when it cannot load the file.
            if (soundId == 0) return null
            // Waits until the pool reports this sample as loaded, or gives up after two seconds.
            val loadedId = withTimeoutOrNull(2000L) {
                loadFlow.filter { it == soundId }.first()
            }
            // On timeout the sample is unloaded, so the pool does not hold a sample that has no
            // cache entry.
            if (loadedId == null) {
                soundPool.unload(soundId)
            } else {
                loadedIds[resource.url] = loadedId
            }
            loadedId
        }
    }

    private suspend fun resolveVolume(resource: ModelMarker): Float {
        return when (resource) {
            is TypedResource -> when (resource.type) {
                ResourceType.Gift -> loadVolume()
                ResourceType.LuckyBubble -> fetchVolume()
            }

            else -> 1f
        }
    }

    suspend fun applyResourceVolume(resource: ModelMarker?) {
        if (resource == null) return

        val soundId = loadSoundId(resource) ?: return
        val volume = resolveVolume(resource)
        // The stream id returned by play is not used.
        soundPool.playSound(soundId, volume)
    }

    fun unloadAll() {
        // Frees each cached sample, then clears the map so later requests load again.
        loadedIds.values.forEach(soundPool::unload)
        loadedIds.clear()
    }

    suspend fun awaitReady() {
        delegate.applySettings()
    }

    fun attachLoadListener(scope: CoroutineScope) {
        // Status 0 means success; failed loads publish nothing, so their waiter ends after two
        // seconds. The emit is launched in scope because the listener cannot suspend.
        soundPool.setOnLoadCompleteListener { _, sampleId, status ->
            if (status == 0) {
                scope.launch { loadFlow.emit(sampleId) }
            }
        }
    }

    companion object SoundPoolHelper {
        /**
         * Uses the Builder with music attributes on API 21 and up, the legacy constructor below
         * that; with playOnLoad each sample plays at full volume as soon as it loads.
         */
        fun createPool(maxStreams: Int = 1, playOnLoad: Boolean = false): SoundPool {
            val pool = if (Build.VERSION_CODES.LOLLIPOP <= Build.VERSION.SDK_INT) {
                SoundPool.Builder()
                    .setMaxStreams(maxStreams)
                    .setAudioAttributes(
                        AudioAttributes.Builder()
                            .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                            .setLegacyStreamType(AudioManager.STREAM_MUSIC)
                            .build(),
                    )
                    .build()
            } else {
                SoundPool(maxStreams, AudioManager.STREAM_MUSIC, 0)
            }
            if (playOnLoad) {
                pool.setOnLoadCompleteListener { soundPool, sampleId, status ->
                    if (status == 0) {
                        soundPool.playSound(sampleId)
                    }
                }
            }
            return pool
        }

        fun SoundPool.playSound(soundID: Int, volume: Float = 1f): Int {
            // Same volume on both channels, priority 0, no looping, normal rate; SoundPool returns
            // 0 if playback fails.
            return play(soundID, volume, volume, 0, 0, 1f)
        }
    }

    /**
     * These VolumeControl members pass straight to the delegate, so resolveVolume reads the same
     * state they change.
     */
    override suspend fun loadVolume(): Float {
        return delegate.loadVolume()
    }

    override suspend fun applyVolume(volume: Float) {
        delegate.applyVolume(volume)
    }

    override fun getVolume(): Float {
        return delegate.getVolume()
    }

    override fun setSingVolume(value: Float) {
        delegate.setSingVolume(value)
    }

    override suspend fun commitVolume(volume: Float) {
        delegate.commitVolume(volume)
    }

    override suspend fun fetchVolume(): Float {
        return delegate.fetchVolume()
    }
}
