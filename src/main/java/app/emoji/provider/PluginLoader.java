/*
 * Loads plugins with a Context and lists their PluginInfo descriptions.
 */
package app.emoji.provider;

import android.content.Context;

import java.util.List;

public interface PluginLoader {
    void load(Context context);

    List<PluginInfo> getPlugins(Context context);
}
