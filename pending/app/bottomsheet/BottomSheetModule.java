package app.bottomsheet;

import zi.a_2;

/** Provides a new {@link AttentionApi}. */
public final class BottomSheetModule implements a_2 {

    /**
     * Returns a new AttentionApi on each call; nothing is cached here.
     */
    public static AttentionApi provide() {
        return new AttentionApi();
    }
}
