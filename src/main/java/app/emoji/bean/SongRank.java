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

    private String id;

    public void setId(String id) {
        this.id = id;
    }
    private String name;

    public void setName(String name) {
        this.name = name;
    }
    private String icon;

    public void setIcon(String icon) {
        this.icon = icon;
    }
    private int order;

    public void setOrder(int order) {
        this.order = order;
    }
}
