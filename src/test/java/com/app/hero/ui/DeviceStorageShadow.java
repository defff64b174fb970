package com.app.hero.ui;

import java.io.File;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * A device always has a primary external storage dir; Robolectric starts with none, and
 * Environment.isExternalStorageManager() (read by HeroApplication.onCreate through
 * DataCacheUtil.logPaths) indexes the first one. Registered in robolectric.properties.
 */
@Implements(className = "android.os.Environment$UserEnvironment", isInAndroidSdk = false)
public class DeviceStorageShadow extends ShadowEnvironment.ShadowUserEnvironment {

    @Implementation
    @Override
    protected File[] getExternalDirs() {
        File[] dirs = super.getExternalDirs();
        return dirs.length > 0 ? dirs : new File[] {ShadowEnvironment.addExternalDir("sdcard")};
    }
}
