package app.audio.volume;

/**
 * Component-side entry that injects a LiveSongInfo fragment once per instance.
 */
public interface FragmentInjector {
   void injectFragment(LiveSongInfo fragment);
}
