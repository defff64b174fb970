/*
 * Static key accessor for dependency wiring. If the name were null, the precondition would throw
 * rather than return it.
 */
package app.galnotec;

import dagger.internal.Preconditions;
import util.DependencyModule;

public final class GalnoTecViewModelKey implements DependencyModule {
    /**
     * Same string as GalnoTecViewModelName.getName(), passed through checkNotNull.
     */
    public static String getKey() {
        return Preconditions.checkNotNullFromProvides(GalnoTecViewModelName.getName());
    }
}
