/*
 * Describes a named, titled list of LocalSong tracks with a count, description, offset, limit and
 * enabled flag, through plain setters and getters. count is stored apart from the list, so nothing
 * keeps it equal to the number of tracks.
 */
package app.emoji.bean;

import java.util.ArrayList;

public class TrackList {
    private ArrayList<LocalSong> tracks = null;
    private int count = 0;
    private String name = null;
    private boolean enabled = false;
    private String title = null;
    private int offset = 0;
    private int limit = 0;
    private String description = null;

    public TrackList() {
    
    }

    /**
     * Any nonzero value enables, including negatives: 0 gives false, while 1 or -1 gives true.
     */
    public void setEnabled(int enabled) {
        if (enabled == 0) {
            this.enabled = false;
        } else {
            this.enabled = true; 
        }
    }

    public String getTitle() {
        return title;
    }

    public int getCount() {
        return count;
    }

    public String getName() {
        return name;
    }

    public ArrayList<LocalSong> getTracks() {
        return tracks;
    }

    public boolean isEnabled() {
        return enabled;
    }
    
    public void setTitle(String title) {
        this.title = title;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setDescription(String desc) {
        this.description = desc;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTracks(ArrayList<LocalSong> tracks) {
        this.tracks = tracks;
    }
}
