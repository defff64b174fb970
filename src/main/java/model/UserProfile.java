package model;

/** The signed-in user's profile as the live room shows it; role 3 is a VIP. */
public class UserProfile {
    public String nickname;
    public String avatarUrl;
    public int level;
    public int wealthLevel;
    public int charmLevel;
    public String frameUrl;
    public AvatarFrame avatarFrame;
    public int role;
}
