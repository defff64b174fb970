package app.emoji.bean;

/**
 * One row of a search drop-down: the matched text and the kind tag of the field it came from.
 */
public class MatchResult2 {
    private final String text;
    private final int type;

    public MatchResult2(String text, int type) {
        this.text = text;
        this.type = type;
    }

    public String getText() {
        return text;
    }

    public int getType() {
        return type;
    }
}
