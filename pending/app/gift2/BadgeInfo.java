package app.gift2;

/**
 * The pieces of a level's avatar frame, p1..p8 of the level table. The user card reads the first
 * five in its own order: top, left top, right top, left, right.
 */
public class BadgeInfo {

    public String part1;
    public String part2;
    public String part3;
    public String part4;
    public String part5;
    public String part6;
    public String part7;
    public String part8;

    public String getTopUrl() {
        return part1;
    }

    public String getLeftTopUrl() {
        return part2;
    }

    public String getRightTopUrl() {
        return part3;
    }

    public String getLeftUrl() {
        return part4;
    }

    public String getRightUrl() {
        return part5;
    }
}
