package app.order;

/**
 * Plain song record. Cover, extra and sourceCover start as null.
 */
public class SongEntry {
    public String artist;
    public String cover = null;
    public String extra = null;
    public int sortIndex;
    public String sourceCover = null;
    public String title;

    public String album;
    /** The page an advert opens when tapped. */
    public String url;
}
