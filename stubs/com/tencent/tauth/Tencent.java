// Stand-in for the QQ sign-in/share SDK's client (the SDK is not part of this build): the members
// that the app calls. It keeps the session it is given; sign-in and sharing are not available on
// this build, so each request reports an error to its listener.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class Tencent {
    public static final int ERROR_UNAVAILABLE = -6;

    /** The session: open id, access token and its expiry. */
    public static class Token {
        public String openId;
        public String accessToken;
        public String expires;
    }

    private final String appId;
    private final Token token = new Token();

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }

    static void unavailable(IUiListener listener) {
        if (listener != null) {
            listener.c(new UiError(ERROR_UNAVAILABLE, "QQ SDK not available", null));
        }
    }

    /** The session token. */
    public Token h() {
        return token;
    }

    /** Signs out: the session is cleared. */
    public void l(Context context) {
        token.openId = null;
        token.accessToken = null;
        token.expires = null;
    }

    /** Signs in with the given scope. */
    public int j(Activity activity, String scope, IUiListener listener) {
        unavailable(listener);
        return ERROR_UNAVAILABLE;
    }

    /** Signs in with the given scope and server-side options. */
    public int k(Activity activity, String scope, IUiListener listener, boolean qrcode, String a, String b, String c) {
        unavailable(listener);
        return ERROR_UNAVAILABLE;
    }

    public void q(String openId) {
        token.openId = openId;
    }

    public void n(String accessToken, String expires) {
        token.accessToken = accessToken;
        token.expires = expires;
    }

    /** Shares to QQ. */
    public void r(Activity activity, Bundle params, IUiListener listener) {
        unavailable(listener);
    }

    /** Shares to the QQ space. */
    public void s(Activity activity, Bundle params, IUiListener listener) {
        unavailable(listener);
    }
}
