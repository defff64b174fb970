package task;

/** What a room share carries: a title, the text and the link. */
public class ShareContent {
    public String title;
    public String text;
    public String url;

    public ShareContent(String title, String text, String url) {
        this.title = title;
        this.text = text;
        this.url = url;
    }
}
