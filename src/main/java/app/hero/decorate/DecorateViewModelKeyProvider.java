/*
 * Supplies that class name as a key, passed through Dagger's not-null check for provided values.
 */
package app.hero.decorate;

import dagger.internal.Preconditions;

import util.DependencyModule;

public final class DecorateViewModelKeyProvider implements DependencyModule {

    public static String getKey() {
        return Preconditions.checkNotNullFromProvides(DecorateViewModelClass.getClassName());
    }
}
