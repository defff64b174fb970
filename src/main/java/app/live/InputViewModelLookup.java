package app.live;

import reflect.ReflectionHelper;
import util.DependencyModule;

public final class InputViewModelLookup implements DependencyModule {
    /**
     * Passes that class name through ReflectionHelper.resolveName and returns the result.
     */
    public static String getDecodedClassName() {
        return ReflectionHelper.checkNotNull(InputViewModelName.getClassName());
    }
}
