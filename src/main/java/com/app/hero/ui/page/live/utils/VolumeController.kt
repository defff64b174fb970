/*
 * Keeps live room volume settings in memory, loading them lazily from LiveSoundVolumeDb on first
 * access. The setters only change that loaded object, and nothing reaches the database until
 * applySettings saves it.
 */
package com.app.hero.ui.page.live.utils

import app.live.honor.LiveSoundVolumeDb

class VolumeController : VolumeControl {
    /**
     * Both are lazy; the first read of settings creates the database object and loads the volumes
     * once.
     */
    private val db = lazy { LiveSoundVolumeDb() }
    private val settings = lazy { db.value.loadVolumes() }
    /**
     * loadVolume and commitVolume use giftVolume, fetchVolume and applyVolume use rewardVolume,
     * and getVolume and setSingVolume use singVolume.
     */
    override suspend fun loadVolume(): Float {
        return settings.value.run {
            giftVolume
        }
    }

    override fun getVolume(): Float {
        return settings.value.run {
            singVolume
        }
    }

    override suspend fun applyVolume(volume: Float) {
        return settings.value.run {
            rewardVolume = volume
        }
    }

    override suspend fun fetchVolume(): Float {
        return settings.value.run {
            rewardVolume
        }
    }

    override suspend fun commitVolume(volume: Float) {
        return settings.value.run {
            giftVolume = volume
        }
    }

    override fun setSingVolume(volume: Float) {
        return settings.value.run {
            singVolume = volume
        }
    }

    /**
     * Saves the loaded settings object as it stands. Called before any read, it first loads the
     * volumes and then writes them back unchanged.
     */
    suspend fun applySettings() {
        db.value.saveVolumes(settings.value)
    }
}
