package app.emoji.bean;

/**
 * Plain holder; every field starts null and is read directly.
 */
public class TrackBrief {
    public String title=null;
    public String artist=null;
    public String cover=null;
    public String id=null;
}
