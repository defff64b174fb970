/*
 * Songs and RoomDetail artists with code and message; code starts at -100, success at true.
 */
package app.emoji.bean;

import java.util.ArrayList;

import app.gift2.RoomDetail;

public class SearchResult {
    public int code = -100;
    public String message = null;
    public ArrayList<SongDetail> songs = null;
    public ArrayList<RoomDetail> artists = null;
    public boolean success = true;
}
