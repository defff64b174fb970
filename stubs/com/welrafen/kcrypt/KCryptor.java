// Stand-in for the native crypto library (outside code that no registry serves). Its APK signature
// check cannot be made here, so it never passes: the check stays in force.
package com.welrafen.kcrypt;

import android.content.Context;

public final class KCryptor {
    private KCryptor() {
    }

    /** Always false: without the real library no signature counts as verified. */
    public static boolean verifySignApk(Context context) {
        return false;
    }
}
