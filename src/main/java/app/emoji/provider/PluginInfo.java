/*
 * Holds a plugin's entry and config classes plus visible and enabled flags, exposed only through
 * getters.
 */
package app.emoji.provider;

public class PluginInfo {
    private Class<?> entryClass;
    private Class<?> configClass;
    private boolean visible;
    private boolean enabled;

    public Class<?> getEntryClass() {
        return entryClass;
    }

    public Class<?> getConfigClass() {
        return configClass;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isVisible() {
        return visible;
    }

}
