package app.bottomsheet;

import javax.inject.Provider;

/** Provides a new {@link AttentionApi}. */
public final class BottomSheetModule implements Provider {

    /**
     * Returns a new AttentionApi on each call; nothing is cached here.
     */
    public static AttentionApi provide() {
        return new AttentionApi();
    }
}
