/*
 * Delivers a single SongItem2 result to the implementing receiver.
 */
package app.listener;

import app.emoji.bean.SongItem2;

public interface ResultCallback {
    void onResult(SongItem2 songItem);
}
