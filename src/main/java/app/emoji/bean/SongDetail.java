/*
 * Describes one song's ids, names, flags, storage and links, with child SongDetail entries nested
 * under it. children starts as an empty list, so entries can be added without a null check;
 * sourceType, size and level default to 0.
 */
package app.emoji.bean;

import java.util.ArrayList;

public class SongDetail {
    public String songId;
    public String name;
    public String artist;
    public String album;
    public int trackNo;
    public boolean hasVideo;
    public boolean isFavorite = false;
    public boolean isLocal = false;
    public boolean isBackup = false;
    public int sourceType = 0;
    public String path = null;
    public int size = 0;
    public String url = null;
    public String coverUrl = null;
    public ArrayList<SongDetail> children = new ArrayList<>();
    public String lyricsId = null;
    public boolean isDownloaded = false;
    public String format = null;
    public String extra = null;
    public int level = 0;
}
