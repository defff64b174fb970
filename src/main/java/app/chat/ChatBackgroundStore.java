/*
 * Keeps chat background file paths in string preferences through PrefsHelper, keyed by a prefix
 * plus the user id, with "|" and a chat id added for per-chat entries. The getters pass null as
 * the default, so a key never written yields null.
 */
package app.chat;

import app.util2.PrefsHelper;

public class ChatBackgroundStore {

        public static String getUserBackground(String uid) {
            return PrefsHelper.getStringPref("user_chat_background" + uid,
                    null);
        }
    
        /**
         * For uid "7" and groupChatId "42" this reads key "group_chat_background7|42", the same
         * key saveGroupBackground writes.
         */
        public static String getGroupBackground(String uid,
                String groupChatId) {
            return PrefsHelper.getStringPref("group_chat_background" + uid + "|"
                    + groupChatId, null);
        }
    
        /**
         * The "|" separator keeps this per-chat key distinct from the global key that
         * setUserBackground writes for the same uid.
         */
        public static String getUserBackgroundIn(String uid,
                String userChatId) {
            return PrefsHelper.getStringPref("user_chat_background" + uid + "|"
                    + userChatId, null);
        }
    
        public static void setUserBackground(String uid, String filePath) {
            PrefsHelper.putStringPref("user_chat_background" + uid, filePath);
        }
    
        /**
         * Returns the preference key it wrote, so a caller can keep it.
         */
        public static String saveGroupBackground(String uid,
                String groupChatId, String filePath) {
            String id = "group_chat_background" + uid + "|" + groupChatId;
            PrefsHelper.putStringPref(id, filePath);
            return id;
        }
    
        public static String saveUserBackground(String uid, String userChatId,
                String filePath) {
            String id = "user_chat_background" + uid + "|" + userChatId;
            PrefsHelper.putStringPref(id, filePath);
            return id;
        }
}
