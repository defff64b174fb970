// Stand-in for the QQ share SDK's result listener (the SDK is not part of this build): the members
// that the app implements.
package qqshare;

public interface ShareUiListener {
    void onWarning(int code);

    void onComplete(Object response);

    void onError(AuthError error);

    void onCancel();
}
