// Stand-in for the QQ share SDK's error report (the SDK is not part of this build).
package qqshare;

public class AuthError {
}
