package app.emoji.bean;

/**
 * Plain holder; all three fields start null and nothing here checks them.
 */
public class AuthInfo {
    public String token;
    public String userName;
    public String password;
}
