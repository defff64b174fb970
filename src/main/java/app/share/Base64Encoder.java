package app.share;

import android.util.Base64;

/**
 * Base64 text of a byte array on one line (no line breaks), as used in signed request headers.
 */
public final class Base64Encoder {
    private Base64Encoder() {
    }

    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
