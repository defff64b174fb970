// Stand-in for the QQ SDK's user-info request (the SDK is not part of this build): the members
// that the app calls. The request is not available on this build, so it reports an error.
package qg;

import android.content.Context;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

public class a_2 {
    private final Tencent.Token token;

    public a_2(Context context, Tencent.Token token) {
        this.token = token;
    }

    /** Loads the signed-in user's info. */
    public void l(IUiListener listener) {
        if (listener != null) {
            listener.c(new UiError(Tencent.ERROR_UNAVAILABLE, "QQ SDK not available", null));
        }
    }
}
