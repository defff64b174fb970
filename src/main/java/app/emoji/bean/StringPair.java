package app.emoji.bean;

/**
 * Two independent strings, each null until set.
 */
public class StringPair {
    private String first=null;
    private String second=null;

    public void setSecond(String second) {
        this.second = second;
    }

    public String getSecond() {
        return second;
    }

    public String getFirst() {
        return first;
    }

    public void setFirst(String first) {
        this.first = first;
    }
}
