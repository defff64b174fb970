package app.model3;

/**
 * A user's cached balances: diamonds, gold, the tag count and the flag count, as the private
 * store keeps them per user id.
 */
public class UserBalance {
    private String userId;
    private int diamond;
    private int gold;
    private int tag;
    private int flag;

    public UserBalance(String userId, int diamond, int gold, int tag, int flag) {
        this.userId = userId;
        this.diamond = diamond;
        this.gold = gold;
        this.tag = tag;
        this.flag = flag;
    }

    public String getUserId() {
        return userId;
    }

    public int getDiamond() {
        return diamond;
    }

    public void setDiamond(int diamond) {
        this.diamond = diamond;
    }

    public int getGold() {
        return gold;
    }

    public void setGold(int gold) {
        this.gold = gold;
    }
}
