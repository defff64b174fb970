/*
 * Returns the CompereViewModel class name from CompereViewModelName, throwing if that value is
 * null.
 */
package app.hilt;

import dagger.internal.Preconditions;

import util.DependencyModule;

public final class CompereViewModelLookup implements DependencyModule {
  public static String resolveClassName() {
    return Preconditions.checkNotNullFromProvides(CompereViewModelName.getClassName());
  }
}
