package app.live;

import checks.ReflectionHelper;
import inject.DependencyModule;

public final class InputViewModelLookup implements DependencyModule {
    /**
     * Passes that class name through ReflectionHelper.resolveName and returns the result.
     */
    public static String getDecodedClassName() {
        return ReflectionHelper.resolveName(InputViewModelName.getClassName());
    }
}
