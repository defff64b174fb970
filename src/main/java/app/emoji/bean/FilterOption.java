/*
 * A labelled filter choice with a selected flag; the no-argument constructor gives the label "全部",
 * unselected, while the other sets both.
 */
package app.emoji.bean;

public class FilterOption {
    public String label = "全部";
    public boolean selected = false;

    public FilterOption() {

    }

    public FilterOption(String label, boolean selected) {
        this.label = label;
        this.selected = selected;
    }

    public String getLabel() {
        return label;
    }

    public boolean isSelected() {
        return selected;
    }
}
