package app.carconfig;

import util.DependencyModule;
import dagger.internal.Preconditions;

/**
 * The type Car view model tag.
 */
public final class CarViewModelTag implements DependencyModule {

    /**
     * Returns the car view model class name passed through {@link Preconditions#checkNotNullFromProvides}.
     *
     * @return the string
     */
    public static String get(){
        // CarViewModelClassName.get returns a constant literal, so the value passed in is never
        // null.
        return Preconditions.checkNotNullFromProvides(CarViewModelClassName.get());
    }
}
