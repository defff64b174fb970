/*
 * Bundles the Android context, analytics, chat and entry DAOs, sound and audio-focus helpers and a
 * user repository behind one interface. Callers can only get an instance through the companion
 * create, which passes every argument in order to a private data class. That class can't be named
 * or built elsewhere, so adding a dependency means changing the interface, create and the class
 * together.
 */
package com.app.hero.ui.page.live.utils

import android.content.Context
import app.core.AudioFocusHelper
import app.dao.ChatDao
import app.dao.EntryDao
import app.dao.KeyedEntryDao
import app.factory.AnalyticsEvent

interface LiveRoomHelper {
    val context: Context
    val logManager: AnalyticsEvent
    val liveDao: ChatDao
    val soundManager: SoundEffectPlayer
    val audioFocusManager: AudioFocusHelper
    val repository: LiveRoomUserRepository
    val hostBgMusicDao: EntryDao

    companion object {
        fun create(
            context: Context,
            logManager: AnalyticsEvent,
            liveDao: ChatDao,
            downloadDao: KeyedEntryDao,
            soundManager: SoundEffectPlayer,
            audioFocusManager: AudioFocusHelper,
            repository: LiveRoomUserRepository,
            hostBgMusicDao: EntryDao,
        ): LiveRoomHelper {
            return RealOkeLiveContext(
                context,
                logManager,
                liveDao,
                downloadDao,
                soundManager,
                audioFocusManager,
                repository,
                hostBgMusicDao,
            )
        }
    }

    /**
     * downloadDao is stored but not part of the interface, so only this class can reach it. Being
     * a data class, equality and hashCode compare all eight dependencies.
     */
    private data class RealOkeLiveContext(
        override val context: Context,
        override val logManager: AnalyticsEvent,
        override val liveDao: ChatDao,
        val downloadDao: KeyedEntryDao,
        override val soundManager: SoundEffectPlayer,
        override val audioFocusManager: AudioFocusHelper,
        override val repository: LiveRoomUserRepository,
        override val hostBgMusicDao: EntryDao,
    ) : LiveRoomHelper
}
