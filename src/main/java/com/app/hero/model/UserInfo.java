package com.app.hero.model;

/**
 * User identity that UidUser and UserRecord build on.
 */
public interface UserInfo {
    String getUserId();
    String getUserName();
    String getUserAvatar();
}
