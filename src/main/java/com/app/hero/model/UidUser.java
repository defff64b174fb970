package com.app.hero.model;

public interface UidUser extends UserInfo {
    long getUid();
    @Override
    String getUserId();

    final class UidUserHelper {
        public static String uidAsString(UidUser user) {
            // Always a decimal string, for example uid 42 gives "42".
            return String.valueOf(user.getUid());
        }
    }
}
