package app.bottomsheet;

import javax.inject.Provider;

/** Provides a new {@link AttentionApi}. */
public final class BottomSheetModule implements Provider<AttentionApi> {

    /**
     * Returns a new AttentionApi on each call; nothing is cached here.
     */
    public static AttentionApi provide() {
        return new AttentionApi();
    }

    @Override
    public AttentionApi get() {
        return provide();
    }
}
