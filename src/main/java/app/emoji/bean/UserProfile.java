/*
 * Serializable holder for one user's id, nickname, token, avatar, contact details, region, level,
 * VIP flag and friend list, each read and written through its own getter and setter with no
 * checks. No serialVersionUID is declared, so Java derives one from the class shape, and changes
 * to it can make earlier serialized profiles unreadable. Serializing a profile with friends needs
 * each Item to be Serializable too, or writing throws NotSerializableException.
 */
package app.emoji.bean;

import java.io.Serializable;
import java.util.ArrayList;

import app.order.Item;

public class UserProfile implements Serializable {
    private String userId = null;
    private String nickname = null;
    private String token = null;
    private String avatarUrl = null;
    private String email = null;
    /**
     * Null until setFriends runs, so readers must check for null; the list is kept by reference,
     * not copied.
     */
    private ArrayList<Item> friends = null;
    private String phone = null;
    private String province = null;
    /**
     * Defaults to 0 when never set.
     */
    private int level = 0;
    private String city = null;
    private boolean vip = false;
    private String region = null;

    public UserProfile() {
    }

    public String getUserId() {
        return userId;
    }

    public String getNickname() {
        return nickname;
    }

    public String getToken() {
        return token;
    }

    public String getEmail() {
        return email;
    }

    public String getRegion() {
        return region;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }
    
    public ArrayList<Item> getFriends() {
        return friends;
    }
    
    public String getPhone() {
        return phone;
    }

    public String getProvince() {
        return province;
    }

    public int getLevel() {
        return level;
    }

    public String getCity() {
        return city;
    }

    public boolean isVip() {
        return vip;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setVip(boolean isVip) {
        this.vip = isVip;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public void setFriends(ArrayList<Item> friends) {
        this.friends = friends;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setProvince(String province) {
        this.province = province;
    }
    
    public void setLevel(int level) {
        this.level = level;
    }
    
    public void setCity(String city) {
        this.city = city;
    }
}
