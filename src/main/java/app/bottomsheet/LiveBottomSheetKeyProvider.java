package app.bottomsheet;

import reflect.ReflectionHelper;

import util.DependencyModule;

public final class LiveBottomSheetKeyProvider implements DependencyModule {

    public static String getKey() {
        // The key text itself lives only in LiveBottomSheetKeys.
        return ReflectionHelper.checkNotNull(LiveBottomSheetKeys.getKey());
    }
}
