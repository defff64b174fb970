// Stand-in for the app-connect SDK's core, which no registry serves: it keeps one default instance
// made from the context that initialize is given, and makes further instances from options.
package core;

import android.content.Context;

import agconnect.AppInstance;
import agconnect.AppOptions;
import agconnect.AppOptionsBuilder;

public final class AgConnectCore extends AppInstance {
    private static AppInstance defaultInstance;

    private final AppOptions options;

    private AgConnectCore(AppOptions options) {
        this.options = options;
    }

    public static synchronized void initialize(Context context) {
        if (defaultInstance == null) {
            defaultInstance = new AgConnectCore(new AppOptionsBuilder().build(context.getApplicationContext() != null ? context.getApplicationContext() : context));
        }
    }

    public static synchronized AppInstance getDefaultInstance() {
        return defaultInstance;
    }

    public static AppInstance createInstance(AppOptions options) {
        return new AgConnectCore(options);
    }

    @Override
    public Context getContext() {
        return options.getContext();
    }

    @Override
    public AppOptions getOptions() {
        return options;
    }
}
