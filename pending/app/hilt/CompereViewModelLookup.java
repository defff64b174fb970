package app.hilt;

import internal.ReflectionHelper;

import inject.DependencyModule;

public final class CompereViewModelLookup implements DependencyModule {
  /**
   * Returns the same class name after passing it through checkNotNull.
   */
  public static String resolveClassName() {
    return ReflectionHelper.checkNotNull(CompereViewModelName.getClassName());
  }
}
