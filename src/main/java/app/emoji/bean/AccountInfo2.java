package app.emoji.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * A user's account data as the account API, the account database and the account pages read and
 * write it. Plain bean: unset strings stay null and unset ints stay 0.
 */
public class AccountInfo2 {
    /** Group ids of the signed-in talent account, in the order they were added. */
    private static final List<String> groupIdList = new ArrayList<>();

    // Profile, as parsed from the user info response.
    public String userId;
    public String nickName;
    public String level;
    public String sex;
    public String province;
    public String city;
    public String point;
    public String rank;
    public String headUrl;
    public String singTitle;
    public int attentionCount;
    public int fansCount;
    public int favoriteCount;
    public int shareCount;
    public String intro;
    public String school;
    public String ksongGroup;
    public String kgId;
    public int activateFlag;

    // Login and binding state.
    public String areaCode;
    public String phoneNum;
    public String email;
    public String account;
    public String defaultAccount;
    public int defaultPass;
    public String qqLogin;
    public String wechatLogin;
    public String facebookLogin;
    public String appleLogin;
    public String aName;
    public String qqName;
    public String wechatName;
    public String fbName;
    public String talentName;
    public int idBindStatus;
    public int accountState;
    public int accountCancellationState;
    public int modify;
    public int register;

    // Sign-in session, profile extras of a phone sign-in, and the numeric ID's modify count.
    public String token;
    public String loginType;
    public String signature;
    public String location;
    public String recordKey;
    public int idModifyCount;

    // Recent login rows.
    public String accountType;
    public String avatarUrl;
    public String nickname;
    public String contact;
    public String countryCode;

    // Talent ranking area.
    public String uid;
    public String area;
    public String abroadArea;
    public String groupIds;

    // Song fields copied in from a user's song profile.
    public String songId;
    public String url;
    public String lyricUrl;
    public String lyric;
    public String artist;
    public String album;
    public String coverUrl;
    public String fileName;

    public static void addGroupId(String groupId) {
        groupIdList.add(groupId);
    }
}
