// Stand-in for the app-connect SDK's per-package configuration, which no registry serves: it keeps
// the context; no configuration file is read, so every value is absent and the region unspecified.
package impl;

import android.content.Context;

import agconnect.Region;
import app.instances.SharedInstanceCache;

public class PackageInstance extends SharedInstanceCache {
    private final Context context;

    public PackageInstance(Context context, String packageName) {
        this.context = context;
    }

    @Override
    public Region getRegion() {
        return Region.UNSPECIFIED;
    }

    @Override
    public Context getContext() {
        return context;
    }

    @Override
    public String getString(String s) {
        return null;
    }

    @Override
    public String getAppId() {
        return null;
    }
}
