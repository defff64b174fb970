package app.emoji.bean;

/**
 * One cell of the share panel: the action id handed back to the listener when tapped, its label
 * and its icon.
 */
public class ShareItem {
    private final int type;
    private final String title;
    private final int iconResource;

    public ShareItem(int type, String title, int iconResource) {
        this.type = type;
        this.title = title;
        this.iconResource = iconResource;
    }

    public int getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public int getIconResource() {
        return iconResource;
    }
}
