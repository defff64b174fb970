package app.model3;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Serializable group of GiftItem children. children starts as an empty list, so it is not null
 * unless it is reassigned.
 */
public class GiftGroup implements Serializable {
    private int index = 0;
    private List<String> tags;
    private String label = null;

    public String title = null;

    public ArrayList<GiftItem> children = new ArrayList<>();

    /** The ids of the section's gifts that are free to try, each between "|" marks. */
    public String tryGiftIds = null;

    public List<String> getTags() {
        return tags;
    }

    /**
     * Never returns null: a null label yields a fixed placeholder text instead.
     */
    public String getLabel() {
        return label != null ? label:"未知";
    }


    public int getIndex() {
        return index;
    }

    public void setTags(List<String> tags) {
        this.tags = tags;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
