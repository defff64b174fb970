package app.bottomsheet;

import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class LiveBottomSheetKeyProvider implements Provider {

    public static String getKey() {
        // The key text itself lives only in LiveBottomSheetKeys.
        return Preconditions.checkNotNullFromProvides(LiveBottomSheetKeys.getKey());
    }
}
