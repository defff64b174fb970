// Stand-in for the QQ share SDK's result listener (the SDK is not part of this build): the members
// that the app implements. It is also the SDK's UI listener, so the sign-in and share helpers that
// take an IUiListener hand their results on to it (warning, complete, error with its message).
package qqshare;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

public interface ShareUiListener extends IUiListener {
    void onWarning(int code);

    void onComplete(Object response);

    void onError(AuthError error);

    void onCancel();

    @Override
    default void a(int code) {
        onWarning(code);
    }

    @Override
    default void b(Object response) {
        onComplete(response);
    }

    @Override
    default void c(UiError error) {
        onError(error == null ? new AuthError() : new AuthError(error.a, error.b));
    }
}
