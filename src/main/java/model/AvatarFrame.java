package model;

/** A frame drawn around a user's avatar: its picture, an animation link, its type and whether it animates. */
public class AvatarFrame {
    public final String imageUrl;
    public final String animUrl;
    public final int type;
    public final boolean animated;

    public AvatarFrame(String imageUrl, String animUrl, int type, boolean animated) {
        this.imageUrl = imageUrl;
        this.animUrl = animUrl;
        this.type = type;
        this.animated = animated;
    }
}
