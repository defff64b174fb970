/*
 * Serializable mutable holder for one KTV note, filled field by field by KtvNoteRepository's
 * parser and read by KtvNoteItemView. Unset fields keep kind 1, index -1 and empty strings. Kind 3
 * routes the note to SVGA playback; any other kind is shown as an image.
 */
package app.ktv

import java.io.Serializable

class KtvNote : Serializable {

    private var kind = 1

    private var index = -1

    private var url = ""

    private var extra = ""

    private var lyric = ""

    fun getExtra(): String {
        return extra
    }

    fun getIndex(): Int {
        return index
    }

    /**
     * 1-图片，2-GIF，3-SVGA
     */
    fun getKind(): Int {
        return kind
    }

    fun getUrl(): String {
        return url
    }

    fun getLyric(): String {
        return lyric
    }

    fun setExtra(extra: String) {
        this.extra = extra
    }

    fun setIndex(index: Int) {
        this.index = index
    }

    fun setKind(kind: Int) {
        this.kind = kind
    }

    fun setUrl(url: String) {
        this.url = url
    }

    fun setLyric(lyric: String) {
        this.lyric = lyric
    }
    
}
