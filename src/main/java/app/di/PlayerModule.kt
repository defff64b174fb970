package app.di

import android.content.Context
import app.core.AudioFocusHelper

class PlayerModule {
    /**
     * Builds a new AudioFocusHelper for the given context on every call.
     */
    fun providePlayer(context: Context): AudioFocusHelper = AudioFocusHelper(context)
}
