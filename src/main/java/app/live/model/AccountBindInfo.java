package app.live.model;

/**
 * One account's saved sign-in: the user id with the account name and password that
 * UserInfoStore keeps for it.
 */
public class AccountBindInfo {

    private final String userId;
    private String account;
    private final String password;

    public AccountBindInfo(String userId, String account, String password) {
        this.userId = userId;
        this.account = account;
        this.password = password;
    }

    public String getUserId() {
        return userId;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getPassword() {
        return password;
    }
}
