/*
 * Joins the live and extended song types and adds the song's lyric sentences.
 */
package com.app.hero.ui.page.live.utils

import com.app.hero.model.ExtendedSong
import com.app.hero.model.LiveSong
import app.karaoke.player.LyricSentence

interface LiveCurrentSong : LiveSong, ExtendedSong {
    val songs: List<LyricSentence>
}
