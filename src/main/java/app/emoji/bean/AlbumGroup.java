/*
 * Named group of TrackBrief entries with a cover URL; all fields start null.
 */
package app.emoji.bean;

import java.util.ArrayList;

public class AlbumGroup {
    public String name=null;
    public ArrayList<TrackBrief> tracks=null;
    public String coverUrl=null;
}
