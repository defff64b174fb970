/*
 * Builds the live-room helper from its storage, audio, analytics and repository dependencies. It
 * hands out the live SDK either by initializing it with that helper or by fetching the existing
 * instance.
 */
package com.app.hero.ui.page.live

import android.content.Context
import app.dao.ChatDao
import app.dao.EntryDao
import app.dao.KeyedEntryDao
import app.core.AudioFocusHelper
import app.factory.AnalyticsEvent
import com.app.hero.ui.page.live.utils.LiveRoomSdk
import com.app.hero.ui.page.live.utils.LiveRoomHelper
import com.app.hero.ui.page.live.utils.LiveRoomUserRepository
import com.app.hero.ui.page.live.utils.OkeLiveSdk
import com.app.hero.ui.page.live.utils.SoundEffectPlayer

class LiveModuleProvider {
    fun createController(
        context: Context,
        logManager: AnalyticsEvent,
        liveDao: ChatDao,
        downloadDao: KeyedEntryDao,
        soundManager: SoundEffectPlayer,
        audioFocusManager: AudioFocusHelper,
        repository: LiveRoomUserRepository,
        hostBgMusicDao: EntryDao
    ): LiveRoomHelper {
        // All eight dependencies are passed through unchanged, in the order they are declared
        // here.
        return LiveRoomHelper.create(
            context,
            logManager,
            liveDao,
            downloadDao,
            soundManager,
            audioFocusManager,
            repository,
            hostBgMusicDao
        )
    }

    /**
     * The parameter named context is the helper built by createController.
     */
    fun provideSdk(context: LiveRoomHelper): LiveRoomSdk =
        OkeLiveSdk.initialize(context)

    /**
     * Calls OkeLiveSdk.get() without initializing anything, unlike provideSdk.
     */
    fun provideDefaultSdk(): LiveRoomSdk = OkeLiveSdk.get()
}
