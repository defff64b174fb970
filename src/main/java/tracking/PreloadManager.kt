package tracking

import app.gift3.LiveResourceManager

/**
 * Readies what the live room shows before it is needed: the room resource table is read from the
 * cached (or bundled) config, with no download.
 */
class PreloadManager private constructor() {

    fun preload() {
        LiveResourceManager.instance.loadResources(null, -1)
    }

    companion object {
        private val shared by lazy { PreloadManager() }

        @JvmStatic
        fun getInstance(): PreloadManager = shared
    }
}
