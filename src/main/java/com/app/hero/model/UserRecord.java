package com.app.hero.model;

public interface UserRecord extends UidUser {
    int getRank();
    int getLevel2();

    final class UserRecordUtil {
        public static String asUidString(UserRecord record) {
            // The string form comes from the numeric uid, not from getUserId.
            return UidUser.UidUserHelper.uidAsString(record);
        }
    }
}
