package app.model4;

/**
 * A user that a profile lists among its relations, with the name of the relation; the friend strip
 * shows its avatar (iconUrl).
 */
public class Relation extends Chapter {
    public String userId;
    public String relationName;
    public String nickname;
}
