/*
 * A playlist's id, name, cover and description; id starts at -1.
 */
package app.emoji.bean;

public class PlaylistInfo {
    public int id = -1;
    public String name = null;
    public String cover = null;
    public String desc = null;
}
