// Stand-in for the QQ sign-in SDK's activity-result hand-off (the SDK is not part of this build):
// the members that the app calls. It reads the reply that the QQ app would put into the result
// intent and tells the listener of it.
package app.auth;

import android.app.Activity;
import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

import qqshare.AuthError;
import qqshare.ShareUiListener;

public final class AuthResultHandler {
    /** The result intent's extra that holds the reply, as JSON text. */
    public static final String KEY_RESPONSE = "key_response";

    private static volatile boolean active = false;

    private AuthResultHandler() {
    }

    /** Switched on while the app runs; results that arrive while off are ignored. */
    public static void setActive(boolean on) {
        active = on;
    }

    /**
     * Hands a sign-in result to the listener: a cancelled result as onCancel, a reply as
     * onComplete with its JSON, an unreadable reply as onError. Returns whether it was handled.
     */
    public static boolean handleResult(int requestCode, int resultCode, Intent data, ShareUiListener listener) {
        if (!active || listener == null) {
            return false;
        }
        if (resultCode != Activity.RESULT_OK || data == null) {
            listener.onCancel();
            return true;
        }
        String response = data.getStringExtra(KEY_RESPONSE);
        if (response == null) {
            listener.onCancel();
            return true;
        }
        try {
            listener.onComplete(new JSONObject(response));
        } catch (JSONException e) {
            listener.onError(new AuthError(-4, "response is not JSON"));
        }
        return true;
    }
}
