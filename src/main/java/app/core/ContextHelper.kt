package app.core

import android.content.Context

/**
 * What PlayerModule provides for a player: the context it plays in.
 */
class ContextHelper(val context: Context)
