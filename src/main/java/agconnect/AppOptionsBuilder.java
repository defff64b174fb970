/*
 * Collects instance options and passes them, with the caller's Context, to OptionsImpl in build.
 * Only the config stream has a setter in the shown code, so appId stays null and the value map and
 * interceptor list stay empty.
 */
package agconnect;

import android.content.Context;

import app.emoji.provider.PluginInfo;
import config.OptionsImpl;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class AppOptionsBuilder {

    private String appId;
    private Region region;
    private InputStream configStream;
    private final Map<String,String> values;
    private final List<PluginInfo> interceptors;

    public AppOptionsBuilder(){
        // Region starts as UNSPECIFIED rather than null, so build always passes a region.
        this.region = Region.UNSPECIFIED;
        this.values = new HashMap();
        this.interceptors = new ArrayList();
    }

    public AppOptions build(Context context){
        return new OptionsImpl(context,
                this.appId, this.region, this.configStream,
                this.values, this.interceptors, null);
    }

    /**
     * Returns this so the call can chain straight into build.
     */
    public AppOptionsBuilder setConfigStream(InputStream configStream){
        this.configStream = configStream;
        return this;
    }
}
