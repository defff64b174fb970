package app.core

import android.content.Context

/**
 * Audio focus of the live room, handed to the room helper with the app's context.
 */
class AudioFocusManager(val context: Context)
