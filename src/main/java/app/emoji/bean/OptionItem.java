package app.emoji.bean;

/**
 * One entry of a settings or menu list: a titled item with its value, kind and version.
 */
public class OptionItem {
    public String title;
    public String description;
    public String value;
    public int type;
    public String iconUrl;
    public String itemKey;
    public int version;
}
