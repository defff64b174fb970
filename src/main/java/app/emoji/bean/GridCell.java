package app.emoji.bean;

/**
 * Grid cell size with a label and a position. Numbers start at 0 and the label starts null.
 */
public class GridCell {
    private int width=0;

    private int height=0;

    private String label=null;
    private int index=0;

    public int getWidth(){
        return this.width;
    }
    public int getHeight() {
        return height;
    }

    public int getIndex() {
    return index;
}
    public void setIndex(int index) {
        this.index = index;
    }
    public String getLabel() {
        return this.label;
    }
    public void setWidth(int width) {
        this.width = width;
    }
    public void setHeight(int height) {
        this.height = height;
    }
    public void setLabel(String label) {
        this.label = label;
    }
}
