package app.setup;

import app.provider.ContextProvider;

/**
 * The settings the application installs once at start: where the shared parts get their
 * context from.
 */
public final class SetupConfig {

    private static SetupConfig installed;

    private final ContextProvider provider;

    private SetupConfig(Builder builder) {
        this.provider = builder.provider;
    }

    public static Builder builder() {
        return new Builder();
    }

    /** Makes the builder's settings the ones in force; a later install replaces them. */
    public static synchronized void install(Builder builder) {
        installed = new SetupConfig(builder);
    }

    /** The settings in force, or null before install. */
    public static synchronized SetupConfig get() {
        return installed;
    }

    public ContextProvider getProvider() {
        return provider;
    }

    public static final class Builder {
        private ContextProvider provider;

        public Builder provider(ContextProvider provider) {
            this.provider = provider;
            return this;
        }
    }
}
