package app.emoji.bean;

/**
 * One row of a search drop-down: the matched text and the kind tag of the field it came from.
 */
public class SearchSuggestion {
    private final String text;
    private final int type;

    public SearchSuggestion(String text, int type) {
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
