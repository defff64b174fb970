// Stand-in for the QQ share SDK's error report (the SDK is not part of this build).
package qqshare;

public class AuthError {
    /** The SDK's error code. */
    public int errorCode;

    /** The text shown to the user. */
    public String errorMessage;

    public AuthError() {
    }

    public AuthError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }
}
