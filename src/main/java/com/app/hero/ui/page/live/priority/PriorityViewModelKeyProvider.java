/*
 * Supplies the PriorityViewModel class name as a key. checkNotNullFromProvides throws
 * NullPointerException if the name is null.
 */
package com.app.hero.ui.page.live.priority;

import dagger.internal.Preconditions;

import util.DependencyModule;

public final class PriorityViewModelKeyProvider implements DependencyModule {

    public static String getViewModelKey() {
        return Preconditions.checkNotNullFromProvides(PriorityViewModelNames.getViewModelClassName());
    }
}
