/*
 * Holds one account's login and linked profile names and moves them to and from JSON, under keys
 * such as userPwd for password and qName, wName and fName for the names. parseJson and toJson must
 * use the same keys for a saved account to read back. toJson stamps lastUpdateTime, which
 * isUpdatedToday compares with the current time.
 */
package app.emoji.bean;

import org.json.JSONException;
import org.json.JSONObject;

import app.util2.TimeUtils;

public class AccountInfo {
    public String account;
    public String password;
    public String accountType;
    public String wechatName;
    public String kgId;
    public String qqName;
    public String fbName;
    public String userId;
    public String lastUpdateTime = null;
    public String areaCode = null;

    /**
     * Missing keys give empty strings through optString; text that is not a JSON object fails in
     * the constructor, is printed, and changes no field.
     */
    public void parseJson(String content) {
        try {
            JSONObject json = new JSONObject(content);
            account =  json.optString("account");
            password =  json.optString("userPwd");
            accountType = json.optString("accountType");
            kgId =  json.optString("kgId");
            qqName = json.optString("qName");
            wechatName = json.optString("wName");
            fbName = json.optString("fName");
            lastUpdateTime = json.optString("lastUpdateTime");
            areaCode = json.optString("areaCode");
        } catch (Exception ex)  {
            ex.printStackTrace();
        }
    }

    public  boolean isUpdatedToday() {
        try {
            String nowTime = TimeUtils.now();
            String[] nowTokens = null;
            String[] lastUpdateTokens = null;
            if (nowTime != null) {
                nowTokens = nowTime.split(" ");
            }
            if (lastUpdateTime != null) {
                lastUpdateTokens = lastUpdateTime.split(" ");
            }
            // Returns false only when both stamps contain a space and their parts before the first
            // space differ: "a x" against "b y" gives false. Null, empty or spaceless stamps, or
            // any exception, give true.
            if (nowTokens != null && lastUpdateTokens != null && nowTokens.length >= 2 && lastUpdateTokens.length >= 2
                    && !nowTokens[0].equals(lastUpdateTokens[0])) {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    public String toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("account", account);
            json.put("userPwd", password);
            json.put("accountType", accountType);
            json.put("kgId", kgId);
            json.put("qName", qqName);
            json.put("wName", wechatName);
            json.put("fName", fbName);
            // Serializing restamps this object's own lastUpdateTime; in org.json, put with a null
            // value leaves that key out.
            lastUpdateTime = TimeUtils.now();
            json.put("lastUpdateTime", lastUpdateTime);
            if (areaCode != null) {
                json.put("areaCode", areaCode);
            }
        } catch (JSONException ex) {
        }
        return json.toString();
    }

    public String token;
}
