/*
 * Pairs a session token with a UserProfile; both start null and are read and replaced through
 * plain getters and setters.
 */
package app.live.model;

public class UserSession {

    private String sessionToken = null;
    private UserProfile profile = null;

    public String getSessionToken() {
        return sessionToken;
    }

    public UserProfile getProfile() {
        return profile;
    }

    public void setSessionToken(String sessionToken) {
        this.sessionToken = sessionToken;
    }

    public void setProfile(UserProfile profile) {
        this.profile = profile;
    }
}
