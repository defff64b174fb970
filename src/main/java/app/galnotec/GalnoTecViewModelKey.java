package app.galnotec;

import reflect.ReflectionHelper;
import util.DependencyModule;

public final class GalnoTecViewModelKey implements DependencyModule {
    /**
     * Same string as GalnoTecViewModelName.getName(), passed through checkNotNull.
     */
    public static String getKey() {
        return ReflectionHelper.checkNotNull(GalnoTecViewModelName.getName());
    }
}
