package bean;

/**
 * One share target of the share-with-text screen: whether it is ticked, its ticked and unticked
 * icons, the server's channel id (0 for targets shared on the phone) and the on-phone share type.
 */
public class ShareItem {
    private boolean selected;
    private final int openIcon;
    private final int closeIcon;
    private final int channel;
    private final int type;

    public ShareItem(boolean selected, int openIcon, int closeIcon, int channel, int type) {
        this.selected = selected;
        this.openIcon = openIcon;
        this.closeIcon = closeIcon;
        this.channel = channel;
        this.type = type;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public int getOpenIcon() {
        return openIcon;
    }

    public int getCloseIcon() {
        return closeIcon;
    }

    public int getChannel() {
        return channel;
    }

    public int getType() {
        return type;
    }
}
