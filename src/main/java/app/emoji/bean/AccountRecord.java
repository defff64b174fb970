package app.emoji.bean;

/**
 * One account merge: its id and time, the two accounts' names and head images, the reason given
 * and the state ("1" or "2").
 */
public class AccountRecord {
    public String mergeId;
    public String mergeTime;
    public String userName1;
    public String headUrl1;
    public String userName2;
    public String headUrl2;
    public String reason;
    public String state;
}
