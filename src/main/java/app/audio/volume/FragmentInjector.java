package app.audio.volume;

/**
 * Component-side entry that injects a LiveSongInfoFragment once per instance.
 */
public interface FragmentInjector {
   void injectFragment(LiveSongInfoFragment fragment);
}
