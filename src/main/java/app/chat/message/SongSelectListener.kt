/*
 * Receives the song a user picked from a song list or search panel.
 */
package app.chat.message

import app.emoji.bean.SongItem2

interface SongSelectListener {
    fun onSongSelected(item: SongItem2)
}
