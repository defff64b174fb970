/*
 * Holds a user's identity and profile strings; every field is set through a setter, and only the
 * user id can also be read back.
 */
package app.live.model;

public class UserInfo {

    private String userId = null;
    private String token = null;
    /**
     * Login type starts as "0"; every other field starts null until it is set.
     */
    private String loginType = "0";
    private String nickname = null;
    private String avatar = null;
    private String phone = null;
    private String email = null;
    private String sex = null;
    private String birthday = null;
    private String region = null;


    public String getUserId() {
        return userId;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public void setLoginType(String loginType) {
        this.loginType = loginType;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }


}
