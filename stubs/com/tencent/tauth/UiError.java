// Stand-in for the QQ sign-in/share SDK's error report (the SDK is not part of this build):
// a = code, b = message, c = detail.
package com.tencent.tauth;

public class UiError {
    public int a;
    public String b;
    public String c;

    public UiError(int code, String message, String detail) {
        this.a = code;
        this.b = message;
        this.c = detail;
    }
}
