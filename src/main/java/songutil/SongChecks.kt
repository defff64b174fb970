package songutil

import com.app.hero.model.LiveSong

/** A room song is valid once it has its queue key (the time it was added). */
fun isValidSong(song: LiveSong?): Boolean = song != null && song.timestamp > 0
