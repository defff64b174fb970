/*
 * Holds a top and left pair of ints, both 0 until set; the setters apply no bounds.
 */
package app.model3;

public class Offset {
    private int top = 0;
    private int left = 0;

    public int getLeft() {
        return left;
    }

    public int getTop() {
        return top;
    }

    public void setLeft(int left) {
        this.left = left;
    }

    public void setTop(int top) {
        this.top = top;
    }
}
