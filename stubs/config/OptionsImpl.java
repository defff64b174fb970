// Stand-in for the app-connect SDK's options, which no registry serves: values given to the builder
// are returned as they are; the config stream and plugins are kept but not read.
package config;

import android.content.Context;

import java.io.InputStream;
import java.util.List;
import java.util.Map;

import agconnect.AppOptions;
import agconnect.Region;
import app.emoji.provider.PluginInfo;

public class OptionsImpl implements AppOptions {
    private final Context context;
    private final String appId;
    private final Region region;
    private final InputStream configStream;
    private final Map<String, String> values;
    private final List<PluginInfo> plugins;

    public OptionsImpl(Context context, String appId, Region region, InputStream configStream,
                       Map<String, String> values, List<PluginInfo> plugins, Object extra) {
        this.context = context;
        this.appId = appId;
        this.region = region;
        this.configStream = configStream;
        this.values = values;
        this.plugins = plugins;
    }

    @Override
    public Region getRegion() {
        return region;
    }

    @Override
    public Context getContext() {
        return context;
    }

    @Override
    public String getString(String s) {
        return values.get(s);
    }

    @Override
    public String getAppId() {
        return appId;
    }
}
