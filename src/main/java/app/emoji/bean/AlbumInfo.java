/*
 * Holds an album's id, name, track count, cover, artists, publish time and intro; id starts at -1.
 */
package app.emoji.bean;

import java.util.ArrayList;

public class AlbumInfo {
    public int id = -1;
    public String name = null;
    public int trackCount = 0;
    public String cover = null;
    public ArrayList<NamedItem> artists = null;
    public String publishTime = null;
    public String intro = null;
}
