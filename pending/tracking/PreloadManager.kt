package tracking

import app.gift3.SoundEffectManager

/**
 * Readies what the live room plays before it is needed: the room's sound effects.
 */
class PreloadManager private constructor() {

    fun preload() {
        SoundEffectManager.get().init()
    }

    companion object {
        private val instance by lazy { PreloadManager() }

        @JvmStatic
        fun getInstance(): PreloadManager = instance
    }
}
