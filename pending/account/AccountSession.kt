package account

import app.core.CurrentUser
import com.app.hero.model.LiveSong

/** The signed-in account that the live room acts for. */
class AccountSession

/** Whether the song was queued by the signed-in user. */
fun isMySong(song: LiveSong): Boolean = CurrentUser.isSelf(song.uid)
