/*
 * Receives song add, remove, update, replace, select, delete and toggle events, each carrying some
 * of a time, user string, UserInfo2 or success flag.
 */
package app.listener;

import app.gift2.UserInfo2;

public interface SongChangeCallback {
    void onSongAdded(long time, String user);

    void onSongRemoved(long time, String user);

    void onSongUpdated(UserInfo2 user, boolean success);

    void onSongReplaced(long time, UserInfo2 user);

    void onSongSelected(UserInfo2 user);

    void onSongDeleted(long time);

    void onSongToggled(UserInfo2 user, boolean success);
}
