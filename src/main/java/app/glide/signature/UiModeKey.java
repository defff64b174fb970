/*
 * Builds a Glide Key that combines the app version signature with the night-mode bits of the
 * current configuration. Cached resources then differ between light and dark mode and across app
 * updates.
 */
package app.glide.signature;

import android.content.Context;
import android.content.res.Configuration;

import com.bumptech.glide.util.Util;

import java.nio.ByteBuffer;
import java.security.MessageDigest;

import com.bumptech.glide.load.Key;

/** Combines the app version signature with the current night mode. */
public final class UiModeKey implements Key {
  private final Key signatureKey;
  private final int uiMode;

  private UiModeKey(int uiMode, Key signatureKey) {
    this.uiMode = uiMode;
    this.signatureKey = signatureKey;
  }

  public static Key create(Context context) {
    Key signatureKey = AppVersionSignatures.getVersionSignature(context);
    int uiMode = context.getResources().getConfiguration().uiMode;
    // Masking keeps only the night bits, so uiMode 0x21 (night yes plus normal type) becomes 0x20.
    // Other mode changes then do not alter the key.
    return new UiModeKey(uiMode & Configuration.UI_MODE_NIGHT_MASK, signatureKey);
  }

  @Override
  public void updateDiskCacheKey(MessageDigest messageDigest) {
    signatureKey.updateDiskCacheKey(messageDigest);
    // The version key's bytes go into the digest first, followed by the night bits as four
    // big-endian bytes.
    messageDigest.update(ByteBuffer.allocate(4).putInt(uiMode).array());
  }

  @Override
  public boolean equals(Object o) {
    if (o instanceof UiModeKey) {
      UiModeKey other = (UiModeKey) o;
      // Keys are equal only when both the night bits and the version signature match, which
      // mirrors what updateDiskCacheKey writes.
      return uiMode == other.uiMode && signatureKey.equals(other.signatureKey);
    }
    return false;
  }

  @Override
  public int hashCode() {
    return Util.hashCode(signatureKey, uiMode);
  }
}
