/*
 * Keeps one instance per package name in a static map, so every lookup for the same package
 * returns the same object. getInstance resolves the application context and its package name and
 * defers to getInstanceForPackage, which creates a PackageInstance on the first request under a
 * shared lock.
 */
package app.instances;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import agconnect.AppOptions;
import impl.PackageInstance;

@Deprecated
public abstract class SharedInstanceCache implements AppOptions {
  // 按包名缓存的实例
  private static final Map<String, SharedInstanceCache> instances = new HashMap<String, SharedInstanceCache>();

  private static final Object lock = new Object();

  public static SharedInstanceCache getInstance(Context applicationContext) {
    // Falls back to the given context when it reports no application context.
    applicationContext =
        applicationContext.getApplicationContext() == null
            ? applicationContext
            : applicationContext.getApplicationContext();
    String packageName = applicationContext.getPackageName();

    return getInstanceForPackage(applicationContext, packageName);
  }

  public static SharedInstanceCache getInstanceForPackage(Context applicationContext, String packageName) {
    synchronized (lock) {
      SharedInstanceCache instance = instances.get(packageName);

      if (instance == null) {
        instance =new PackageInstance(applicationContext, packageName);
        instances.put(packageName, instance);
      }

      return instance;
    }
  }
}
