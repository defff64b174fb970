package app.model4;

/**
 * A user that a profile lists among its relations, with the name of the relation.
 */
public class Relation {
    public String userId;
    public String relationName;
    public String nickname;
    public String avatarUrl;
}
