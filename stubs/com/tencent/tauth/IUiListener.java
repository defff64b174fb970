// Stand-in for the QQ sign-in/share SDK's result listener (the SDK is not part of this build),
// with the member names that the app's listeners implement: a = warning, b = complete, c = error.
package com.tencent.tauth;

public interface IUiListener {
    void a(int code);

    void b(Object response);

    void c(UiError error);

    void onCancel();
}
