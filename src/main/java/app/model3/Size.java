/*
 * Holds a width and height, both 0 until set; negative values are stored as given.
 */
package app.model3;

public class Size {
    private int width = 0;
    private int height = 0;

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }
}
