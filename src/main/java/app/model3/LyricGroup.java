package app.model3;

import java.util.ArrayList;

/**
 * Titled list of model3 Item entries. entries starts null, so getEntries may return null until
 * setEntries runs.
 */
public class LyricGroup {
    private ArrayList<Item> entries = null;

    private String title = null;

    private String subtitle = null;

    public String getSubtitle() {
        return subtitle;
    }

    public String getTitle() {
        return title;
    }

    public ArrayList<Item> getEntries() {
        return entries;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setEntries(ArrayList<Item> entries) {
        this.entries = entries;
    }

    /** The coin balance of a poster reply, which the poster dialog reads as the subtitle. */
    public void setRuleUrl(String ruleUrl) {
        this.subtitle = ruleUrl;
    }
    private java.util.ArrayList<PosterItem> posters;

    public java.util.ArrayList<PosterItem> getPosters() {
        return posters;
    }


    /** The posters also stand in entries, as the poster grid reads them. */
    public void setPosters(java.util.ArrayList<PosterItem> posters) {
        this.posters = posters;
        entries = new ArrayList<Item>();
        for (PosterItem poster : posters) {
            entries.add(poster.toItem());
        }
    }
}
