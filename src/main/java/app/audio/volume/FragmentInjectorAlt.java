/*
 * Injection entry point through which a component fills a ShareDialogFragment.
 */
package app.audio.volume;

public interface FragmentInjectorAlt {
   void injectFragment(ShareDialogFragment fragment);
}
