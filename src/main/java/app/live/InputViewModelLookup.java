package app.live;

import dagger.internal.Preconditions;
import util.DependencyModule;

public final class InputViewModelLookup implements DependencyModule {
    /**
     * Passes that class name through Preconditions.checkNotNullFromProvides and returns the result.
     */
    public static String getDecodedClassName() {
        return Preconditions.checkNotNullFromProvides(InputViewModelName.getClassName());
    }
}
