package app.carconfig;

import util.DependencyModule;
import reflect.ReflectionHelper;

/**
 * The type Live car view model tag.
 */
public final class LiveCarViewModelTag implements DependencyModule {

    /**
     * Returns the live car view model class name passed through {@link ReflectionHelper#checkNotNull}.
     *
     * @return the string
     */
    public static String get(){
        // LiveCarViewModelClassName.get returns a constant literal, so the value passed in is
        // never null here.
        return ReflectionHelper.checkNotNull(LiveCarViewModelClassName.get());
    }
}
