package app.live2;

import app.gift2.GiftMessage;
import app.gift2.SongInfo2;
import app.gift2.UserInfo2;

/**
 * The start of a song, posted to the room manager's main handler: when it runs, the manager
 * starts the song for the performer with the prepared start message.
 */
public class SongStartTask implements Runnable {
    private final LiveRoomManager manager;
    private final UserInfo2 performer;
    private final String nickName;
    private final GiftMessage message;
    private final SongInfo2 song;
    private final boolean newSong;

    public SongStartTask(LiveRoomManager manager, UserInfo2 performer, String nickName, GiftMessage message,
                      SongInfo2 song, boolean newSong) {
        this.manager = manager;
        this.performer = performer;
        this.nickName = nickName;
        this.message = message;
        this.song = song;
        this.newSong = newSong;
    }

    @Override
    public void run() {
        LiveRoomManager.handleSongAdd(manager, performer, nickName, message, song, newSong);
    }
}
