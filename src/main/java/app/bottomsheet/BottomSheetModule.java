package app.bottomsheet;

import util.DependencyModule;

/** Provides a new {@link AttentionApi}. */
public final class BottomSheetModule implements DependencyModule {

    /**
     * Returns a new AttentionApi on each call; nothing is cached here.
     */
    public static AttentionApi provide() {
        return new AttentionApi();
    }
}
