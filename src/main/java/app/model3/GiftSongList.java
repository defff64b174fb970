/*
 * Pairs a song list with a public name and a timestamp; songs starts null and timestamp -1, so an
 * untouched instance returns those until its setters run.
 */
package app.model3;

import java.util.ArrayList;

public class GiftSongList {
    private ArrayList<Song> songs;
    private long timestamp = -1;

    public String name = null;
    public ArrayList<Song> getSongs() {
        return songs;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setSongs(ArrayList<Song> songs) {
        this.songs = songs;
    }


    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

}
