/*
 * Supplies the bottom sheet key as a provider method, passing LiveBottomSheetKeys' value through a
 * non-null check.
 */
package app.bottomsheet;

import dagger.internal.Preconditions;

import util.DependencyModule;

public final class LiveBottomSheetKeyProvider implements DependencyModule {

    public static String getKey() {
        return Preconditions.checkNotNullFromProvides(LiveBottomSheetKeys.getKey());
    }
}
