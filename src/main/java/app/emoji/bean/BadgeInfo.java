package app.emoji.bean;

/**
 * A badge on a user's profile: its name, icon, link and type.
 */
public class BadgeInfo {
    public String name;
    public String iconUrl;
    public String linkUrl;
    public int type;
}
