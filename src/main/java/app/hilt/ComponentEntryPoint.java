/*
 * Declares the injection method the base fragment calls to inject CompereBgmFragment.
 */
package app.hilt;

public interface ComponentEntryPoint  {
   void inject(CompereBgmFragment object);
}
