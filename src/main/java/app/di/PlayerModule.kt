package app.di

import android.content.Context
import app.core.ContextHelper

class PlayerModule {
    /**
     * Builds a new ContextHelper for the given context on every call.
     */
    fun providePlayer(context: Context): ContextHelper = ContextHelper(context)
}
