/*
 * Serializable user profile holding a name, an icon, numeric counters, a level image with its
 * width and height, and a master user. toJson and fromJson convert it to and from a JSON string
 * using the same eleven keys in both directions. The level image width and height travel under the
 * keys levelImg_w and levelImg_h rather than under their field names.
 */
package app.gift2;

import java.io.Serializable;
import java.util.HashMap;

import org.json.JSONObject;

import app.util2.JsonUtil;

public class UserInfo implements Serializable {
   /**
    * Fixed serialVersionUID keeps Java serialisation of this class stable across builds.
    */
   private static final long serialVersionUID = 3439897227523924620L;

   private String userId;

   private String userName;
   private String userIcon;

   private int actorPrice;
   private int totalAssets;

   private String levelImg;
   private int levelImgW;

   private int levelImgH;

   private int userWorth;

   private String masterUserId;

   private String masterName;

   public UserInfo() {
   }

   /**
    * Null input returns null rather than a JSON string. Otherwise it builds a map of all eleven
    * fields, boxing the ints, and hands that map to JsonUtil for the text form.
    */
   public static String toJson(UserInfo userInfo) {
      if (userInfo == null)
         return null;

      HashMap<String, Object> map = new HashMap<>();
      map.put("userId", userInfo.getUserId());
      map.put("userName", userInfo.getUserName());
      map.put("userIcon", userInfo.getUserIcon());
      map.put("actorPrice", userInfo.getActorPrice());
      map.put("totalAssets", userInfo.getTotalAssets());
      map.put("userWorth", userInfo.getUserWorth());
      map.put("masterUserId", userInfo.getMasterUserId());
      map.put("masterName", userInfo.getMasterName());
      map.put("levelImg_w", userInfo.getLevelImgW());
      map.put("levelImg_h", userInfo.getLevelImgH());
      map.put("levelImg", userInfo.getLevelImg());
      return JsonUtil.toJsonString(map);
   }

   public static UserInfo fromJson(String userInfoString) {
      // Null, empty or whitespace-only input returns null; any other string yields a UserInfo
      // object.
      if (userInfoString == null || userInfoString.trim().length() <= 0)
         return null;

      UserInfo data = new UserInfo();
      // Any exception, such as malformed JSON thrown by the JSONObject constructor, is printed and
      // swallowed, so the caller gets a partly filled or all-default UserInfo instead of an error.
      // The fields are set in order, so a failure midway leaves the earlier fields set and the
      // later ones at their defaults.
      try {
         JSONObject json = new JSONObject(userInfoString);
         data.setUserId(JsonUtil.getJsonString(json, "userId"));
         data.setUserName(JsonUtil.getJsonString(json, "userName"));
         data.setUserIcon(JsonUtil.getJsonString(json, "userIcon"));

         data.setActorPrice(JsonUtil.getJsonInt(json, "actorPrice"));
         data.setTotalAssets(JsonUtil.getJsonInt(json, "totalAssets"));

         data.setUserWorth(JsonUtil.getJsonInt(json, "userWorth"));

         data.setMasterUserId(JsonUtil.getJsonString(json, "masterUserId"));
         data.setMasterName(JsonUtil.getJsonString(json, "masterName"));
         // Width and height use underscore keys that match toJson; renaming the key on only one
         // side breaks the round trip.
         data.setLevelImgW(JsonUtil.getJsonInt(json, "levelImg_w"));
         data.setLevelImgH(JsonUtil.getJsonInt(json, "levelImg_h"));
         data.setLevelImg(JsonUtil.getJsonString(json, "levelImg"));
      } catch (Exception exp) {
         exp.printStackTrace();
      }
      return data;
   }

   public int getActorPrice() {
      return actorPrice;
   }

   public String getLevelImg() {
      return levelImg;
   }

   public int getLevelImgH() {
      return levelImgH;
   }

   public int getLevelImgW() {
      return levelImgW;
   }

   public String getMasterName() {
      return masterName;
   }

   public String getMasterUserId() {
      return masterUserId;
   }

   public int getTotalAssets() {
      return totalAssets;
   }

   public String getUserIcon() {
      return userIcon;
   }

   public String getUserId() {
      return userId;
   }

   public String getUserName() {
      return userName;
   }

   public int getUserWorth() {
      return userWorth;
   }

   public void setActorPrice(int actorPrice) {
      this.actorPrice = actorPrice;
   }

   public void setLevelImg(String levelImg) {
      this.levelImg = levelImg;
   }

   public void setLevelImgH(int levelImgH) {
      this.levelImgH = levelImgH;
   }

   public void setLevelImgW(int levelImgW) {
      this.levelImgW = levelImgW;
   }

   public void setMasterName(String masterName) {
      this.masterName = masterName;
   }

   public void setMasterUserId(String masterUserId) {
      this.masterUserId = masterUserId;
   }

   public void setTotalAssets(int totalAssets) {
      this.totalAssets = totalAssets;
   }

   public void setUserIcon(String userIcon) {
      this.userIcon = userIcon;
   }

   public void setUserId(String userId) {
      this.userId = userId;
   }

   public void setUserName(String userName) {
      this.userName = userName;
   }

   public void setUserWorth(int userWorth) {
      this.userWorth = userWorth;
   }
}
