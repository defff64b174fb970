package app.hilt;

import reflect.ReflectionHelper;

import util.DependencyModule;

public final class CompereViewModelLookup implements DependencyModule {
  /**
   * Returns the same class name after passing it through checkNotNull.
   */
  public static String resolveClassName() {
    return ReflectionHelper.checkNotNull(CompereViewModelName.getClassName());
  }
}
