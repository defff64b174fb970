package app.pitch;

/**
 * Mutable integer x/y pair; both fields start at 0.
 */
public class Point2 {
    public int x;
    public int y;
}
