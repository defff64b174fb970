package app.emoji.bean;

import app.gift2.RoomDetail;

import java.util.ArrayList;

public class RoomSearchPage {
    /**
     * Starts at 888 with hasMore false and items null until filled.
     */
    public int responseCode = 888;

    public String nextToken=null;

    public String message = null;
    public boolean hasMore = false;
    public ArrayList<RoomDetail> items = null;
}
