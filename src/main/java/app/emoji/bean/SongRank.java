package app.emoji.bean;

import java.util.Comparator;

/**
 * Acts as its own comparator. compare reads only its arguments, so any instance, even an empty
 * one, can sort a list by ascending rank.
 */
public class SongRank implements Comparator<SongRank> {
    private String songId = null;
    private String title = null;
    private String artist = null;
    private int rank = 0;

    public SongRank() {

    }

    public int compare(SongRank s1, SongRank s2) {
        return s1.getRank() -s2.getRank();
    }

    public String getTitle() {
        return title;
    }

    public String getArtist() {
        return artist;
    }
    
    public int getRank() {
        return rank;
    }

    public String getSongId() {
        return songId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }
    
    public void setRank(int rank) {
        this.rank = rank;
    }

    public void setSongId(String songId) {
        this.songId = songId;
    }

    /** A menu entry's link, which the room page opens from the artist. */
    public void setId(String id) {
        this.artist = id;
    }

    /** A menu entry's name, which the menu adapter reads as the song id. */
    public void setName(String name) {
        this.songId = name;
    }

    /** A menu entry's icon, loaded from the title. */
    public void setIcon(String icon) {
        this.title = icon;
    }

    /** A menu entry's place, which the comparator reads as the rank. */
    public void setOrder(int order) {
        this.rank = order;
    }
}
