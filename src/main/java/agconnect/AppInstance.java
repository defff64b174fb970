/*
 * Exposes static entry points for app instances: initialize, getDefault and createFrom each
 * forward to AgConnectCore, while subclasses supply the Context and options.
 */
package agconnect;

import android.content.Context;
import android.util.Log;

import core.AgConnectCore;

public abstract class AppInstance {
    public abstract Context getContext();

    public abstract AppOptions getOptions();

    /**
     * Synchronized on the class, so concurrent callers run core initialization one at a time; it
     * logs before delegating.
     */
    public static synchronized void initialize(Context context){
        Log.i("AGConnectInstance", "AGConnectInstance#initialize");
        AgConnectCore.initialize(context);
    }

    public static AppInstance getDefault(){
        return AgConnectCore.getDefaultInstance();
    }

    public static AppInstance createFrom(AppOptions appOptions){
        return AgConnectCore.createInstance(appOptions);
    }
}
