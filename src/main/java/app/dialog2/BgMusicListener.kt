/*
 * Callbacks for changes of the background track or the sound effect.
 */
package app.dialog2

interface BgMusicListener {
    fun onBgChanged(aBgId: String)

    /**
     * 《《《《《《《《《《《《音效》》》》》》》》》》》》
     */
    fun onAntChanged(antId: Int)
}
