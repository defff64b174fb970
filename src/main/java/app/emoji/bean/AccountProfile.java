/*
 * Holds one account's serializable profile: identity, session and token strings, paging and status
 * numbers, and a TimeWindow that decides when the profile counts as enabled. setCredentials writes
 * its two strings into that TimeWindow as start and end time, not into the token or refreshToken
 * fields. isEnabled reads the window back together with flag, so setFlag and setCredentials
 * together decide its result. Fields keep fixed defaults (pageSize 2, status -1, counters 0) until
 * a setter changes them.
 */
package app.emoji.bean;

import app.live.theme.TimeWindow;

import java.io.Serializable;

public class AccountProfile implements Serializable {

    private int userId;
    /**
     * Backing field for getLevel and setLevel; no accessor uses the name playCount.
     */
    private int playCount=0;
    private String sessionKey;
    private String accountName;

    private String avatarUrl;
    private String token;

    private String refreshToken;
    private String nickname;

    public String getSessionKey() {
        return sessionKey;
    }

    public String getAccountName() {
        return accountName;
    }

    public int getSortIndex() {
        return sortIndex;
    }

    public int getPageSize() {
        return pageSize;
    }

    public int getStatus() {
        return status;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public String getToken() {
        return token;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    /**
     * Returns playCount, the value stored by setLevel.
     */
    public int getLevel() {
        return playCount;
    }

    public String getNickname() {
        return nickname;
    }

    public int getUserId() {
        return userId;
    }

    /**
     * Token becomes the window's start time and refreshToken its end time; values stored by
     * setToken and setRefreshToken are left as they were.
     */
    public void setCredentials(String token,String refreshToken){
        this.authState.setStartTime(token);
        this.authState.setEndTime(refreshToken);
    }

    /**
     * True when flag is 0, the default, or when the TimeWindow reports itself active now. After
     * setFlag(1), for example, the result depends only on isActiveNow.
     */
    public Boolean isEnabled(){
        if(flag==0 || this.authState.isActiveNow())
            return true;
        return false;
    }
    public int getCount() {
        return count;
    }

    public void setUserId(int id) {
        this.userId = id;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setSessionKey(String sessionKey) {
        this.sessionKey = sessionKey;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public void setSortIndex(int sortIndex) {
        this.sortIndex = sortIndex;
    }

    /**
     * Stores into shuffleOrder, for which no getter is declared in this class.
     */
    public void setShuffleOrder(int order) {
        this.shuffleOrder=order;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setAvatarUrl(String avatar) {
        this.avatarUrl = avatar;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public void setLevel(int level) {
        this.playCount = level;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setFlag(int flag){this.flag=flag;}

    private int count=0;

    private int sortIndex = 0;

    private int shuffleOrder=0;

    private int pageSize = 2;

    /**
     * Stays -1 until setStatus is called.
     */
    private int status = -1;

    private int flag=0;
    /**
     * Created with each profile, so setCredentials and isEnabled can use it without a null check.
     */
    private TimeWindow authState =new TimeWindow();
}
