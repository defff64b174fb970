package app.carconfig;

import util.DependencyModule;
import dagger.internal.Preconditions;

/**
 * The type Live car view model tag.
 */
public final class LiveCarViewModelTag implements DependencyModule {

    /**
     * Returns the live car view model class name passed through {@link Preconditions#checkNotNullFromProvides}.
     *
     * @return the string
     */
    public static String get(){
        // LiveCarViewModelClassName.get returns a constant literal, so the value passed in is
        // never null here.
        return Preconditions.checkNotNullFromProvides(LiveCarViewModelClassName.get());
    }
}
