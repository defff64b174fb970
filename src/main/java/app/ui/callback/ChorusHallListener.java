package app.ui.callback;

import android.view.View;

import app.model.Record;

/**
 * Taps on a row of the chorus hall: the singer's avatar (with the user id), listen (with the id
 * of the song to play) and join the chorus (with the row's record).
 */
public interface ChorusHallListener {
    void onUserClick(View view, String userId);
    void onListen(String songId);
    void onJoinChorus(Record record);
}
