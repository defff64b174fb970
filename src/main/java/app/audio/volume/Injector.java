/*
 * Injection entry point through which a component fills a TuningFragment.
 */
package app.audio.volume;

public interface Injector {
   void inject(TuningFragment fragment);
}
