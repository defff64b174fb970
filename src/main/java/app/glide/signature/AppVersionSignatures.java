/*
 * Builds and caches Glide cache keys tied to the app's version code, so cached resources stop
 * matching after an update. The first call per package name looks up PackageInfo and wraps the
 * version in an ObjectKey. Later calls reuse the cached key.
 */
package app.glide.signature;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import com.bumptech.glide.load.Key;

/** A class for creating keys that will invalidate resources when the app updates. */
public final class AppVersionSignatures {

  /**
   * Keyed by package name. A key is built once and kept for the life of the process.
   */
  private static final ConcurrentMap<String, Key> signatureCache =
      new ConcurrentHashMap<>();

  public static Key getVersionSignature(Context context) {
    String packageName = context.getPackageName();
    Key result = signatureCache.get(packageName);
    if (result == null) {
      result = createSignature(context);
      // If two threads miss at once, putIfAbsent keeps the first stored key and both callers
      // return that same instance.
      Key existing = signatureCache.putIfAbsent(packageName, result);

      if (existing != null) {
        result = existing;
      }
    }
    return result;
  }

  private static Key createSignature(Context context) {
    PackageInfo info = loadPackageInfo(context);
    String version = versionOf(info);
    return new ObjectKey(version);
  }

  private static String versionOf(PackageInfo info) {
    // For example, versionCode 42 becomes "42". If the lookup failed, a random UUID is used
    // instead, so that process gets keys that never match other runs.
    return info != null ? String.valueOf(info.versionCode) : UUID.randomUUID().toString();
  }

  private static PackageInfo loadPackageInfo(Context context) {
    try {
      return context.getPackageManager().getPackageInfo(context.getPackageName(), 0 /*flags*/);
    } catch (PackageManager.NameNotFoundException e) {
      // The failure is logged and null is returned, which makes versionOf fall back to a random
      // UUID.
      Log.e("AppVersionSignature", "Cannot resolve info for" + context.getPackageName(), e);
      return null;
    }
  }
}
