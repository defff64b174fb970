package app.emoji.bean;

import java.util.ArrayList;

public class TrackPage {
    public int total=0;

    public String cursor=null;

    /**
     * Stays null until a page of results is assigned.
     */
    public ArrayList<SongItem2> tracks=null;
    /**
     * Starts true, so a page counts as continuing until told otherwise.
     */
    public boolean hasMore=true;

    public String token=null;

    public int code;
    public String message;
}
